/*
 * Flattens one place-details JSON response into a single map of string fields, returned as a
 * one-element list. It reads the "result" object, takes coordinates from geometry.location, scans
 * each address_components entry's type list to fill the address parts, then reads phone and name.
 * Any exception stops parsing where it happened, yet the map is still built from the values filled
 * so far, with "0.0" and "" for the rest.
 */
package com.belvevik.luul.utils;

import com.belvevik.luul.NbsBaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class parses the JSON object retrieved from the places detail service
 * into location, address and contact properties of a place
 */
public class PlaceDetailsJSONParser {

	/**
	 * Receives a JSONObject and returns a list holding one HashMap with the place's
	 * latitude, longitude, address parts, phone number and name
	 */
	public List<HashMap<String,String>> parse(JSONObject jObject){		

		// These defaults remain for any field that is absent or not reached before an exception.
		Double lat = 0.0;
		Double lng = 0.0;
        String streetNumber = "";
        String route = "";
        String locality = "";
        String town = "";
        String country = "";
        String placesPhoneNumber = "";
        String postalCode = "";
        String website = "";
		String placesName = "";
		HashMap<String, String> hm = new HashMap<String, String>();
		List<HashMap<String, String>> placesDetails = new ArrayList<HashMap<String,String>>();
		   

		try {

			JSONObject rootJsonObject = jObject.getJSONObject("result");
            // getJSONArray throws if "address_components" is missing, which jumps to the catch
            // before the coordinates are read, so lat and lng stay 0.0.
            JSONArray rootObjectAddressComponentsJSONObject = rootJsonObject.getJSONArray("address_components");
            if(rootJsonObject.has("geometry")) {
                if(rootJsonObject.getJSONObject("geometry").has("location")){
                    lat = (Double) rootJsonObject.getJSONObject("geometry").getJSONObject("location").get("lat");
                    lng = (Double) rootJsonObject.getJSONObject("geometry").getJSONObject("location").get("lng");
                }
            }

            for(int counter=0;counter<rootObjectAddressComponentsJSONObject.length();counter++){
                JSONObject objectsInArrayAtCounterPosition = (JSONObject)rootObjectAddressComponentsJSONObject.get(counter);
                JSONArray objectsTypes = (JSONArray)objectsInArrayAtCounterPosition.get("types");
                String objectTypesEncapsulated = objectsTypes.toString();
                // The array's JSON text loses its brackets, is split on commas and has its quotes
                // removed, so ["locality","political"] yields locality and political.
                objectTypesEncapsulated = objectTypesEncapsulated.substring(1,objectTypesEncapsulated.length()-1);
                String objectTypesArray[] = objectTypesEncapsulated.split(",");

                for (int loopCounter=0; loopCounter<objectTypesArray.length; loopCounter++){
                    String checkVal = objectTypesArray[loopCounter];
                    checkVal = checkVal.replace("\"","");
                    // When several components carry the same type, the later one overwrites the
                    // earlier value.
                    if(checkVal!=null && checkVal.equals("street_number")){
                        streetNumber = (String) objectsInArrayAtCounterPosition.get("long_name");
                    }else if(checkVal!=null && checkVal.equals("route")){
                        route = (String) objectsInArrayAtCounterPosition.get("long_name");
                    }else if(checkVal!=null && checkVal.equals("locality")){
                        locality = (String) objectsInArrayAtCounterPosition.get("long_name");
                    }else if(checkVal!=null && checkVal.equals("administrative_area_level_1")){
                        // Level 1 always sets the town, while level 2 fills it only while it is
                        // still empty; so level 1 wins in either order.
                        town = (String) objectsInArrayAtCounterPosition.get("long_name");
                    }else if(checkVal!=null && checkVal.equals("administrative_area_level_2")){
                        if(town==null || town.length()==0)
                            town = (String) objectsInArrayAtCounterPosition.get("long_name");
                    }else if(checkVal!=null && checkVal.equals("country")){
                        country = (String) objectsInArrayAtCounterPosition.get("long_name");
                    }else if(checkVal!=null && checkVal.equals("postal_code")){
                        postalCode = (String) objectsInArrayAtCounterPosition.get("long_name");
                    }
                }

            }
            // Phone and name are optional: has() guards them, so their absence leaves "" without
            // raising.
            if(rootJsonObject.has("formatted_phone_number") &&
                    rootJsonObject.get("formatted_phone_number")!=null){
                placesPhoneNumber = (String) rootJsonObject.get("formatted_phone_number");
            }

            if(rootJsonObject.has("name") &&
                    rootJsonObject.get("name")!=null){
                placesName = (String) rootJsonObject.get("name");
            }

		} catch (JSONException e) {

            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
			e.printStackTrace();
		}catch (Exception e){
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
			e.printStackTrace();
		}

		hm.put("lat", Double.toString(lat));
		hm.put("lng", Double.toString(lng));
        hm.put("street_number", streetNumber);
        hm.put("route", route);
        hm.put("locality", locality);
        hm.put("town", town);
        hm.put("country", country);
        hm.put("postal_code", postalCode);
        hm.put("formatted_phone_number", placesPhoneNumber);
        // Nothing in the parser fills the website, so this entry is always "".
        hm.put("website", website);
		hm.put("name", placesName);

		// The list always holds exactly one map, even when parsing failed early.
		placesDetails.add(hm);

		return placesDetails;
	}
}

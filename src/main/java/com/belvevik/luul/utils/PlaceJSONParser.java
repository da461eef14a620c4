package com.belvevik.luul.utils;

import com.belvevik.luul.NbsBaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class parses the JSON object retrieved from the places autocomplete service
 * into one map per suggested place
 */
public class PlaceJSONParser {

	/**
	 * Receives a JSONObject and returns a list of HashMaps, one per entry of "predictions", each
	 * holding "description" (the text shown), "_id" and "reference" (the key for the details
	 * request). A reply without "predictions" gives an empty list.
	 */
	public List<HashMap<String,String>> parse(JSONObject jObject){

		List<HashMap<String, String>> placesList = new ArrayList<HashMap<String,String>>();

		try {
			JSONArray jPlaces = jObject.getJSONArray("predictions");

			for(int counter=0;counter<jPlaces.length();counter++){
				JSONObject jPlace = jPlaces.getJSONObject(counter);
				HashMap<String, String> place = new HashMap<String, String>();
				place.put("description", jPlace.optString("description", ""));
				place.put("_id", jPlace.optString("id", ""));
				place.put("reference", jPlace.optString("reference", ""));
				placesList.add(place);
			}

		} catch (JSONException e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			e.printStackTrace();
		}

		return placesList;
	}
}

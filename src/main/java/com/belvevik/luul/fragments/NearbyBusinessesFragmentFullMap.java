package com.belvevik.luul.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.googlemapsv2direction.GMapV2Direction;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import org.w3c.dom.Document;

/**
 * This fragment shows the selected business and the current location on a full size map,
 * together with the driving route between them.
 * 
 */
public class NearbyBusinessesFragmentFullMap extends BaseNavigationFragment {

	private final static String TAG = "NearbyBusinessesFragmentFullMap";

	private LayoutInflater mInflater;
	private GoogleMap mMap;
    private MapView mMapView;
	private Bundle mBundle;
	LatLng targetLocationLatLng;
	LatLng currentLocationLatLng;
	 /**
	  * Directions helper, created in setUpMap and dropped on out-of-memory.
	  */
	 GMapV2Direction md;


	/**
	 * Creates a new instance of this fragment.
	 * 
	 * @return
	 */
	public static final NearbyBusinessesFragmentFullMap newInstance() {
		NearbyBusinessesFragmentFullMap nbsBusinessFragmentDetail = new NearbyBusinessesFragmentFullMap();
		Log.d(TAG, "newInstance and the instance is "
				+ nbsBusinessFragmentDetail);
		return nbsBusinessFragmentDetail;
	}

	/**
	 * Sets the title to the selected business name and keeps the layout inflater.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "onCreate");
		setTitle(StateManager.getInstance().getSelectedBusinessWrapper()
				.getBusinessName());
		mInflater = getActivity().getLayoutInflater();
		
	
	

	}
	
	/**
	 * This method is call whenever this fragment is need to be created. This is 
	 * calling sequence of the method after onCreate.
	 * 
	 * @param Layout Inflator object
	 * @param View Grouper
	 * @param Bundle object
	 * 
	 * @return View 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		ViewGroup rootView = null;
		// Without an activity, null is returned and no map view is created.
		if (getActivity() != null) {
		rootView = SkinSelector.getViewGroup(getThemeSelection(),
				getActivity(), inflater, container,
				R.layout.nearby_business_frag_full_map);

		 MapsInitializer.initialize(getActivity());
		 
		 // Gets the MapView from the XML layout and creates it
		    if (mMapView != null) {
		    	mMapView.onDestroy();
		    	mMap = null;
		    }
		    mMapView = (MapView) rootView.findViewById(R.id.mapLarge);
		    // A MapView needs the host's lifecycle forwarded by hand: onCreate here, then
		    // onResume, onPause and onDestroy below. Passing null restores no earlier map state.
		    mMapView.onCreate(null);

			// Must follow mMapView.onCreate, since the map is taken from that view.
			setUpMapIfNeeded(rootView);
			
			bindViews(rootView);
		}

		return rootView;
	}

	/**
	 * Called when the fragment is no longer resumed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
		Log.d(TAG, "onPause");
	}

	/**
	 * Called when the fragment is visible to the user and actively running.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		Log.d(TAG, "onResume");
	
	}

	/**
	 * Views are bound to the class here
	 * @param view
	 */
	private void bindViews(View view) {
		
	}

	/**
	 * Called when the fragment's activity has been created.
     */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
	}

	/**
     * Called when a fragment is first attached to its activity.
     * onCreate(Bundle) will be called after this.
     */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
	}

	/**
     * Called when the fragment is no longer in use.  This is called
     * after onStop() and before onDetach().
     */
	@Override
	public void onDestroy() {
		// The map view is destroyed before super.onDestroy. The map is cleared and both references
		// are dropped, which also stops a late route result from drawing.
		mMapView.onDestroy();
		mMapView = null;
		if (mMap!=null) {
			mMap.clear();
		}
		mMap = null;
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	/**
	 * Receive the result from a previous call to startActivityForResult(Intent, int).
	 * This follows the related Activity API as described there in {@link Activity#onActivityResult(int, int, Intent) }.
	 * Result data will retrieved through parameters
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult");
	}
	
	/**
     * The view hierarchy of the fragment is being removed.
     */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, "onDestroyView");
	}

	/**
	 * Called when the fragment is no longer attached to its activity.
     */
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "onDetach");
	}

	 /**
     * Refresh callback from BaseNavigationFragment.
     */
	@Override
	protected void onRefresh() {
		super.onRefresh();
		Log.d(TAG, "onRefresh");
	}

	/**
     * Called to ask the fragment to save its current dynamic state, so it can later be reconstructed 
     * in a new instance of its process is restarted.
     */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.d(TAG, "onSaveInstanceState");
	}

	/**
     * Called when the Fragment is visible to the user.
     */
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	/**
     * Called when the fragment is no longer started.
     */
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	private void setUpMapIfNeeded(View inflatedView) {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
		    // getMap can return null, for example when Play services are unavailable. The route
		    // and markers are then skipped.
		    mMap = ((MapView) inflatedView.findViewById(R.id.mapLarge))
				    .getMap();
		}
		// Check if we were successful in obtaining the map.
		if (mMap != null) {
			setUpMap();
		}
	}

	private void setUpMap() {
		// The target comes from the selected business, and the current position from
		// StateManager's stored coordinates.
		targetLocationLatLng = new LatLng(StateManager.getInstance().getSelectedBusinessWrapper().getLatitude(), StateManager.getInstance().getSelectedBusinessWrapper().getLongitude());
		
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		double currentLocationLatitude = StateManager.getInstance().getLatitude();
		Log.d(TAG, "Current Location Latitude = "+currentLocationLatitude);
		double currentLocationLongitude = StateManager.getInstance().getLongitude();
		Log.d(TAG, "Current Location Longitude = "+currentLocationLongitude);
		Log.d(TAG, "Target Business Latitude = "+targetLocationLatLng.latitude);
		Log.d(TAG, "Target Business Logitude = "+targetLocationLatLng.longitude);
		
		currentLocationLatLng = new LatLng(currentLocationLatitude, currentLocationLongitude);
		
		md = new GMapV2Direction();
	
		
		// The route is fetched in the background, so the polyline appears only after both markers
		// and the camera move.
		mMap.addMarker(new MarkerOptions().position(currentLocationLatLng).title(getResources().getString(R.string.you_are_here)));
		
		//draw
		new ParseXML().execute();
	 
		mMap.addMarker(new MarkerOptions().position(targetLocationLatLng).title(StateManager.getInstance().getSelectedBusinessWrapper().getBusinessName()));
		
		//Zoom to fit both the markers on the map
				
				
		LatLngBounds bounds = LatLngBounds.builder()
				 .include(targetLocationLatLng)
				 .include(currentLocationLatLng)
				 .build();
				 CameraUpdate cu;
				 // A 300 x 250 px box with 32 px padding is given explicitly. The two-argument
				 // form needs a laid-out view, which this early call cannot rely on.
				 cu = CameraUpdateFactory.newLatLngBounds(bounds, 300 , 250, 32);
				 mMap.moveCamera(cu);

		
	}
	

	/**
	 * Fetches driving directions off the UI thread and builds the route polyline. Results travel
	 * in fields, so the returned Document is always null.
	 */
	private class ParseXML extends AsyncTask<Void, Void, Document> {
		Document doc;
	    PolylineOptions rectLine;
	    boolean outOfMemory;
		 
		@Override
		protected Document doInBackground(Void... params) {
			 try {

					doc = md.getDocument(currentLocationLatLng, targetLocationLatLng, "driving");
					
					md.getDurationValue(doc);
					md.getDistanceText(doc);
					md.getStartAddress(doc);
					md.getCopyRights(doc);
					
					//get polyline value
					ArrayList<LatLng> directionPoint = md.getDirection(doc);
					// Red line, 3 px wide.
					rectLine = new PolylineOptions().width(3).color(Color.RED);

					for(int i = 0 ; i < directionPoint.size() ; i++) {          
						  rectLine.add(directionPoint.get(i));
					}
					
					
					
		    		} catch(Exception e) {
		    			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
		    				CommonUtils.sendCaughtExceptionToAcra(e);
		    			}
		    			e.printStackTrace();
		    		}
					catch(OutOfMemoryError err){
						doc = null;
						md = null;
						rectLine = null;
						outOfMemory = true;
						System.gc();
						err.printStackTrace();
					}
				 
					return null;
		}
		
		@Override
		protected void onPostExecute(Document result) {
			// Runs on the UI thread. It draws only while the map still exists and a route was
			// built.
			if(mMap!=null && rectLine!=null){
				mMap.addPolyline(rectLine);
			}
			if (outOfMemory && mMap!=null){
				mMap.clear();
			}
		}

	}



}

/*
 * Each time the view is built, setUpMap reads both positions from StateManager: the target user's
 * position and the device's own. It places two markers, fits the camera around them, and starts a
 * background task that fetches the route and draws it when done. onRequestFinished writes a newer
 * target position into StateManager's target wrapper and redraws everything. The MapView's
 * lifecycle calls are forwarded from the fragment's own, and the map fields are dropped with the
 * view, so later updates skip drawing.
 */
package com.belvevik.luul.fragments;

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
 * This fragment shows the target user and the current location on a full size map, together with
 * the driving route between them. A newer position of the user comes in through
 * onRequestFinished.
 */
public class NearbyUserFragmentFullMap extends BaseNavigationFragment {

	private final static String TAG = "NearbyUserFragmentFullMap";

	private GoogleMap mMap;
	private MapView mMapView;
	/**
	 * Both points are set in setUpMap and read from the background thread by ParseXML.
	 */
	LatLng targetLocationLatLng;
	LatLng currentLocationLatLng;
	/**
	 * Directions helper, created in setUpMap and dropped on out-of-memory.
	 */
	GMapV2Direction md;

	public static final NearbyUserFragmentFullMap newInstance() {
		NearbyUserFragmentFullMap nearbyUserFragmentFullMap = new NearbyUserFragmentFullMap();
		Log.d(TAG, "newInstance and the instance is " + nearbyUserFragmentFullMap);
		return nearbyUserFragmentFullMap;
	}

	/**
	 * StateManager keeps this instance between visits, so the title (the target user's name) and
	 * the map are set up again each time the view is built.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stays null when the fragment has no activity, in which case no view or map is set up.
		ViewGroup rootView = null;
		if (getActivity() != null) {
			setTitle(StateManager.getInstance().getCurrentTargetUserWrapper().getUser().getFirstName() + " "
					+ StateManager.getInstance().getCurrentTargetUserWrapper().getUser().getLastName());

			rootView = SkinSelector.getViewGroup(getThemeSelection(), getActivity(), inflater, container,
					R.layout.nearby_business_frag_full_map);

			MapsInitializer.initialize(getActivity());
			mMapView = (MapView) rootView.findViewById(R.id.mapLarge);
			// A MapView needs its lifecycle forwarded by hand; passing null restores no saved map
			// state.
			mMapView.onCreate(null);

			// getMap can return null, for example when the map service is not available, and then
			// the map is left blank.
			mMap = mMapView.getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forwarded so the MapView pauses and resumes with the fragment.
		mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onDestroyView() {
		// Destroys the map view and clears the map with the fragment's view, then nulls both
		// fields so onRequestFinished and a still-running route task do not draw on a dead map.
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		mMapView = null;
		if (mMap != null) {
			mMap.clear();
		}
		mMap = null;
		super.onDestroyView();
	}

	/**
	 * A newer position of the target user. A latitude or longitude of exactly 0 is ignored.
	 */
	public void onRequestFinished(double latitude, double longitude) {
		// Example: (0.0, 45.2) is dropped entirely, so the stored target position and the map keep
		// their previous values.
		if (latitude != 0 && longitude != 0) {
			StateManager.getInstance().getCurrentTargetUserWrapper().setLatitude(latitude);
			StateManager.getInstance().getCurrentTargetUserWrapper().setLongitude(longitude);
			if (mMap != null) {
				// Clearing removes the old markers and route before setUpMap adds new ones. Each
				// redraw also starts another route fetch.
				mMap.clear();
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		// Any failure here is logged (and sent to ACRA when that debugging is on), leaving
		// whatever part of the map was already drawn.
		try {
			targetLocationLatLng = new LatLng(StateManager.getInstance().getCurrentTargetUserWrapper().getLatitude(),
					StateManager.getInstance().getCurrentTargetUserWrapper().getLongitude());
			currentLocationLatLng = new LatLng(StateManager.getInstance().getLatitude(), StateManager.getInstance().getLongitude());

			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.addMarker(new MarkerOptions().position(currentLocationLatLng).title(getResources().getString(R.string.you_are_here)));
			mMap.addMarker(new MarkerOptions().position(targetLocationLatLng).title(
					StateManager.getInstance().getCurrentTargetUserWrapper().getUser().getFirstName()));

			md = new GMapV2Direction();
			// The task reads the two LatLng fields just set, so it must start after they are
			// assigned.
			new ParseXML().execute();

			LatLngBounds bounds = LatLngBounds.builder()
					.include(targetLocationLatLng)
					.include(currentLocationLatLng)
					.build();
			// This overload takes an explicit width and height (300 by 250) with 32 of padding, so
			// it does not depend on the map view having been laid out yet.
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300, 250, 32));
		} catch (Exception e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			Log.e(TAG, "Error while setting up the map", e);
		}
	}

	/**
	 * Fetches driving directions off the UI thread and builds the route polyline.
	 */
	private class ParseXML extends AsyncTask<Void, Void, Document> {
		PolylineOptions rectLine;

		@Override
		protected Document doInBackground(Void... params) {
			try {
				// Asks the directions helper for a driving route from the current location to the
				// target.
				Document doc = md.getDocument(currentLocationLatLng, targetLocationLatLng, "driving");
				ArrayList<LatLng> directionPoint = md.getDirection(doc);
				// The route is drawn as a 3-pixel red line through every point the helper returns,
				// in order.
				rectLine = new PolylineOptions().width(3).color(Color.RED);
				for (int i = 0; i < directionPoint.size(); i++) {
					rectLine.add(directionPoint.get(i));
				}
			} catch (Exception e) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				Log.e(TAG, "Error while drawing the route", e);
			} catch (OutOfMemoryError err) {
				// On out-of-memory the helper and the half-built line are both dropped, so nothing
				// is drawn. The next setUpMap makes a new helper.
				md = null;
				rectLine = null;
				err.printStackTrace();
			}
			// The result is always null; the route reaches onPostExecute through the rectLine
			// field instead.
			return null;
		}

		@Override
		protected void onPostExecute(Document result) {
			// Skips drawing when the view was destroyed meanwhile or when the fetch failed.
			if (mMap != null && rectLine != null) {
				mMap.addPolyline(rectLine);
			}
		}
	}
}

/*
 * Shows a map and a place-search box so the user can pick a location to report in place of their
 * real one. Each keystroke starts a DownloadTask for autocomplete suggestions, whose result goes
 * to a ParserTask that fills the dropdown. Picking a suggestion runs the same two-stage chain in
 * details mode, and its result moves the camera to that place. Camera moves keep redDotLocation on
 * the map centre, which the select button saves to shared preferences and StateManager before
 * starting UpdatingService. DoBackgroundTask reverse-geocodes a point and puts the address in the
 * action bar title.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.services.UpdatingService;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.PlaceDetailsJSONParser;
import com.belvevik.luul.utils.PlaceJSONParser;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PlacesAutocompleteFragment extends BaseNavigationFragment {

	public static final PlacesAutocompleteFragment newInstance() {
		PlacesAutocompleteFragment localProfileFragment = new PlacesAutocompleteFragment();
		return localProfileFragment;
	}

	private static final String TAG = "PlacesAutocompleteFragment";

	/**
	 * Needs onPause, onResume and onDestroy forwarded from this fragment, done in the lifecycle
	 * methods below.
	 */
	private MapView mMapView;
	private GoogleMap googleMap;
	private AutoCompleteTextView atvPlaces;
	private DownloadTask placesDownloadTask;
	private DownloadTask placeDetailsDownloadTask;
	private ParserTask placeDetailsParserTask;
	private ParserTask placesParserTask;
	private LatLng currentLocationLatLng;

	/**
	 * Camera target, written by the camera-change listener in setUpMapIfNeeded; it stays null
	 * until the map reports its first camera position.
	 */
	private LatLng redDotLocation;

	/**
	 * Mode codes shared by DownloadTask and ParserTask; they choose the parser and what
	 * onPostExecute does with the result.
	 */
	final int PLACES = 0;
	final int PLACES_DETAILS = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed so onCreateOptionsMenu below is called, where the menu is cleared.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// No view without an activity
		if (getActivity() == null)
			return null;

		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.places_map_suggestions, container, false);

		final ImageView redDotImageView = (ImageView) view.findViewById(R.id.redDotImageView);
		redDotImageView.setImageResource(android.R.drawable.ic_notification_overlay);

		// User selected to fake their location and save it
		final Button changeLocationButton = (Button) view.findViewById(R.id.selectLocationBut);
		changeLocationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no camera position yet, nothing is saved and the click only hides the
				// keyboard.
				if(redDotLocation != null) {
					Location location = new Location("UserSelected");
					location.setLatitude(redDotLocation.latitude);
					location.setLongitude(redDotLocation.longitude);
					location.setTime(new Date().getTime());

					// Stash away the location
					SharedPrefUtils.putString("faking_location_latitude", String.valueOf(redDotLocation.latitude));
					// Coordinates are stored as decimal strings from String.valueOf, so any reader
					// must parse them back to doubles.
					SharedPrefUtils.putString("faking_location_longitude", String.valueOf(redDotLocation.longitude));

					// Set the statemanager
					StateManager.getInstance().setLocation(location);
					// StateManager gets the new location before UpdatingService is started a few
					// lines below, so the service starts after the fake location is in place.
					StateManager.getInstance().setFakingLocation(true);

					SharedPrefUtils.putBoolean("is_faking_location", true);

					Intent updatingIntent = new Intent(getActivity(), UpdatingService.class);
					getActivity().startService(updatingIntent);

					Toast toast = Toast.makeText(getActivity(), R.string.location_temp_changed, Toast.LENGTH_LONG);
					toast.show();

					// Make a backroud task to get the city and country
					int redDotLatitude = (int) (location.getLatitude() * 1E6);
					int redDotLongitude = (int) (location.getLongitude() * 1E6);

					GeoPoint redDotGeoPoint = new GeoPoint(redDotLatitude, redDotLongitude);
					// Reverse-geocodes the saved point so the action bar title shows its address.
					new DoBackgroundTask().execute(redDotGeoPoint);
				}

				hideVirturalKeyboard();
			}
		});

		// User selected to use their current location and save it
		final Button changeToMyCurrentLocation = (Button) view.findViewById(R.id.useCurrentLocationBut);
		changeToMyCurrentLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clear faking location, allowing a "real" location update
				StateManager.getInstance().setFakingLocation(false);
				SharedPrefUtils.putBoolean("is_faking_location", false);
				StateManager.getInstance().setLocation(null);

				double latitude = StateManager.getInstance().getLatitude();
				double longitude = StateManager.getInstance().getLongitude();

				currentLocationLatLng = new LatLng(latitude, longitude);
				CameraUpdate update = CameraUpdateFactory.newLatLng(currentLocationLatLng);
				// zoomBy is relative: it adds 10 to the current zoom level, animated after the
				// instant moveCamera.
				CameraUpdate zoom = CameraUpdateFactory.zoomBy(10f);

				Intent updateIntent = new Intent(getActivity(), UpdatingService.class);
				getActivity().startService(updateIntent);

				// googleMap stays null when setUpMapIfNeeded could not get the map, so the camera
				// is left alone and only the service, toast and title update run.
				if (googleMap != null) {
					googleMap.moveCamera(update);
					googleMap.animateCamera(zoom);
				}

				Toast toast = Toast.makeText(getActivity(), R.string.changed_to_current_location, Toast.LENGTH_LONG);
				toast.show();

				// Make a backroud task to get the city and country
				int redDotLatitude = (int)(latitude * 1e6);
				int redDotLongitude = (int) (longitude * 1e6);

				GeoPoint redDotGeoPoint = new GeoPoint(redDotLatitude, redDotLongitude);
				new DoBackgroundTask().execute(redDotGeoPoint);

				hideVirturalKeyboard();
			}
		});

		// Get the location
		double latitude = StateManager.getInstance().getLatitude();
		double longitude = StateManager.getInstance().getLongitude();

		int temp1Lat = (int) (latitude * 1E6);
		int temp1Long = (int) (longitude * 1E6);
		GeoPoint startingGeoPoint = new GeoPoint(temp1Lat, temp1Long);

		new DoBackgroundTask().execute(startingGeoPoint);

		if (getThemeSelection() != null) {
			if (getThemeSelection().equals("somaliland_theme")) {
				changeToMyCurrentLocation.setBackgroundResource(R.drawable.red_cool_button);
				changeLocationButton.setBackgroundResource(R.drawable.red_cool_button);
			}
		}

		// Initializes the Maps library so CameraUpdateFactory can be used in setUpMap and the
		// click handlers.
		MapsInitializer.initialize(getActivity());

		// When the view is rebuilt on a retained instance, the old MapView is destroyed and
		// googleMap reset, so setUpMapIfNeeded gets the map from the new view.
		if (mMapView != null) {
			mMapView.onDestroy();
			googleMap = null;
		}
		mMapView = (MapView) view.findViewById(R.id.mapPlaces);
		// Passing null means no saved map state is restored into the new MapView.
		mMapView.onCreate(null);

		setUpMapIfNeeded(view);

		atvPlaces = (AutoCompleteTextView) view.findViewById(R.id.atv_places);
		// The dropdown only appears once at least two characters are typed.
		atvPlaces.setThreshold(2);

		view.setBackgroundColor(getActivity().getResources().getColor(R.color.white));

		// Fetch place suggestions as the user types
		atvPlaces.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				// Each text change starts a new download; earlier tasks are not cancelled, and the
				// field keeps a reference only to the latest.
				placesDownloadTask = new DownloadTask(PLACES);
				String url = CommonUtils.getPlacesAutoCompleteUrl(s.toString(), "geocode");
				placesDownloadTask.execute(url);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Setting an item click listener for the AutoCompleteTextView dropdown list
		atvPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
									long id) {

				ListView lv = (ListView) adapterView;
				SimpleAdapter adapter = (SimpleAdapter) adapterView.getAdapter();

				// Rows are the HashMaps PlaceJSONParser produced for the dropdown; the "reference"
				// entry identifies the place for the details request.
				HashMap<String, String> hm = (HashMap<String, String>) adapter.getItem(position);


				placeDetailsDownloadTask = new DownloadTask(PLACES_DETAILS);
				String url = CommonUtils.getPlaceDetailsUrl(hm.get("reference"));

				placeDetailsDownloadTask.execute(url);

				hideVirturalKeyboard();

			}
		});

		// Focus is requested only on API levels above Honeycomb (11).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			atvPlaces.requestFocus();
		}

		return view;
	}

	/**
	 * Hides the soft keyboard only when the focused view is an EditText, which includes the
	 * AutoCompleteTextView.
	 */
	private void hideVirturalKeyboard() {
		View view = getActivity().getCurrentFocus();
		if (view != null && view instanceof EditText) {
			InputMethodManager mgr = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Gets the GoogleMap once per view and registers the listener that tracks the camera target;
	 * any exception here is swallowed and reported to ACRA only when that debugging level is on.
	 */
	private void setUpMapIfNeeded(View inflatedView) {

		try {

			if (googleMap == null) {

				googleMap = ((MapView) inflatedView.findViewById(R.id.mapPlaces)).getMap();

				googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition cameraPosition) {
						// The camera target is the map centre, so redDotLocation follows every pan
						// or zoom.
						redDotLocation = cameraPosition.target;
					}
				});
			}

			if (googleMap != null) {
				setUpMap();
			}
		} catch (Exception e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
		}
	}

	/**
	 * Centres the map on StateManager's location without changing the zoom level; failures are
	 * swallowed as in setUpMapIfNeeded.
	 */
	private void setUpMap() {
		try{

			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

			double latitude = StateManager.getInstance().getLatitude();
			double longitude = StateManager.getInstance().getLongitude();

			currentLocationLatLng = new LatLng(latitude, longitude);
			CameraUpdate update = CameraUpdateFactory.newLatLng(currentLocationLatLng);

			googleMap.moveCamera(update);
		}catch (Exception e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
		}
	}

	/** Pause the map */
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	public void onRefresh() {

	}

	/** Resume the map */
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	public void onDestroy() {
		// The MapView is destroyed before super.onDestroy and the map is cleared, releasing both
		// for this fragment instance.
		mMapView.onDestroy();
		mMapView = null;

		if(googleMap != null) {
			googleMap.clear();
		}
		googleMap = null;
		super.onDestroy();

		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Clearing the menu passed in leaves this screen with no options items of its own.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		super.onOptionsItemSelected(item);

		// Reports every item as handled, whatever super returned.
		return true;
	}

	/** A class, to download Google Places */
	private class DownloadTask extends AsyncTask<String, Void, String> {

		/**
		 * PLACES or PLACES_DETAILS, choosing which ParserTask mode the downloaded text is handed
		 * to.
		 */
		private int downloadType = 0;

		// Constructor
		public DownloadTask(int type) {
			downloadType = type;
		}

		@Override
		protected String doInBackground(String... url) {

			// On a failed download the empty string is passed on; the ParserTask's JSONObject
			// constructor then throws and its result is null.
			String data = "";

			try {
				data = CommonUtils.downloadUrl(url[0]);
			} catch (Exception e) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				Log.d("Background Task", e.toString());
			}

			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Types other than the two mode codes are downloaded but their result is dropped.
			switch (downloadType) {
			case PLACES:
				// Creating ParserTask for parsing Google Places
				placesParserTask = new ParserTask(PLACES);

				// Start parsing google places json data
				// This causes to execute doInBackground() of ParserTask class
				placesParserTask.execute(result);

				break;

			case PLACES_DETAILS:
				// Creating ParserTask for parsing Google Places
				placeDetailsParserTask = new ParserTask(PLACES_DETAILS);

				// Starting Parsing the JSON string
				// This causes to execute doInBackground() of ParserTask class
				placeDetailsParserTask.execute(result);

			}
		}

	}

	/** A class to parse the Google Places in JSON format */
	private class ParserTask extends
			AsyncTask<String, Integer, List<HashMap<String, String>>> {

		int parserType = 0;

		public ParserTask(int type) {
			parserType = type;
		}

		@Override
		protected List<HashMap<String, String>> doInBackground(
				String... jsonData) {

			JSONObject jObject;
			// Stays null when the JSON cannot be parsed, which the PLACES and PLACES_DETAILS
			// branches of onPostExecute handle differently.
			List<HashMap<String, String>> list = null;

			try {
				jObject = new JSONObject(jsonData[0]);

				switch (parserType) {
				case PLACES:
					PlaceJSONParser placeJsonParser = new PlaceJSONParser();

					// Getting the parsed data as a List construct
					list = placeJsonParser.parse(jObject);
					break;
				case PLACES_DETAILS:
					PlaceDetailsJSONParser placeDetailsJsonParser = new PlaceDetailsJSONParser();

					// Getting the parsed data as a List construct
					list = placeDetailsJsonParser.parse(jObject);

				}

			} catch (Exception e) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				Log.d("Exception", e.toString());
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {

			String[] from;
			int[] to;

			try {
				switch (parserType) {
				case PLACES:

					from = new String[] { "description"};
					to = new int[] { android.R.id.text1 };

					// A null parse result leaves the previous suggestions adapter in place.
					if (result == null) {
						break;
					}

					// Creating a SimpleAdapter for the AutoCompleteTextView
					SimpleAdapter adapter2 = new SimpleAdapter(getActivity(), result, android.R.layout.select_dialog_item, from, to);

					// Setting the adapter
					atvPlaces.setAdapter(adapter2);
					adapter2.notifyDataSetChanged();

					break;

				case PLACES_DETAILS:

					// Only the first parsed row is used; a null or empty result throws here and is
					// caught below, so the camera does not move.
					HashMap<String, String> hm = result.get(0);

					// Getting latitude from the parsed data
					double latitude = Double.parseDouble(hm.get("lat"));

					// Getting longitude from the parsed data
					double longitude = Double.parseDouble(hm.get("lng"));

					LatLng point = new LatLng(latitude, longitude);

					// 25 is above the map's maximum zoom, so the map clamps it to its closest
					// zoom.
					CameraUpdate cameraPosition = CameraUpdateFactory
							.newLatLngZoom(point, 25);

					googleMap.moveCamera(cameraPosition);

					Location location = new Location("UserSelected");
					location.setLatitude(latitude);
					location.setLongitude(longitude);
					location.setTime(new Date().getTime());

					Toast toast = Toast.makeText(getActivity(), R.string.location_temp_changed, Toast.LENGTH_LONG);
					toast.show();
				}
			} catch (Exception e) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
			}
		}
	}

	/**
	 * The embedded AysncTask that pulls in the address of the point and updates
	 * the title bar
	 *
	 */
	private class DoBackgroundTask extends
			AsyncTask<GeoPoint, Void, List<Address>> {

		@Override
		protected List<Address> doInBackground(GeoPoint... params) {

			List<Address> addresses = null;

			try {
				Geocoder geoCoder = new Geocoder(getActivity(),
						Locale.getDefault());

				// Converts microdegrees back to degrees, e.g. 59913900 / 1E6 = 59.9139, and asks
				// for at most one address.
				addresses = geoCoder.getFromLocation(
						params[0].getLatitudeE6() / 1E6,
						params[0].getLongitudeE6() / 1E6, 1);

			} catch (IOException e) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				e.printStackTrace();
			}

			// Null when the geocoder threw an IOException, which onPostExecute treats like an
			// empty list.
			return addresses;
		}

		@Override
		protected void onPostExecute(List<Address> addresses) {

			// Builds "address line, locality, country", skipping the locality when absent; with no
			// address the title is set to an empty string.
			StringBuilder strBuilder = new StringBuilder();

			try {
				if (addresses != null && addresses.size() > 0) {
					Address address = addresses.get(0);

					strBuilder.append(address.getAddressLine(0) + ", ");
					if (address.getLocality() != null) {
						strBuilder.append(address.getLocality() + ", ");
					}
					strBuilder.append(address.getCountryName());
				}

				((SherlockFragmentActivity) getActivity())
						.getSupportActionBar().setTitle(strBuilder.toString());

			} catch (Exception e) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				Log.e(DoBackgroundTask.class.getSimpleName(), e.getMessage(), e);
			}
		}

	}
}

package com.belvevik.luul.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.belvevik.luul.R;
import com.belvevik.luul.data.model.BusinessWrapper;
import com.belvevik.luul.managers.StateManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map for setting where a business is: the dot in the middle of the map marks the point, and the
 * button stores it as the business's coordinates. Opened from the business detail screen.
 */
public class BusinessSetCoordinatesFragment extends BaseNavigationFragment {

	private static final String TAG = "BusinessSetCoordinatesFragment";

	private BusinessWrapper businessWrapper;
	private MapView mMapView;
	private GoogleMap mMap;
	/**
	 * The map centre, under the dot. Null until the camera first reports a position.
	 */
	private LatLng redDotLocation;

	public static final BusinessSetCoordinatesFragment newInstance(BusinessWrapper businessWrapper) {
		BusinessSetCoordinatesFragment fragment = new BusinessSetCoordinatesFragment();
		fragment.businessWrapper = businessWrapper;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made again by the system, it shows the business that the detail screen shows.
		if (businessWrapper == null) {
			businessWrapper = StateManager.getInstance().getSelectedBusinessWrapper();
		}
		setTitle(businessWrapper.getBusinessName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.business_set_coordinates, container, false);

		MapsInitializer.initialize(getActivity());
		mMapView = (MapView) view.findViewById(R.id.business_coords_map);
		mMapView.onCreate(null);

		mMap = mMapView.getMap();
		if (mMap != null) {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition cameraPosition) {
					redDotLocation = cameraPosition.target;
				}
			});

			// Starts at the business's point, or where the user is when it has none.
			LatLng start;
			if (businessWrapper.getLatitude() != null && businessWrapper.getLongitude() != null) {
				start = new LatLng(businessWrapper.getLatitude(), businessWrapper.getLongitude());
			} else {
				start = new LatLng(StateManager.getInstance().getLatitude(), StateManager.getInstance().getLongitude());
			}
			redDotLocation = start;
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 15));
		}

		Button selectButton = (Button) view.findViewById(R.id.business_coords_select_button);
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (redDotLocation == null) {
					return;
				}
				Log.d(TAG, "New business point " + redDotLocation.latitude + "," + redDotLocation.longitude);
				StateManager.getInstance().updateBusinessCoordinates(
						String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()),
						String.valueOf(businessWrapper.getId()), redDotLocation.latitude, redDotLocation.longitude);
				// The detail screen shows the wrapper, so it gets the new point at once.
				businessWrapper.setLatitude(redDotLocation.latitude);
				businessWrapper.setLongitude(redDotLocation.longitude);
				Toast.makeText(getActivity(), R.string.request_sent, Toast.LENGTH_LONG).show();
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		mMapView = null;
		if (mMap != null) {
			mMap.clear();
		}
		mMap = null;
		super.onDestroy();
	}
}

package com.belvevik.luul.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.data.model.UserWrapper;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.User;
import com.belvevik.luul.model.UserPhotos;
import com.belvevik.luul.ui.dialogs.AlertDialogRadio;
import com.belvevik.luul.ui.dialogs.DateDialog;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.utils.googlemapsv2direction.GMapV2Direction;
import com.facebook.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.millennialmedia.android.MMAdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.List;

/**
 * Profile screen for the logged-on user, with an optional map of their position. It receives
 * results from date, radio and alert dialogs.
 */
public class PrivateUserProfileFragment extends BaseNavigationFragment

        implements DateDialog.DateDialogListener, AlertDialogRadio.AlertDialogRadioOwner, AlertDialogFragment.AlertDialogOwner {

    private static final String TAG = "PrivateUserProfileFragment";

    private MapView mMapView;
    private GoogleMap mMap;
    private LayoutInflater mInflater;

    private List<UserPhotos> photosUrls;

    ViewGroup localViewGroup;


    RelativeLayout adViewContainer;
    MMAdView adViewMm;
    private AdView adView;


    String firstNameString;
    String lastNameString;

    LatLng currentLocationLatLng;
    private LinearLayout datingLayout;
    private AlertDialog dialog;
    private AlertDialog dialogDetails;
    private EditText firstName;
    private EditText lastName;
    GMapV2Direction md;
    private boolean movedForward;
    private DownloadTask placeDetailsDownloadTask;
    private ParserTask placeDetailsParserTask;
    private DownloadTask placesDownloadTask;
    private ParserTask placesParserTask;
    private ScrollView scrollView;
    double targetLatitude;
    LatLng targetLocationLatLng;
    double targetLogitude;
    private AutoCompleteTextView townOfResidenceAutoComplete;
    private TextView userName;
    private boolean moveCameraPosition = true;
    final int PLACES;
    final int PLACES_DETAILS;
    int placementWidth;
    int placementHeight;

    /**
     * PLACES and PLACES_DETAILS are fixed at 0 and 1. The placement size starts at 320 by 50.
     */
    public PrivateUserProfileFragment() {
        PLACES = 0;
        PLACES_DETAILS = 1;
        placementWidth = 320;
        placementHeight = 50;
    }

      public static final PrivateUserProfileFragment newInstance() {
        PrivateUserProfileFragment f = new PrivateUserProfileFragment();
        Log.d(TAG, "newInstance and the instance is " + f);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");


        setTitle(getActivity().getResources().getString(R.string.my_profile));
        mInflater = getActivity().getLayoutInflater();
        // start with the last known position of the current user
        targetLatitude = StateManager.getInstance().getLatitude();
        targetLogitude = StateManager.getInstance().getLongitude();
        // The navigate button reads this LatLng, not the two doubles. Any new target must replace
        // the LatLng too.
        targetLocationLatLng = new LatLng(targetLatitude, targetLogitude);
        initImageLoader();

    }

    private ImageLoader initImageLoader() {
        ImageLoader imageLoader = NbsBaseApplication.getImageLoaderNew();
        return imageLoader;
    }

    private void setImageTag(ImageView imageView, String url, String thumbnailUrl) {
        imageView.setTag(url);

    }

    private void setImageTag(ImageView imageView, String url) {
        imageView.setTag(url);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        Activity a = getActivity();

        // Without an activity nothing is inflated, and whatever localViewGroup already holds is
        // returned, possibly null.
        if (a != null) {

            localViewGroup = SkinSelector.getViewGroup(getThemeSelection(), getActivity(), inflater, container, R.layout.private_profile);
            bindViews(localViewGroup);


            UserWrapper userWrapper = StateManager.getInstance().getCurrentLoggedOnUserWrapper();
            if (userWrapper != null) {

                final User user = userWrapper.getUser();

                // Initialise the maps library before the MapView and map classes are used.
                MapsInitializer.initialize(getActivity());
                mMapView = (MapView) localViewGroup.findViewById(R.id.user_map1);
                // MapView needs the host's lifecycle forwarded by hand. A null bundle means no
                // saved map state is restored, and onPause and onResume below must keep calling
                // through.
                mMapView.onCreate(null);

                View refreshButton = localViewGroup.findViewById(R.id.user_map_refresh1);
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user is captured as final so the listener can ask for that user's
                        // coordinates by id.
                        StateManager.getInstance().getUserLatandLogitude(String.valueOf(user.getId()));
                    }
                });


                View enlargeButton = localViewGroup.findViewById(R.id.user_enlarge_btn1);
                enlargeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        movedForward = true;
                    }
                });
                // The button starts disabled, so its listener only runs once something enables it.
                enlargeButton.setEnabled(false);


                View buttonNavigate = localViewGroup.findViewById(R.id.user_navigate1);
                buttonNavigate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?f=d&daddr="+targetLocationLatLng.latitude+","+targetLocationLatLng.longitude));
                        // Pins the intent to the Google Maps app. Without that app installed,
                        // startActivity throws ActivityNotFoundException.
                        i.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
                               startActivity(i);

                    }
                });


                setUpMapIfNeeded(localViewGroup);

                // Calling equals on the literal keeps a null viewer setting from throwing. Only
                // "no_one" hides the map and its button rows; any other value, null included,
                // shows them.
                if ("no_one".equals(user.getMapDistanceViewer())) {

                    mMapView.setVisibility(View.GONE);
                    localViewGroup.findViewById(R.id.map_lower_buttons_lin_layout1).setVisibility(View.GONE);
                    localViewGroup.findViewById(R.id.user_transparent_image31).setVisibility(View.GONE);
                    localViewGroup.findViewById(R.id.user_mapLinearLayout1).setVisibility(View.GONE);
                    localViewGroup.findViewById(R.id.user_mapButtonslinearLayout1).setVisibility(View.GONE);


                } else {
                    mMapView.setVisibility(View.VISIBLE);
                    localViewGroup.findViewById(R.id.map_lower_buttons_lin_layout1).setVisibility(View.VISIBLE);
                    localViewGroup.findViewById(R.id.user_transparent_image31).setVisibility(View.VISIBLE);
                    localViewGroup.findViewById(R.id.user_mapLinearLayout1).setVisibility(View.VISIBLE);
                    localViewGroup.findViewById(R.id.user_mapButtonslinearLayout1).setVisibility(View.VISIBLE);
                }
            }
        }
        return localViewGroup;
    }

    @Override
    public void onPause() {
        super.onPause();
        // mMapView stays null when there was no activity or no logged-on user in onCreateView.
        if (mMapView != null) {
            mMapView.onPause();

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mMapView != null) {
            mMapView.onResume();
        } else if (localViewGroup != null) {
            // With no map view but an inflated layout, for example when no user was logged on, the
            // state manager's last coordinates are passed on instead.
            onRequestFinished(StateManager.getInstance().getLatitude(), StateManager.getInstance().getLongitude());
        }

        Log.d(TAG, "onResume");
    }


}

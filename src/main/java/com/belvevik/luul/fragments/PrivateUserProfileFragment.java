/*
 * Builds the logged-on user's profile screen from the UserWrapper that StateManager holds, and
 * sends edits back through StateManager. onCreate keeps the layout inflater that the text-entry
 * dialogs use and sets the map target to StateManager's last known position. onCreateView inflates
 * the skinned layout, hands it to bindViews to fill the rows and attach their handlers, and then
 * sets up the map. A choice from a radio dialog or the date picker comes back through
 * onAlertDialogRadioItemSelected or onDateSet, which turn it into a single-field update; the text
 * dialogs send their own updates from their submit buttons. ParseXML draws the driving route
 * between the two map markers off the UI thread, onRequestFinished replaces the target and
 * redraws, and town autocomplete chains DownloadTask into ParserTask, which fills the town field
 * of whichever dialog was opened last. Ad banners are placed in localViewGroup and can hand over
 * at most once to a configured fallback network.
 */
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
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.belvevik.luul.model.DatingInfo;
import com.belvevik.luul.model.Percent;
import com.belvevik.luul.ui.view.custom.HorizontalProgressBar;
import com.belvevik.luul.ui.view.custom.MultiSelectSpinner;
import com.belvevik.luul.utils.CommonUtils;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import com.belvevik.luul.utils.Constants;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.Date;
import org.joda.time.DateTime;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belvevik.luul.utils.PlaceDetailsJSONParser;
import com.belvevik.luul.utils.PlaceJSONParser;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import java.io.IOException;
import java.util.Locale;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Profile screen for the logged-on user, with an optional map of their position. It receives
 * results from date, radio and alert dialogs.
 *
 * Shows and edits the logged-on user's own profile. Most rows have two click targets, the edit
 * icon and the whole row, each building its own dialog. Edits are sent as a key/value map through
 * StateManager.callUpdateUserProfileWS, always together with user_id and email. The submit
 * handlers here do not change the displayed text themselves.
 *
 * Profile screen for the logged-on user. Each field picked through a date or radio dialog is sent
 * as a single-field profile update, together with user_id and email.
 *
 * Profile screen for the logged-on user. It covers name editing, the photo gallery, dial and email
 * actions, a route to a target location, town-of-residence autocomplete and an ad banner with
 * network fallback.
 */
public class PrivateUserProfileFragment extends BaseNavigationFragment

        implements DateDialog.DateDialogListener, AlertDialogRadio.AlertDialogRadioOwner, AlertDialogFragment.AlertDialogOwner {

    /**
     * Log tag used by newInstance, onCreate, onCreateView and onResume; the other lifecycle
     * methods pass the same text as a literal.
     */
    private static final String TAG = "PrivateUserProfileFragment";

    /**
     * Hosts the map. A MapView has to be told of the fragment's onCreate, onResume, onPause and
     * onDestroy; onCreateView, onResume, onPause and onDestroyView do this while the field is
     * non-null.
     */
    private MapView mMapView;
    /**
     * Taken from mMapView by setUpMapIfNeeded. It stays null while getMap() returns null, and in
     * that case nothing is drawn and the next setUpMapIfNeeded call asks again.
     */
    private GoogleMap mMap;
    /** Inflater used to inflate dialog views. */
    private LayoutInflater mInflater;

    /**
     * Copy of the user's photos, made near the end of bindViews. It stays null when the user has
     * no photos, and the gallery listeners then do nothing when tapped.
     */
    private List<UserPhotos> photosUrls;

    /**
     * Root view returned by onCreateView. It is assigned before bindViews runs, and that order
     * matters because bindViews starts the ad banner, whose methods look up their container in
     * this view. onRequestFinished also passes it to setUpMapIfNeeded.
     */
    ViewGroup localViewGroup;


    /**
     * Banner container shared by all three ad methods. On failure a network's listener hides it,
     * and a fallback adds its own view and makes the container visible again.
     */
    RelativeLayout adViewContainer;
    MMAdView adViewMm;
    /**
     * onDestroy destroys the Facebook banner, and onDestroyView destroys adViewGoogle; each is
     * kept in a field so those callbacks can reach it.
     */
    private AdView adView;
    private com.google.android.gms.ads.AdView adViewGoogle;


    /**
     * Names as read in bindViews. The name dialog prefills from these, so after an update is sent
     * it still shows the names from the last bind.
     */
    String firstNameString;
    String lastNameString;

    /**
     * Current position, set in setUpMap and read by ParseXML as the start of the route.
     */
    LatLng currentLocationLatLng;
    private LinearLayout datingLayout;
    private AlertDialog dialog;
    /**
     * Name dialog, kept as a field so FirsNameLastNameUpdateClickListener can dismiss it after a
     * valid submit. The other edit handlers declare a local of the same name, which hides this
     * field inside them.
     */
    private AlertDialog dialogDetails;
    /**
     * Inputs of the open name dialog. The launcher listener stores them and the update listener
     * reads them, so the launcher must run first; opening the dialog again replaces both.
     */
    private EditText firstName;
    private EditText lastName;
    GMapV2Direction md;
    /**
     * Set by the enlarge button, cleared in onStart and read through isMovedForward.
     */
    private boolean movedForward;
    private DownloadTask placeDetailsDownloadTask;
    private ParserTask placeDetailsParserTask;
    private DownloadTask placesDownloadTask;
    private ParserTask placesParserTask;
    private ScrollView scrollView;
    /**
     * Target as separate coordinates. setUpMap rebuilds targetLocationLatLng from these, and
     * onRequestFinished replaces them.
     */
    double targetLatitude;
    LatLng targetLocationLatLng;
    double targetLogitude;
    /**
     * Town field of the town dialog opened most recently. It is a field so ParserTask can attach
     * suggestions to it, and opening another town dialog points it at the new field, so late
     * results land there.
     */
    private AutoCompleteTextView townOfResidenceAutoComplete;
    private TextView userName;
    /**
     * True until onRequestFinished runs while a map exists. After that setUpMap stops moving the
     * camera, so a redraw keeps the view the user has panned to.
     */
    private boolean moveCameraPosition = true;
    /**
     * Final fields assigned in the constructor, so every instance holds 0 and 1, the same codes
     * that DownloadTask and ParserTask switch on.
     */
    final int PLACES;
    final int PLACES_DETAILS;
    /**
     * Pixel size passed to MMAdView. It starts at 320 by 50, and showMillenMediaAdNetwork can
     * raise it to 480 by 60 or 728 by 90.
     */
    int placementWidth;
    int placementHeight;

    /**
     * The framework recreates fragments through this public no-argument constructor, so it must
     * not depend on arguments. It only sets the constants and the default banner size.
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
        // Kept for the dialog builders in bindViews. These run later from click handlers and
        // inflate their views without a parent.
        mInflater = getActivity().getLayoutInflater();
        // start with the last known position of the current user
        targetLatitude = StateManager.getInstance().getLatitude();
        targetLogitude = StateManager.getInstance().getLongitude();
        // Until onRequestFinished supplies another point, the target is the user's own last known
        // position, so the first route runs from that position to itself.
        targetLocationLatLng = new LatLng(targetLatitude, targetLogitude);
        initImageLoader();

    }

    /**
     * Returns the loader the application class hands out. Callers use the return value at once and
     * do not keep a reference.
     */
    private ImageLoader initImageLoader() {
        ImageLoader imageLoader = NbsBaseApplication.getImageLoaderNew();
        return imageLoader;
    }

    /**
     * Stores url as the view's tag, as the two-argument overload does; thumbnailUrl plays no part.
     */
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

        // Without an activity nothing is inflated or bound, and localViewGroup is returned as it
        // stands.
        if (a != null) {

            // SkinSelector picks the layout for the current theme. bindViews runs before the map
            // code, so the rows and the banner are filled even when the map part below is skipped
            // because there is no logged-on user.
            localViewGroup = SkinSelector.getViewGroup(getThemeSelection(), getActivity(), inflater, container, R.layout.private_profile);
            bindViews(localViewGroup);


            UserWrapper userWrapper = StateManager.getInstance().getCurrentLoggedOnUserWrapper();
            // With no logged-on user no MapView is created and mMapView stays null, so onResume
            // then calls onRequestFinished instead of forwarding to a map.
            if (userWrapper != null) {

                final User user = userWrapper.getUser();

                // MapsInitializer has to run before map objects such as marker icons and camera
                // updates are built. The MapView gets onCreate with a null bundle, so camera state
                // is not restored when the view is recreated.
                MapsInitializer.initialize(getActivity());
                mMapView = (MapView) localViewGroup.findViewById(R.id.user_map1);
                mMapView.onCreate(null);

                View refreshButton = localViewGroup.findViewById(R.id.user_map_refresh1);
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks StateManager for the user's position, passing the numeric id as a
                        // string. The handler changes nothing on screen itself.
                        StateManager.getInstance().getUserLatandLogitude(String.valueOf(user.getId()));
                    }
                });


                View enlargeButton = localViewGroup.findViewById(R.id.user_enlarge_btn1);
                enlargeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only records that the user moved on; onStart clears the flag. The button
                        // is disabled right after this listener is attached.
                        movedForward = true;
                    }
                });
                enlargeButton.setEnabled(false);


                View buttonNavigate = localViewGroup.findViewById(R.id.user_navigate1);
                buttonNavigate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The destination is the target read at click time, so it follows any
                        // change made by onRequestFinished. The explicit component sends the
                        // intent only to the maps app, and without that app startActivity throws
                        // ActivityNotFoundException, which is not caught here.
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?f=d&daddr="+targetLocationLatLng.latitude+","+targetLocationLatLng.longitude));
                        i.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
                               startActivity(i);

                    }
                });


                // The map is set up before the visibility is chosen, so markers and the route
                // request are made even when the map block is then hidden.
                setUpMapIfNeeded(localViewGroup);

                // Only the exact value "no_one" hides the map and its button rows; null, empty or
                // any other setting shows them. Putting the constant first keeps a null setting
                // from throwing.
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
        // Null when there was no logged-on user at view creation, or after onDestroyView.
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
            onRequestFinished(StateManager.getInstance().getLatitude(), StateManager.getInstance().getLongitude());
        }

        Log.d(TAG, "onResume");
    }

	/**
	 * Opens StateManager's gallery over photosUrls, read when clicked, with the given title. The
	 * two true flags are passed unchanged. It does nothing until bindViews has found at least one
	 * photo.
	 */
	class PhotoGalleryOnClickListener implements OnClickListener {
		private String title;

		PhotoGalleryOnClickListener(String title) {
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			if (photosUrls != null && photosUrls.size() > 0) {
				StateManager.getInstance().displayPhotoGalleryUser(photosUrls,
						title, true, true);
			}
		}

	}

	/**
	 * Fills the profile layout from the current UserWrapper and attaches the row handlers. With no
	 * user, or a wrapper without one, nothing is touched and the layout keeps its defaults. The
	 * handlers capture user, userWrapper and datingInfo as they were at bind time, so later
	 * dialogs prefill from those values and not from edits sent since.
	 */
	private void bindViews(View view) {

		UserWrapper userWrapper = StateManager.getInstance()
				.getCurrentLoggedOnUserWrapper();
		if (userWrapper != null && userWrapper.getUser() != null) {
			final User user = userWrapper.getUser();
			final DatingInfo datingInfo = userWrapper.getDatingInfo();

			// Only URLs starting with "http" (https included) are loaded. Any other value leaves
			// the layout's default image, with no tag and no gallery listener on it.
			if (user.getProfilePhotoUrl() != null
					&& user.getProfilePhotoUrl().startsWith("http")) {
				ImageView thumbNailImageView = (ImageView) view
						.findViewById(R.id.private_profile_image);
				thumbNailImageView
						.setOnClickListener(new PhotoGalleryOnClickListener(
								userWrapper.getUser().getFirstName()));
				setImageTag(thumbNailImageView, user.getProfilePhotoUrl());
				initImageLoader().displayImage(user.getProfilePhotoUrl(),
						thumbNailImageView);
			}

			// Network code 2 starts the Facebook banner, 1 the Google one and 3 Millennial Media.
			// With ads disabled or any other code no banner is requested, and the container keeps
			// the visibility set in the layout.
			if (NbsBaseApplication.getInstance().isEnableAdmob()
					&& NbsBaseApplication.getInstance().getAdNetwork() == 2) {
				showFacebookAdNetwork();
			} else if (NbsBaseApplication.getInstance().isEnableAdmob()
					&& NbsBaseApplication.getInstance().getAdNetwork() == 1) {
				showAdMoblMedia();
			} else if (NbsBaseApplication.getInstance().isEnableAdmob()
					&& NbsBaseApplication.getInstance().getAdNetwork() == 3) {
				showMillenMediaAdNetwork();
			}

			Button changeImageButton = (Button) view
					.findViewById(R.id.attachIconProfile);
			changeImageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records photo type 1 and the current user's id in StateManager and sets the
					// profile-photo flag to true before showing PickPhotoFragment. The upload icon
					// and text record the same type and id but set the flag to false. If
					// getActivity() is null, the call throws and the exception is only reported
					// and logged.
					try {
						final FragmentManager fm = getActivity()
								.getSupportFragmentManager();
						StateManager.getInstance()
								.setCurrentlySelectedPhotoType(1);
						StateManager
								.getInstance()
								.setCurrentlySelectedPhotoEntityId(
										StateManager
												.getInstance()
												.getCurrentLoggedOnUserWrapper()
												.getUser().getId());
						final PickPhotoFragment pickPhotoFragment = PickPhotoFragment
								.newInstance();
						StateManager.getInstance().setProfilePhoto(true);

						pickPhotoFragment.show(fm,
								"select_photo_dialog_fragment");
					} catch (Exception e) {
						if (NbsBaseApplication.getInstance()
								.isEnableLogLevelAcraDebugging()) {
							CommonUtils.sendCaughtExceptionToAcra(e);
						}
						Log.e("PrivateUserProfile",
								"Unable to launch photo picker", e);
					}
				}
			});
			this.userName = (TextView) view
					.findViewById(R.id.nameProfileTextView);
			firstNameString = user.getFirstName();
			lastNameString = user.getLastName();
			// A null first or last name prints as "null", because string concatenation turns null
			// into that text.
			userName.setText(firstNameString + " " + lastNameString);
			userName.setOnClickListener(new FirsNameLastNameDialogLauncherClickListener());
			ImageView editIconNameTextImageView = (ImageView) view
					.findViewById(R.id.editIconNameText);
			editIconNameTextImageView
					.setOnClickListener(new FirsNameLastNameDialogLauncherClickListener());

			// SHORT style gives the locale's numeric date. format throws on a null date of birth,
			// and the empty catch then leaves dateOfBirth null so the fallback below applies.
			DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
			String dateOfBirth = null;

			try {
				dateOfBirth = df.format(user.getDateOfBirth());
			} catch (Exception ex) {
			}
			if (dateOfBirth == null) {
				dateOfBirth = "00/00/0000";
			}
			// Removes any "00:00" run from the text. The fallback "00/00/0000" has no colon, so it
			// is left as it is.
			if (dateOfBirth != null && dateOfBirth.contains("00:00")) {
				dateOfBirth = dateOfBirth.replace("00:00", "");
			}
			view.findViewById(R.id.private_profile_date_of_birth_label)
					.setVisibility(View.VISIBLE);
			final TextView dateOfBirthTextView = (TextView) view
					.findViewById(R.id.private_profile_date_of_birth_data);
			// After the fallback this is false only if the formatted text was nothing but "00:00".
			if (!TextUtils.isEmpty(dateOfBirth)) {
				dateOfBirthTextView.setText(dateOfBirth);
			}
			ImageView editIconDBirthImageView = (ImageView) view
					.findViewById(R.id.editIconDBirth);
			editIconDBirthImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Starts from the stored date of birth, when there is one, so the picker opens
					// on it.
					final Calendar localCalendar = Calendar.getInstance();
					if (user.getDateOfBirth() != null) {
						localCalendar.setTime(user.getDateOfBirth());
					}
					DateDialog localDateDialog = new DateDialog();
					// Calendar.MONTH is zero-based, so March reaches the dialog as 2, and
					// onDateSet adds one back. Passing this fragment makes it the listener for the
					// result.
					localDateDialog
							.setStartDate(
									localCalendar.get(Calendar.DATE),
									localCalendar.get(Calendar.MONTH),
									localCalendar.get(Calendar.YEAR),
									PrivateUserProfileFragment.this);
					localDateDialog.show(getFragmentManager(),
							"DATE_DIALOG_TAG");
				}
			});

			LinearLayout dateOfBirthLinearLayout = (LinearLayout) view
					.findViewById(R.id.dateOfBirth_row);
			// Same picker as the edit icon, built again on each tap and starting from the stored
			// date of birth.
			dateOfBirthLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Calendar localCalendar = Calendar.getInstance();
					if (user.getDateOfBirth() != null) {
						localCalendar.setTime(user.getDateOfBirth());
					}
					DateDialog localDateDialog = new DateDialog();
					localDateDialog
							.setStartDate(
									localCalendar.get(Calendar.DATE),
									localCalendar.get(Calendar.MONTH),
									localCalendar.get(Calendar.YEAR),
									PrivateUserProfileFragment.this);
					localDateDialog.show(getFragmentManager(),
							"DATE_DIALOG_TAG");
				}
			});

			view.findViewById(R.id.private_profile_gender_label)
					.setVisibility(View.VISIBLE);
			final TextView genderTextView = (TextView) view
					.findViewById(R.id.private_profile_gender_data);
			final int genderIndex; // 0 == male, 1 == female
			if (user.getIsMale()) {
				genderTextView.setText(R.string.gender_male);
				genderIndex = 0;
			} else {
				genderTextView.setText(R.string.gender_female);
				genderIndex = 1;
			}

			ImageView editIconGenderImageView = (ImageView) view
					.findViewById(R.id.editIconGender);
			editIconGenderImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The title is a literal rather than a string resource. The radio starts on
					// the current gender's index, and the choice returns through
					// onAlertDialogRadioItemSelected under the tag "GENDER".
					showAlertDialogRadio("GENDER",
							"Select your gender",
							CommonUtils.getGenderList(getActivity()),
							genderIndex, getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			LinearLayout genderLinearLayout = (LinearLayout) view
					.findViewById(R.id.genders_row);
			genderLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio("GENDER",
							"Select your gender",
							CommonUtils.getGenderList(getActivity()),
							genderIndex, getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			final HorizontalProgressBar progressBar = (HorizontalProgressBar) view
					.findViewById(R.id.acd_id_proress_bar);
			final TextView percentageText = (TextView) view
					.findViewById(R.id.acd_id_proress_value);
			// A value outside 0 to 100 is replaced by 35 on the in-memory user before display, so
			// 120 shows as 35%. A null value would throw here when unboxed.
			if (user.getRegPercentageCompleted() < 0
					|| user.getRegPercentageCompleted() > 100) {
				user.setRegPercentageCompleted(35);
			}
			final Percent percent = new Percent(
					user.getRegPercentageCompleted());

			progressBar.setCurrentValue(percent);
			percentageText
					.setText(String.valueOf(user.getRegPercentageCompleted())
							+ "%");

			TextView mapLocationSelectTextView = (TextView) view
					.findViewById(R.id.map_location_select_data1);
			int mapLocationSelectIndex = 0;
			// Looks the stored setting up in the value list and shows the label at the same
			// position, so the two CommonUtils lists must be in the same order. A value that is
			// not found keeps the layout's text and starts the radio at position 0.
			if (user.getMapDistanceViewer() != null
					&& !user.getMapDistanceViewer().equals("")) {
				String[] mapDistanceValues = CommonUtils
						.getMapLocationSelectValuesList(getActivity());
				if (mapDistanceValues != null && mapDistanceValues.length > 0) {
					String[] purposeLabels = CommonUtils
							.gettMapLocationSelectList(getActivity());
					if (purposeLabels != null && purposeLabels.length > 0) {
						List<String> labelsInArrayList = Arrays
								.asList(mapDistanceValues);
						mapLocationSelectIndex = labelsInArrayList.indexOf(user
								.getMapDistanceViewer());
						if (mapLocationSelectIndex > (-1)) {
							mapLocationSelectTextView
									.setText(purposeLabels[mapLocationSelectIndex]);
						}
						if (mapLocationSelectIndex < 0) {
							mapLocationSelectIndex = 0;
						}
					}

				}
			} else {
				// A null or empty setting is shown as it is, which a TextView displays as empty
				// text.
				mapLocationSelectTextView
						.setText(user.getMapDistanceViewer());
			}
			ImageView mapLocationSelectImageView = (ImageView) view
					.findViewById(R.id.editIconMapLocationSelect);
			// The anonymous listeners can only capture effectively final locals, so the index is
			// copied once its value is settled.
			final int mapLocationSelectIndexFinal = mapLocationSelectIndex;
			mapLocationSelectImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio(
							"MAP_LOCATION_SELECT",
							getString(R.string.map_location_select),
							CommonUtils
									.gettMapLocationSelectList(getActivity()),
							mapLocationSelectIndexFinal,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			LinearLayout mapLocationSelectLinearLayout = (LinearLayout) view
					.findViewById(R.id.map_location_select_row);
			mapLocationSelectLinearLayout
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showAlertDialogRadio(
									"MAP_LOCATION_SELECT",
									getString(R.string.map_location_select),
									CommonUtils
											.gettMapLocationSelectList(getActivity()),
									mapLocationSelectIndexFinal,
									getString(R.string.change),
									getString(R.string.cancel));
						}
					});

			TextView mySomaliAppCodeTextView = (TextView) view
					.findViewById(R.id.my_somaliapp_code_data1);
			// The code shown to the user is the numeric user id.
			mySomaliAppCodeTextView.setText(String.valueOf(user.getId()));

			TextView countryOfResidenceTextView = (TextView) view
					.findViewById(R.id.country_of_residence_data1);
			// Position of the stored country in the country list. indexOf gives -1 for a name that
			// is not in it, and that -1 is passed unchanged as the radio's starting position.
			int countriesIndex = 0;
			if (user.getCountryOfResidence() != null
					&& !user.getCountryOfResidence().equals("")) {
				String[] countriesArray = CommonUtils
						.getCountryList(getActivity());
				if (countriesArray != null && countriesArray.length > 0) {
					List<String> labelsInArrayList = Arrays
							.asList(countriesArray);
					countriesIndex = labelsInArrayList.indexOf(user
							.getCountryOfResidence());
				}
			} else {
				countriesIndex = 0;
			}
			final int finalCountriesIndex = countriesIndex;
			// Null shows "...", while an empty string is displayed as empty.
			if (user.getCountryOfResidence() != null) {
				countryOfResidenceTextView.setText(user.getCountryOfResidence());
			} else {
				countryOfResidenceTextView.setText("...");
			}
			ImageView countryOfResidenceImageView = (ImageView) view
					.findViewById(R.id.editIconCountryOfResidence);
			countryOfResidenceImageView
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showAlertDialogRadio(
									"COUNTRY_PRIVATE",
									getString(R.string.change_your_country_of_residence),
									CommonUtils.getCountryList(getActivity()),
									finalCountriesIndex,
									getString(R.string.change),
									getString(R.string.cancel));
						}
					});

			LinearLayout countryResidenceLinearLayout = (LinearLayout) view
					.findViewById(R.id.country_of_residence_row);
			countryResidenceLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio(
							"COUNTRY_PRIVATE",
							getString(R.string.change_your_country_of_residence),
							CommonUtils.getCountryList(getActivity()),
							finalCountriesIndex, getString(R.string.change),
							getString(R.string.cancel));
				}
			});
			TextView townOfResidenceTextView = (TextView) view
					.findViewById(R.id.town_of_residence_data1);

			if (user.getTownOfResidence() != null) {
				townOfResidenceTextView.setText(user.getTownOfResidence());
			} else {
				townOfResidenceTextView.setText("...");
			}
			ImageView townOfResidenceImageView = (ImageView) view
					.findViewById(R.id.editIconTown_of_residence);
			// Builds a fresh town dialog on each tap and points townOfResidenceAutoComplete at its
			// field, so suggestions from ParserTask go to this dialog.
			townOfResidenceImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);

					townOfResidenceAutoComplete = (AutoCompleteTextView) dialogview
							.findViewById(R.id.residence_town_autocomplete);
					townOfResidenceAutoComplete.setVisibility(View.VISIBLE);
					townOfResidenceAutoComplete
							.setHint(R.string.town_of_residence_hint);
					// The dropdown opens from the second typed character. The watcher below still
					// starts a download on every change, including the first character.
					townOfResidenceAutoComplete.setThreshold(2);
					townOfResidenceAutoComplete
							.addTextChangedListener(new TextWatcher() {
								@Override
								public void onTextChanged(CharSequence s,
										int start, int before, int count) {

									// One new task per text change, so typing "Lon" starts three
									// downloads, and each ParserTask that finishes replaces the
									// adapter.
									placesDownloadTask = new DownloadTask(0);
									// Getting url to the places
									// autocomplete api
									String url = CommonUtils
											.getPlacesAutoCompleteUrl(
													s.toString(), "geocode");
									placesDownloadTask.execute(url);
								}

								@Override
								public void beforeTextChanged(
										CharSequence s,
										int start,
										int count,
										int after) {
								}

								@Override
								public void afterTextChanged(Editable s) {
								}
							});

					townOfResidenceAutoComplete
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View clickedView, int index, long id) {

									ListView view = (ListView) parent;
									// The suggestions come from ParserTask's SimpleAdapter, whose
									// items are HashMaps, so these casts hold only while that
									// adapter is attached.
									SimpleAdapter adapter = (SimpleAdapter) parent
											.getAdapter();

									// Get the tapped HashMap from Adapter
									HashMap<String, String> hashMap = (HashMap<String, String>) adapter
											.getItem(index);
									// The plain-text description of the
									// place clicked; its first part is the
									// town.
									String descpClicked = hashMap
											.get("description");
									// Keeps the text before the first comma, trimmed, so "Leeds,
									// UK" becomes "Leeds". Setting the text fires the watcher
									// again and starts one more download.
									String[] townTokens = descpClicked
											.split(",");
									if (townTokens != null
											&& townTokens.length > 0) {
										String town = townTokens[0].trim();
										townOfResidenceAutoComplete
												.setText(town);
									}

									// Hides the keyboard only when the activity's focused view is
									// an EditText.
									hideVirturalKeyboard();
								}
							});

					if (Build.VERSION.SDK_INT > 11) {
						townOfResidenceAutoComplete.requestFocus();
					}

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.town_of_residence_name)));
					// This local hides the dialogDetails field; the submit and cancel listeners
					// below close over it.
					final AlertDialog dialogDetails = dialogbuilder.create();
					// Taps outside do not close the dialog, but the Back key still can.
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
							// Sends whatever the field holds, whether picked from the list or
							// typed, and empty text is sent too.
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData
									.put("user_summary_town_of_residence",
											townOfResidenceAutoComplete
													.getText().toString());
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData.put(
									"email",
									String.valueOf(StateManager.getInstance()
											.getCurrentLoggedOnUserWrapper()
											.getUser().getEmail()));
							StateManager.getInstance()
									.callUpdateUserProfileWS(updatedData);
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});
			LinearLayout townOfResidenceLinearLayout = (LinearLayout) view
					.findViewById(R.id.town_of_residence_row);

			// Same dialog as the town icon handler, built again on each tap of the row, with the
			// same hold on the shared town field.
			townOfResidenceLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);

					townOfResidenceAutoComplete = (AutoCompleteTextView) dialogview
							.findViewById(R.id.residence_town_autocomplete);
					townOfResidenceAutoComplete.setVisibility(View.VISIBLE);
					townOfResidenceAutoComplete
							.setHint(R.string.town_of_residence_hint);
					townOfResidenceAutoComplete.setThreshold(2);
					townOfResidenceAutoComplete
							.addTextChangedListener(new TextWatcher() {
								@Override
								public void onTextChanged(CharSequence s,
										int start, int before, int count) {

									placesDownloadTask = new DownloadTask(0);
									// Getting url to the places
									// autocomplete api
									String url = CommonUtils
											.getPlacesAutoCompleteUrl(
													s.toString(), "geocode");
									placesDownloadTask.execute(url);
								}

								@Override
								public void beforeTextChanged(
										CharSequence s,
										int start,
										int count,
										int after) {
								}

								@Override
								public void afterTextChanged(Editable s) {
								}
							});

					townOfResidenceAutoComplete
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View clickedView, int index, long id) {

									ListView view = (ListView) parent;
									SimpleAdapter adapter = (SimpleAdapter) parent
											.getAdapter();

									// Get the tapped HashMap from Adapter
									HashMap<String, String> hashMap = (HashMap<String, String>) adapter
											.getItem(index);
									// The plain-text description of the
									// place clicked; its first part is the
									// town.
									String descpClicked = hashMap
											.get("description");
									String[] townTokens = descpClicked
											.split(",");
									if (townTokens != null
											&& townTokens.length > 0) {
										String town = townTokens[0].trim();
										townOfResidenceAutoComplete
												.setText(town);
									}
									hideVirturalKeyboard();

								}
							});

					if (Build.VERSION.SDK_INT > 11) {
						townOfResidenceAutoComplete.requestFocus();
					}

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.town_of_residence_name)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData
									.put("user_summary_town_of_residence",
											townOfResidenceAutoComplete
													.getText().toString());
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData.put(
									"email",
									String.valueOf(StateManager.getInstance()
											.getCurrentLoggedOnUserWrapper()
											.getUser().getEmail()));
							StateManager.getInstance()
									.callUpdateUserProfileWS(updatedData);
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			TextView nativePlaceTextView = (TextView) view
					.findViewById(R.id.native_place_data1);
			// The district lookup runs only when a country of residence is set; otherwise the
			// radio starts at 0. A native place that is not in the list gives -1, which is passed
			// on unchanged.
			int nativePlacesIndex = 0;

			if (user.getCountryOfResidence() != null
					&& !user.getCountryOfResidence().equals("")) {
				String[] nativePlaceArray = CommonUtils
						.getOriginDistrictList(getActivity());
				if (nativePlaceArray != null && nativePlaceArray.length > 0) {
					List<String> labelsInArrayList = Arrays
							.asList(nativePlaceArray);
					nativePlacesIndex = labelsInArrayList.indexOf(user
							.getNativePlace());
				}
			} else {
				nativePlacesIndex = 0;
			}
			final int finalnativePlacesIndex = nativePlacesIndex;
			if (user.getNativePlace() != null) {
				nativePlaceTextView.setText(user.getNativePlace());
			} else {
				nativePlaceTextView.setText("...");
			}
			ImageView nativePlaceImageView = (ImageView) view
					.findViewById(R.id.editIconNativePlace);
			nativePlaceImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With free entry enabled the user types any text. Otherwise the choice comes
					// from the fixed district list through the radio dialog under "NATIVE_PLACE".
					if (NbsBaseApplication.getInstance()
							.isNativePlaceAnyValue()) {
						View dialogview = mInflater.inflate(
								R.layout.edit_texts_dialog, null);
						final EditText nativeplace = (EditText) dialogview
								.findViewById(R.id.dialog_edit_text1);
						nativeplace.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(user.getNativePlace())) {
							nativeplace.setText(user.getNativePlace());
						} else {
							nativeplace.setHint(R.string.change_native_place_hint);
						}
						Builder dialogbuilder = new Builder(getActivity());
						SkinSelector.applyViewBackground(getThemeSelection(),
								null, dialogview);
						dialogbuilder.setView(dialogview);
						dialogbuilder
								.setCustomTitle(getHeader(getString(R.string.change_your_native_place)));
						final AlertDialog dialogDetails = dialogbuilder.create();
						dialogDetails.setCanceledOnTouchOutside(false);

						Button submitButton = (Button) dialogview
								.findViewById(R.id.btn_change_names);
						submitButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogDetails.dismiss();
								// There is no check for empty text, so an empty field sends an
								// empty place of origin.
								Map<String, String> updatedData = new HashMap<String, String>();
								updatedData
										.put("user_summary_place_of_origin",
												nativeplace.getText()
														.toString());
								updatedData
										.put("user_id",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getId()));
								updatedData
										.put("email",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getEmail()));
								StateManager.getInstance()
										.callUpdateUserProfileWS(updatedData);
							}
						});

						Button cancelbutton = (Button) dialogview
								.findViewById(R.id.btn_cancel);
						cancelbutton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogDetails.dismiss();
							}
						});
						dialogDetails.show();
					} else {
						showAlertDialogRadio(
								"NATIVE_PLACE",
								getString(R.string.change_your_native_place),
								CommonUtils.getOriginDistrictList(getActivity()),
								finalnativePlacesIndex,
								getString(R.string.change),
								getString(R.string.cancel));
					}

				}
			});
			LinearLayout nativePlaceLinearLayout = (LinearLayout) view
					.findViewById(R.id.native_place_row);
			// Same two paths as the native-place icon: free text when any value is allowed,
			// otherwise the district radio.
			nativePlaceLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NbsBaseApplication.getInstance()
							.isNativePlaceAnyValue()) {
						View dialogview = mInflater.inflate(
								R.layout.edit_texts_dialog, null);
						final EditText nativeplace = (EditText) dialogview
								.findViewById(R.id.dialog_edit_text1);
						nativeplace.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(user.getNativePlace())) {
							nativeplace.setText(user.getNativePlace());
						} else {
							nativeplace.setHint(R.string.change_native_place_hint);
						}
						Builder dialogbuilder = new Builder(getActivity());
						SkinSelector.applyViewBackground(getThemeSelection(),
								null, dialogview);
						dialogbuilder.setView(dialogview);
						dialogbuilder
								.setCustomTitle(getHeader(getString(R.string.change_your_native_place)));
						final AlertDialog dialogDetails = dialogbuilder.create();
						dialogDetails.setCanceledOnTouchOutside(false);

						Button submitButton = (Button) dialogview
								.findViewById(R.id.btn_change_names);
						submitButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogDetails.dismiss();
								Map<String, String> updatedData = new HashMap<String, String>();
								updatedData
										.put("user_summary_place_of_origin",
												nativeplace.getText()
														.toString());
								updatedData
										.put("user_id",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getId()));
								updatedData
										.put("email",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getEmail()));
								StateManager.getInstance()
										.callUpdateUserProfileWS(updatedData);
							}
						});

						Button cancelbutton = (Button) dialogview
								.findViewById(R.id.btn_cancel);
						cancelbutton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogDetails.dismiss();
							}
						});
						dialogDetails.show();
					} else {
						showAlertDialogRadio(
								"NATIVE_PLACE",
								getString(R.string.change_your_native_place),
								CommonUtils.getOriginDistrictList(getActivity()),
								finalnativePlacesIndex,
								getString(R.string.change),
								getString(R.string.cancel));
					}
				}
			});

			TextView emailTextView = (TextView) view
					.findViewById(R.id.my_email_data1);
			emailTextView.setText(user.getEmail());

			TextView emailVerifyText = (TextView) view
					.findViewById(R.id.verified_text);
			ImageView verifyEmailIcon = (ImageView) view
					.findViewById(R.id.email_verified_icon);

			// The verify handlers are attached only for an unverified address. A verified one
			// shows the verified text and icon and does nothing on tap.
			if (user.getIsEmailVerified()) {
				emailVerifyText.setText(R.string.email_verified_text);
				verifyEmailIcon.setImageResource(R.drawable.verified);
			} else {
				emailVerifyText.setText(R.string.email_verify_text);
				verifyEmailIcon.setImageResource(R.drawable.unverified);
				emailVerifyText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						View dialogview = mInflater.inflate(
								R.layout.edit_texts_dialog, null);
						final EditText verifyEmail = (EditText) dialogview
								.findViewById(R.id.dialog_edit_text1);
						verifyEmail.setVisibility(View.VISIBLE);
						verifyEmail.setHint(R.string.email_verify_hint);
						Builder dialogbuilder = new Builder(getActivity());
						SkinSelector.applyViewBackground(getThemeSelection(),
								null, dialogview);
						dialogbuilder.setView(dialogview);
						dialogbuilder
								.setCustomTitle(getHeader(getString(R.string.email_verify_title)));
						final AlertDialog dialogDetails = dialogbuilder.create();
						dialogDetails.setCanceledOnTouchOutside(false);

						Button submitButton = (Button) dialogview
								.findViewById(R.id.btn_change_names);
						submitButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogDetails.dismiss();
								Map<String, String> updatedData = new HashMap<String, String>();
								// The entered text is sent as typed, with no local check and no
								// check for empty input.
								updatedData
										.put("email_verification",
												verifyEmail.getText()
														.toString());
								updatedData
										.put("user_id",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getId()));
								updatedData
										.put("email",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getEmail()));
								StateManager.getInstance()
										.callUpdateUserProfileWS(updatedData);
							}
						});

						Button cancelbutton = (Button) dialogview
								.findViewById(R.id.btn_cancel);
						cancelbutton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogDetails.dismiss();
							}
						});
						dialogDetails.show();
					}
				});
				verifyEmailIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						View dialogview = mInflater.inflate(
								R.layout.edit_texts_dialog, null);
						final EditText verifyEmail = (EditText) dialogview
								.findViewById(R.id.dialog_edit_text1);
						verifyEmail.setVisibility(View.VISIBLE);
						verifyEmail.setHint(R.string.email_verify_hint);
						Builder dialogbuilder = new Builder(getActivity());
						SkinSelector.applyViewBackground(getThemeSelection(),
								null, dialogview);
						dialogbuilder.setView(dialogview);
						dialogbuilder
								.setCustomTitle(getHeader(getString(R.string.email_verify_title)));
						final AlertDialog dialogDetails = dialogbuilder.create();
						dialogDetails.setCanceledOnTouchOutside(false);

						Button submitButton = (Button) dialogview
								.findViewById(R.id.btn_change_names);
						submitButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogDetails.dismiss();
								Map<String, String> updatedData = new HashMap<String, String>();
								updatedData
										.put("email_verification",
												verifyEmail.getText()
														.toString());
								updatedData
										.put("user_id",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getId()));
								updatedData
										.put("email",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getEmail()));
								StateManager.getInstance()
										.callUpdateUserProfileWS(updatedData);
							}
						});

						Button cancelbutton = (Button) dialogview
								.findViewById(R.id.btn_cancel);
						cancelbutton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogDetails.dismiss();
							}
						});
						dialogDetails.show();
					}
				});
			}

			TextView secondEmailTextView = (TextView) view
					.findViewById(R.id.second_email_data1);
			secondEmailTextView.setText(user.getAlternativeEmail());

			LinearLayout secondEmailLinearLayout = (LinearLayout) view
					.findViewById(R.id.second_email_row);
			// For the second address only the row is clickable. No format check is made, so empty
			// text is sent as an empty alternative_email.
			secondEmailLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText secondEmailEditText = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					secondEmailEditText.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(user.getAlternativeEmail())) {
						secondEmailEditText.setText(user.getAlternativeEmail());
					} else {
						secondEmailEditText.setHint(R.string.my_second_email_hint);
					}

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.change_my_second_email)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put("alternative_email",
									secondEmailEditText.getText().toString());
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData.put("email", String
									.valueOf(StateManager.getInstance()
											.getCurrentLoggedOnUserWrapper()
											.getUser().getEmail()));
							StateManager.getInstance().callUpdateUserProfileWS(
									updatedData);
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();

						}
					});
					dialogDetails.show();
				}
			});
			TextView passwordTextView = (TextView) view
					.findViewById(R.id.my_password_data1);
			// The label is a fixed mask, so the stored password is not shown here.
			passwordTextView.setText("******");
			ImageView passwordImageView = (ImageView) view
					.findViewById(R.id.editIconMyPassword);
			passwordImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText newPassword = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					newPassword.setHint(R.string.new_password);
					// TYPE_TEXT_VARIATION_PASSWORD takes effect only when combined with
					// TYPE_CLASS_TEXT, and together they hide the typed characters.
					newPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					newPassword.setVisibility(View.VISIBLE);

					final EditText confirmPassword = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text2);
					confirmPassword.setHint(R.string.confirm_new_password);
					confirmPassword.setVisibility(View.VISIBLE);
					confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.change_your_password)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							// Rejects an empty or mismatched pair first, then any password of
							// three characters or fewer: "abc" fails and "abcd" passes. On failure
							// only the confirm field is cleared, and the edit dialog stays open
							// behind the alert.
							if (newPassword.getText().toString().equals("")
									|| !newPassword
											.getText()
											.toString()
											.equals(confirmPassword.getText()
													.toString())) {
								confirmPassword.setText("");

								// The alert goes through AlertDialogFragment with this fragment as
								// owner, under the tag PASS_WORD_POP_UP. The owner's button
								// callbacks here are empty.
								AlertDialogFragment
										.show(PrivateUserProfileFragment.this,
												getFragmentManager(),
												getString(R.string.password_doesnt_match_title),
												"PASS_WORD_POP_UP",
												getString(R.string.password_doesnt_match),
												getString(R.string.ok));
							} else {
								if (newPassword.getText().toString().length() <= 3) {
									confirmPassword.setText("");

									AlertDialogFragment
											.show(PrivateUserProfileFragment.this,
													getFragmentManager(),
													getString(R.string.missing_password_field),
													"PASS_WORD_POP_UP",
													getString(R.string.missing_password_field),
													getString(R.string.ok));
								} else {
									dialogDetails.dismiss();
									Map<String, String> updatedData = new HashMap<String, String>();
									dialogDetails.dismiss();
									// The new password is stored on the in-memory user and in
									// StateManager before the request is made, so
									// onRequestUpdateUserComplete can log in again with it.
									StateManager
											.getInstance()
											.getCurrentLoggedOnUserWrapper()
											.getUser()
											.setPassword(
													confirmPassword.getText()
															.toString());
									StateManager
											.getInstance()
											.setCurrentLoggedOnUserPassword(
													confirmPassword.getText().toString());
									updatedData.put("pwd", confirmPassword
											.getText().toString());
									updatedData
											.put("user_id",
													String.valueOf(StateManager
															.getInstance()
															.getCurrentLoggedOnUserWrapper()
															.getUser().getId()));
									updatedData
											.put("email",
													String.valueOf(StateManager
															.getInstance()
															.getCurrentLoggedOnUserWrapper()
															.getUser()
															.getEmail()));
									StateManager.getInstance()
											.callUpdateUserProfileWS(updatedData);
								}
							}
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});
			LinearLayout myPasswordLinearLayout = (LinearLayout) view
					.findViewById(R.id.my_password_row);
			// Same password dialog and checks as the edit icon, reached by tapping the whole row.
			myPasswordLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText newPassword = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					newPassword.setHint(R.string.new_password);
					newPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					newPassword.setVisibility(View.VISIBLE);

					final EditText confirmPassword = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text2);
					confirmPassword.setHint(R.string.confirm_new_password);
					confirmPassword.setVisibility(View.VISIBLE);
					confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.change_your_password)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							if (newPassword.getText().toString().equals("")
									|| !newPassword
											.getText()
											.toString()
											.equals(confirmPassword.getText()
													.toString())) {
								confirmPassword.setText("");

								AlertDialogFragment
										.show(PrivateUserProfileFragment.this,
												getFragmentManager(),
												getString(R.string.password_doesnt_match_title),
												"PASS_WORD_POP_UP",
												getString(R.string.password_doesnt_match),
												getString(R.string.ok));
							} else if (newPassword.getText().toString().length() <= 3) {
								confirmPassword.setText("");

								AlertDialogFragment
										.show(PrivateUserProfileFragment.this,
												getFragmentManager(),
												getString(R.string.missing_password_field),
												"PASS_WORD_POP_UP",
												getString(R.string.missing_password_field),
												getString(R.string.ok));
							} else {
								dialogDetails.dismiss();
								Map<String, String> updatedData = new HashMap<String, String>();
								dialogDetails.dismiss();
								StateManager.getInstance()
										.getCurrentLoggedOnUserWrapper()
										.getUser()
										.setPassword(
												confirmPassword.getText()
														.toString());
								StateManager
										.getInstance()
										.setCurrentLoggedOnUserPassword(
												confirmPassword.getText()
														.toString());
								updatedData.put("pwd",
										confirmPassword.getText().toString());
								updatedData
										.put("user_id",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getId()));
								updatedData
										.put("email",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getEmail()));
								StateManager.getInstance()
										.callUpdateUserProfileWS(updatedData);

							}
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			TextView myTotalVotes = (TextView) view
					.findViewById(R.id.my_total_votes_data1);
			// The count is the size of the list of voters; a null or empty list shows 0.
			if (userWrapper != null && userWrapper.getUsersVotedForMe() != null
					&& userWrapper.getUsersVotedForMe().size() > 0) {

				myTotalVotes.setText(String.valueOf(userWrapper
						.getUsersVotedForMe().size()));
			} else {
				myTotalVotes.setText("0");
			}

			TextView myMottoTextView = (TextView) view
					.findViewById(R.id.my_motto_data1);

			if (user.getMotto() != null) {
				myMottoTextView.setText(user.getMotto());
			} else {
				myMottoTextView.setText("...");
			}
			ImageView myMottoImageView = (ImageView) view
					.findViewById(R.id.editIconMyMotto);

			myMottoImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText motto = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					motto.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(user.getMotto())) {
						motto.setText(user.getMotto());
					} else {
						motto.setHint(R.string.my_motto_hint);
					}

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.change_your_motto)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// An empty motto is refused with a toast, and the dialog stays open
							// for another try. Text made only of spaces passes the check.
							if (TextUtils.isEmpty(motto.getText().toString())) {
								Toast.makeText(getActivity(),
										R.string.please_type_something, Toast.LENGTH_LONG)
										.show();
							} else {
								dialogDetails.dismiss();
								Map<String, String> updatedData = new HashMap<String, String>();
								updatedData.put("user_summary_my_motto", motto
										.getText().toString());
								updatedData
										.put("user_id",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getId()));
								updatedData
										.put("email",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getEmail()));
								StateManager.getInstance()
										.callUpdateUserProfileWS(updatedData);
							}
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});
			LinearLayout myMottoLinearLayout = (LinearLayout) view
					.findViewById(R.id.my_motto_row);
			// Same motto dialog as the edit icon. Here the empty check returns early instead of
			// using an else branch.
			myMottoLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText motto = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					motto.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(user.getMotto())) {
						motto.setText(user.getMotto());
					} else {
						motto.setHint(R.string.my_motto_hint);
					}

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.change_your_motto)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(motto.getText().toString())) {
								Toast.makeText(getActivity(),
										R.string.please_type_something, Toast.LENGTH_LONG)
										.show();
								return;
							}
							dialogDetails.dismiss();
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put("user_summary_my_motto", motto
									.getText().toString());
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData
									.put("email",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getEmail()));
							StateManager.getInstance().callUpdateUserProfileWS(
									updatedData);
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			TextView careerTextView = (TextView) view
					.findViewById(R.id.career_data1);
			if (user.getCareer() != null) {
				careerTextView.setText(user.getCareer());
			} else {
				careerTextView.setText("...");
			}
			ImageView careerImageView = (ImageView) view
					.findViewById(R.id.editIconCareer);
			careerImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText career = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					career.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(user.getCareer())) {
						career.setText(user.getCareer());
					} else {
						career.setHint(R.string.my_career_hint);
					}

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder.setCustomTitle(getHeader(getString(R.string.change_my_career)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The career is sent without checks, so empty text is allowed.
							dialogDetails.dismiss();
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put("user_summary_career", career
									.getText().toString());
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData
									.put("email",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getEmail()));
							StateManager.getInstance().callUpdateUserProfileWS(
									updatedData);
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			LinearLayout careerLinearLayout = (LinearLayout) view
					.findViewById(R.id.career_row);
			// Same career dialog as the edit icon, reached by tapping the whole row.
			careerLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText career = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					career.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(user.getCareer())) {
						career.setText(user.getCareer());
					} else {
						career.setHint(R.string.my_career_hint);
					}

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.change_my_career)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put("user_summary_career", career
									.getText().toString());
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData
									.put("email",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getEmail()));
							StateManager.getInstance().callUpdateUserProfileWS(
									updatedData);
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			TextView educationTextView = (TextView) view
					.findViewById(R.id.education_data1);
			ImageView educationImageView = (ImageView) view
					.findViewById(R.id.editIconEducation);
			// The stored value is looked up in the value list and its label shown. A value that is
			// not found keeps the layout's text and starts the radio at 0.
			int educationIndex = 0;
			if (user.getEducation() != null
					&& !user.getEducation().equals("")) {
				String[] educationValues = CommonUtils
						.getEducationLevelValues(getActivity());

				if (educationValues != null && educationValues.length > 0) {
					String[] educationLabels = CommonUtils
							.getEducationLevel(getActivity());
					if (educationLabels != null && educationLabels.length > 0) {
						List<String> labelsInArrayList = Arrays
								.asList(educationValues);
						educationIndex = labelsInArrayList.indexOf(user
								.getEducation());
						if (educationIndex > (-1)) {
							educationTextView
									.setText(educationLabels[educationIndex]);
						}
						if (educationIndex < 0) {
							educationIndex = 0;
						}
					}

				}
			} else {
				// A null or empty education shows "...".
				educationTextView.setText("...");
			}
			final int educationIndexFinal = educationIndex;
			educationImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio(
							"EDUCATION",
							getString(R.string.change_my_education_level),
							CommonUtils.getEducationLevel(getActivity()),
							educationIndexFinal,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});
			LinearLayout educationLinearLayout = (LinearLayout) view
					.findViewById(R.id.education_row);
			educationLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlertDialogRadio(
							"EDUCATION",
							getString(R.string.change_my_education_level),
							CommonUtils.getEducationLevel(getActivity()),
							educationIndexFinal,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			TextView languagesTextView = (TextView) view
					.findViewById(R.id.my_languages_data1);

			// The order follows the set's iteration order; two languages A and B show as "A, B".
			Set<String> langsSet = userWrapper.getUserLanguages();
			List<String> languagesList = null;
			if (langsSet != null && langsSet.size() > 0) {
				languagesList = new ArrayList<String>(langsSet);
			}
			if (languagesList != null && languagesList.size() > 0) {
				StringBuilder languages = new StringBuilder();
				for (int i = 0; i < languagesList.size(); i++) {
					languages.append(languagesList.get(i));
					if (i < languagesList.size() - 1) {
						languages.append(", ");
					}
				}
				languagesTextView.setText(languages.toString());
			} else {
				languagesTextView.setText("...");
			}

			final List<String> languagesListFinal = languagesList;
			ImageView languagesImageView = (ImageView) view
					.findViewById(R.id.editIconMyLanguages);
			languagesImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final MultiSelectSpinner languagesSpinner = (MultiSelectSpinner) dialogview
							.findViewById(R.id.languages_spinner1);
					languagesSpinner.setVisibility(View.VISIBLE);
					languagesSpinner.setItems(getResources().getStringArray(
							R.array.languages_list_array));
					// Preselects the current languages so the spinner opens with them ticked.
					if (languagesListFinal != null
							&& languagesListFinal.size() > 0) {
						languagesSpinner
								.setSelection(languagesListFinal
										.toArray(new String[languagesListFinal
												.size()]));
					}

					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder.setCustomTitle(getHeader(getString(R.string.change_languages_i_speak)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
							List<String> selected = languagesSpinner
									.getSelectedStrings();
							if (selected != null && selected.size() > 0) {
								// Turns the list's toString into comma-separated values: [English,
								// Somali] becomes "English,Somali". With nothing selected the
								// dialog still closes, but no update is sent.
								String csv = selected.toString()
										.replace("[", "").replace("]", "")
										.replace(", ", ",");
								Map<String, String> updatedData = new HashMap<String, String>();
								updatedData.put("user_summary_languages", csv);
								updatedData
										.put("user_id",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getId()));
								updatedData
										.put("email",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getEmail()));
								StateManager.getInstance()
										.callUpdateUserProfileWS(updatedData);
							}
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			LinearLayout myLanguagesLinearLayout = (LinearLayout) view
					.findViewById(R.id.my_languages_row);
			// Opens the same language dialog from the whole row, with no languages preselected,
			// and submits in the same way.
			myLanguagesLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final MultiSelectSpinner languagesSpinner = (MultiSelectSpinner) dialogview
							.findViewById(R.id.languages_spinner1);
					languagesSpinner.setVisibility(View.VISIBLE);
					languagesSpinner.setItems(getResources().getStringArray(
							R.array.languages_list_array));
					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.change_languages_i_speak)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
							List<String> selected = languagesSpinner
									.getSelectedStrings();
							if (selected != null && selected.size() > 0) {
								String csv = selected.toString()
										.replace("[", "").replace("]", "")
										.replace(", ", ",");
								Map<String, String> updatedData = new HashMap<String, String>();
								updatedData.put("user_summary_languages", csv);
								updatedData
										.put("user_id",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getId()));
								updatedData
										.put("email",
												String.valueOf(StateManager
														.getInstance()
														.getCurrentLoggedOnUserWrapper()
														.getUser().getEmail()));
								StateManager.getInstance()
										.callUpdateUserProfileWS(updatedData);
							}
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			datingLayout = (LinearLayout) view
					.findViewById(R.id.generateDatingTogglerLinear_row);

			// The dating section is visible only when datingInfo says the toggle is on, unless the
			// scroll flag below forces it open.
			if (datingInfo != null && datingInfo.getDatingToggleIs0n()) {
				datingLayout.setVisibility(View.VISIBLE);
			} else {
				datingLayout.setVisibility(View.GONE);
			}
			final ToggleButton toggle = (ToggleButton) view
					.findViewById(R.id.toggleButton);
			// setChecked runs here, before the change listener is attached further down, so
			// restoring the state sends no update.
			if (datingInfo != null && datingInfo.getDatingToggleIs0n()) {
				toggle.setChecked(true);
			}

			scrollView = (ScrollView) view
					.findViewById(R.id.privateProfileScrollView);

			// One-shot flag that the dating-related updates set. It is cleared here, the toggle
			// and section are shown, and the scroll is posted so it runs after layout has measured
			// the content.
			if (StateManager.getInstance().isScrollToTheBottom()) {
				toggle.setChecked(true);
				datingLayout.setVisibility(View.VISIBLE);
				StateManager.getInstance().setScrollToTheBottom(false);
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}

			toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Each check runs only when switching on, in this order, and a later failing
					// check overwrites an earlier message; a 17-year-old without a profile photo
					// sees the missing-photo message. Completion under 40% and ages under 18 or
					// over 70 are refused as well.
					boolean show = true;
					String errorDialogTitle = null;
					String errorDialogBody = null;
					if (isChecked && user.getRegPercentageCompleted() != null
							&& user.getRegPercentageCompleted() < 40) {
						show = false;
						errorDialogTitle = getResources().getString(
								R.string.main_profile_not_complete_error_title);
						errorDialogBody = getResources().getString(
								R.string.main_profile_not_complete_error_body);
					}
					if (isChecked && userWrapper != null
							&& userWrapper.getAge() < 18) {
						show = false;
						errorDialogTitle = getResources()
								.getString(
										R.string.too_young_for_halal_dating_title);
						errorDialogBody = getResources().getString(
								R.string.too_young_for_halal_dating_body);
					}
					if (isChecked && userWrapper != null
							&& userWrapper.getAge() > 70) {
						show = false;
						errorDialogTitle = getResources()
								.getString(
										R.string.unrealistic_age_for_halal_dating_title);
						errorDialogBody = getResources()
								.getString(
										R.string.unrealistic_age_for_halal_dating_body);
					}
					if (isChecked
							&& TextUtils.isEmpty(user.getProfilePhotoUrl())) {
						show = false;
						errorDialogTitle = getResources().getString(
								R.string.missing_profile_photo_title);
						errorDialogBody = getResources().getString(
								R.string.missing_profile_photo_body);
					}
					// When every check passes, the update carries "1" or "0" and sets the scroll
					// flag, so the next bind opens at this section.
					if (show) {
						Map<String, String> updatedData = new HashMap<String, String>();
						updatedData
								.put("user_id",
										String.valueOf(StateManager
												.getInstance()
												.getCurrentLoggedOnUserWrapper()
												.getUser().getId()));
						updatedData.put("email", String.valueOf(StateManager
								.getInstance().getCurrentLoggedOnUserWrapper()
								.getUser().getEmail()));
						if (isChecked) {
							updatedData.put("halal_dating_reg_hide_show", "1");
						} else {
							updatedData.put("halal_dating_reg_hide_show", "0");
						}
						StateManager.getInstance().setScrollToTheBottom(true);
						StateManager.getInstance().callUpdateUserProfileWS(
								updatedData);
					} else {
						// On refusal an alert with only an OK button is shown and the toggle is
						// clicked back. That click calls this listener again with isChecked false,
						// which passes every check and sends "0".
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setMessage(errorDialogBody)
								.setCancelable(false)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// do nothing.
											}
										});
						builder.setTitle(errorDialogTitle);
						AlertDialog alert = builder.create();
						alert.show();
						// revert the toggle
						buttonView.performClick();
					}

				}
			});

			ImageView uploadImages = (ImageView) view
					.findViewById(R.id.upload_photos_icon);
			// Same picker set-up as the change-image button, except that the profile-photo flag is
			// set to false.
			uploadImages.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						final FragmentManager fm = getActivity()
								.getSupportFragmentManager();
						StateManager.getInstance()
								.setCurrentlySelectedPhotoType(1);
						StateManager
								.getInstance()
								.setCurrentlySelectedPhotoEntityId(
										StateManager
												.getInstance()
												.getCurrentLoggedOnUserWrapper()
												.getUser().getId());
						final PickPhotoFragment pickPhotoFragment = PickPhotoFragment
								.newInstance();
						StateManager.getInstance().setProfilePhoto(false);
						pickPhotoFragment.show(fm,
								"select_photo_dialog_fragment");
					} catch (Exception e) {
						if (NbsBaseApplication.getInstance()
								.isEnableLogLevelAcraDebugging()) {
							CommonUtils.sendCaughtExceptionToAcra(e);
						}
						Log.e("PrivateUserProfile",
								"Unable to launch photo picker", e);
					}
				}
			});
			TextView uploadTextView = (TextView) view
					.findViewById(R.id.upload_text);
			// Exceptions here are only logged, without the ACRA report that the upload icon
			// handler sends.
			uploadTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						final FragmentManager fm = getActivity()
								.getSupportFragmentManager();
						StateManager.getInstance()
								.setCurrentlySelectedPhotoType(1);
						StateManager
								.getInstance()
								.setCurrentlySelectedPhotoEntityId(
										StateManager
												.getInstance()
												.getCurrentLoggedOnUserWrapper()
												.getUser().getId());
						final PickPhotoFragment pickPhotoFragment = PickPhotoFragment
								.newInstance();
						StateManager.getInstance().setProfilePhoto(false);
						pickPhotoFragment.show(fm,
								"select_photo_dialog_fragment");
					} catch (Exception e) {
						Log.e("PrivateUserProfile",
								"Unable to launch photo picker", e);
					}
				}
			});
			// The first four photos fill the four thumbnail slots. A slot is filled only when its
			// photo's base URL starts with "http", so a bad second photo leaves slot two empty
			// while slot three can still show.
			if (userWrapper.getUserPhotos() != null) {
				if (userWrapper.getUserPhotos().size() > 0) {
					photosUrls = new ArrayList<UserPhotos>(
							userWrapper.getUserPhotos());
					if (photosUrls.size() > 0
							&& photosUrls.get(0).getPhotoBaseUrl()
									.startsWith("http")) {
						ImageView thumImageView1 = (ImageView) view
								.findViewById(R.id.image_photo_profile1);
						// A photo not marked as showing keeps its slot, but gets the private
						// placeholder as background and its image drawn fully transparent, so only
						// the placeholder is seen.
						if (!photosUrls.get(0).getIsShowing()) {
							thumImageView1
									.setBackgroundResource(R.drawable.private_photo_placeholder);
							try {
								// setImageAlpha exists from API 16 on; older releases use the
								// deprecated setAlpha(int).
								if (Build.VERSION.SDK_INT > 15) {
									thumImageView1.setImageAlpha(0);
								} else {
									thumImageView1.setAlpha(0);
								}
							} catch (Exception ex) {
								Log.e(PrivateUserProfileFragment.class
										.getSimpleName(), " Error", ex);
							}
						}
						thumImageView1.setVisibility(View.VISIBLE);
						thumImageView1
								.setOnClickListener(new PhotoGalleryOnClickListener(
										userWrapper.getUser().getFirstName()));
						// The full URL is the base plus the relative part; the same string is
						// stored as the tag and then loaded.
						setImageTag(thumImageView1, photosUrls.get(0)
								.getPhotoBaseUrl()
								+ photosUrls.get(0).getPhotoRelativeUrl());

						initImageLoader()
								.displayImage(
										photosUrls.get(0).getPhotoBaseUrl()
												+ photosUrls.get(0)
														.getPhotoRelativeUrl(),
										thumImageView1);

					}

					if (photosUrls.size() > 1
							&& photosUrls.get(1).getPhotoBaseUrl()
									.startsWith("http")) {
						ImageView thumImageView2 = (ImageView) view
								.findViewById(R.id.image_photo_profile2);
						if (!photosUrls.get(1).getIsShowing()) {
							thumImageView2
									.setBackgroundResource(R.drawable.private_photo_placeholder);
							try {
								if (Build.VERSION.SDK_INT > 15) {
									thumImageView2.setImageAlpha(0);
								} else {
									thumImageView2.setAlpha(0);
								}
							} catch (Exception ex) {
								Log.e(PrivateUserProfileFragment.class
										.getSimpleName(), " Error", ex);
							}
						}
						setImageTag(thumImageView2, photosUrls.get(1)
								.getPhotoBaseUrl()
								+ photosUrls.get(1).getPhotoRelativeUrl());
						thumImageView2.setVisibility(View.VISIBLE);
						thumImageView2
								.setOnClickListener(new PhotoGalleryOnClickListener(
										userWrapper.getUser().getFirstName()));
						initImageLoader()
								.displayImage(
										photosUrls.get(1).getPhotoBaseUrl()
												+ photosUrls.get(1)
														.getPhotoRelativeUrl(),
										thumImageView2);

					}
					if (photosUrls.size() > 2
							&& photosUrls.get(2).getPhotoBaseUrl()
									.startsWith("http")) {
						ImageView thumImageView3 = (ImageView) view
								.findViewById(R.id.image_photo_profile3);

						if (!photosUrls.get(2).getIsShowing()) {
							thumImageView3
									.setBackgroundResource(R.drawable.private_photo_placeholder);
							try {
								if (Build.VERSION.SDK_INT > 15) {
									thumImageView3.setImageAlpha(0);
								} else {
									thumImageView3.setAlpha(0);
								}
							} catch (Exception ex) {
								Log.e(PrivateUserProfileFragment.class
										.getSimpleName(), " Error", ex);
							}
						}
						setImageTag(thumImageView3, photosUrls.get(2)
								.getPhotoBaseUrl()
								+ photosUrls.get(2).getPhotoRelativeUrl());
						thumImageView3.setVisibility(View.VISIBLE);
						thumImageView3
								.setOnClickListener(new PhotoGalleryOnClickListener(
										userWrapper.getUser().getFirstName()));
						initImageLoader()
								.displayImage(
										photosUrls.get(2).getPhotoBaseUrl()
												+ photosUrls.get(2)
														.getPhotoRelativeUrl(),
										thumImageView3);

					}
					if (photosUrls.size() > 3
							&& photosUrls.get(3).getPhotoBaseUrl()
									.startsWith("http")) {
						ImageView thumImageView4 = (ImageView) view
								.findViewById(R.id.image_photo_profile4);

						if (!photosUrls.get(3).getIsShowing()) {
							thumImageView4
									.setBackgroundResource(R.drawable.private_photo_placeholder);
							try {
								if (Build.VERSION.SDK_INT > 15) {
									thumImageView4.setImageAlpha(0);
								} else {
									thumImageView4.setAlpha(0);
								}
							} catch (Exception ex) {
								Log.e(PrivateUserProfileFragment.class
										.getSimpleName(), " Error", ex);
							}
						}
						setImageTag(thumImageView4, photosUrls.get(3)
								.getPhotoBaseUrl()
								+ photosUrls.get(3).getPhotoRelativeUrl());
						thumImageView4.setVisibility(View.VISIBLE);
						thumImageView4
								.setOnClickListener(new PhotoGalleryOnClickListener(
										userWrapper.getUser().getFirstName()));
						initImageLoader()
								.displayImage(
										photosUrls.get(3).getPhotoBaseUrl()
												+ photosUrls.get(3)
														.getPhotoRelativeUrl(),
										thumImageView4);

					}
				}

			}

			// Starts as the localized "complete" text and becomes the literal "INCOMPLETE" when a
			// dating field below is missing. A stored progress status later replaces it.
			String statusText = getResources().getString(R.string.complete);

			TextView religionTextView = (TextView) view
					.findViewById(R.id.religion_data1);
			ImageView religionImageView = (ImageView) view
					.findViewById(R.id.editIconReligion);
			int regligionIndex = 0;
			// Religion is stored as a position in the religion list and used directly as the label
			// index. When it is missing the label shows "..." and the radio starts at -1.
			if (datingInfo != null && datingInfo.getReligion() != null) {
				String[] religionLabels = CommonUtils
						.getReligionList(getActivity());
				if (religionLabels != null && religionLabels.length > 0) {
					regligionIndex = datingInfo.getReligion();
					if (regligionIndex > (-1)) {
						religionTextView.setText(religionLabels[regligionIndex]);
					}
					if (regligionIndex < 0) {
						regligionIndex = 0;
					}
				}
			} else {
				religionTextView.setText("...");
				statusText = "INCOMPLETE";
				regligionIndex = -1;

			}

			final int regligionIndexFinal = regligionIndex;
			religionImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio("RELIGION", getString(R.string.my_religion),
							CommonUtils.getReligionList(getActivity()),
							regligionIndexFinal,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			LinearLayout regligionLinearLayout = (LinearLayout) view
					.findViewById(R.id.religion_row);
			// Same religion radio as the edit icon, opened by tapping the whole row.
			regligionLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio("RELIGION", getString(R.string.my_religion),
							CommonUtils.getReligionList(getActivity()),
							regligionIndexFinal,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			TextView religiousnessTextView = (TextView) view
					.findViewById(R.id.religiousness_data1);
			ImageView religiousnessImageView = (ImageView) view
					.findViewById(R.id.editIconReligiousness);

			int regligiousIndex = 0;
			if (datingInfo != null && datingInfo.getReligiousness() != null) {
				String[] religiousnessLabels = CommonUtils
						.getReligiousnessList(getActivity());
				if (religiousnessLabels != null
						&& religiousnessLabels.length > 0) {
					regligiousIndex = datingInfo.getReligiousness();
					if (regligiousIndex > (-1)) {
						religiousnessTextView
								.setText(religiousnessLabels[regligiousIndex]);
					}
					if (regligiousIndex < 0) {
						regligiousIndex = 0;
					}
				}
			} else {
				religiousnessTextView.setText("...");
				statusText = "INCOMPLETE";
				regligiousIndex = -1;
			}
			final int regligiousIndexFinal = regligiousIndex;
			religiousnessImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlertDialogRadio("RELIGIOUSNESS",
							getString(R.string.my_religiousness),
							CommonUtils.getReligiousnessList(getActivity()),
							regligiousIndexFinal, getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			LinearLayout regligiousLinearLayout = (LinearLayout) view
					.findViewById(R.id.religiousness_row);
			regligiousLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio("RELIGIOUSNESS",
							getString(R.string.my_religiousness),
							CommonUtils.getReligiousnessList(getActivity()),
							regligiousIndexFinal, getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			TextView smokingTextView = (TextView) view
					.findViewById(R.id.smoking_data1);
			ImageView smokingImageView = (ImageView) view
					.findViewById(R.id.editIconSmoking);
			int smokingIndex = 0;
			if (datingInfo != null && datingInfo.getSmoking() != null) {
				String[] smokingLabels = CommonUtils.getSmokingList(getActivity());
				if (smokingLabels != null && smokingLabels.length > 0) {
					// A Boolean answer maps true to position 1 and false to 0, so the label for
					// true must come second in the smoking list.
					if (datingInfo != null && datingInfo.getSmoking()) {
						smokingIndex = 1;
					} else {
						smokingIndex = 0;
					}
					if (smokingIndex > (-1)) {
						smokingTextView.setText(smokingLabels[smokingIndex]);
					}
					if (smokingIndex < 0) {
						smokingIndex = 0;
					}
				}
			} else {
				statusText = "INCOMPLETE";
				smokingTextView.setText("...");
				smokingIndex = -1;
			}
			final int smokingIndexFinal = smokingIndex;
			smokingImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlertDialogRadio("SMOKING", getString(R.string.smoking),
							CommonUtils.getSmokingList(getActivity()),
							smokingIndexFinal, getString(R.string.change),
							getString(R.string.cancel));

				}
			});

			LinearLayout smokingLinearLayout = (LinearLayout) view
					.findViewById(R.id.smoking_row);
			smokingLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlertDialogRadio("SMOKING", getString(R.string.smoking),
							CommonUtils.getSmokingList(getActivity()),
							smokingIndexFinal, getString(R.string.change),
							getString(R.string.cancel));

				}
			});

			TextView preferredLanugageTextView = (TextView) view
					.findViewById(R.id.my_preferred_language_data1);

			int preferredLanugageIndex = 0;
			// The label shows the stored text itself. The index is that text's position in the
			// language list, and it stays -1 when the text is not in the list.
			if (datingInfo != null && datingInfo.getMyPreferredLanguage() != null
					&& !datingInfo.getMyPreferredLanguage().equals("")) {
				String[] preferredLanguesArray = CommonUtils
						.getLanguageList(getActivity());
				if (preferredLanguesArray != null
						&& preferredLanguesArray.length > 0) {
					List<String> labelsInArrayList = Arrays
							.asList(preferredLanguesArray);
					// indexOf compares whole strings exactly, letter case included.
					preferredLanugageIndex = labelsInArrayList.indexOf(
							datingInfo.getMyPreferredLanguage());
				}
			} else {
				preferredLanugageIndex = 0;
			}
			if (datingInfo != null && datingInfo.getMyPreferredLanguage() != null) {
				preferredLanugageTextView.setText(datingInfo
						.getMyPreferredLanguage());
			} else {
				statusText = "INCOMPLETE";
				preferredLanugageTextView.setText("...");
				preferredLanugageIndex = -1;
			}
			final int preferredLanugageFinalIndex = preferredLanugageIndex;
			ImageView preferedLanuageImageView = (ImageView) view
					.findViewById(R.id.editIconMyPreferredLanguage);
			preferedLanuageImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio("MY_PREFERRED_LANGUAGE",
							getString(R.string.my_preferred_language),
							CommonUtils.getLanguages(getActivity()),
							preferredLanugageFinalIndex,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			LinearLayout preferredLanguageLinearLayout = (LinearLayout) view
					.findViewById(R.id.my_preferred_language_row);
			preferredLanguageLinearLayout
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showAlertDialogRadio("MY_PREFERRED_LANGUAGE",
									getString(R.string.my_preferred_language),
									CommonUtils.getLanguages(getActivity()),
									preferredLanugageFinalIndex,
									getString(R.string.change),
									getString(R.string.cancel));
						}
					});

			TextView marriageHistoryTextView = (TextView) view
					.findViewById(R.id.marital_history_data1);

			ImageView marriageHistoryImageView = (ImageView) view
					.findViewById(R.id.editIconMaritalHistory);
			int marriageHistoryIndex = 0;

			// The marital value is looked up in the value list and shown with the label at the
			// same position. A missing value shows "..." and marks the section incomplete.
			if (datingInfo != null && datingInfo.getMaritalHistory() != null
					&& !datingInfo.getMaritalHistory().equals("")) {
				String[] mariageHisValues = CommonUtils
						.getMarriageHistoryValues(getActivity());
				if (mariageHisValues != null && mariageHisValues.length > 0) {
					String[] marrHistoryLabels = CommonUtils
							.getMarriageHistoryList(getActivity());
					if (marrHistoryLabels != null
							&& marrHistoryLabels.length > 0) {
						List<String> valuesInArrayList = Arrays
								.asList(mariageHisValues);
						marriageHistoryIndex = valuesInArrayList
								.indexOf(datingInfo.getMaritalHistory());
						if (marriageHistoryIndex > (-1)) {
							marriageHistoryTextView
									.setText(marrHistoryLabels[marriageHistoryIndex]);
						}
						if (marriageHistoryIndex < 0) {
							marriageHistoryIndex = 0;
						}
					}

				}
			} else {
				statusText = "INCOMPLETE";
				marriageHistoryTextView.setText("...");
				marriageHistoryIndex = -1;
			}
			final int marriageHistoryIndexFinal = marriageHistoryIndex;
			marriageHistoryImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio("MARRIAGE_HISTORY",
							getString(R.string.marital_history),
							CommonUtils.getMarriageHistoryList(getActivity()),
							marriageHistoryIndexFinal,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			LinearLayout marriageHistoryLinearLayout = (LinearLayout) view
					.findViewById(R.id.marital_history_row);
			marriageHistoryLinearLayout
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showAlertDialogRadio(
									"MARRIAGE_HISTORY",
									getString(R.string.marital_history),
									CommonUtils
											.getMarriageHistoryList(getActivity()),
									marriageHistoryIndexFinal,
									getString(R.string.change),
									getString(R.string.cancel));
						}
					});

			TextView haveChildrenTextView = (TextView) view
					.findViewById(R.id.already_have_children_data1);
			ImageView haveChildrenImageView = (ImageView) view
					.findViewById(R.id.editIconAlreadyHaveChildren);
			int haveChildrenIndex = 0;
			if (datingInfo != null && datingInfo.getAlreadyHaveChildren() != null) {
				String[] haveChildrenLabels = CommonUtils
						.getAlreadyHaveChildrenList(getActivity());
				if (haveChildrenLabels != null && haveChildrenLabels.length > 0) {
					// As with smoking, true maps to position 1 and false to 0 in the children
					// list.
					if ((datingInfo != null && datingInfo.getAlreadyHaveChildren()) ) {
						haveChildrenIndex = 1;
					} else {
						haveChildrenIndex = 0;
					}
					if (haveChildrenIndex > (-1)) {
						haveChildrenTextView
								.setText(haveChildrenLabels[haveChildrenIndex]);
					}
					if (haveChildrenIndex < 0) {
						haveChildrenIndex = 0;
					}
				}
			} else {
				statusText = "INCOMPLETE";
				haveChildrenTextView.setText("...");
				haveChildrenIndex = -1;
			}
			final int haveChildrenIndexFinal = haveChildrenIndex;
			haveChildrenImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio(
							"ALREADY_HAVE_CHILDREN",
							getString(R.string.already_have_children),
							CommonUtils
									.getAlreadyHaveChildrenList(getActivity()),
							haveChildrenIndexFinal,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			LinearLayout haveChildrenLinearLayout = (LinearLayout) view
					.findViewById(R.id.already_have_children_row);
			haveChildrenLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialogRadio(
							"ALREADY_HAVE_CHILDREN",
							getString(R.string.already_have_children),
							CommonUtils
									.getAlreadyHaveChildrenList(getActivity()),
							haveChildrenIndexFinal,
							getString(R.string.change),
							getString(R.string.cancel));
				}
			});

			// Set when the about-me or looking-for text is missing. Either one marks the dating
			// status incomplete and disables the account button further down.
			boolean aboutMeOrWhatAmILooingForIncomplete = false;

			TextView aboutMeTextView = (TextView) view
					.findViewById(R.id.about_me_data1);
			if (datingInfo != null && datingInfo.getAboutMe() != null
					&& !datingInfo.getAboutMe().equals("")) {
				aboutMeTextView.setText(datingInfo.getAboutMe());
			} else {
				aboutMeTextView.setText("...");
				aboutMeOrWhatAmILooingForIncomplete = true;
			}
			ImageView aboutMeImageView = (ImageView) view
					.findViewById(R.id.editIconAboutMe);
			aboutMeImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText aboutMe = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					aboutMe.setVisibility(View.VISIBLE);
					// Twenty lines tall for long text. When no text is stored, the hint depends on
					// the user's gender.
					aboutMe.setLines(20);
					if (datingInfo != null && !TextUtils.isEmpty(datingInfo.getAboutMe())) {
						aboutMe.setText(datingInfo.getAboutMe());
					} else {
						if (user.getIsMale()) {
							aboutMe.setHint(R.string.about_me_says_male);
						} else {
							aboutMe.setHint(R.string.about_me_says_female);
						}
					}
					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.about_me)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String body = aboutMe.getText().toString();
							// Empty text is replaced by the please_ask_me string rather than
							// refused, so this field does not go out empty.
							if (body.length() == 0) {
								body = getString(R.string.please_ask_me);
							}
							dialogDetails.dismiss();
							StateManager.getInstance()
									.setScrollToTheBottom(true);
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put(
									"halal_dating_reg_about_me", body);
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData
									.put("email",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getEmail()));
							StateManager.getInstance().callUpdateUserProfileWS(
									updatedData);
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});
			LinearLayout aboutMeLinearLayout = (LinearLayout) view
					.findViewById(R.id.about_me_row);
			// Same about-me dialog as the edit icon, reached by tapping the whole row.
			aboutMeLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText aboutMe = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					aboutMe.setVisibility(View.VISIBLE);
					aboutMe.setLines(20);
					if (datingInfo != null && !TextUtils.isEmpty(datingInfo.getAboutMe())) {
						aboutMe.setText(datingInfo.getAboutMe());
					} else {
						if (user.getIsMale()) {
							aboutMe.setHint(R.string.about_me_says_male);
						} else {
							aboutMe.setHint(R.string.about_me_says_female);
						}
					}
					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.about_me)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String body = aboutMe.getText().toString();
							if (body.length() == 0) {
								body = getString(R.string.please_ask_me);
							}
							dialogDetails.dismiss();
							StateManager.getInstance()
									.setScrollToTheBottom(true);
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put(
									"halal_dating_reg_about_me", body);
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData
									.put("email",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getEmail()));
							StateManager.getInstance().callUpdateUserProfileWS(
									updatedData);

						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});
			TextView whatAmILookingForTextView = (TextView) view
					.findViewById(R.id.looking_for_info_data1);
			if (datingInfo != null && datingInfo.getLookingForInfo() != null
					&& !datingInfo.getLookingForInfo().equals("")) {
				whatAmILookingForTextView.setText(datingInfo.getLookingForInfo());
			} else {
				whatAmILookingForTextView.setText("...");
				aboutMeOrWhatAmILooingForIncomplete = true;
			}
			ImageView whatAmILookingForImageView = (ImageView) view
					.findViewById(R.id.editIconLookingForInfo);
			whatAmILookingForImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText whatAmIlookingForEditText = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					whatAmIlookingForEditText.setVisibility(View.VISIBLE);
					whatAmIlookingForEditText.setLines(20);
					if (datingInfo != null && !TextUtils.isEmpty(datingInfo.getLookingForInfo())) {
						whatAmIlookingForEditText.setText(datingInfo
								.getLookingForInfo());
					} else {
						if (user.getIsMale()) {
							whatAmIlookingForEditText
									.setHint(R.string.who_am_i_looking_for_says_by_male);
						} else {
							whatAmIlookingForEditText
									.setHint(R.string.who_am_i_looking_for_says_by_female);
						}
					}
					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.what_i_am_looking_for)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String body = whatAmIlookingForEditText.getText()
									.toString();
							if (body.length() == 0) {
								body = getString(R.string.please_ask_me);
							}
							dialogDetails.dismiss();
							StateManager.getInstance()
									.setScrollToTheBottom(true);
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put(
									"halal_dating_reg_what_am_i_looking_for",
									body);
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData
									.put("email",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getEmail()));
							StateManager.getInstance().callUpdateUserProfileWS(
									updatedData);
						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			LinearLayout whatAmILookingLinearLayout = (LinearLayout) view
					.findViewById(R.id.looking_for_info_row);
			// Same looking-for dialog as the edit icon, from the row. Empty text again becomes the
			// please_ask_me string.
			whatAmILookingLinearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogview = mInflater.inflate(
							R.layout.edit_texts_dialog, null);
					final EditText whatAmIlookingForEditText = (EditText) dialogview
							.findViewById(R.id.dialog_edit_text1);
					whatAmIlookingForEditText.setVisibility(View.VISIBLE);
					whatAmIlookingForEditText.setLines(20);
					if (datingInfo != null && !TextUtils.isEmpty(datingInfo.getLookingForInfo())) {
						whatAmIlookingForEditText.setText(datingInfo
								.getLookingForInfo());
					} else {
						if (user.getIsMale()) {
							whatAmIlookingForEditText
									.setHint(R.string.who_am_i_looking_for_says_by_male);
						} else {
							whatAmIlookingForEditText
									.setHint(R.string.who_am_i_looking_for_says_by_female);
						}
					}
					Builder dialogbuilder = new Builder(getActivity());
					SkinSelector.applyViewBackground(getThemeSelection(), null,
							dialogview);
					dialogbuilder.setView(dialogview);
					dialogbuilder
							.setCustomTitle(getHeader(getString(R.string.what_i_am_looking_for)));
					final AlertDialog dialogDetails = dialogbuilder.create();
					dialogDetails.setCanceledOnTouchOutside(false);

					Button submitButton = (Button) dialogview
							.findViewById(R.id.btn_change_names);
					submitButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String body = whatAmIlookingForEditText.getText()
									.toString();
							if (body.length() == 0) {
								body = getString(R.string.please_ask_me);
							}
							dialogDetails.dismiss();
							StateManager.getInstance()
									.setScrollToTheBottom(true);
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put(
									"halal_dating_reg_what_am_i_looking_for",
									body);
							updatedData
									.put("user_id",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getId()));
							updatedData
									.put("email",
											String.valueOf(StateManager
													.getInstance()
													.getCurrentLoggedOnUserWrapper()
													.getUser().getEmail()));
							StateManager.getInstance().callUpdateUserProfileWS(
									updatedData);

						}
					});

					Button cancelbutton = (Button) dialogview
							.findViewById(R.id.btn_cancel);
					cancelbutton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogDetails.dismiss();
						}
					});
					dialogDetails.show();
				}
			});

			// Stays 0 when there is no progress status, which does not match the active status 5
			// tested below.
			int statusCode = 0;
			TextView halalDatingStatusTextView = (TextView) view
					.findViewById(R.id.halal_dating_status_data1);

			// A stored progress status maps 1 to awaiting approval, 2 to suspended, 3 to expired,
			// 4 to inactive, 5 to active and anything else to incomplete, replacing the text
			// worked out from the fields. Without one, the field check decides between incomplete
			// and complete.
			if (datingInfo != null && datingInfo.getProgressStatus() != null
					&& !datingInfo.getProgressStatus().equals("")) {
				statusCode = datingInfo.getProgressStatus();
				if (statusCode == 1) {
					statusText = getResources().getString(
							R.string.awaiting_for_approval);
				} else if (statusCode == 2) {
					statusText = getResources().getString(R.string.suspended);
				} else if (statusCode == 3) {
					statusText = getResources().getString(R.string.expired);
				} else if (statusCode == 4) {
					statusText = getResources().getString(R.string.inactive);
				} else if (statusCode == 5) {
					statusText = getResources().getString(R.string.active);
				} else {
					statusText = getResources().getString(R.string.incomplete);
				}
				halalDatingStatusTextView.setText(statusText);
			} else {
				if (statusText != null && statusText.equalsIgnoreCase("INCOMPLETE")) {
					halalDatingStatusTextView.setText(getResources()
							.getString(R.string.incomplete));
				} else {
					halalDatingStatusTextView.setText(getResources()
							.getString(R.string.complete));
				}
			}

			Button accountTypeImageView = (Button) view
					.findViewById(R.id.upgradeButtonAccountType);
			LinearLayout myAccountTypeLinearLayout = (LinearLayout) view
					.findViewById(R.id.my_account_type_row);
			// Account type 3 with status 5 turns the button into the close-account action.
			if (user.getUserAccountType() == 3 && statusCode == 5) {
				accountTypeImageView.setText(R.string.close_halal_dating_account);
				accountTypeImageView.setEnabled(true);
			}

			final int statusCodeFinal = statusCode;
			// When the field check found gaps, the button is disabled and neither it nor the row
			// gets a listener. A stored progress status replaces the "INCOMPLETE" marker, so in
			// that case the listeners are attached even if fields are missing.
			if (statusText != null && statusText.equalsIgnoreCase("INCOMPLETE")) {
				accountTypeImageView.setEnabled(false);
			} else {
				accountTypeImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Under-18 users get an alert, an active type-3 account gets the close
						// warning, and anyone else goes to StateManager.displayUserProfile with
						// code 21.
						if (userWrapper != null && userWrapper.getAge() < 18) {
							CommonUtils.showAlertDialog(
									PrivateUserProfileFragment.this
											.getActivity(),
									getString(R.string.too_young_for_halal_dating_title),
									getString(R.string.too_young_for_halal_dating_body),
									getString(R.string.ok));
						} else if (user.getUserAccountType() == 3
								&& statusCodeFinal == 5) {
							CommonUtils.showCloseHalalDatingAccountWarningDialog(PrivateUserProfileFragment.this.getActivity());
						} else {
							StateManager.getInstance().displayUserProfile(21);
						}
					}
				});

				myAccountTypeLinearLayout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (user.getUserAccountType() == 3
										&& statusCodeFinal == 5) {
									CommonUtils.showCloseHalalDatingAccountWarningDialog(PrivateUserProfileFragment.this.getActivity());

								} else {
									// The row opens UpgradeAccountFragment in base_fragment with
									// slide animations; addToBackStack lets Back return to this
									// screen.
									FragmentTransaction ft = getActivity()
											.getSupportFragmentManager()
											.beginTransaction();

									UpgradeAccountFragment upgradeAccountFragment = UpgradeAccountFragment
											.newInstance();

									ft.setCustomAnimations(R.anim.slide_in_left,
											R.anim.slide_in_right,
											R.anim.slide_out_right,
											R.anim.slide_out_left);
									ft.replace(R.id.base_fragment,
											upgradeAccountFragment);
									ft.addToBackStack(null);
									ft.commit();
								}
							}
						});
			}
			// Runs after the listeners are attached, so the button is disabled while the row keeps
			// any listener it was given.
			if (aboutMeOrWhatAmILooingForIncomplete) {
				halalDatingStatusTextView.setText(getResources().getString(
						R.string.incomplete));
				accountTypeImageView.setEnabled(false);
			}

			TextView accountTypeTextView = (TextView) view
					.findViewById(R.id.my_account_type_data1);
			// A null type shows as free, 1 as free, 3 as the dating account, and any other value
			// as unlimited.
			if (user.getUserAccountType() != null) {
				if (user.getUserAccountType() == 1) {
					accountTypeTextView.setText(R.string.account_type_free);
				} else if (user.getUserAccountType() == 3) {
					accountTypeTextView
							.setText(R.string.account_type_halal_dating);
				} else {
					accountTypeTextView
							.setText(R.string.account_type_unlimited);
				}
			} else {
				accountTypeTextView.setText(R.string.account_type_free);
			}
		}
	}

	protected  void onRefresh() {
		super.onRefresh();
		Log.d("PrivateUserProfileFragment", "onRefresh");		
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("PrivateUserProfileFragment", "onSaveInstanceState");
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("PrivateUserProfileFragment", "onActivityCreated");
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("PrivateUserProfileFragment", "onAttach");
	}

	public void onStart() {
		super.onStart();
		// Cleared each time the fragment starts, so isMovedForward reports only a move made since
		// the last start.
		movedForward = false;
		Log.d("PrivateUserProfileFragment", "onStart");
		CommonUtils.recordScreenViewGAnalytics("PRIVATE USER PROFILE SCREEN");
	}

	@Override
	public void onStop() {		
		super.onStop();
		Log.d("PrivateUserProfileFragment", "onStop");
	}

	@Override
	public void  onDestroy() {
		// The Facebook banner is destroyed with the fragment; the Google banner is handled in
		// onDestroyView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		Log.d("PrivateUserProfileFragment", "onDestroy");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("PrivateUserProfileFragment", "onActivityResult");
	}

	@Override
	public void  onDestroyView() {
		// The MapView is destroyed before super.onDestroyView, while its view still exists. The
		// references are then set to null so later onPause and onResume calls skip the map.
		if (mMapView != null) {  

			mMapView.onDestroy();
		}
		mMapView = null;
		if (mMap != null) {
			mMap.clear();
		}
		mMap = null;
		if (adViewGoogle != null) {
			adViewGoogle.destroy();
		}
		adViewGoogle = null;
		super.onDestroyView();
		Log.d("PrivateUserProfileFragment", "onDestroyView");
	}

	@Override
	public void  onDetach() {
		super.onDetach();
		Log.d("PrivateUserProfileFragment", "onDetach");
	}

	/**
	 * Builds the custom dialog title: a horizontal bar with the gradient background and one
	 * centred text view with 5dp margins.
	 */
	private LinearLayout getHeader(String value) {
		LinearLayout headerLayout = new LinearLayout(getActivity());
		int sdk = Build.VERSION.SDK_INT;

		// setBackground arrived in API 16 (JELLY_BEAN); older releases need the deprecated
		// setBackgroundDrawable.
		if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
			headerLayout.setBackgroundDrawable(Constants.THREE_POINT_DARK_GRADIENT);
		} else {
			headerLayout.setBackground(Constants.THREE_POINT_DARK_GRADIENT);
		}
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		int margin = dpToPx(5, getActivity());
		TextView textView = getTitleTextView(value);

		// Width 0 with weight 1 makes the title text take the whole width of the bar.
		LinearLayout.LayoutParams pText = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		pText.setMargins(margin, margin, margin, margin);
		pText.gravity= Gravity.CENTER_VERTICAL;
		headerLayout.addView(textView, 0, pText);	

		return headerLayout;

	}

	private TextView getTitleTextView(String value) {
		TextView t = new TextView(getActivity());
		t.setGravity(Gravity.CENTER);
		t.setText(value);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);		
		return t;
	}

	/**
	 * Converts dp to whole pixels, rounding up: 5dp at density 1.5 is 7.5 and becomes 8, and at
	 * density 2 it is exactly 10.
	 */
	protected static int dpToPx(int dp, Context context)
	{
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return (int) Math.ceil(px);
	}

	@Override
	public void onDateSet(DatePicker datePicker, int theYear, int monthOfYear, int dayOfMonth) {
		// A later birth year means a younger user. If getMinAgeYear() returned Y, birth year Y+1
		// is refused and Y passes. The second, dating-age check applies only to a type-3 account
		// with dating active.
		if (theYear > NbsBaseApplication.getInstance().getMinAgeYear()) {
			new AlertDialog.Builder(getActivity())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(getActivity().getString(R.string.min_age_prompt))
			.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();

		}
		else if (theYear > NbsBaseApplication.getInstance().getMinAgeDatingYear() && StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getUserAccountType() == 3
				&& StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getHalalDatingAccountActive() )
		{
			new AlertDialog.Builder(getActivity())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(getActivity().getString(R.string.min_age_halal_dating_prompt_age_change))
			.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {					
				}
			})
			.show();
		}
		else
		{
			// monthOfYear is zero-based, so one is added. 15 March 1990 arrives as (1990, 2, 15)
			// and is formatted from "15", "3" and "1990".
			String newDateOfBirth = CommonUtils.getFormattedDate(String.valueOf(dayOfMonth), ((monthOfYear + 1)) 
					+ "", String.valueOf(theYear));
			Map<String, String> updatedData = new HashMap<String, String>();
			updatedData.put("user_summary_date_of_birth", newDateOfBirth);
			updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
			updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
			
			StateManager.getInstance().callUpdateUserProfileWS(updatedData);
		}
	}

	/**
	 * A common method for showing alert dialog radio from any activity or fragment
	 * @param tag
	 * @param title
	 * @param radioButtonContentList
	 * @param defaultSelectedRadioPosition
	 * @param positiveButtonCaption
	 * @param negativeButtonCaption
	 */

	public void showAlertDialogRadio( String tag, CharSequence title, CharSequence[] radioButtonContentList, int defaultSelectedRadioPosition, CharSequence positiveButtonCaption, CharSequence negativeButtonCaption)
	{
		// Passes this fragment as owner, so the choice returns to onAlertDialogRadioItemSelected
		// with the same tag.
		AlertDialogRadio.show(getFragmentManager(), tag, title, radioButtonContentList, defaultSelectedRadioPosition, positiveButtonCaption, negativeButtonCaption, this);
	}

	@Override
	public void onAlertDialogRadioItemSelected(int position, String tag) 
	{
		// Dispatches on the tag, ignoring case, and reads the stored value at the chosen position
		// from a resource array. The label list shown in the dialog must be in the same order as
		// that array.
		if( tag != null && tag.equalsIgnoreCase("GENDER") )
		{
			String[] genderValueArray = getResources().getStringArray(R.array.gender_array_values);
			if( genderValueArray != null && genderValueArray.length > 0 ){
				String selectedValue = genderValueArray[position] ;
				Map<String, String> updatedData = new HashMap<String, String>();
				updatedData.put("user_summary_gender", selectedValue );
				updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
				updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
				StateManager.getInstance().callUpdateUserProfileWS(updatedData);
			}
		}	
		else if( tag != null && tag.equalsIgnoreCase("COUNTRY_PRIVATE") )
		{
			// Country values come from the countries_array resource by position.
			String[] countriesArray = getResources().getStringArray(R.array.countries_array);
			if( countriesArray != null && countriesArray.length > 0 ){
				String selectedCountry = countriesArray[position];				
				Map<String, String> updatedData = new HashMap<String, String>();
				updatedData.put("user_summary_country_of_residence", selectedCountry );
				updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
				updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
				StateManager.getInstance().callUpdateUserProfileWS(updatedData);
			}
		}
		else if( tag != null && tag.equalsIgnoreCase("NATIVE_PLACE") )
		{
			String[] nativePlacesArray = getResources().getStringArray(R.array.origin_districts_array);
			if( nativePlacesArray != null && nativePlacesArray.length > 0 ){
				String selectedDistrict = nativePlacesArray[position];				
				Map<String, String> updatedData = new HashMap<String, String>();
				updatedData.put("user_summary_place_of_origin", selectedDistrict );
				updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
				updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
				StateManager.getInstance().callUpdateUserProfileWS(updatedData);
			}
		}
		else if( tag != null && tag.equalsIgnoreCase("EDUCATION") )
		{
			String[] educationLevelArray = getResources().getStringArray(R.array.education_level_array_values);
			if( educationLevelArray != null && educationLevelArray.length > 0 ){
				String selectedPosition = educationLevelArray[position];
				Map<String, String> updatedData = new HashMap<String, String>();
				updatedData.put("user_summary_education", selectedPosition );
				updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
				updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
				StateManager.getInstance().callUpdateUserProfileWS(updatedData);
			}
		}
		else if( tag != null && tag.equalsIgnoreCase("MAP_LOCATION_SELECT") )
		{
			String[] mapAndDistanceArray = getResources().getStringArray(R.array.map_location_select_array_values);
			String selectedPurpose =  mapAndDistanceArray[position];
			if( mapAndDistanceArray != null && mapAndDistanceArray.length > 0 ){			
				
				// Joda treats new DateTime(null) as now, so a missing date of birth counts as the
				// current year in the age check. A choice of "no_one" always passes.
				Date dateOfBirth = StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getDateOfBirth();
				DateTime jodaDateTime = new DateTime(dateOfBirth);
				int year = jodaDateTime.getYear();
				if( year > NbsBaseApplication.getInstance().getMinAgeDatingYear() && !"no_one".equals(selectedPurpose) )
				{
					new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(getActivity().getString(R.string.under_eighteen_not_allow_to_reveal_location))
					.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {					
						}
					})
					.show();					
				}
				else
				{				
					// The analytics action name is the chosen value in upper case, after a fixed
					// prefix.
					CommonUtils.sendEventGAnalytics("USER_MAP_CONTROL", "MAP_LOCATION_SELECT_" + selectedPurpose.toUpperCase(), null);
					Map<String, String> updatedData = new HashMap<String, String>();
					updatedData.put("user_summary_map_distance_viewer", selectedPurpose );
					updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
					updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
					StateManager.getInstance().callUpdateUserProfileWS(updatedData);
				}
			}
		}
		else if( tag!= null && tag.equalsIgnoreCase("RELIGION")){
			String[] religion = getResources().getStringArray(R.array.religion_array_value);
			String selectedOption = religion[position];
			if( religion.length > 0 )
			{
				// The dating fields set the scroll flag, so the next bind opens at the dating
				// section.
				StateManager.getInstance().setScrollToTheBottom(true);
				Map<String, String> updatedData = new HashMap<String, String>();
				updatedData.put("halal_dating_reg_religion", selectedOption );
				updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
				updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
				StateManager.getInstance().callUpdateUserProfileWS(updatedData);
			}
		}
		else if( tag!= null && tag.equalsIgnoreCase("RELIGIOUSNESS")){
			String[] religiousnessArray = getResources().getStringArray(R.array.religiousness_array_values);
			String selectedOption = religiousnessArray[position];
			if(religiousnessArray.length > 0)
			{
				StateManager.getInstance().setScrollToTheBottom(true);
				Map<String, String> updatedData = new HashMap<String, String>();
				updatedData.put("halal_dating_reg_religiousness", selectedOption );
				updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
				updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
				StateManager.getInstance().callUpdateUserProfileWS(updatedData);
			}
		}
		else if( tag!= null && tag.equalsIgnoreCase("SMOKING")){
			String[] smokingArray = getResources().getStringArray(R.array.smoking_array_values);
			String selectedOptionSmoking = smokingArray[position];
			if(smokingArray.length > 0)
			{
				StateManager.getInstance().setScrollToTheBottom(true);
				Map<String, String> updatedData = new HashMap<String, String>();
				updatedData.put("halal_dating_reg_smoking", selectedOptionSmoking );
				updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
				updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
				StateManager.getInstance().callUpdateUserProfileWS(updatedData);
			}			
		}
		else if( tag!= null && tag.equalsIgnoreCase("CHEW_KAT")){
			String[] chewKatArray = getResources().getStringArray(R.array.chew_kat_array_values);
			String selectedOptionChewKat = chewKatArray[position];
			if(chewKatArray.length > 0)
			{
				StateManager.getInstance().setScrollToTheBottom(true);
				Map<String, String> updatedData = new HashMap<String, String>();
				updatedData.put("halal_dating_reg_chew_kat", selectedOptionChewKat );
				updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
				updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
				StateManager.getInstance().callUpdateUserProfileWS(updatedData);
			}
		}
		else if( tag!= null && tag.equalsIgnoreCase("CONDUCT_SALAH")){
			String[] conductSalatArray = getResources().getStringArray(R.array.conduct_salat_array_values);
			String selectedOption = conductSalatArray[position];
			if(conductSalatArray.length > 0)
			{
				StateManager.getInstance().setScrollToTheBottom(true);
				Map<String, String> updatedData = new HashMap<String, String>();
				updatedData.put("halal_dating_reg_conduct_salah", selectedOption );
				updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
				updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
				StateManager.getInstance().callUpdateUserProfileWS(updatedData);
			}
		}
		else if( tag!= null && tag.equalsIgnoreCase("MARRIAGE_HISTORY")){
			String[] marriageHistoryArray = getResources().getStringArray(R.array.marriage_history_array_values);
			if( marriageHistoryArray != null  && marriageHistoryArray.length > 0 )
			{
				String selectedMar = marriageHistoryArray[position];
				StateManager.getInstance().setScrollToTheBottom(true);				
				Map<String, String> updatedData = new HashMap<String, String>();
				updatedData.put("halal_dating_reg_marriage_history", selectedMar );
				updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
				updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
				StateManager.getInstance().callUpdateUserProfileWS(updatedData);
			}
		}
		else if( tag!= null && tag.equalsIgnoreCase("ALREADY_HAVE_CHILDREN")){
			String[] haveChildrenArray = getResources().getStringArray(R.array.already_have_children_array_values);
			String selectedOption = haveChildrenArray[position];
			if(haveChildrenArray.length > 0)
			{
				StateManager.getInstance().setScrollToTheBottom(true);
				Map<String, String> updatedData = new HashMap<String, String>();
				updatedData.put("halal_dating_reg_already_have_children", selectedOption );
				updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
				updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
				StateManager.getInstance().callUpdateUserProfileWS(updatedData);
			}
		}
		else if( tag!= null && tag.equalsIgnoreCase("MY_PREFERRED_LANGUAGE")){
			String[] preferredLanguageArray = getResources().getStringArray(R.array.languages_list_array);
			if( preferredLanguageArray != null  && preferredLanguageArray.length > 0 )
			{
				String selectedPrefLan = preferredLanguageArray[position];
				StateManager.getInstance().setScrollToTheBottom(true);
				Map<String, String> updatedData = new HashMap<String, String>();
				updatedData.put("halal_dating_reg_prefered_language", selectedPrefLan );
				updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
				updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
				StateManager.getInstance().callUpdateUserProfileWS(updatedData);
			}
		}
	}
	
	

	/**
	 * After an update, logs in again with the stored email and password, but only when both are
	 * non-empty. The password is also written to shared preferences under "pwd"; pin login is off
	 * and automatic login is on, both passed as strings.
	 */
	public void onRequestUpdateUserComplete() 
	{		
		String email = StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail();
		String pwd = StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getPassword();
		if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) 
		{
			String loginWithPin = "false";
			String automaticLogin="true";
			SharedPrefUtils.putString("pwd", pwd);
			StateManager.getInstance().callLoginWS(email, pwd, loginWithPin, getActivity(), automaticLogin);
		}
	}
	
	/**
	 * Owner callbacks for AlertDialogFragment. The popups shown from this screen only inform, so
	 * no button needs handling.
	 */
	@Override
	public void onNeutralButtonClicked(String tag)
	{

	}

	@Override
	public void onPositiveButtonClicked(String tag) 
	{

	}

	@Override
	public void onNegativeButtonClicked(String tag) 
	{

	}

	@Override
	public void onCancelled(String tag) 
	{ 

	}

	/**
	 * Hides the keyboard for the activity's focused view when that view is an EditText,
	 * AutoCompleteTextView included; with no focus or another view type it does nothing.
	 */
	private void hideVirturalKeyboard()
	{
		View v = getActivity().getCurrentFocus();
		if (v!=null && v instanceof EditText) 
		{
			InputMethodManager mgr = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}		
	}

	public boolean isMovedForward() {
		return movedForward;
	}

	public void setMovedForward(boolean movedForward) {
		this.movedForward = movedForward;
	}

	/**
	 * Takes the GoogleMap from the MapView in inflatedView the first time and reuses it after
	 * that. The map is drawn only once one is available.
	 */
	private void setUpMapIfNeeded(View inflatedView) 
	{		
		if ( mMap == null )
		{
			mMap = ( (MapView) inflatedView.findViewById(R.id.user_map1)).getMap();
		}
		if (mMap != null) 
		{
			setUpMap();
		}
		
	}

	/**
	 * Draws both markers, starts the route task and fits the camera. Any exception is reported and
	 * swallowed, leaving whatever was drawn so far.
	 */
	private void setUpMap( ) 
	{
		try 
		{
			targetLocationLatLng = new LatLng(targetLatitude, targetLogitude);
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL );	
			
			double latitude =  StateManager.getInstance().getLatitude();
			double longitude =  StateManager.getInstance().getLongitude();
			Log.d("PrivateUserProfileFragment", "Current Location Latitude = " + StateManager.getInstance().getLatitude());
			Log.d("PrivateUserProfileFragment", "Current Location Longitude = " + StateManager.getInstance().getLongitude());	
			Log.d("PrivateUserProfileFragment", "Target Business Latitude = " + targetLocationLatLng.latitude);
			Log.d("PrivateUserProfileFragment", "Target Business Logitude = " + targetLocationLatLng.longitude);	
			currentLocationLatLng = new LatLng( latitude, longitude );
			
			md = new GMapV2Direction();
			mMap.addMarker(new MarkerOptions().position( currentLocationLatLng ).title(getResources().getString(R.string.you_are_here)));
			new ParseXML().execute();
			// The target marker is titled with the logged-on user's first name.
			mMap.addMarker(new MarkerOptions().position(targetLocationLatLng).title(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getFirstName()));			
			LatLngBounds bounds = new LatLngBounds.Builder().include(targetLocationLatLng).include(currentLocationLatLng).build();			
			
			if (moveCameraPosition) {
				// Fits both points into a 300 by 250 pixel area with 32 pixels of padding. Giving
				// the size explicitly lets the call work before the MapView has been laid out.
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300,250, 32));
			}			
		}
		catch(Exception e){
			if ( NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging() )
			{
				CommonUtils.sendCaughtExceptionToAcra( e);
			}
			e.printStackTrace();
		}
	}

    /**
     * Takes a new target position. A coordinate of exactly 0.0 in either part is treated as no
     * position and ignored. With a map present it clears markers and route and stops camera moves,
     * then redraws through setUpMapIfNeeded.
     */
    public void onRequestFinished(double latitude, double longitude) {
        if (latitude != 0.0 && longitude != 0.0) {
            if (mMap != null) {
                mMap.clear();
                moveCameraPosition = false;
            }

            targetLatitude = latitude;
            targetLogitude = longitude;
            targetLocationLatLng = new LatLng(targetLatitude, targetLogitude);

            setUpMapIfNeeded(localViewGroup);

        }
    }

    /**
     * Replaces any previous Facebook banner with a new 320 by 50 one for the configured placement,
     * then starts loading it.
     */
    private void showFacebookAdNetwork() {
        try {
            adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.private_user_profile_ad_banner);

            // Instantiate an AdView view
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdView(getActivity(), NbsBaseApplication.getInstance()
                    .getPrivateUserProfileAdBanner(), AdSize.BANNER_320_50);
            adViewContainer.addView(adView);

            adView.setVisibility(View.VISIBLE);
            adViewContainer.setVisibility(View.VISIBLE);

            // Set the listener for the ad
            adView.setAdListener(new AdListener() {
                // On error the container is hidden and the event logged, and fallback 3 or 1
                // starts Millennial Media or Google. Google's handler falls back to Facebook only
                // for value 2, so with fallback 1 a failing Google banner ends the chain.
                @Override
                public void onError(Ad ad, AdError error) {
                    // Ad error callback
                    adViewContainer.setVisibility(View.GONE);
                    CommonUtils.sendEventGAnalytics("ADS", "PRIVATE_USER_PROFILE_BANNER_LOAD_FAILED", null);
                    // 3 = Millennial Media fallback, 1 = Google fallback
                    if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {

                        showMillenMediaAdNetwork();

                    } else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 1) {

                        showAdMoblMedia();

                    }

                }

                @Override
                public void onAdLoaded(Ad ad) {

                    CommonUtils.sendEventGAnalytics("ADS", "PRIVATE_USER_PROFILE_BANNER_LOAD_SUCCESS", null);

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    CommonUtils.sendEventGAnalytics("ADS", "PRIVATE_USER_PROFILE_BANNER_CLICKED", null);

                }
            });

            // Initiate a fetch request to load the ad.
            adView.loadAd();

        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e("DoBackgroundTask", e.getMessage(), e);
        }
    }

    private void showAdMoblMedia() {
        try {
            adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.private_user_profile_ad_banner);
            // Kept in adViewGoogle so onDestroyView can destroy it.
            com.google.android.gms.ads.AdView ad = new com.google.android.gms.ads.AdView(getActivity());
            adViewGoogle = ad;
            ad.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            ad.setAdUnitId(NbsBaseApplication.getInstance().getGooglePrivateUserProfileAdBanner());

            AdRequest.Builder adRequest = new AdRequest.Builder();

            adViewContainer.addView(ad);

            ad.setVisibility(View.VISIBLE);
            adViewContainer.setVisibility(View.VISIBLE);

            ad.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                // On failure the container is hidden, and fallback 3 or 2 starts Millennial Media
                // or Facebook. With fallback 2 a failing Facebook banner does not come back here,
                // because Facebook's handler falls back only for 3 or 1.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adViewContainer.setVisibility(View.GONE);
                    CommonUtils.sendEventGAnalytics("ADS", "PRIVATE_USER_PROFILE_BANNER_FAILED", null);
                    // 3 = Millennial Media fallback, 2 = Facebook fallback
                    if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {

                        showMillenMediaAdNetwork();

                    } else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 2) {

                        showFacebookAdNetwork();

                    }

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    CommonUtils.sendEventGAnalytics("ADS", "PRIVATE_USER_PROFILE_BANNER_CLICKED", null);

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    CommonUtils.sendEventGAnalytics("ADS", "PRIVATE_USER_PROFILE_BANNER_SUCCESS", null);

                }
            });

            ad.loadAd(adRequest.build());


        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e("DoBackgroundTask", e.getMessage(), e);
        }

    }

    private void showMillenMediaAdNetwork() {

        try {

            // Picks the largest banner that fits: 728 by 90, else 480 by 60, else the 320 by 50
            // set in the constructor. The fields keep a larger size for later calls.
            if (CommonUtils.canFit(728, getActivity())) {
                placementWidth = 728;
                placementHeight = 90;
            } else {
                if (CommonUtils.canFit(480, getActivity())) {
                    placementWidth = 480;
                    placementHeight = 60;
                }

            }

            adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.private_user_profile_ad_banner);

            adViewMm = new MMAdView(getActivity());
            adViewMm.setApid(NbsBaseApplication.getInstance().getMillenMediaPrivateUserProfileAdBanner());

            // A MMRequest holds parameters to improve ad relevancy.
            MMRequest request = new MMRequest();
            adViewMm.setMMRequest(request);

            // Set default ad id
            adViewMm.setId(MMSDK.getDefaultAdId());
            adViewMm.setWidth(placementWidth);
            adViewMm.setHeight(placementHeight);
            adViewContainer.addView(adViewMm);

            adViewMm.setVisibility(View.VISIBLE);
            adViewContainer.setVisibility(View.VISIBLE);

            adViewMm.setListener(new RequestListener() {

                @Override
                public void requestFailed(MMAd ad, MMException exception) {
                    // A failure here only hides the container; this network has no further
                    // fallback.
                    adViewContainer.setVisibility(View.GONE);
                    CommonUtils.sendEventGAnalytics("ADS", "PRIVATE_USER_PROFILE_BANNER_FAILED", null);
                }

                @Override
                public void requestCompleted(MMAd ad) {
                    adViewContainer.setVisibility(View.VISIBLE);
                    CommonUtils.sendEventGAnalytics("ADS", "PRIVATE_USER_PROFILE_BANNER_SUCCESS", null);
                }

                @Override
                public void onSingleTap(MMAd ad) {
                    CommonUtils.sendEventGAnalytics("ADS", "PRIVATE_USER_PROFILE_BANNER_CLICKED", null);

                }

                @Override
                public void MMAdRequestIsCaching(MMAd ad) {

                }

                @Override
                public void MMAdOverlayLaunched(MMAd ad) {

                }

                @Override
                public void MMAdOverlayClosed(MMAd ad) {

                }
            });

            adViewMm.getAd();
        } catch (Exception e) {
            if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }
            Log.e("DoBackgroundTask", e.getMessage(), e);
        }

    }

    class DialerOnclickListener implements View.OnClickListener {

        String telephone;

        DialerOnclickListener(String phonenumber) {
            telephone = phonenumber;
        }

        @Override
        public void onClick(View v) {
            // ACTION_DIAL only opens the dialer with the number filled in; placing the call is
            // left to the user.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + telephone));
            startActivity(intent);
        }
    }

    class EmailOnclickListener implements View.OnClickListener {

        String address;
        String subject;
        String content;

        EmailOnclickListener(String address, String subject, String content) {
            this.address = address;
            this.subject = subject;
            this.content = content;
        }

        @Override
        public void onClick(View v) {

            // ACTION_VIEW on a mailto URI, wrapped in a chooser titled with the send_email string.
            // Subject and body go as extras.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("mailto:" + address));
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_email)));

        }
    }

    class FirsNameLastNameDialogLauncherClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Rebuilds the dialog on each tap, prefilled from the names read at bind time. The
            // inputs and the dialog are stored in fields for the update listener.
            View dialogview = mInflater.inflate(R.layout.edit_texts_dialog, null);

            firstName = (EditText) dialogview.findViewById(R.id.dialog_edit_text1);
            firstName.setText(firstNameString);
            firstName.setVisibility(View.VISIBLE);

            lastName = (EditText) dialogview.findViewById(R.id.dialog_edit_text2);
            lastName.setText(lastNameString);
            lastName.setVisibility(View.VISIBLE);
            AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
            SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);

            dialogbuilder.setView(dialogview);

            dialogbuilder.setCustomTitle(getHeader(getString(R.string.change_first_name_or_lastName)));
            dialogDetails = dialogbuilder.create();
            dialogDetails.setCanceledOnTouchOutside(false);
            Button submitButton = (Button) dialogview.findViewById(R.id.btn_change_names);
            submitButton.setOnClickListener(new FirsNameLastNameUpdateClickListener());
            Button cancelbutton = (Button) dialogview.findViewById(R.id.btn_cancel);
            cancelbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogDetails.dismiss();

                }
            });

            dialogDetails.show();

        }
    }

    class FirsNameLastNameUpdateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {

                // Both names are trimmed, so "  Ann " becomes "Ann". An empty result shows a toast
                // and leaves the dialog open, and both names go in one update.
                String fname = firstName.getText().toString();
                fname = fname.trim();
                String lname = lastName.getText().toString();
                lname = lname.trim();

                if (TextUtils.isEmpty(fname)) {
                    Toast.makeText(getActivity(), R.string.missing_first_name_field, Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(lname)) {
                    Toast.makeText(getActivity(), R.string.missing_last_name_field, Toast.LENGTH_LONG).show();
                } else {

                    Map<String, String> updatedData = new HashMap<String, String>();

                    dialogDetails.dismiss();

                    updatedData.put("user_summary_first_name", fname);
                    updatedData.put("user_summary_last_name", lname);
                    updatedData.put("user_id", String.valueOf(StateManager.getInstance()
                            .getCurrentLoggedOnUserWrapper().getUser().getId()));
                    updatedData.put("email", String.valueOf(StateManager.getInstance()
                            .getCurrentLoggedOnUserWrapper().getUser().getEmail()));

                    StateManager.getInstance().callUpdateUserProfileWS(updatedData);

                }

            } catch (Exception e) {
                // Failures such as a missing logged-on user are swallowed; a report goes out only
                // when ACRA debugging is enabled.
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
            }

        }

    }

    private class DoBackgroundTask extends AsyncTask<GeoPoint, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(GeoPoint... locations) {
            Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses = null;
            try {

                // E6 coordinates are divided by one million, so 51500000 becomes 51.5. At most one
                // address is requested, and an IOException leaves the result null.
                addresses = geoCoder.getFromLocation(locations[0].getLatitudeE6() / 1e6, locations[0].getLongitudeE6() / 1e6, 1);

            } catch (IOException e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
                e.printStackTrace();
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            StringBuilder str = new StringBuilder();
            try {
                // Builds the title from the first address line, the locality when present, and the
                // country. With no address the title is set to empty text, and an activity that is
                // not a SherlockFragmentActivity fails the cast into the catch.
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);

                    str.append(address.getAddressLine(0) + ", ");
                    if (address.getLocality() != null) {
                        str.append(address.getLocality() + ", ");
                    }
                    str.append(address.getCountryName());
                }
                ((SherlockFragmentActivity) getActivity()).getSupportActionBar().setTitle(str.toString());
            } catch (Exception e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
                Log.e("DoBackgroundTask", e.getMessage(), e);
            }

        }
    }

    private class ParseXML extends AsyncTask<Void, Void, Document> {

        /**
         * Carries the polyline from the background thread to onPostExecute. AsyncTask makes writes
         * done in doInBackground visible there.
         */
        PolylineOptions rectLine;

        Document doc;

        @Override
        protected Document doInBackground(Void... params) {

            try {

                // Requests a driving route from the current position to the target.
                doc = md.getDocument(currentLocationLatLng, targetLocationLatLng, "driving");

                md.getDurationValue(doc);

                md.getDistanceText(doc);

                md.getStartAddress(doc);

                md.getCopyRights(doc);

                ArrayList<LatLng> directionPoint = md.getDirection(doc);

                rectLine = new PolylineOptions().width(3).color(Color.RED);

                for (int i = 0; i < directionPoint.size(); i++) {
                    rectLine.add(directionPoint.get(i));
                }
            } catch (Exception ex) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(ex);
                }
                Log.e("NearbyBusinessFragmentDetail$ParseXML", "Error while parsing Maps line drawing", ex);
            } catch (OutOfMemoryError exO) {

                // On OutOfMemoryError the references are dropped and a collection is requested.
                // With rectLine null, onPostExecute draws nothing.
                doc = null;
                md = null;
                rectLine = null;

                if (mMap != null) {
                    mMap.clear();
                }
                System.gc();

                exO.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Document result) {

            // Runs on the UI thread. The map may be gone by then, and a null rectLine after a
            // failure skips drawing.
            if (mMap != null) {
                if (rectLine != null) {
                    mMap.addPolyline(rectLine);
                }

            }

        }

    }

    /**
     * A class, to download Google Places
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        // 0 = places, 1 = place details
        private int downloadType = 0;

        // Constructor
        public DownloadTask(int type) {
            this.downloadType = type;
        }

        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            // A failed download leaves the empty string, which ParserTask cannot parse as JSON, so
            // no suggestions change.
            try {
                // Fetching the data from web service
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

            try {

                // Type 0 starts a places ParserTask and type 1 a details one; the downloaded text
                // is passed on unchanged.
                switch (this.downloadType) {
                case 0:

                    // Creating ParserTask
                    placesParserTask = new ParserTask(0);

                    // Starting Parsing the JSON string returned by Web Service
                    placesParserTask.execute(result);
                    break;

                case 1:

                    placeDetailsParserTask = new ParserTask(1);

                    // Starting Parsing the JSON string
                    placeDetailsParserTask.execute(result);

                }
            } catch (Exception e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
            }

        }
    }

    /** A class to parse the Google Places in JSON format */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

        int parserType = 0;

        // Constructor
        public ParserTask(int type) {
            this.parserType = type;
        }

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {

            List<HashMap<String, String>> places = null;

            try {
                // JSONObject throws for empty or non-object text, and the catch leaves places
                // null.
                JSONObject jObject = new JSONObject(jsonData[0]);
                /** Getting the parsed data as a List construct */

                switch (this.parserType) {
                case 0:
                    PlaceJSONParser placeJsonParser = new PlaceJSONParser();
                    places = placeJsonParser.parse(jObject);
                    break;

                case 1:
                    PlaceDetailsJSONParser placeDetailsJsonParser = new PlaceDetailsJSONParser();
                    places = placeDetailsJsonParser.parse(jObject);
                    break;

                }

            } catch (Exception e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {

            try {

                switch (this.parserType) {
                case 0:
                    // SimpleAdapter shows each map's "description" in the text1 view of the
                    // platform's select_dialog_item row; the town item listener reads the same key
                    // back.
                    String[] from = new String[] { "description" };
                    int[] to = new int[] { android.R.id.text1 };

                    // Creating a SimpleAdapter for the AutoCompleteTextView
                    if (result == null) {
                        // A null result from a failed parse leaves the previous adapter in place.
                        break;
                    }
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(), result, android.R.layout.select_dialog_item, from, to);

                    // Setting the adapter
                    townOfResidenceAutoComplete.setAdapter(adapter);

                    // The adapter was set on the town field of the most recently opened dialog.
                    // The call then tells its dropdown the data changed.
                    adapter.notifyDataSetChanged();
                    break;

                case 1:

                    HashMap<String, String> hm = result.get(0);

                    // Parsing latitude from the parsed data
                    Double.parseDouble(hm.get("lat"));

                    // Parsing longitude from the parsed data
                    Double.parseDouble(hm.get("lng"));

                    break;
                }
            } catch (Exception e) {
                if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }
            }

        }
    }


}

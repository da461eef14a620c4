/*
 * Shows another member's profile, read from the state manager's current target user wrapper, and
 * lets the logged-on member act on it. onCreate takes the title and the target's coordinates.
 * onCreateView inflates the themed layout and decides from the target's map privacy setting, age
 * and relationship lists whether the map may be shown; bindViews then fills the profile fields,
 * wires the message, friend, like and block buttons and starts one ad banner. The map is drawn by
 * setUpMapIfNeeded and setUpMap from targetLatitude and targetLogitude, which onRequestFinished
 * replaces when new coordinates arrive. The options menu opens report, close-account and blacklist
 * dialogs whose submit buttons forward to state manager web service calls.
 */
package com.belvevik.luul.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.data.model.UserWrapper;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.DatingInfo;
import com.belvevik.luul.model.Percent;
import com.belvevik.luul.model.User;
import com.belvevik.luul.model.UserPhotos;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.ui.view.custom.HorizontalProgressBar;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.Constants;
import com.belvevik.luul.utils.PlaceDetailsJSONParser;
import com.belvevik.luul.utils.PlaceJSONParser;
import com.belvevik.luul.utils.googlemapsv2direction.GMapV2Direction;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * The alert dialog owner callbacks are implemented with empty bodies, so dialogs routed through
 * that interface cause no action here. The dialogs this class builds itself use their own inline
 * listeners instead.
 */
public class PublicUserProfileFragment extends BaseNavigationFragment implements AlertDialogFragment.AlertDialogOwner {

	// Log cat tag
	private static final String TAG = "PublicUserProfileFragment";

	// Track the alert dialog being shown by this fragment.
	private AlertDialog dialogDetails;
	private AlertDialog dialog;
	Button likeUserButton;
	Button blockUserButton;
	Button friendButton;

	/**
	 * Photo list of the target, copied from the wrapper in bindViews and read by every
	 * PhotoGalleryOnClickListener. It is left unset when the target is on the logged-on member's
	 * blocked list or has no photos, and a gallery tap then opens nothing.
	 */
	private List<UserPhotos> photosUrls;

	/**
	 * Cached in onCreate from the activity; the three menu dialogs inflate their layouts with it,
	 * so they rely on onCreate having reached this assignment.
	 */
	private LayoutInflater mInflater;

	/**
	 * Root of the inflated layout. The ad loaders, onResume and onRequestFinished look views up
	 * through it, so onCreateView must have set it before they run.
	 */
	ViewGroup localViewGroup;

	/**
	 * Target point used by the navigate button, the markers and the route task; setUpMap and
	 * onRequestFinished rebuild it from the latest coordinates.
	 */
	LatLng targetLocationLatLng;
	private GoogleMap mMap;
	private MapView mMapView;

	/**
	 * Target coordinates, loaded in onCreate or replaced by onRequestFinished. setUpMap rebuilds
	 * targetLocationLatLng from these two fields each time it runs, so they are the source of
	 * truth for the map.
	 */
	double targetLatitude;
	double targetLogitude;
	String firstNameString;
	String lastNameString;
	/**
	 * Logged-on member's position, set in setUpMap from the state manager and read by ParseXML as
	 * the start of the route.
	 */
	LatLng currentLocationLatLng;
	GMapV2Direction md;

	// Add Banner

	private AdView adView;
	private AdView adView2;
	private AdView adView3;
	private com.google.android.gms.ads.AdView adViewGoogle;
	MMAdView adViewMm;
	RelativeLayout adViewContainer;
	RelativeLayout adViewContainer2;
	RelativeLayout adViewContainer3;
	/**
	 * True until the first onRequestFinished that finds a map, so the camera fits both markers on
	 * the first draw and keeps the member's current pan and zoom on later redraws.
	 */
	private boolean moveCameraPosition = true;

	private AutoCompleteTextView townOfResidenceAutoComplete;
	private DownloadTask placesDownloadTask;
	private DownloadTask placeDetailsDownloadTask;
	private ParserTask placesParserTask;
	private ParserTask placeDetailsParserTask;

	/**
	 * Default banner size in pixels for the MMAdView; showMillenMediaAdNetwork raises it to 728 by
	 * 90 or 480 by 60 when the screen can fit those widths.
	 */
	int placementWidth = 320;
	int placementHeight = 50;

	/**
	 * Type codes shared by DownloadTask and ParserTask: 0 turns a place list into suggestions for
	 * the town field, 1 turns place details into a latitude and longitude.
	 */
	final int PLACES = 0;
	final int PLACES_DETAILS = 1;

	/**
	 * True from a tap on the enlarge button until onStart runs again; read and written through
	 * isMovedForward and setMovedForward.
	 */
	private boolean movedForward;

	/**
	 * Creates the fragment with no arguments. All profile data is read later from the state
	 * manager, so the target wrapper must be set there before onCreate runs.
	 */
	public static final PublicUserProfileFragment newInstance() {
		@SuppressWarnings("deprecation")
		PublicUserProfileFragment f = new PublicUserProfileFragment();

		Log.d(TAG, "newInstance and the instance is "+f);
		return f;
	}

	/**
	 * onCreate initialisation
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Everything after super.onCreate sits in one try. If the target wrapper or its user is
		// absent, the exception stops the remaining setup, leaves mInflater and the coordinates at
		// their defaults, and is reported only when ACRA debug logging is enabled.
		try {
			Log.d(TAG, "onCreate");

			setHasOptionsMenu(true);

			// Set the title
			setTitle(StateManager.getInstance().getCurrentTargetUserWrapper().getUser().getFirstName() + " "
					+ StateManager.getInstance().getCurrentTargetUserWrapper().getUser().getLastName());

			// Kept for the menu dialogs, which are built later outside any view creation call.
			mInflater = getActivity().getLayoutInflater();

			// Coordinates start from the wrapper; the point built here is what the navigate button
			// and onResume use until onRequestFinished or setUpMap replaces it.
			targetLatitude = StateManager.getInstance().getCurrentTargetUserWrapper().getLatitude();
			targetLogitude = StateManager.getInstance().getCurrentTargetUserWrapper().getLongitude();
			targetLocationLatLng = new LatLng(targetLatitude, targetLogitude);

			// Initialize the image loader
			initImageLoader();
		} catch (Exception ex) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {

				CommonUtils.sendCaughtExceptionToAcra(ex);
			}
		}

	}

	/**
	 * 
	 * Initialize the image loader
	 * 
	 * @return
	 */
	private ImageLoader initImageLoader() {

		// Returns whatever the application's getImageLoaderNew gives; the fragment keeps no loader
		// of its own, so each caller asks again.
		ImageLoader imageLoader = NbsBaseApplication.getImageLoaderNew();
		return imageLoader;

	}

	/**
	 * @param imageView
	 * @param imageUrl
	 * @param orientationSuffix
	 */
	private void setImageTag(ImageView imageView, String imageUrl, String orientationSuffix) {
		imageView.setTag(imageUrl);

	}

	/**
	 * @param imageView
	 * @param imageUrl
	 */
	private void setImageTag(ImageView imageView, String imageUrl) {
		// Tags the view with the same URL that is then handed to the image loader for that view.
		imageView.setTag(imageUrl);
	}

	/**
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		try {
			Activity localActivity = getActivity();

			if (localActivity != null) {
				// SkinSelector picks the themed version of the public_profile layout; every later
				// findViewById here and in bindViews relies on that layout holding the ids used.
				localViewGroup = SkinSelector.getViewGroup(getThemeSelection(), getActivity(), inflater, container,
						R.layout.public_profile);

				final UserWrapper userWrapper = StateManager.getInstance().getCurrentTargetUserWrapper();
				final User user = userWrapper.getUser();

				// An age above 75 is stored back into the wrapper as 30 before anything reads it,
				// so the age field and both under-18 checks see 30; for example 80 is shown and
				// tested as 30.
				if (userWrapper != null && userWrapper.getAge() > 75) {
					userWrapper.setAge(30);
				}

				// Map privacy starts as visible and the first matching rule turns it off. 'no_one'
				// hides it; an age under 18 hides it; 'my_friends_only' needs the logged-on
				// member's id, as a string, in the target's friends list; 'people_i_liked_only'
				// needs that id in the target's usersIVotedFor list. For example viewer id 42 with
				// target friends {"17","42"} keeps the map. Any other setting leaves it visible.
				boolean showMap = true;

				if ((userWrapper != null && userWrapper.getUser() != null)
						&& "no_one".equals(userWrapper.getUser().getMapDistanceViewer())) {
					showMap = false;
				} else if ((userWrapper != null && userWrapper.getUser() != null) && (userWrapper.getAge() < 18)) {

					showMap = false;
				} else if ((userWrapper != null && userWrapper.getUser() != null)
						&& "my_friends_only".equals(userWrapper.getUser().getMapDistanceViewer())) {

					// A null or empty list hides the map in the same way as a list without the
					// viewer's id.
					if (userWrapper.getFriends() != null && userWrapper.getFriends().size() > 0) {
						if (userWrapper.getFriends().contains(
								String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser()
										.getId()))) {

						} else {
							showMap = false;
						}

					} else {

						showMap = false;
					}

				} else if ((userWrapper != null && userWrapper.getUser() != null)
						&& "people_i_liked_only".equals(userWrapper.getUser().getMapDistanceViewer())) {
					if (userWrapper.getUsersIVotedFor() != null && userWrapper.getUsersIVotedFor().size() > 0) {
						if (userWrapper.getUsersIVotedFor().contains(
								String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser()
										.getId()))) {

						} else {
							showMap = false;
						}
					} else {
						showMap = false;
					}

				}

				// bindViews runs before the MapView is set up and applies its own blocked-list
				// test to the map section; the visibility switch further down acts on showMap and
				// the global switch alone.
				bindViews(localViewGroup, userWrapper, showMap);

				// MapsInitializer prepares the maps classes, such as CameraUpdateFactory, before
				// setUpMap uses them. The MapView needs the host's lifecycle forwarded, starting
				// with onCreate here and continuing in onResume, onPause and onDestroyView.
				MapsInitializer.initialize(getActivity());

				mMapView = (MapView) localViewGroup.findViewById(R.id.user_map);

				mMapView.onCreate(null);

				View refreshButton = localViewGroup.findViewById(R.id.user_map_refresh);
				refreshButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Asks the state manager for the target's coordinates by user id; the map
						// itself is redrawn only when onRequestFinished receives the new values.
						StateManager.getInstance().getUserLatandLogitude(String.valueOf(user.getId()));

					}
				});

				View enlargeButton = localViewGroup.findViewById(R.id.user_enlarge_btn);
				enlargeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is raised before displayPeople changes screen, so
						// isMovedForward reads true until onStart clears it.
						movedForward = true;
						StateManager.getInstance().displayPeople(20, null);

					}
				});

				View nButton = localViewGroup.findViewById(R.id.user_navigate);

				nButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds a directions request to the target's coordinates, for example
						// daddr=51.5,-0.12, from the point current at tap time.
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
								.parse("http://maps.google.com/maps?f=d&daddr=" + targetLocationLatLng.latitude + ","
										+ targetLocationLatLng.longitude));
						// Setting the component explicitly sends the intent straight to that maps
						// activity instead of letting the system choose a handler.
						intent.setComponent(new ComponentName("com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity"));
						startActivity(intent);

					}
				});

				// Tries to obtain the map and draw both markers now; when getMap returns null
				// nothing is drawn until a later onRequestFinished call retries.
				setUpMapIfNeeded(localViewGroup);

				// Second visibility pass over the map controls, keyed only on showMap and the
				// global disable switch; the location header and map layout were already set in
				// bindViews.
				if (showMap
						&& NbsBaseApplication.getInstance().isDisablePublicUserMapsAllTogether() == false) {
					localViewGroup.findViewById(R.id.map_lower_buttons_lin_layout).setVisibility(View.VISIBLE);
					localViewGroup.findViewById(R.id.user_transparent_image3).setVisibility(View.VISIBLE);
					mMapView.setVisibility(View.VISIBLE);
					nButton.setVisibility(View.VISIBLE);
					enlargeButton.setVisibility(View.VISIBLE);
				} else {

					mMapView.setVisibility(View.GONE);
					nButton.setVisibility(View.GONE);
					enlargeButton.setVisibility(View.GONE);
					localViewGroup.findViewById(R.id.map_lower_buttons_lin_layout).setVisibility(View.GONE);
					localViewGroup.findViewById(R.id.user_transparent_image3).setVisibility(View.GONE);
				}

			}

		} catch (Exception ex) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {

				CommonUtils.sendCaughtExceptionToAcra(ex);
			}
		}

		// Returns the inflated view even when setup threw partway; with no activity it returns
		// what the field held before, null on the first call.
		return localViewGroup;
	}

	/**
	 * @param view
	 * @param userWrapper
	 */
	private void bindViews(View view, final UserWrapper userWrapper, boolean showMap) {
		// Fills every profile field from the target wrapper and the logged-on member's wrapper
		// held by the state manager; nothing is bound when the wrapper has no user. Fields with no
		// value show '...', and coded values become display labels through CommonUtils string
		// arrays.
		final User user = userWrapper.getUser();
		DatingInfo datingInfo = userWrapper.getDatingInfo();
		if (user != null) {

			// The profile photo loads only for a URL starting with http; otherwise the layout's
			// default image stays. A tap opens the gallery built from photosUrls rather than the
			// profile photo alone.
			if ((user.getProfilePhotoUrl() != null) && user.getProfilePhotoUrl().startsWith("http")) {
				ImageView thumbNailImageView = (ImageView) view.findViewById(R.id.private_profile_image);

				thumbNailImageView.setOnClickListener(new PhotoGalleryOnClickListener(userWrapper.getUser().getFirstName(), false));

				setImageTag(thumbNailImageView, user.getProfilePhotoUrl());

				ImageLoader imageLoader = initImageLoader();

				imageLoader.displayImage(user.getProfilePhotoUrl(), thumbNailImageView);
			}

			TextView dateOfBirthTextView = (TextView) view.findViewById(R.id.private_profile_date_of_birth_data);

			// Shows the age held in the wrapper, after the cap applied in onCreateView.
			dateOfBirthTextView.setText(String.valueOf(userWrapper.getAge()));

			// The age row is hidden only when settings exist and say not to show the age; a target
			// without settings has the row shown.
			if (userWrapper.getUserSettings() != null) {

				if (!userWrapper.getUserSettings().getShowMyAge()) {
					view.findViewById(R.id.dateOfBirth_row).setVisibility(View.GONE);
					view.findViewById(R.id.dateOfBirthdaySeperator).setVisibility(View.GONE);
					view.findViewById(R.id.private_profile_date_of_birth_label).setVisibility(View.GONE);
					dateOfBirthTextView.setVisibility(View.GONE);
				} else {
					view.findViewById(R.id.dateOfBirth_row).setVisibility(View.VISIBLE);
					view.findViewById(R.id.dateOfBirthdaySeperator).setVisibility(View.VISIBLE);
					view.findViewById(R.id.private_profile_date_of_birth_label).setVisibility(View.VISIBLE);
					dateOfBirthTextView.setVisibility(View.VISIBLE);
				}
			} else {
				view.findViewById(R.id.dateOfBirth_row).setVisibility(View.VISIBLE);
				view.findViewById(R.id.dateOfBirthdaySeperator).setVisibility(View.VISIBLE);
				view.findViewById(R.id.private_profile_date_of_birth_label).setVisibility(View.VISIBLE);
				dateOfBirthTextView.setVisibility(View.VISIBLE);
			}

			view.findViewById(R.id.private_profile_gender_label).setVisibility(View.VISIBLE);
			// genderIndex is 0 for male and 1 for female and is reused further down to switch the
			// code label to its female wording.
			int genderIndex = 0;
			TextView genderTextView = (TextView) view.findViewById(R.id.private_profile_gender_data);

			if (user.getIsMale()) {

				genderTextView.setText(R.string.gender_male);
				genderIndex = 0;
			} else {
				genderTextView.setText(R.string.gender_female);
				genderIndex = 1;
			}

			TextView distanceTV = (TextView) view.findViewById(R.id.user_location_section_header);

			// The unit label follows the state manager: type 1 means km, any other value mi.
			String distanceMeasureString = "mi";
			if (StateManager.getInstance().getDistanceMeasureType() == 1) {
				distanceMeasureString = "km";
			}

			// The header keeps its layout text and gains the distance with one decimal in the
			// default locale; for example 12.345 with type 1 appends ' (12.3 km)'.
			distanceTV.setText(distanceTV.getText() + " ("
					+ String.format("%.1f", StateManager.getInstance().getSelectedTargetUserDistance()) + " "
					+ distanceMeasureString + ")");

			// The map section shows only when maps are not globally disabled, showMap holds, and
			// the target is absent from the logged-on member's blocked list; a null or empty list
			// counts as absent.
			if (NbsBaseApplication.getInstance().isDisablePublicUserMapsAllTogether() == false
					&& (showMap == true)
					&& (StateManager.getInstance().getCurrentLoggedOnUserWrapper().getBlockedUsers() == null
							|| StateManager.getInstance().getCurrentLoggedOnUserWrapper().getBlockedUsers().size() <= 0 || (!StateManager
							.getInstance().getCurrentLoggedOnUserWrapper().getBlockedUsers().contains(String.valueOf(user.getId()))))) {

				view.findViewById(R.id.user_mapLinearLayout).setVisibility(View.VISIBLE);
				view.findViewById(R.id.user_location_section_separator).setVisibility(View.VISIBLE);
				view.findViewById(R.id.user_location_section_header).setVisibility(View.VISIBLE);
				view.findViewById(R.id.user_mapButtonslinearLayout).setVisibility(View.VISIBLE);
				distanceTV.setVisibility(View.VISIBLE);
			} else {
				distanceTV.setVisibility(View.GONE);
				view.findViewById(R.id.user_mapLinearLayout).setVisibility(View.GONE);
				view.findViewById(R.id.user_location_section_separator).setVisibility(View.GONE);
				view.findViewById(R.id.user_location_section_header).setVisibility(View.GONE);
				view.findViewById(R.id.user_mapButtonslinearLayout).setVisibility(View.GONE);
			}

			HorizontalProgressBar progressBar = (HorizontalProgressBar) view.findViewById(R.id.acd_id_proress_bar);
			TextView percentageText = (TextView) view.findViewById(R.id.acd_id_proress_value);

			// A completion value outside 0 to 100 is written back into the user as 35 before the
			// bar and the text read it; for example 120 shows as 35%.
			if (user.getRegPercentageCompleted() < 0 || user.getRegPercentageCompleted() > 100) {
				user.setRegPercentageCompleted(35);
			}
			Percent percent = new Percent(user.getRegPercentageCompleted());

			progressBar.setCurrentValue(percent);

			percentageText.setText(user.getRegPercentageCompleted() + "%");

			// The logged-on wrapper and both ids are captured once here, and every click handler
			// below acts on the account that was logged on when the view was bound.
			final UserWrapper loggedOnUserWrapper = StateManager.getInstance().getCurrentLoggedOnUserWrapper();
			final Integer loggedOnUserId = loggedOnUserWrapper.getUser().getId();
			final Integer destinationUserId = user.getId();
			final Button sendMessageButton = (Button) view.findViewById(R.id.send_message);
			sendMessageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Stores the chat partner's id, first name and photo URL in the state manager,
					// then displayUserProfile(17) changes the screen.
					StateManager.getInstance().setSelectedRemoteChatUserId(user.getId());
					StateManager.getInstance().setSelectedChatName(user.getFirstName());

					StateManager.getInstance().setSelectedChatProfileImageUrl(user.getProfilePhotoUrl());
					StateManager.getInstance().displayUserProfile(17);
				}

			});

			friendButton = (Button) view.findViewById(R.id.friend_user);
			boolean isFriendNow = false;

			// Friend state means the logged-on member's friends list holds the target id as a
			// string; only then does the button read unfriend.
			if (loggedOnUserWrapper.getFriends() != null && loggedOnUserWrapper.getFriends().size() > 0) {
				if (loggedOnUserWrapper.getFriends().contains(String.valueOf(user.getId()))) {
					isFriendNow = true;
					friendButton.setText(R.string.unfriend);
				}
			}

			// The friend state is fixed at bind time; each tap picks the remove or add dialog from
			// this captured value, not from the list as it stands at click time.
			final boolean isFriend = isFriendNow;

			friendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isFriend) {
						new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(getString(R.string.remove_friend_title))
								.setMessage(getString(R.string.remove_friend_prompt))
								.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The web call and analytics event run only on the yes
										// button; no simply closes the dialog.
										StateManager.getInstance().callMakeFriendWs(false,
												loggedOnUserWrapper.getUser().getId(), user.getId());

										CommonUtils.sendEventGAnalytics("USER_ACTIONS", "REMOVE_FRIEND", null);
									}
								}).setNegativeButton(getString(R.string.no), null).show();
					} else {
						new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(getString(R.string.make_friend_title))
								.setMessage(getString(R.string.make_friend_prompt))
								.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										StateManager.getInstance().callMakeFriendWs(true,
												loggedOnUserWrapper.getUser().getId(), user.getId());

										CommonUtils.sendEventGAnalytics("USER_ACTIONS", "ADD_FRIEND", null);
									}
								}).setNegativeButton(getString(R.string.no), null).show();
					}
				}
			});

			// Like state is read like the friend state, from the logged-on member's usersIVotedFor
			// list.
			likeUserButton = (Button) view.findViewById(R.id.like_user);
			boolean isLikedNow = false;

			if (loggedOnUserWrapper.getUsersIVotedFor() != null && loggedOnUserWrapper.getUsersIVotedFor().size() > 0) {
				if (loggedOnUserWrapper.getUsersIVotedFor().contains(String.valueOf(user.getId()))) {
					isLikedNow = true;
					likeUserButton.setText(R.string.unlike);
				}
			}

			// Fixed at bind time in the same way as the friend state, so each tap acts on the
			// value read here.
			final boolean isLiked = isLikedNow;
			likeUserButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {

						// Unliking sends the web call and an analytics event only. Liking also
						// shows a toast and may send push messages, as set out below.
						if (isLiked) {
							StateManager.getInstance().callLikeSomeoneWs(false, loggedOnUserWrapper.getUser().getId(), user.getId());

							CommonUtils.sendEventGAnalytics("USER_ACTIONS", "UNLIKES", null);
						} else {

							// The toast text is the like message followed by a space and the
							// target's first name.
							String voteToast = getResources().getString(R.string.like_toast) + " " + user.getFirstName();
							Toast.makeText(getActivity(), voteToast, Toast.LENGTH_LONG).show();

							StateManager.getInstance().callLikeSomeoneWs(true, loggedOnUserWrapper.getUser().getId(), user.getId());

							CommonUtils.sendEventGAnalytics("USER_ACTIONS", "LIKES", null);

							// Messages go out when the target has no settings or allows a notice
							// when liked. If settings also ask for long-period email and the
							// online status is neither 1 nor 2, a first message is sent with the
							// email flag true. The second message is sent in every case inside
							// this branch; for example status 0 with both settings on gives two
							// messages, status 1 gives one.
							if (userWrapper.getUserSettings() == null || userWrapper.getUserSettings().getReceiveNotifWhenLiked()) {

								if (userWrapper.getUserSettings() != null
										&& userWrapper.getUserSettings().getNotifyMeMyMsgsByEmailLngPeriod()) {

									if (userWrapper.getUser().getOnlineStatus() != 2
											&& userWrapper.getUser().getOnlineStatus() != 1) {

										// Only status -1 sets the full-logout flag; for example
										// status 0 passes false here.
										boolean destUserIsFullLogout = false;
										if (userWrapper.getUser().getOnlineStatus() == -1)
											destUserIsFullLogout = true;

										StateManager.getInstance().sendGcmMessage(loggedOnUserWrapper.getUser().getFirstName(),
												String.valueOf(user.getId()),
												String.valueOf(loggedOnUserWrapper.getUser().getId().intValue()),
												loggedOnUserWrapper.getUser().getProfilePhotoUrl(), "Someone likes you",
												loggedOnUserWrapper.getUser().getFirstName() + " has voted for you!",
												"who_likes_me", true, destUserIsFullLogout, userWrapper.getUser().getEmail(),
												userWrapper.getUser().getAlternativeEmail());

									}

								}

								// This message passes false for both trailing flags and is sent
								// whether or not the email message above went out.
								StateManager.getInstance().sendGcmMessage(loggedOnUserWrapper.getUser().getFirstName(),
										String.valueOf(user.getId()),
										String.valueOf(loggedOnUserWrapper.getUser().getId().intValue()),
										loggedOnUserWrapper.getUser().getProfilePhotoUrl(), "Someone likes you",
										loggedOnUserWrapper.getUser().getFirstName() + " has voted for you!", "who_likes_me", false, false,
										userWrapper.getUser().getEmail(), userWrapper.getUser().getAlternativeEmail());

							}

						}
					} catch (Exception ex) {
						if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {

							CommonUtils.sendCaughtExceptionToAcra(ex);
						}
					}
				}
			});

			// Block state is read like the friend state, against the logged-on member's blocked
			// list, and turns the text to unblock.
			blockUserButton = (Button) view.findViewById(R.id.block_user);

			boolean isBlockedNow = false;

			if (loggedOnUserWrapper.getBlockedUsers() != null && loggedOnUserWrapper.getBlockedUsers().size() > 0) {
				if (loggedOnUserWrapper.getBlockedUsers().contains(String.valueOf(user.getId()))) {
					isBlockedNow = true;
					blockUserButton.setText(R.string.unblock);
				}
			}

			// Fixed at bind time, so the unblock or block dialog chosen on a tap follows this
			// captured value.
			final boolean isBlocked = isBlockedNow;

			blockUserButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isBlocked) {
						new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(getString(R.string.remove_block_from_user_title))
								.setMessage(getString(R.string.remove_block_from_user_prompt))
								.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										StateManager.getInstance().callBlockUserWs(false, loggedOnUserWrapper.getUser().getId(), user.getId());

										CommonUtils.sendEventGAnalytics("USER_ACTIONS", "UNBLOCKS", null);
									}
								}).setNegativeButton(getString(R.string.no), null).show();
					} else {
						new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(getString(R.string.block_user_title)).setMessage(getString(R.string.block_user_prompt))
								.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										StateManager.getInstance().callBlockUserWs(true, loggedOnUserWrapper.getUser().getId(), user.getId());

										CommonUtils.sendEventGAnalytics("USER_ACTIONS", "BLOCKS", null);
									}
								}).setNegativeButton(getString(R.string.no), null).show();
					}
				}
			});

			// A blocked target has the like, friend and message buttons disabled and greyed; the
			// block button stays enabled so the block can be lifted.
			if (StateManager.getInstance().getCurrentLoggedOnUserWrapper().getBlockedUsers() != null
					&& StateManager.getInstance().getCurrentLoggedOnUserWrapper().getBlockedUsers().size() > 0) {
				if (StateManager.getInstance().getCurrentLoggedOnUserWrapper().getBlockedUsers()
						.contains(String.valueOf(user.getId()))) {

					likeUserButton.setEnabled(false);
					likeUserButton.setBackgroundColor(getResources().getColor(R.color.dark_gray));

					friendButton.setEnabled(false);
					friendButton.setBackgroundColor(getResources().getColor(R.color.dark_gray));

					sendMessageButton.setEnabled(false);
					sendMessageButton.setBackgroundColor(getResources().getColor(R.color.dark_gray));
				}
			}

			// Super-admin targets are shown without a block button.
			if (user.getIsSuperAdmin()) {
				blockUserButton.setVisibility(View.GONE);
			}

			TextView somaliappCodeTextViewLabel = (TextView) view.findViewById(R.id.somaliapp_code_label);
			if (genderIndex == 1) {
				somaliappCodeTextViewLabel.setText(R.string.her_somaliapp_code);
			}
			TextView somaliappCodeTextViewData = (TextView) view.findViewById(R.id.somaliapp_code_data1);
			somaliappCodeTextViewData.setText(String.valueOf(user.getId()));

			TextView TotalVotesTextViewData = (TextView) view.findViewById(R.id.total_votes_data1);

			// The vote count is the size of the target's usersVotedForMe list, or 0 for a null or
			// empty list.
			if(userWrapper != null ) {
				if (userWrapper.getUsersVotedForMe() != null
						&& userWrapper.getUsersVotedForMe().size() > 0) {

					TotalVotesTextViewData.setText(String.valueOf(userWrapper.getUsersVotedForMe().size()));
				} else {
					TotalVotesTextViewData.setText("0");
				}
			}

			// lastSeen and memberSince are formatted in the device time zone and then parsed back
			// in that same zone. The SHORT time style holds no seconds, so seconds are lost in
			// this round trip.
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

			String lastSeen = df.format(user.getLastSeen());
			String memberSince = df.format(user.getMemberSince());

			SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
					DateFormat.SHORT);
			simpleDateFormat.setTimeZone(df.getTimeZone());

			Date lastSeenDate = null;
			Date memberSinceDate = null;
			// A parse failure is reported only under ACRA debug logging, and the matching Date
			// left for display below stays null.
			try {
				lastSeenDate = simpleDateFormat.parse(lastSeen);
				memberSinceDate = simpleDateFormat.parse(memberSince);
			} catch (ParseException ex) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {

					CommonUtils.sendCaughtExceptionToAcra(ex);
				}
			}

			// Last seen is hidden when the target's settings forbid it or the target is on the
			// logged-on member's blocked list; the visible branch sets only the label and value,
			// leaving the container and separator at their layout visibility.
			if ((userWrapper.getUserSettings() != null && !userWrapper.getUserSettings().getShowMyLastSeenDate())
					|| (StateManager.getInstance().getCurrentLoggedOnUserWrapper().getBlockedUsers() != null
							&& StateManager.getInstance().getCurrentLoggedOnUserWrapper().getBlockedUsers().size() > 0 && StateManager.getInstance()
							.getCurrentLoggedOnUserWrapper().getBlockedUsers().contains(String.valueOf(user.getId())))) {
				view.findViewById(R.id.last_seen_date_label).setVisibility(View.GONE);
				view.findViewById(R.id.last_seen_date_data1).setVisibility(View.GONE);
				view.findViewById(R.id.last_seen_date_item_container).setVisibility(View.GONE);
				view.findViewById(R.id.last_seen_date_row_seperator).setVisibility(View.GONE);
			} else {

				view.findViewById(R.id.last_seen_date_label).setVisibility(View.VISIBLE);
				TextView lastSeenTextView = (TextView) view.findViewById(R.id.last_seen_date_data1);
				// The parsed date is formatted again with the same formatter, so the shown text
				// matches the round trip described above.
				lastSeenTextView.setText(df.format(lastSeenDate));
				lastSeenTextView.setVisibility(View.VISIBLE);
			}

			// Member-since is shown for every target, blocked or not.
			view.findViewById(R.id.member_since_label).setVisibility(View.VISIBLE);
			TextView memberSinceTextView = (TextView) view.findViewById(R.id.member_since_data1);
			memberSinceTextView.setText(df.format(memberSinceDate));

			TextView countryOfResidenceTextView = (TextView) view.findViewById(R.id.country_of_residence_data1);

			if (user.getCountryOfResidence() != null && !user.getCountryOfResidence().equals("")) {
				String[] countriesArray = CommonUtils.getCountryList(getActivity());
				if (countriesArray != null && countriesArray.length > 0) {
					List<String> labelsInArrayList = Arrays.asList(countriesArray);

					int countryIndex = labelsInArrayList.indexOf(user.getCountryOfResidence());

				}
			}

			// Country, town, native place, motto and career are shown as stored, with '...' only
			// for null, so an empty string shows blank.
			if (user.getCountryOfResidence() != null) {
				countryOfResidenceTextView.setText(user.getCountryOfResidence());
			} else {
				countryOfResidenceTextView.setText("...");
			}

			TextView townOfResidenceTextView = (TextView) view.findViewById(R.id.town_of_residence_data1);
			if (user.getTownOfResidence() != null) {
				townOfResidenceTextView.setText(user.getTownOfResidence());
			} else {
				townOfResidenceTextView.setText("...");
			}

			TextView nativePlaceTextView = (TextView) view.findViewById(R.id.native_place_data1);

			if (user.getCountryOfResidence() != null && !user.getCountryOfResidence().equals("")) {
				String[] nativePlaceArray = CommonUtils.getOriginDistrictList(getActivity());
				if (nativePlaceArray != null && nativePlaceArray.length > 0) {
					List<String> labelsInArrayList = Arrays.asList(nativePlaceArray);

					int nativePlaceIndex = labelsInArrayList.indexOf(user.getNativePlace());
				}
			}
			if (user.getNativePlace() != null) {
				nativePlaceTextView.setText(user.getNativePlace());
			} else {
				nativePlaceTextView.setText("...");
			}
			TextView myMottoTextView = (TextView) view.findViewById(R.id.my_motto_data1);
			TextView myMottoTextViewLabel = (TextView) view.findViewById(R.id.my_motto_label);
			myMottoTextViewLabel.setText(userWrapper.getUser().getFirstName() + " " + getString(R.string.generic_motto) + " :-");
			if (user.getMotto() != null) {
				myMottoTextView.setText(user.getMotto());
			} else {
				myMottoTextView.setText("...");
			}

			TextView careerTextView = (TextView) view.findViewById(R.id.career_data1);
			if (user.getCareer() != null) {
				careerTextView.setText(user.getCareer());
			} else {
				careerTextView.setText("...");
			}

			TextView educationTextView = (TextView) view.findViewById(R.id.education_data1);

			// Education is stored as a code: its position in the values array selects the label at
			// the same position, so both arrays must stay in the same order. A code not found
			// leaves the layout's text in place; a null or empty code shows '...'.
			if (user.getEducation() != null && !user.getEducation().equals("")) {
				String[] educationValues = CommonUtils.getEducationLevelValues(getActivity());
				if (educationValues != null && educationValues.length > 0) {
					String[] educationLabels = CommonUtils.getEducationLevel(getActivity());
					if (educationLabels != null && educationLabels.length > 0) {

						List<String> labelsInArrayList = Arrays.asList(educationValues);

						int educationIndex = labelsInArrayList.indexOf(user.getEducation());
						if (educationIndex > -1) {
							educationTextView.setText(educationLabels[educationIndex]);
						}
					}
				}
			} else {
				educationTextView.setText("...");
			}

			TextView languagesTextView = (TextView) view.findViewById(R.id.my_languages_data1);

			// Languages come from a set, so the joined order follows the set's iteration order;
			// two languages give 'first, second' with no trailing comma.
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

			// Photos are skipped for a blocked target, which also leaves photosUrls unset so
			// gallery taps open nothing.
			if ((StateManager.getInstance().getCurrentLoggedOnUserWrapper().getBlockedUsers() != null
					&& StateManager.getInstance().getCurrentLoggedOnUserWrapper().getBlockedUsers().size() > 0 && StateManager.getInstance()
					.getCurrentLoggedOnUserWrapper().getBlockedUsers().contains(String.valueOf(user.getId())))) {

			} else {
				// Up to four photo slots are filled, one per list entry in order, and each needs a
				// base URL starting with http; the full URL is the base followed by the relative
				// part.
				if ((userWrapper.getUserPhotos() != null) && (userWrapper.getUserPhotos().size() > 0)) {
					photosUrls = new ArrayList<UserPhotos>(userWrapper.getUserPhotos());

					if ((photosUrls.size() > 0) && (photosUrls.get(0).getPhotoBaseUrl().startsWith("http"))) {
						ImageView thumImageView1 = (ImageView) view.findViewById(R.id.image_photo_profile1);
						thumImageView1.setVisibility(View.VISIBLE);
						thumImageView1.setOnClickListener(new PhotoGalleryOnClickListener(userWrapper.getUser().getFirstName(), false));

						// A photo that is not showing gets the private placeholder as background
						// and its image made fully transparent, so the placeholder is what appears
						// once the loader sets the image. setImageAlpha exists from API 16; older
						// systems use setAlpha(int).
						if (!photosUrls.get(0).getIsShowing()) {
							thumImageView1.setBackgroundResource(R.drawable.private_photo_placeholder);
							try {
								if (Build.VERSION.SDK_INT > 15) {
									thumImageView1.setImageAlpha(0);
								} else {
									thumImageView1.setAlpha(0);
								}
							} catch (Exception ex) {
								Log.e(TAG, " Error", ex);
							}
						}

						// The full URL is both the tag and the load address, so the tag identifies
						// what the loader is filling this view with.
						setImageTag(thumImageView1, photosUrls.get(0).getPhotoBaseUrl() + photosUrls.get(0).getPhotoRelativeUrl());

						ImageLoader imageLoader = initImageLoader();

						imageLoader.displayImage(photosUrls.get(0).getPhotoBaseUrl() + photosUrls.get(0).getPhotoRelativeUrl(), thumImageView1);

					}

					if ((photosUrls.size() > 1) && (photosUrls.get(1).getPhotoBaseUrl().startsWith("http"))) {
						ImageView thumImageView2 = (ImageView) view.findViewById(R.id.image_photo_profile2);
						if (!photosUrls.get(1).getIsShowing()) {
							thumImageView2.setBackgroundResource(R.drawable.private_photo_placeholder);
							try {
								if (Build.VERSION.SDK_INT > 15) {
									thumImageView2.setImageAlpha(0);
								} else {
									thumImageView2.setAlpha(0);
								}
							} catch (Exception ex) {
								Log.e(TAG, " Error", ex);
							}
						}

						setImageTag(thumImageView2, photosUrls.get(1).getPhotoBaseUrl() + photosUrls.get(1).getPhotoRelativeUrl());
						thumImageView2.setVisibility(View.VISIBLE);
						thumImageView2.setOnClickListener(new PhotoGalleryOnClickListener(userWrapper.getUser().getFirstName(), false));

						ImageLoader imageLoader = initImageLoader();

						imageLoader.displayImage(photosUrls.get(1).getPhotoBaseUrl() + photosUrls.get(1).getPhotoRelativeUrl(), thumImageView2);

					}

					if ((photosUrls.size() > 2) && (photosUrls.get(2).getPhotoBaseUrl().startsWith("http"))) {
						ImageView thumImageView3 = (ImageView) view.findViewById(R.id.image_photo_profile3);
						if (!photosUrls.get(2).getIsShowing()) {
							thumImageView3.setBackgroundResource(R.drawable.private_photo_placeholder);
							try {
								if (Build.VERSION.SDK_INT > 15) {
									thumImageView3.setImageAlpha(0);
								} else {
									thumImageView3.setAlpha(0);
								}
							} catch (Exception ex) {
								Log.e(TAG, " Error", ex);
							}
						}

						setImageTag(thumImageView3, photosUrls.get(2).getPhotoBaseUrl() + photosUrls.get(2).getPhotoRelativeUrl());
						thumImageView3.setVisibility(View.VISIBLE);
						thumImageView3.setOnClickListener(new PhotoGalleryOnClickListener(userWrapper.getUser().getFirstName(), false));

						ImageLoader imageLoader = initImageLoader();

						imageLoader.displayImage(photosUrls.get(2).getPhotoBaseUrl() + photosUrls.get(2).getPhotoRelativeUrl(), thumImageView3);

					}

					if ((photosUrls.size() > 3) && (photosUrls.get(3).getPhotoBaseUrl().startsWith("http"))) {
						ImageView thumImageView4 = (ImageView) view.findViewById(R.id.image_photo_profile4);
						if (!photosUrls.get(3).getIsShowing()) {
							thumImageView4.setBackgroundResource(R.drawable.private_photo_placeholder);
							try {
								if (Build.VERSION.SDK_INT > 15) {
									thumImageView4.setImageAlpha(0);
								} else {
									thumImageView4.setAlpha(0);
								}
							} catch (Exception ex) {
								Log.e(TAG, " Error", ex);
							}
						}

						setImageTag(thumImageView4, photosUrls.get(3).getPhotoBaseUrl() + photosUrls.get(3).getPhotoRelativeUrl());
						thumImageView4.setVisibility(View.VISIBLE);
						thumImageView4.setOnClickListener(new PhotoGalleryOnClickListener(userWrapper.getUser().getFirstName(), false));

						ImageLoader imageLoader = initImageLoader();

						imageLoader.displayImage(photosUrls.get(3).getPhotoBaseUrl() + photosUrls.get(3).getPhotoRelativeUrl(), thumImageView4);

					}

				}
			}
			// Dating

			RelativeLayout halalItemContainer11Active = (RelativeLayout) view.findViewById(R.id.halal_item_container11Active);
			RelativeLayout halalItemContainer11 = (RelativeLayout) view.findViewById(R.id.halal_item_container11);
			LinearLayout datingLayout = (LinearLayout) view.findViewById(R.id.generateDatingTogglerLinear_row1);
			ImageView yesHasHalalDatingAccImageView = (ImageView) view.findViewById(R.id.email_verified_icon1);
			ImageView noHasHalalDatingAccImageView = (ImageView) view.findViewById(R.id.email_unverified_icon1);

			// Dating section, three cases. When the logged-on member and the target both have
			// account type 3 and progress status 5, the details and the active marker with the yes
			// icon show. When only the logged-on member qualifies, the details hide and the active
			// marker shows the no icon. Otherwise the upgrade container shows with a button that
			// prompts for an upgrade.
			if ((StateManager.getInstance().getCurrentLoggedOnUserWrapper() != null
					&& StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser() != null
					&& StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getUserAccountType() != null
					&& StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getUserAccountType().intValue() == 3
					&& StateManager.getInstance().getCurrentLoggedOnUserWrapper().getDatingInfo() != null
					&& StateManager.getInstance().getCurrentLoggedOnUserWrapper().getDatingInfo().getProgressStatus() != null
					&& !StateManager.getInstance().getCurrentLoggedOnUserWrapper().getDatingInfo().getProgressStatus().equals("") && StateManager
					.getInstance().getCurrentLoggedOnUserWrapper().getDatingInfo().getProgressStatus().intValue() == 5)

					&& (user.getUserAccountType() != null && user.getUserAccountType().intValue() == 3 && datingInfo != null
							&& datingInfo.getProgressStatus() != null && datingInfo.getProgressStatus().intValue() == 5)) {

				datingLayout.setVisibility(View.VISIBLE);
				halalItemContainer11Active.setVisibility(View.VISIBLE);
				yesHasHalalDatingAccImageView.setVisibility(View.VISIBLE);

			} else if ((StateManager.getInstance().getCurrentLoggedOnUserWrapper() != null
					&& StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser() != null
					&& StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getUserAccountType() != null
					&& StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getUserAccountType().intValue() == 3
					&& StateManager.getInstance().getCurrentLoggedOnUserWrapper().getDatingInfo() != null
					&& StateManager.getInstance().getCurrentLoggedOnUserWrapper().getDatingInfo().getProgressStatus() != null
					&& !StateManager.getInstance().getCurrentLoggedOnUserWrapper().getDatingInfo().getProgressStatus().equals("") && StateManager
					.getInstance().getCurrentLoggedOnUserWrapper().getDatingInfo().getProgressStatus().intValue() == 5)) {

				datingLayout.setVisibility(View.GONE);
				halalItemContainer11.setVisibility(View.GONE);
				halalItemContainer11Active.setVisibility(View.VISIBLE);
				noHasHalalDatingAccImageView.setVisibility(View.VISIBLE);

			} else {

				datingLayout.setVisibility(View.GONE);
				halalItemContainer11.setVisibility(View.VISIBLE);
				Button homeButtonHalal = (Button) view.findViewById(R.id.home_button_halal);
				homeButtonHalal.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.upgrade))
								.setMessage(getString(R.string.to_view_this_you_need_halal_dating_account))
								.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										try {
											// The scroll flag is set before displayUserProfile(8)
											// so the state manager already holds it when the next
											// screen is shown.
											StateManager.getInstance().setScrollToTheBottom(true);
											StateManager.getInstance().displayUserProfile(8);

										} catch (Exception ex) {
											if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {

												CommonUtils.sendCaughtExceptionToAcra(ex);
											}

											Log.e("PrivateUserProfile", "Unable to launch photo picker", ex);
										}

									}
								}).setNegativeButton(getString(R.string.no), null).show();

						// The analytics event counts the tap itself, before and regardless of the
						// dialog answer.
						CommonUtils.sendEventGAnalytics("USER_ACTIONS", "FIND_OUT_IF_DATING_CLICK", null);
					}
				});
			}

			// One banner per view: network 2 uses the Facebook ads library, 1 the Google Mobile
			// Ads library and 3 Millennial Media; any other value shows no ad. Each loader adds
			// its view into the same container.
			if (NbsBaseApplication.getInstance().isEnableAdmob()) {
				if (NbsBaseApplication.getInstance().getAdNetwork() == 2) {
					showFacebookAdNetwork();
				} else if (NbsBaseApplication.getInstance().getAdNetwork() == 1) {
					showAdMoblMedia();
				} else if (NbsBaseApplication.getInstance().getAdNetwork() == 3) {
					showMillenMediaAdNetwork();
				}
			}

			// Targets under 18 lose the whole dating section, overriding whichever of the three
			// cases ran above; this runs after the ad setup and does not touch the banner.
			if (userWrapper.getAge() < 18) {
				datingLayout.setVisibility(View.GONE);
				halalItemContainer11.setVisibility(View.GONE);
				noHasHalalDatingAccImageView.setVisibility(View.GONE);
				halalItemContainer11Active.setVisibility(View.GONE);
				yesHasHalalDatingAccImageView.setVisibility(View.GONE);
			}

			TextView religionTextView = (TextView) view.findViewById(R.id.religion_data11);

			// Religion is a number used directly as an index into the label array, so it must be
			// below the array's length; a negative number leaves the layout text.
			if (datingInfo != null && datingInfo.getReligion() != null) {

				int regligionIndex = 0;

				String[] religionLabels = CommonUtils.getReligionList(getActivity());

				if (religionLabels != null && religionLabels.length > 0) {

					if ((datingInfo != null && datingInfo.getReligion() != null)) {
						regligionIndex = datingInfo.getReligion().intValue();
					}

					if (regligionIndex > -1) {
						religionTextView.setText(religionLabels[regligionIndex]);
					}
				}
			} else {

				religionTextView.setText("...");

			}

			TextView religiousnessTextView = (TextView) view.findViewById(R.id.religiousness_data11);

			// Religiousness follows the same rule as religion: the stored number is the label
			// index and must fall inside the array.
			if (datingInfo != null && datingInfo.getReligiousness() != null) {

				int regligiousIndex = 0;

				String[] religiousnessLabels = CommonUtils.getReligiousnessList(getActivity());

				if (religiousnessLabels != null && religiousnessLabels.length > 0) {

					if ((datingInfo != null && datingInfo.getReligiousness() != null)) {
						regligiousIndex = datingInfo.getReligiousness().intValue();
					}

					if (regligiousIndex > -1) {
						religiousnessTextView.setText(religiousnessLabels[regligiousIndex]);

					}
				}

			} else {

				religiousnessTextView.setText("...");

			}

			TextView smokingTextView = (TextView) view.findViewById(R.id.smoking_data11);

			// Smoking is a Boolean mapped to index 1 for true and 0 for false, so the label array
			// needs at least two entries; null shows '...'.
			if (datingInfo != null && datingInfo.getSmoking() != null) {

				int smokingIndex = 0;
				String[] smokingLabels = CommonUtils.getSmokingList(getActivity());

				if (smokingLabels != null && smokingLabels.length > 0) {
					if ((datingInfo != null && datingInfo.getSmoking())) {
						smokingIndex = 1;
					} else {
						smokingIndex = 0;
					}

					if (smokingIndex > -1) {
						smokingTextView.setText(smokingLabels[smokingIndex]);

					}
				}
			} else {

				smokingTextView.setText("...");

			}

			TextView preferredLanugageTextView = (TextView) view.findViewById(R.id.my_preferred_language_data11);

			// Preferred language is shown as stored; null shows '...', an empty string shows
			// blank.
			if (datingInfo != null && datingInfo.getMyPreferredLanguage() != null && !datingInfo.getMyPreferredLanguage().equals("")) {

				String[] preferredLanguesArray = CommonUtils.getLanguageList(getActivity());
				if (preferredLanguesArray != null && preferredLanguesArray.length > 0) {
					List<String> labelsInArrayList = Arrays.asList(preferredLanguesArray);

					int preferredLanguaeIndex = labelsInArrayList.indexOf(datingInfo.getMyPreferredLanguage());
				}
			}

			if (datingInfo != null && datingInfo.getMyPreferredLanguage() != null) {

				preferredLanugageTextView.setText(datingInfo.getMyPreferredLanguage());

			} else {

				preferredLanugageTextView.setText("...");

			}

			TextView marriageHistoryTextView = (TextView) view.findViewById(R.id.marital_history_data11);

			// Marital history uses the same value-to-label lookup as education; a value not in the
			// array leaves the layout text.
			if (datingInfo != null && datingInfo.getMaritalHistory() != null && !datingInfo.getMaritalHistory().equals("")) {

				String[] mariageHisValues = CommonUtils.getMarriageHistoryValues(getActivity());

				if (mariageHisValues != null && mariageHisValues.length > 0) {

					String[] marrHistoryLabels = CommonUtils.getMarriageHistoryList(getActivity());

					if (marrHistoryLabels != null && marrHistoryLabels.length > 0) {

						List<String> valuesInArrayList = Arrays.asList(mariageHisValues);

						int marriageHistoryIndex = valuesInArrayList.indexOf(datingInfo.getMaritalHistory());
						if (marriageHistoryIndex > -1) {

							marriageHistoryTextView.setText(marrHistoryLabels[marriageHistoryIndex]);
						}
					}
				}
			} else {

				marriageHistoryTextView.setText("...");

			}

			TextView haveChildrenTextView = (TextView) view.findViewById(R.id.already_have_children_data11);

			// Children works like smoking: true is label 1, false label 0, null shows '...'.
			if (datingInfo != null && datingInfo.getAlreadyHaveChildren() != null) {

				int haveChildrenIndex = 0;
				String[] haveChildrenLabels = CommonUtils.getAlreadyHaveChildrenList(getActivity());

				if (haveChildrenLabels != null && haveChildrenLabels.length > 0) {

					if ((datingInfo != null && datingInfo.getAlreadyHaveChildren())) {
						haveChildrenIndex = 1;
					} else {
						haveChildrenIndex = 0;
					}

					if (haveChildrenIndex > -1) {
						haveChildrenTextView.setText(haveChildrenLabels[haveChildrenIndex]);
					}
				}
			} else {

				haveChildrenTextView.setText("...");

			}

			TextView aboutMeTextView = (TextView) view.findViewById(R.id.about_me_data11);

			// About me and looking-for show '...' for both null and empty text.
			if (datingInfo != null && datingInfo.getAboutMe() != null && !datingInfo.getAboutMe().equals("")) {

				aboutMeTextView.setText(datingInfo.getAboutMe());

			} else {

				aboutMeTextView.setText("...");

			}

			TextView whatAmILookingForTextView = (TextView) view.findViewById(R.id.looking_for_info_data11);

			if (datingInfo != null && datingInfo.getLookingForInfo() != null && !datingInfo.getLookingForInfo().equals("")) {

				whatAmILookingForTextView.setText(datingInfo.getLookingForInfo());

			} else {
				whatAmILookingForTextView.setText("...");

			}

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.d(TAG, "onActivityCreated");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
	}

	@Override
	public void onDestroy() {

		// Destroys whichever Facebook banners are still held; onDestroyView may already have
		// destroyed and cleared the first one.
		if (adView != null) {
			adView.destroy();
		}
		if (adView2 != null) {
			adView2.destroy();
		}
		if (adView3 != null) {
			adView3.destroy();
		}
		super.onDestroy();

		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "onActivityResult");
	}

	@Override
	public void onDetach() {
		super.onDetach();

		Log.d(TAG, "onDetach");
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();

		Log.d(TAG, "onRefresh");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Log.d(TAG, "onSaveInstanceState");

	}

	@Override
	public void onStart() {

		super.onStart();

		 // Clears the hand-off flag each time the screen starts, for example after coming back
		 // from the screen opened by the enlarge button.
		 movedForward = false;

		Log.d(TAG, "onStart");

		CommonUtils.recordScreenViewGAnalytics("PUBLIC USER PROFILE SCREEN");
	}

	/**
	 * @param text
	 * @return
	 */
	private LinearLayout getHeader(String text) {

		// create the header row
		LinearLayout headerLayout = new LinearLayout(getActivity());
		// setBackground exists from API 16; older systems use setBackgroundDrawable with the same
		// gradient.
		if (Build.VERSION.SDK_INT < 16) {
			headerLayout.setBackgroundDrawable(Constants.THREE_POINT_DARK_GRADIENT);
		} else {
			headerLayout.setBackground(Constants.THREE_POINT_DARK_GRADIENT);
		}

		headerLayout.setOrientation(LinearLayout.HORIZONTAL);

		int margin = dpToPx(5, this.getActivity());

		// this is the header title
		TextView titleTextView = getTitleTextView(text);

		// Width 0 with weight 1 lets the title take all free width in the row, with 5 dp margins
		// on each side.
		LinearLayout.LayoutParams pText = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		pText.setMargins(margin, margin, margin, margin);
		pText.gravity = Gravity.CENTER_VERTICAL;
		headerLayout.addView(titleTextView, 0, pText);

		return headerLayout;
	}

	/**
	 * @param text
	 * @return
	 */
	private TextView getTitleTextView(String text) {
		// headder data styling
		TextView textView = new TextView(getActivity());
		textView.setGravity(Gravity.CENTER);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		return textView;
	}

	/**
	 * Converts DP units to actual pixel values
	 * 
	 * @param dp
	 * @param context
	 * @return
	 */
	protected static int dpToPx(int dp, Context context) {
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		// Rounding up keeps any positive size at one pixel or more; for example 5 dp at density
		// 1.5 is 7.5 and returns 8.
		return (int) Math.ceil(px);
	}

	public void onRequestUpdateUserComplete() {

	}

	/**
	 * Opens the gallery for photosUrls under the given title. When the logged-on member is a super
	 * admin the listener turns editable on the first tap, and the flag stays set for later taps on
	 * the same listener.
	 */
	class PhotoGalleryOnClickListener implements View.OnClickListener {
		private String title;
		private boolean isEditable;

		PhotoGalleryOnClickListener(String title, boolean isEditable) {
			super();
			this.title = title;
			this.isEditable = isEditable;
		}

		@Override
		public void onClick(View v) {

			if (photosUrls != null && photosUrls.size() > 0) {
				if(StateManager.getInstance().getCurrentLoggedOnUserWrapper() != null && StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser() != null && StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getIsSuperAdmin()) {
					isEditable = true;
				}
				StateManager.getInstance().displayPhotoGalleryUser(photosUrls, title, isEditable, false);
			}
		}

	}

	/**
	 * Opens a chooser for a mailto intent addressed to the stored address, with the subject and
	 * body passed as extras.
	 */
	class EmailOnclickListener implements View.OnClickListener {
		String address;
		String subject;
		String content;

		EmailOnclickListener(String address, String subject, String content) {
			this.address = address;
			this.subject = subject;
			this.content = content;
		}

		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + address));
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_email)));

		}
	}

	/**
	 * Opens the dialer with the number filled in; ACTION_DIAL does not place the call, so the
	 * member still confirms it there.
	 */
	class DialerOnclickListener implements View.OnClickListener {
		String telephone;

		DialerOnclickListener(String telephone) {
			this.telephone = telephone;
		}

		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + telephone));
			startActivity(intent);
		}
	}

	@Override
	public void onCancelled(String tag) {

	}

	@Override
	public void onNegativeButtonClicked(String tag) {

	}

	@Override
	public void onNeutralButtonClicked(String tag) {

	}

	@Override
	public void onPositiveButtonClicked(String tag) {

	}

	/**
	 * hiding any form of virtual keyboard
	 */
	private void hideVirturalKeyboard() {
		// Only a focused EditText has its keyboard hidden; no focus or another focused view leaves
		// the keyboard as it is.
		View v = getActivity().getCurrentFocus();
		if (v != null) {
			if (v instanceof EditText) {

				InputMethodManager mgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}

	}

	@Override
	public void onPause() {

		super.onPause();

		// Pause is forwarded to the map and the Google banner only when they exist, since view
		// creation may have stopped early or onDestroyView may have cleared them.
		if (mMapView != null) {
			mMapView.onPause();
		}

		if (adViewGoogle != null) {
			adViewGoogle.pause();
		}

		Log.d(TAG, "onPause");
	}

	@Override
	public void onResume() {

		super.onResume();

		if (adViewGoogle != null) {
			adViewGoogle.resume();
		}

		// An existing MapView is resumed. Without one, if the layout is present, the stored target
		// point goes to onRequestFinished, which redraws only if a map can be obtained and both
		// coordinates are non-zero.
		if (mMapView != null) {
			mMapView.onResume();
		} else {
			// Load the maps
			if (localViewGroup != null && targetLocationLatLng != null) {
				onRequestFinished(targetLocationLatLng.latitude, targetLocationLatLng.longitude);
			}
		}

		Log.d(TAG, "onResume");

	}

	@Override
	public void onDestroyView() {

		// The MapView is destroyed and both map references dropped before super.onDestroyView, so
		// a late route result sees mMap null and draws nothing.
		if (mMapView != null) {
			mMapView.onDestroy();
		}

		mMapView = null;

		if (mMap != null) {
			mMap.clear();
		}

		mMap = null;

		// Only the first Facebook banner and the Google banner are released here; the others are
		// handled in onDestroy.
		if (adView != null) {
			adView.destroy();
		}
		adView = null;

		if (adViewGoogle != null) {
			adViewGoogle.destroy();
		}
		adViewGoogle = null;
		super.onDestroyView();
		Log.d(TAG, "onDestroyView");
	}

	@Override
	public void onStop() {

		super.onStop();

		Log.d(TAG, "onStop");
	}

	/**
	 * This is where we initialize the Google map and create necessary components
	 * 
	 * @param inflatedView
	 */
	private void setUpMapIfNeeded(View inflatedView) {

		try {
			// Do a null check to confirm that we have not already instantiated the map.
			if (mMap == null) {
				// The map is fetched only while mMap is null, so a null result from getMap is
				// retried on the next call.
				mMap = ((MapView) inflatedView.findViewById(R.id.user_map)).getMap();

			}
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		} catch (Exception ex) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {

				CommonUtils.sendCaughtExceptionToAcra(ex);
			}
		}
	}

	/**
	 * Adds markers for the current and the target location and fits the camera to both.
	 * <p>
	 * This should only be called when we are sure that {@link #mMap} is not null.
	 */
	private void setUpMap() {

		try {
			// Rebuilds the target point from the two coordinate fields, so a redraw after
			// onRequestFinished uses the new values.
			targetLocationLatLng = new LatLng(targetLatitude, targetLogitude);

			// Set the map type.
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

			double latitude = StateManager.getInstance().getLatitude();
			double longitude = StateManager.getInstance().getLongitude();

			Log.d(TAG, "Current Location Latitude = " + StateManager.getInstance().getLatitude());
			Log.d(TAG, "Current Location Longitude = " + StateManager.getInstance().getLongitude());

			// Log the target business latitude and longitude
			Log.d(TAG, "Target Business Latitude = " + targetLocationLatLng.latitude);
			Log.d(TAG, "Target Business Logitude = " + targetLocationLatLng.longitude);

			currentLocationLatLng = new LatLng(latitude, longitude);

			// Both markers are added on every call; onRequestFinished clears the map first so a
			// redraw does not stack duplicates.
			mMap.addMarker(new MarkerOptions().position(currentLocationLatLng).title(getResources().getString(R.string.you_are_here)));
			mMap.addMarker(new MarkerOptions().position(targetLocationLatLng).title(
					StateManager.getInstance().getCurrentTargetUserWrapper().getUser().getFirstName()));
			// Bounds cover both markers. The explicit 300 by 250 pixel size with 32 px padding
			// lets the camera move before the map has been laid out, which the padding-only
			// overload does not allow.
			LatLngBounds bounds = new LatLngBounds.Builder().include(targetLocationLatLng).include(currentLocationLatLng).build();

			if (moveCameraPosition) {
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300, 250, 32));
			}

		} catch (Exception ex) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {

				CommonUtils.sendCaughtExceptionToAcra(ex);
			}

			ex.printStackTrace();
		}
	}

	private class ParseXML extends AsyncTask<Void, Void, Document> {
		Document doc;
		PolylineOptions rectLine;

		@Override
		protected Document doInBackground(Void... arg0) {
			try {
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
				Log.e("PublicUserPrileFragement$ParseXML", "Error while parsing Maps line drawing", ex);
			} catch (OutOfMemoryError err) {
				this.doc = null;
				md = null;
				rectLine = null;

				if (mMap != null) {
					mMap.clear();
				}

				System.gc();
				err.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Document result) {

			// if the drawing engine has been cleaned up (by onDestroyView)... just return)
			if (mMap == null || rectLine == null) {
				// Skips drawing when onDestroyView has cleared the map or no line was built.
				return;
			}
			mMap.addPolyline(rectLine);

		}
	}

	/**
	 * Reverse-geocodes one GeoPoint to at most one address and shows it as the action bar title.
	 */
	private class DoBackgroundTask extends AsyncTask<GeoPoint, Void, List<Address>> {

		@Override
		protected List<Address> doInBackground(GeoPoint... arg0) {

			Geocoder gc = new Geocoder(getActivity(), Locale.getDefault());
			List<Address> addressList = null;
			try {
				// GeoPoint holds microdegrees, so dividing by 1E6 gives degrees; for example
				// 51500000 becomes 51.5.
				addressList = gc.getFromLocation(arg0[0].getLatitudeE6() / 1E6, arg0[0].getLongitudeE6() / 1E6, 1);
			} catch (IOException ex) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {

					CommonUtils.sendCaughtExceptionToAcra(ex);
				}
				ex.printStackTrace();
			}

			return addressList;
		}

		@Override
		protected void onPostExecute(List<Address> addresses) {

			StringBuilder builder = new StringBuilder();

			try {

				if (addresses != null && addresses.size() > 0) {
					Address address = addresses.get(0);

					// The title reads 'line, locality, country', with the locality skipped when
					// null; a null or empty result sets an empty title.
					builder.append(address.getAddressLine(0) + ", ");
					if (address.getLocality() != null) {
						builder.append(address.getLocality() + ", ");
					}
					builder.append(address.getCountryName());

				}
				((SherlockFragmentActivity) getActivity()).getSupportActionBar().setTitle(builder.toString());

			} catch (Exception ex) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {

					CommonUtils.sendCaughtExceptionToAcra(ex);
				}
				Log.e("DoBackgroundTask", ex.getMessage(), ex);
			}
		}

	}

	/**
	 * Builds a themed report dialog with reason radios, 'other' checked at the start, and an
	 * optional comment; the reporter and accused ids come from the menu handler.
	 */
	private void showReportUserDialog(String reporterId, final String accusedId) {
		View dialogview = mInflater.inflate(R.layout.report_user, null);
		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
		SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);
		dialogbuilder.setView(dialogview);
		dialogbuilder.setTitle(R.string.report_user);

		final AlertDialog dialogDetails = dialogbuilder.create();

		final RadioGroup rg = (RadioGroup) dialogview.findViewById(R.id.report_user_radio);
		RadioButton rb = (RadioButton) dialogview.findViewById(R.id.report_other);
		rb.setChecked(true);

		Button submitButton = (Button) dialogview.findViewById(R.id.btn_submit_report);
		final EditText comment = (EditText) dialogview.findViewById(R.id.report_description);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Maps the checked radio to a report type string. With no radio checked a toast
				// asks for a choice, the type stays empty, no report is sent, and the dialog still
				// closes.
				int checked = rg.getCheckedRadioButtonId();
				String abuseReportType = "";

				if (checked == R.id.report_rude_or_abusive) {
					abuseReportType = "report_rude_or_abusive";
				} else if (checked == R.id.report_in_appropriate_photos) {
					abuseReportType = "report_in_appropriate_photos";
				} else if (checked == R.id.report_fake_photos) {
					abuseReportType = "report_fake_photos";
				} else if (checked == R.id.report_other) {
					abuseReportType = "report_other";
				} else {
					// Show a toast notification to say that an option should be selected.
					Toast toast = Toast.makeText(getActivity(), R.string.please_select_an_option, Toast.LENGTH_SHORT);
					toast.show();
				}

				// The analytics event is sent before the empty check, so an unselected submit is
				// counted too, as 'REPORT_USER_' with nothing after it.
				CommonUtils.sendEventGAnalytics("COMMUNICATIONS", "REPORT_USER_" + abuseReportType.toUpperCase(Locale.getDefault()), null);

				if (!abuseReportType.equals("")) {
					String additionalComment = "";

					if (!TextUtils.isEmpty(comment.getText().toString())) {
						additionalComment = comment.getText().toString();
					}
					StateManager.getInstance().callReportUserWS(reporterId, accusedId, abuseReportType, additionalComment);
				}

				// The dialog closes after every submit, whether or not a report was sent.
				dialogDetails.dismiss();

			}
		});

		Button cancelbutton = (Button) dialogview.findViewById(R.id.btn_cancel1);
		cancelbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDetails.dismiss();
			}
		});

		dialogDetails.show();
	}

	/**
	 * Same flow as the report dialog with two levels, temporary checked at the start and
	 * permanent; the chosen level and optional reason go to callCloseUserAccountWS.
	 */
	private void showCloseUserAccountDialog(String reporterId, final String accusedId) {
		View dialogview = mInflater.inflate(R.layout.delete_user, null);
		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
		SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);
		dialogbuilder.setView(dialogview);
		dialogbuilder.setTitle(R.string.delete_user);

		final AlertDialog dialogDetails = dialogbuilder.create();

		final RadioGroup rg = (RadioGroup) dialogview.findViewById(R.id.delete_user_radio);
		RadioButton rb = (RadioButton) dialogview.findViewById(R.id.delete_account_soft);
		rb.setChecked(true);

		Button submitButton = (Button) dialogview.findViewById(R.id.btn_submit_delete);
		final EditText comment = (EditText) dialogview.findViewById(R.id.delete_user_reason);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int checked = rg.getCheckedRadioButtonId();
				String abuseReportType = "";

				if (checked == R.id.delete_account_soft) {
					abuseReportType = "delete_account_level_temp";
				} else if (checked == R.id.delete_account_perm) {
					abuseReportType = "delete_account_level_perm";
				} else {
					// Show a toast notification to say that an option should be selected.
					Toast toast = Toast.makeText(getActivity(), R.string.please_select_an_option, Toast.LENGTH_SHORT);
					toast.show();
				}

				if (!abuseReportType.equals("")) {
					String additionalComment = "";

					if (!TextUtils.isEmpty(comment.getText().toString())) {
						additionalComment = comment.getText().toString();
					}
					StateManager.getInstance().callCloseUserAccountWS(reporterId, accusedId, abuseReportType, additionalComment);
				}

				dialogDetails.dismiss();

			}
		});

		Button cancelbutton = (Button) dialogview.findViewById(R.id.delete_btn_cancel1);
		cancelbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDetails.dismiss();
			}
		});

		dialogDetails.show();
	}

	private void showBlacklistUserDialog(String reporterId, final String accusedId) {
		View dialogview = mInflater.inflate(R.layout.blacklist_user, null);
		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
		SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);
		dialogbuilder.setView(dialogview);
		dialogbuilder.setTitle(R.string.blacklist_device);

		final AlertDialog dialogDetails = dialogbuilder.create();

		Button submitButton = (Button) dialogview.findViewById(R.id.blacklist_btn_submit_report);
		final EditText comment = (EditText) dialogview.findViewById(R.id.blacklist_description);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String additionalComment = comment.getText().toString();

				// The blacklist call needs a non-empty comment; an empty one closes the dialog
				// without sending.
				if (!TextUtils.isEmpty(additionalComment)) {

					StateManager.getInstance().callBlacklistUserDeviceWS(reporterId, accusedId, additionalComment);
				}

				dialogDetails.dismiss();

			}
		});

		Button cancelbutton = (Button) dialogview.findViewById(R.id.blacklist_btn_cancel1);
		cancelbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDetails.dismiss();
			}
		});

		dialogDetails.show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

		// Clearing first stops items already in the menu from staying next to this screen's
		// entries.
		menu.clear();

		super.onCreateOptionsMenu(menu, menuInflater);

		// Inflate the layout according to the view and theme
		menuInflater.inflate(R.menu.public_profile_more_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Report returns true and consumes the event; close-account and blacklist break out and
		// still reach super, like any other item.
		switch (item.getItemId()) {
		case R.id.more_menu:
			break;

		case R.id.report_user:
			showReportUserDialog(String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()),
					String.valueOf(StateManager.getInstance().getCurrentTargetUserWrapper().getUser().getId()));
			return true;
		case R.id.delete_user:
			showCloseUserAccountDialog(String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()),
					String.valueOf(StateManager.getInstance().getCurrentTargetUserWrapper().getUser().getId()));
			break;
		case R.id.blacklist_device:
			showBlacklistUserDialog(String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()),
					String.valueOf(StateManager.getInstance().getCurrentTargetUserWrapper().getUser().getId()));
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		// Blacklist and close-account are made visible only for a logged-on super admin; otherwise
		// they keep the visibility set by the menu resource.
		MenuItem blackListmenu = menu.findItem(R.id.blacklist_device);
		MenuItem closeAccountMenu = menu.findItem(R.id.delete_user);

		if ((blackListmenu != null) && (closeAccountMenu != null)) {
			if ((StateManager.getInstance().getCurrentLoggedOnUserWrapper() != null)
					&& (StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser() != null)
					&& (StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getIsSuperAdmin())) {
				blackListmenu.setVisible(true);
				closeAccountMenu.setVisible(true);

			}
		}

	}

	/**
	 * Takes new target coordinates, stores them in the fields and the target wrapper, and redraws.
	 * A zero on either axis counts as no result; for example (0.0, 45.3) is ignored. When a map
	 * exists it is cleared and camera fitting is turned off, so the redraw keeps the current view.
	 */
	public void onRequestFinished(double latitude, double longitude) {
		if (latitude != 0 && longitude != 0) {
			try {
				if (mMap != null) {
					mMap.clear();
					moveCameraPosition = false;
				}
				targetLatitude = latitude;
				targetLogitude = longitude;

				targetLocationLatLng = new LatLng(latitude, longitude);

				StateManager.getInstance().getCurrentTargetUserWrapper().setLatitude(targetLocationLatLng.latitude);
				StateManager.getInstance().getCurrentTargetUserWrapper().setLongitude(targetLocationLatLng.longitude);
				// Redraws through the same path as the first draw; setUpMap rebuilds the markers
				// from the fields just set.
				setUpMapIfNeeded(localViewGroup);
			} catch (Exception ex) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
					CommonUtils.sendCaughtExceptionToAcra(ex);
				}
			}
		}
	}
	
	public boolean isMovedForward() {
		return movedForward;
	}

	public void setMovedForward(boolean movedForward) {
		this.movedForward = movedForward;
	}

	/**
	 * Adds a 320 by 50 Facebook banner to the ad container and starts loading. On error the
	 * container hides and the fallback network runs: 3 Millennial Media, 1 Google. Each failure
	 * handler skips its own network number and Millennial Media has none, so at most one retry
	 * follows a failure.
	 */
	private void showFacebookAdNetwork() {

		try {
			adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.public_user_profile_ad_banner);

			adView = new AdView(getActivity(), NbsBaseApplication.getInstance().getPublicUserProfileAdBanner(), AdSize.BANNER_320_50);
			adViewContainer.addView(adView);
			adView.setVisibility(View.VISIBLE);
			adViewContainer.setVisibility(View.VISIBLE);
			adView.setAdListener(new AdListener() {

				@Override
				public void onError(Ad arg0, AdError arg1) {
					adViewContainer.setVisibility(View.GONE);

					CommonUtils.sendEventGAnalytics("ADS", "PUBLIC_USER_PROFILE_BANNER_LOAD_FAILED", null);

					if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {
						showMillenMediaAdNetwork();
					} else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 1) {
						showAdMoblMedia();
					}

				}

				@Override
				public void onAdLoaded(Ad arg0) {

					CommonUtils.sendEventGAnalytics("ADS", "PUBLIC_USER_PROFILE_BANNER_LOAD_SUCCESS", null);

				}

				@Override
				public void onAdClicked(Ad arg0) {

					CommonUtils.sendEventGAnalytics("ADS", "PUBLIC_USER_PROFILE_BANNER_CLICKED", null);

				}
			});

			adView.loadAd();
		} catch (Exception ex) {

			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {

				CommonUtils.sendCaughtExceptionToAcra(ex);
			}
			Log.e("DoBackgroundTask", ex.getMessage(), ex);

		}

	}

	private void showAdMoblMedia() {

		try {

			adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.public_user_profile_ad_banner);

			// The banner is kept in adViewGoogle so onPause, onResume and onDestroyView can reach
			// it.
			com.google.android.gms.ads.AdView ad = new com.google.android.gms.ads.AdView(getActivity());
			adViewGoogle = ad;

			ad.setAdSize(com.google.android.gms.ads.AdSize.BANNER);

			ad.setAdUnitId(NbsBaseApplication.getInstance().getGooglePublicUserProfileAdBanner());

			AdRequest.Builder adRequest = new AdRequest.Builder();

			adViewContainer.addView(ad);
			ad.setVisibility(View.VISIBLE);
			adViewContainer.setVisibility(View.VISIBLE);

			ad.setAdListener(new com.google.android.gms.ads.AdListener() {

				@Override
				public void onAdClosed() {

					super.onAdClosed();

				}

				/**
				 * Called when an ad fails to load.
				 */
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);

					// On failure the container hides, and the fallback, 3 Millennial Media or 2
					// Facebook, shows it again when it adds its own banner.
					adViewContainer.setVisibility(View.GONE);

					CommonUtils.sendEventGAnalytics("ADS", "PUBLIC_USER_PROFILE_BANNER_FAILED", null);

					if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3) {
						showMillenMediaAdNetwork();
					} else if (NbsBaseApplication.getInstance().getFallbackAdNetwork() == 2) {
						showFacebookAdNetwork();
					}

				}

				/**
				 * Called when an ad opens an overlay that covers the screen.
				 */
				@Override
				public void onAdOpened() {
					super.onAdOpened();

					CommonUtils.sendEventGAnalytics("ADS", "PUBLIC_USER_PROFILE_BANNER_CLICKED", null);

				}

				/**
				 * Called when an ad is clicked and going to start a new Activity that will leave the application (e.g. breaking out to the
				 * Browser or Maps application).
				 */
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();

				}

				/**
				 * Called when an ad is loaded.
				 */

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();

					CommonUtils.sendEventGAnalytics("ADS", "PUBLIC_USER_PROFILE_BANNER_SUCCESS", null);

				}
			});

			// The request carries no targeting, just the unit id set above.
			ad.loadAd(adRequest.build());

		} catch (Exception ex) {

			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {

				CommonUtils.sendCaughtExceptionToAcra(ex);
			}
			Log.e("DoBackgroundTask", ex.getMessage(), ex);

		}
	}

	private void showMillenMediaAdNetwork() {

		try {

			// Picks the largest placement that fits: 728 by 90 if the screen can fit 728, else 480
			// by 60 if it can fit 480, else the 320 by 50 defaults.
			if (CommonUtils.canFit(728, getActivity())) {
				placementWidth = 728;
				placementHeight = 90;
			} else if (CommonUtils.canFit(480, getActivity())) {
				placementWidth = 480;
				placementHeight = 60;
			}

			adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.public_user_profile_ad_banner);

			adViewMm = new MMAdView(getActivity());

			adViewMm.setApid(NbsBaseApplication.getInstance().getMillenMediaPublicUserProfileAdBanner());

			MMRequest request = new MMRequest();
			adViewMm.setMMRequest(request);
			adViewMm.setId(MMSDK.getDefaultAdId());
			adViewMm.setWidth(placementWidth);
			adViewMm.setHeight(placementHeight);

			adViewContainer.addView(adViewMm);

			adViewMm.setVisibility(View.VISIBLE);

			adViewContainer.setVisibility(View.VISIBLE);

			adViewMm.setListener(new RequestListener() {

				@Override
				public void MMAdRequestIsCaching(MMAd arg0) {
				}

				@Override
				public void MMAdOverlayLaunched(MMAd arg0) {

				}

				@Override
				public void MMAdOverlayClosed(MMAd arg0) {

				}

				@Override
				public void requestFailed(MMAd arg0, MMException arg1) {

					// A failed request only hides the container; no other network is tried from
					// here.
					adViewContainer.setVisibility(View.GONE);

					CommonUtils.sendEventGAnalytics("ADS", "PUBLIC_USER_PROFILE_BANNER_FAILED", null);

				}

				@Override
				public void requestCompleted(MMAd arg0) {

					// A completed request shows the container again in case an earlier failure hid
					// it.
					adViewContainer.setVisibility(View.VISIBLE);

					CommonUtils.sendEventGAnalytics("ADS", "PUBLIC_USER_PROFILE_BANNER_SUCCESS", null);

				}

				@Override
				public void onSingleTap(MMAd arg0) {

					CommonUtils.sendEventGAnalytics("ADS", "PUBLIC_USER_PROFILE_BANNER_CLICKED", null);

				}

			});

			adViewMm.getAd();

		} catch (Exception ex) {

			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {

				CommonUtils.sendCaughtExceptionToAcra(ex);
			}
			Log.e("DoBackgroundTask", ex.getMessage(), ex);

		}
	}

	/**
	 * Parses downloaded JSON in the background with the parser chosen by parserType and applies
	 * the result on the UI thread. An unknown type or any parse error returns null.
	 */
	private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

		int parserType = 0;

		public ParserTask(int type) {
			this.parserType = type;
		}

		@Override
		protected List<HashMap<String, String>> doInBackground(String... jsonData) {

			List<HashMap<String, String>> places = null;

			PlaceJSONParser placeJsonParser = null;
			PlaceDetailsJSONParser placeDetailsJsonParser = null;

			try {
				JSONObject jObject = new JSONObject(jsonData[0]);

				switch (parserType) {
				case PLACES:
					placeJsonParser = new PlaceJSONParser();

					places = placeJsonParser.parse(jObject);

					break;
				case PLACES_DETAILS:
					placeDetailsJsonParser = new PlaceDetailsJSONParser();

					places = placeDetailsJsonParser.parse(jObject);

					break;
				}

			} catch (Exception ex) {

				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {

					CommonUtils.sendCaughtExceptionToAcra(ex);
				}
				Log.d("Exception", ex.toString());

			}
			return places;
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {

			try {
				double latitude = 0;
				double longitude = 0;

				switch (parserType) {

				case PLACES:
					String[] from = new String[] { "description" };
					int[] to = new int[] { android.R.id.text1 };

					// A null list leaves the town field's adapter unchanged; otherwise each map's
					// 'description' fills the text line of the standard dialog item.
					if (result == null) {
						break;
					}
					SimpleAdapter adapter = new SimpleAdapter(getActivity(), result, android.R.layout.select_dialog_item, from, to);

					townOfResidenceAutoComplete.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					break;
				case PLACES_DETAILS:
					// Details take lat and lng from the first map; an empty list or a non-numeric
					// value throws and the outer catch ends the method.
					HashMap<String, String> hm = result.get(0);

					latitude = Double.parseDouble(hm.get("lat"));
					longitude = Double.parseDouble(hm.get("lng"));

					break;
				}
			} catch (Exception ex) {

			} catch (OutOfMemoryError err) {
				err.printStackTrace();
				System.gc();
			}

		}
	}

	/**
	 * Downloads one URL's text off the UI thread and hands it to a new ParserTask of the same
	 * type, kept in the matching field.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> {

		private int downloadType = 0;

		public DownloadTask(int type) {
			this.downloadType = type;
		}

		@Override
		protected String doInBackground(String... url) {

			// A failed download returns this empty string, which the JSON parser rejects, so the
			// following ParserTask yields null.
			String data = "";

			try {
				data = CommonUtils.downloadUrl(url[0]);
			} catch (Exception ex) {
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {

					CommonUtils.sendCaughtExceptionToAcra(ex);
				}
				Log.d("Background Task", ex.toString());
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A type other than 0 or 1 starts no parser.
			switch (downloadType) {
			case PLACES:

				placesParserTask = new ParserTask(PLACES);

				placesParserTask.execute(result);

				break;
			case PLACES_DETAILS:

				placeDetailsParserTask = new ParserTask(PLACES_DETAILS);

				placeDetailsParserTask.execute(result);
			}
		}
	}

}

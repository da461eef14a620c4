/*
 * Shows one selected business in detail and, for owners and admins, lets its fields be edited.
 * Data comes from the StateManager singleton: onCreate reads the target coordinates, and
 * onCreateView inflates the skinned layout, calls bindViews to fill every row and wire listeners,
 * then sets up a MapView with two markers and a driving-route polyline drawn by the ParseXML
 * background task. Edits follow one two-step pattern: a launcher listener builds a dialog and
 * stores its EditTexts and the AlertDialog in fields, then a matching update listener reads those
 * fields and sends a key/value map to StateManager.callUpdateBusinessWS. A banner ad from one of
 * three networks is placed in a shared container, with fallback to another network on failure.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.data.model.BusinessWrapper;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.dialogs.AlertDialogRadio;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.belvevik.luul.ui.view.custom.NbsTextView;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.Constants;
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
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Implements AlertDialogRadioOwner so that the radio-choice dialogs opened by showAlertDialogRadio
 * report back through onAlertDialogRadioItemSelected, which branches on the tag string each dialog
 * was opened with.
 */
public class NearbyBusinessesFragmentDetail extends BaseNavigationFragment  implements AlertDialogRadio.AlertDialogRadioOwner{

	/**
	 * Root view returned by onCreateView; the three ad methods look up the banner container
	 * through it, so they must not run before onCreateView has assigned it.
	 */
	ViewGroup localViewGroup = null;
	/**
	 * Facebook banner; replaced on each showFacebookAdNetwork call and destroyed in onDestroy.
	 */
	private AdView adView;
	/**
	 * AdMob banner kept so onDestroyView can destroy it and null it out.
	 */
	private com.google.android.gms.ads.AdView adViewGoogle;
	/**
	 * Millennial Media banner built by showMillenMediaAdNetwork.
	 */
	MMAdView adViewMm;
	/**
	 * Shared ad container; whichever network loads last adds its view here, and a failure listener
	 * hides the whole container.
	 */
	RelativeLayout adViewContainer;

	/**
	 * Taken from the activity in onCreate and used by every edit dialog to inflate its layout, so
	 * no dialog can be built before onCreate has run.
	 */
	private LayoutInflater mInflater;
	/**
	 * Plain factory with no arguments; all data the fragment shows is read later from
	 * StateManager, not from fragment arguments.
	 */
	public static final NearbyBusinessesFragmentDetail newInstance()
	{
		NearbyBusinessesFragmentDetail f = new NearbyBusinessesFragmentDetail();
		Log.d("NearbyBusinessesFragmentDetail", "newInstance and the instance is " + f);
		return f;
	}

	/**
	 * Sets the title, caches the inflater and computes the initial route target before any view
	 * exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setHasOptionsMenu(true);
		// Without a search word the title is the selected category's name; with one it is the
		// search-result label followed by the word.
		if(getSelectedBusinessSearchWord() == null)
		{
			setTitle(this.getResources().getString(CommonUtils.getCategoryResourceIdFromCategoryId(StateManager.getInstance().getSelectedCategoryTypeId())));				
		}
		else
		{
			setTitle(getActivity().getResources().getString(R.string.search_result_title) + " " +  getSelectedBusinessSearchWord());							
		}
		mInflater = getActivity().getLayoutInflater();
		// The selected wrapper or its boxed latitude/longitude may be null, which throws on
		// unboxing; the catch falls back to 0.0, 0.0 so the navigate button still has a target.
		try
		{
			targetLocationLatLng = new LatLng(StateManager.getInstance().getSelectedBusinessWrapper().getLatitude(), StateManager.getInstance().getSelectedBusinessWrapper().getLongitude());
		}
		catch (Exception e) 
		{
			targetLocationLatLng = new LatLng(0.0,0.0);
		}
		// Fetches the application-wide loader; every image display below calls this getter again
		// rather than keeping a field.
		initImageLoader();
	}

	/**
	 * Returns the shared loader owned by NbsBaseApplication; nothing is created here.
	 */
	private ImageLoader initImageLoader()
	{
		ImageLoader imageLoader = NbsBaseApplication.getImageLoaderNew();
		return imageLoader;
	}

	/**
	 * Stores the URL in the view's tag before the loader is asked to fill the view.
	 */
	private void setImageTag(ImageView view,String url)
	{
		view.setTag(url);
	}
	private void setImageTag(ImageView view,String url,String url2)
	{
		view.setTag(url);
	}
	private static final String TAG = "NearbyBusinessesFragmentDetail";

	/**
	 * Builds the view in a fixed order: inflate, bindViews, map init, button listeners, then map
	 * setup. bindViews must come after localViewGroup is assigned because the ad methods it calls
	 * read that field.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		
		Log.d(TAG, "onCreateView");
		Activity lActivity = getActivity();
		if(lActivity != null)
		{
			
			// SkinSelector chooses the themed inflation of the business detail layout for the
			// current theme selection.
			localViewGroup = SkinSelector.getViewGroup(getThemeSelection(), getActivity(), inflater, container, R.layout.business_list_details);
			bindViews(localViewGroup);
			//Set up map
			MapsInitializer.initialize(getActivity());
			// MapsInitializer runs first so map factories such as the one used for markers and
			// camera updates work before the map is touched.
			mMapView = (MapView) localViewGroup.findViewById(R.id.map);
			// A null bundle means no saved map state is restored; this call must precede getMap
			// and the onPause/onResume forwarding.
			mMapView.onCreate(null);
			View lenlarge = localViewGroup.findViewById(R.id.enlarge_btn);
			// The enlarge button hands over to StateManager.displayBusinesses with the fixed code
			// 6 and no extra data.
			lenlarge.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) {
					StateManager.getInstance().displayBusinesses(6,null);	
				}
			});
			View lNavigate = localViewGroup.findViewById(R.id.navigate);
			// Opens directions to the business using the coordinates captured in
			// targetLocationLatLng, which is refreshed by setUpMap if it runs.
			lNavigate.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{					
					// The URI carries only a destination (daddr), so the maps app plans from the
					// device's own position; for a target at 51.5, -0.1 the query ends
					// "daddr=51.5,-0.1".
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
							Uri.parse("http://maps.google.com/maps?f=d&daddr=" 
									+ targetLocationLatLng.latitude + "," + targetLocationLatLng.longitude));
					// Pins the intent to the Google Maps activity instead of letting the system
					// pick a handler.
					intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
					startActivity(intent);
				}
			});  

			// Map markers and the route depend on mMapView having been created above, so this runs
			// last.
			setUpMapIfNeeded(localViewGroup);
		}	
		// When the fragment has no activity nothing is inflated and null is returned.
		return localViewGroup;
	}

	/**
	 * MapView needs its host's lifecycle calls forwarded; the null check covers the time after
	 * onDestroyView cleared the field.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if(mMapView != null)
		{
			mMapView.onPause();
		}
		Log.d(TAG, "onPause");
	}

	/**
	 * Forwards resume to the MapView for the same reason as onPause.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		if(mMapView != null)
		{
			mMapView.onResume();
		}
		Log.d(TAG, "onResume");
	}	

	/**
	 * Fills every detail row from the selected BusinessWrapper and, when isEditable ends up true,
	 * wires the edit icons. It also writes "..." placeholders back into the wrapper for empty
	 * fields and copies values into the *String cache fields that the edit dialogs prefill from.
	 */
	private void bindViews(View inflatedView)
	{
		// Kept in a field so the edit dialogs, showDeleteCategory and the gallery listeners see
		// the same object; when it is null the whole method does nothing and the layout keeps its
		// defaults.
		businessWrapper = StateManager.getInstance().getSelectedBusinessWrapper();
		if(businessWrapper != null)
		{
			final int businessId = businessWrapper.getId();
			// The main thumbnail is only loaded when a profile photo URL exists.
			if(businessWrapper.getProfilePhotoUrl()!= null)
			{
				ImageView thumNailImageView = (ImageView) inflatedView.findViewById(R.id.busi_item_list_image_detail);
				setImageTag(thumNailImageView,businessWrapper.getProfilePhotoUrl());
				initImageLoader().displayImage(businessWrapper.getProfilePhotoUrl(), thumNailImageView);	
			}

			//Load ads
			//check if ads are enabled in settings
			if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 2)
			{
				// Ads load only when enabled; network code 2 shows the Facebook banner, 1 the
				// AdMob banner and 3 the Millennial Media banner, and any other code shows none.
				showFacebookAdNetwork();	
			}
			else  if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 1)
			{
				showAdMoblMedia();
			}
			else if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().getAdNetwork() == 3)
			{
				showMillenMediaAdNetwork();
			}
			// Editing is allowed when the logged-on user's owned-business list contains this id as
			// a string, or when the user is a super admin or business admin; isEditable is only
			// ever set to true, never reset.
			if(StateManager.getInstance().getCurrentLoggedOnUserWrapper() != null 			        
					&& StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUserOwnedBusinesses() != null 
					&& StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUserOwnedBusinesses().contains(String.valueOf(businessWrapper.getId())))			
			{
				isEditable = true;
			}
			else if(StateManager.getInstance().getCurrentLoggedOnUserWrapper() != null 			        
					&& StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser() != null 
					&& (StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getIsSuperAdmin() || StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getIsBusinessAdmin()))
			{
				isEditable = true;
			}
			// The profile-photo button is hidden unless editing is allowed.
			Button imageButton = (Button) inflatedView.findViewById(R.id.busattachIconProfile);
			if(isEditable)
			{	
				imageButton.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						try
						{
							// StateManager is told the photo type, the business id and that this
							// is a profile photo before PickPhotoFragment is shown, so the picker
							// reads that state when it opens.
							FragmentManager fm = getActivity().getSupportFragmentManager();
							StateManager.getInstance().setCurrentlySelectedPhotoType(2);
							StateManager.getInstance().setCurrentlySelectedPhotoEntityId(businessId);
							PickPhotoFragment pickPhotoFragment = PickPhotoFragment.newInstance();
							StateManager.getInstance().setProfilePhoto(true);
							pickPhotoFragment.show(fm, "select_photo_dialog_fragment");
						}
						catch(Exception e)
						{
							if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
							{
								CommonUtils.sendCaughtExceptionToAcra(e);	
							}
							Log.e("PrivateUserProfile", "Unable to launch photo picker", e);
						}
					}
				});
			}
			else
			{
				imageButton.setVisibility(View.GONE);
			}
			
			//1. Set registration code
			TextView registrationTextView = (TextView) inflatedView.findViewById(R.id.business_code_data1);
			// The registration code shown is simply the business id.
			registrationTextView.setText(String.valueOf(businessWrapper.getId()));
			
			//1. Set Map Point
			TextView mapPointTextView = (TextView) inflatedView.findViewById(R.id.map_point_data1);
			// Null coordinates are shown as "0.0"; a business at 2.04, 45.3 reads "<latitude>
			// 2.04, <longitude> 45.3" with localized labels.
			String lat = "0.0";
			String longi = "0.0";
			if(businessWrapper.getLatitude() != null)
			{
				lat = String.valueOf(businessWrapper.getLatitude()) ;
			}
			if(businessWrapper.getLongitude() != null)
			{
				longi = String.valueOf(businessWrapper.getLongitude());
			}
			mapPointTextView.setText(getString(R.string.latitude) + " " + lat +  ", " + getString(R.string.longitude) + " " + longi);
			ImageView mapPointimageView = (ImageView) inflatedView.findViewById(R.id.editIconMapPoint);
			if(isEditable)
			{
				// Both the edit icon and the whole row open BusinessSetCoordinatesFragment for
				// this wrapper.
				BusinessWrapper businessWrapperFinal = businessWrapper;
				mapPointimageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BusinessSetCoordinatesFragment businessFragment = BusinessSetCoordinatesFragment.newInstance(businessWrapperFinal);	                   
						FragmentTransaction fts = getActivity().getSupportFragmentManager().beginTransaction();	                       
						fts.setCustomAnimations( R.anim.slide_in_left,
								R.anim.slide_out_right,
								R.anim.slide_in_right, R.anim.slide_out_left);
						// Replaces the base fragment and adds the step to the back stack, so Back
						// returns to this detail screen.
						fts.replace(R.id.base_fragment, businessFragment);	                        
						fts.addToBackStack(null);
						fts.commit();
					}
				});
				
				//map point row click
	        	LinearLayout editPhoneRowLinearLayout = (LinearLayout) inflatedView.findViewById(R.id.map_point_row);
	        	// Row listener mirrors the icon listener so tapping anywhere on the map-point row
	        	// opens the same editor.
	        	BusinessWrapper businessWrapperFinal2 = businessWrapper;
	        	editPhoneRowLinearLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						BusinessSetCoordinatesFragment businessFragment = BusinessSetCoordinatesFragment.newInstance(businessWrapperFinal2);	                   
						FragmentTransaction fts = getActivity().getSupportFragmentManager().beginTransaction();	                       
						fts.setCustomAnimations( R.anim.slide_in_left,
								R.anim.slide_out_right,
								R.anim.slide_in_right, R.anim.slide_out_left);
						fts.replace(R.id.base_fragment, businessFragment);	                        
						fts.addToBackStack(null);
						fts.commit();
						
					}
				});
	        	mapPointimageView.setVisibility(View.VISIBLE);
			}
			else
			{
				mapPointimageView.setVisibility(View.GONE);
			}
			
			
			//2. Set Title
			TextView titleTextView = (TextView) inflatedView.findViewById(R.id.title_textview_detail);
			// The name always shows; only its edit icon depends on isEditable.
			titleTextView.setText(businessWrapper.getBusinessName());
			if(isEditable)
			{	
				ImageView editIconBusNameImageView = (ImageView) inflatedView.findViewById(R.id.editIconBusNameText);
				editIconBusNameImageView.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{						
						// This name dialog keeps its own local AlertDialog instead of the shared
						// dialogDetails field, so opening it never replaces another edit dialog's
						// reference.
						final View dialogview = mInflater.inflate(R.layout.edit_texts_dialog,null);
						final EditText businessNameET = (EditText) dialogview.findViewById(R.id.dialog_edit_text1);
						businessNameET.setVisibility(View.VISIBLE);
						// An empty name gets a hint instead of pre-filled text.
						if(!TextUtils.isEmpty(businessWrapper.getBusinessName()))
						{
							businessNameET.setText(businessWrapper.getBusinessName());
						}
						else
						{
							businessNameET.setHint(R.string.business);
						}
						AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
						SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);
						dialogbuilder.setView(dialogview);
						dialogbuilder.setCustomTitle(getHeader(getString(R.string.change)));
						final AlertDialog dialogDetails = dialogbuilder.create();
						dialogDetails.setCanceledOnTouchOutside(false);
						Button submitButton = (Button) dialogview.findViewById(R.id.btn_change_names);
						submitButton.setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{		
								dialogDetails.dismiss();
								// Every update map carries user_id and business_id plus the
								// changed field; this one sends business_name with whatever was
								// typed, empty text included.
								Map<String,String> updatedData = new HashMap<String, String>();
								updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
								updatedData.put("business_id", String.valueOf(StateManager.getInstance().getSelectedBusinessId()));
								updatedData.put("business_name", businessNameET.getText().toString());
								StateManager.getInstance().callUpdateBusinessWS(updatedData);			
							}	    		
						});	    
						Button cancelbutton = (Button) dialogview.findViewById(R.id.btn_cancel);
						cancelbutton.setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{		
								dialogDetails.dismiss();
							}    		
						});	    	
						dialogDetails.show();

					}
				});
				editIconBusNameImageView.setVisibility(View.VISIBLE);
			}

			//2. Set Opening Hours
			TextView openingHoursTextView = (TextView) inflatedView.findViewById(R.id.opening_hours_data);
			// An empty opening time makes both times "..." in the shared wrapper, so the row reads
			// "... - ..." and the edit dialog prefills "...".
			if(TextUtils.isEmpty(businessWrapper.getOpeningTime()))
			{
				businessWrapper.setOpeningTime("...");
				businessWrapper.setClosingTime("...");
			}
			// Cached for OpeningClosingHoursDialogLauncherClickListener, which prefills its two
			// fields from these strings.
			openingHoursString = businessWrapper.getOpeningTime();
			closingHoursString = businessWrapper.getClosingTime();
			openingHoursTextView.setText(businessWrapper.getOpeningTime() + " - " + businessWrapper.getClosingTime());
			openingHoursTextView.setVisibility(View.VISIBLE);
			inflatedView.findViewById(R.id.opening_hours).setVisibility(View.VISIBLE);			
			if(isEditable)
			{
				
	            //edit opening hours click
	            OpeningClosingHoursDialogLauncherClickListener openingClosingHoursDialogLauncherClickListener = new OpeningClosingHoursDialogLauncherClickListener();
	        	// One listener instance serves the label, the value and the icon, so all three
	        	// open the same hours dialog.
	        	ImageView editOpeningHoursTextImageView = (ImageView) inflatedView.findViewById(R.id.editIconOpeningHours);
	            TextView editAddRowTextView = (TextView) inflatedView.findViewById(R.id.opening_hours);
	            editAddRowTextView.setOnClickListener(openingClosingHoursDialogLauncherClickListener);
	            openingHoursTextView.setOnClickListener(openingClosingHoursDialogLauncherClickListener);
	            editOpeningHoursTextImageView.setOnClickListener(openingClosingHoursDialogLauncherClickListener);
				editOpeningHoursTextImageView.setVisibility(View.VISIBLE);
			}	

			//2. Set Distance
			if(businessWrapper.getDistance()> 0)
			{
				// The distance row appears only for a positive distance; zero or negative leaves
				// it hidden.
				TextView distanceTextView = (TextView) inflatedView.findViewById(R.id.distance_textview_detail);
				String distanceMeasureString = "mi";
				if(StateManager.getInstance().getDistanceMeasureType() == 1)
				{
					distanceMeasureString = "km";
				}			
				// Units default to "mi" and switch to "km" when the measure type is 1; 2.36
				// formats as "2.4 km" (one decimal, default locale).
				distanceTextView.setText(String.format("%.1f", businessWrapper.getDistance()) + " " + distanceMeasureString);
				distanceTextView.setVisibility(View.VISIBLE);
				View lView = inflatedView.findViewById(R.id.distance_textview_detail_label);
				lView.setVisibility(View.VISIBLE);
			}	  		 

			//3. Set is mobile business
			TextView isMobileTextView = (TextView) inflatedView.findViewById(R.id.is_mobile_business_data1);
			ImageView editIsMobileImageView = (ImageView) inflatedView.findViewById(R.id.editIconIsMobileBusiness);
			int selectedPosition = 0;

			// A message button appears when the business has a latest owner id that is non-zero
			// and differs from the current user's id.
			if(businessWrapper.getLastestOwnerId() != null && businessWrapper.getLastestOwnerId().intValue() != 0 && businessWrapper.getLastestOwnerId().intValue() != StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId().intValue())
			{
				inflatedView.findViewById(R.id.buttonsbusinessLinLayout).setVisibility(View.VISIBLE);
				Button sendMessageButtonBusiness = (Button) inflatedView.findViewById(R.id.send_business_message);
				sendMessageButtonBusiness.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Chat target and title are stored in StateManager before
						// displayUserProfile(17) is asked to show the chat screen.
						StateManager.getInstance().setSelectedRemoteChatUserId(businessWrapper.getLastestOwnerId());
						StateManager.getInstance().setSelectedChatName(getString(R.string.owner) + " " + businessWrapper.getBusinessName());
						StateManager.getInstance().setSelectedChatProfileImageUrl(null);
						StateManager.getInstance().displayUserProfile(17);
					}
				});
			}
			// A null mobile flag shows the "no" string; otherwise the label is taken from the
			// localized list at the position booleanToInt gives.
			if(businessWrapper.getIsMobileBusiness()!= null)
			{
				String[] isMobileBusinessValues = CommonUtils.getIsMobileBusinessValues(getActivity());
				if(isMobileBusinessValues != null && isMobileBusinessValues.length > 0)
				{
					final String[] isMobileList = CommonUtils.getIsMobileBusinessList(getActivity());			
					if(isMobileList != null && isMobileList.length > 0)
					{
						List<String> isMobileBusinessValuesList = Arrays.asList(isMobileBusinessValues);					
						// Only positions 0 and 1 change the text; a negative result leaves the
						// text as laid out and is clamped to 0 for the radio default.
						selectedPosition = CommonUtils.booleanToInt(businessWrapper.getIsMobileBusiness());	
						if(selectedPosition > -1 && selectedPosition < 2)
						{
							isMobileTextView.setText(isMobileList[selectedPosition]);
						}	
						if(selectedPosition < 0)
						{
							selectedPosition = 0;
						}
					}
				}
			}
			else
			{
				isMobileTextView.setText(R.string.no);
			}
			// Final copy so the click listener below can read the default radio position.
			final int selectedPosition2 = selectedPosition;
			if(isEditable)
			{

				editIsMobileImageView.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Tag "MOBILE_BUSINESS" routes the user's choice to the matching branch of
						// onAlertDialogRadioItemSelected.
						showAlertDialogRadio("MOBILE_BUSINESS", getString(R.string.is_mobile_business), CommonUtils.getIsMobileBusinessList(getActivity()), selectedPosition2, getString(R.string.change), getString(R.string.cancel));	            
					}
				});	    	
			}
			else    	
			{
				editIsMobileImageView.setVisibility(View.GONE);
			}
			//4. Set Address Data Line 1
			if(!TextUtils.isEmpty(businessWrapper.getAddressLine1()) && !businessWrapper.getAddressLine1().equals("..."))
			{		
				// Each of the six address parts below is shown only if non-empty and not the "..."
				// placeholder, and only then is its cache string set; skipped parts leave their
				// cache null, which prefills an empty field.
				NbsTextView addressLine1TextView = (NbsTextView) inflatedView.findViewById(R.id.address_data1);
				addressLine1TextView.setText(businessWrapper.getAddressLine1());	
				address1String = businessWrapper.getAddressLine1();
				addressLine1TextView.setVisibility(View.VISIBLE);
				inflatedView.findViewById(R.id.address_label).setVisibility(View.VISIBLE);
				// Any one non-empty address part reveals the shared label and row; repeating the
				// calls in each block is harmless.
				inflatedView.findViewById(R.id.address_row).setVisibility(View.VISIBLE);
			}
			//5. Set Address Data Line 2
			if(!TextUtils.isEmpty(businessWrapper.getAddressLine2()) && !businessWrapper.getAddressLine2().equals("..."))
			{	
				NbsTextView addressLine2TextView = (NbsTextView) inflatedView.findViewById(R.id.address_data2);
				addressLine2TextView.setText(businessWrapper.getAddressLine2());	
				address2String = businessWrapper.getAddressLine2();
				addressLine2TextView.setVisibility(View.VISIBLE);
				inflatedView.findViewById(R.id.address_label).setVisibility(View.VISIBLE);
				inflatedView.findViewById(R.id.address_row).setVisibility(View.VISIBLE);
			}
			//6. Set Address Data Line 3
			if(!TextUtils.isEmpty(businessWrapper.getAddressLine3()) && !businessWrapper.getAddressLine3().equals("..."))
			{	
				NbsTextView addressLine3TextView = (NbsTextView) inflatedView.findViewById(R.id.address_data3);
				addressLine3TextView.setText(businessWrapper.getAddressLine3());	
				address3String = businessWrapper.getAddressLine3();
				addressLine3TextView.setVisibility(View.VISIBLE);
				inflatedView.findViewById(R.id.address_label).setVisibility(View.VISIBLE);
				inflatedView.findViewById(R.id.address_row).setVisibility(View.VISIBLE);
			}
			//7. Set Address Data Line 4
			if(!TextUtils.isEmpty(businessWrapper.getTown()) && !businessWrapper.getTown().equals("..."))
			{	
				NbsTextView cityTextView = (NbsTextView) inflatedView.findViewById(R.id.address_data_city);
				cityTextView.setText(businessWrapper.getTown());	
				townString = businessWrapper.getTown();
				cityTextView.setVisibility(View.VISIBLE);
				inflatedView.findViewById(R.id.address_label).setVisibility(View.VISIBLE);
				inflatedView.findViewById(R.id.address_row).setVisibility(View.VISIBLE);
			}

			//8. Set Address Data Line 5
			if(!TextUtils.isEmpty(businessWrapper.getPostalCode()) && !businessWrapper.getPostalCode().equals("..."))
			{	
				NbsTextView postCodeTextView = (NbsTextView) inflatedView.findViewById(R.id.address_data_postcode);
				postCodeTextView.setText(businessWrapper.getPostalCode());	
				postcodeString = businessWrapper.getPostalCode();
				postCodeTextView.setVisibility(View.VISIBLE);
				inflatedView.findViewById(R.id.address_label).setVisibility(View.VISIBLE);
				inflatedView.findViewById(R.id.address_row).setVisibility(View.VISIBLE);
			}

			//9. Set Address Data Line 6
			if(!TextUtils.isEmpty(businessWrapper.getCountry()) && !businessWrapper.getCountry().equals("..."))
			{	
				NbsTextView countryTextView = (NbsTextView) inflatedView.findViewById(R.id.address_data_country);
				countryTextView.setText(businessWrapper.getCountry());
				countryString = businessWrapper.getCountry();
				countryTextView.setVisibility(View.VISIBLE);
				inflatedView.findViewById(R.id.address_label).setVisibility(View.VISIBLE);
				inflatedView.findViewById(R.id.address_row).setVisibility(View.VISIBLE);
			}


			if(isEditable)
			{
				
	            //edit address click
	            AddressDialogLauncherClickListener  addressDialogLauncherClickListener = new AddressDialogLauncherClickListener();
	        	// The address row and its icon share one listener that opens the six-field address
	        	// dialog.
	        	ImageView editAddressTextImageView = (ImageView) inflatedView.findViewById(R.id.editIconBusAddress);
	        	LinearLayout editAddressRowLinearLayout = (LinearLayout) inflatedView.findViewById(R.id.address_row);
	        	editAddressRowLinearLayout.setOnClickListener(addressDialogLauncherClickListener);
	        	editAddressTextImageView.setOnClickListener(addressDialogLauncherClickListener);
				editAddressTextImageView.setVisibility(View.VISIBLE);
			}
			
			
			//10. Set Telephone
			String tel = businessWrapper.getTelephone();
			// Unlike the address parts, the telephone row is always shown.
			NbsTextView telephoneTextView = (NbsTextView) inflatedView.findViewById(R.id.telephone_data1);
			if(!TextUtils.isEmpty(tel))
			{	
				telephoneTextView.setText(tel);								
			}
			else
			{
				telephoneTextView.setText(tel);
				// For an empty number the text view keeps the empty value while the wrapper and
				// tel become "...", so the dialer listeners and telephoneString receive "...".
				businessWrapper.setTelephone("...");
				tel = businessWrapper.getTelephone();
			}		
			// Two separate listener objects carry the same number for the text and the call icon.
			telephoneTextView.setOnClickListener(new DialerOnclickListener(tel));
			ImageView imageView = (ImageView) inflatedView.findViewById(R.id.call_icon);
			imageView.setOnClickListener(new DialerOnclickListener(tel));
			telephoneTextView.setVisibility(View.VISIBLE);
			inflatedView.findViewById(R.id.telephone_label).setVisibility(View.VISIBLE);
			inflatedView.findViewById(R.id.telephone_row).setVisibility(View.VISIBLE);		
			imageView.setVisibility(View.VISIBLE);
			// Cached after any placeholder substitution, so the edit dialog prefills "..." when no
			// number was stored.
			telephoneString = businessWrapper.getTelephone();
			if(isEditable)
			{
				//edit telephone click
	            TelephoneDialogLauncherClickListener telephoneDialogLauncherClickListener = new TelephoneDialogLauncherClickListener();
	        	ImageView editIconTelephoneTextImageView = (ImageView) inflatedView.findViewById(R.id.editIconTelephone);
	            editIconTelephoneTextImageView.setOnClickListener(telephoneDialogLauncherClickListener);
	            editIconTelephoneTextImageView.setVisibility(View.VISIBLE);
			}


			//11. Set Mobile
			NbsTextView mobileTextView = (NbsTextView) inflatedView.findViewById(R.id.mobile_data1);		
			// Same pattern as telephone, except the text view itself also shows "..." for an empty
			// mobile number.
			if(!TextUtils.isEmpty(businessWrapper.getMobile()))
			{	
				mobileTextView.setText(businessWrapper.getMobile());								
			}
			else
			{
				mobileTextView.setText("...");
				businessWrapper.setMobile("...");
			}		
			mobileTextView.setOnClickListener(new DialerOnclickListener(businessWrapper.getMobile()));
			ImageView imageView2 = (ImageView) inflatedView.findViewById(R.id.call_icon_mobile);
			imageView2.setOnClickListener(new DialerOnclickListener(businessWrapper.getMobile()));
			mobileTextView.setVisibility(View.VISIBLE);
			inflatedView.findViewById(R.id.mobile_label).setVisibility(View.VISIBLE);
			inflatedView.findViewById(R.id.mobile_row).setVisibility(View.VISIBLE);		
			imageView2.setVisibility(View.VISIBLE);
			mobileString = businessWrapper.getMobile();
			if(isEditable)
			{
				//edit mobile click
	            MobileDialogLauncherClickListener mobileDialogLauncherClickListener = new MobileDialogLauncherClickListener();
	        	ImageView editIconMobileTextImageView = (ImageView) inflatedView.findViewById(R.id.editIconMobile);
	            editIconMobileTextImageView.setOnClickListener(mobileDialogLauncherClickListener);
	            editIconMobileTextImageView.setVisibility(View.VISIBLE);
			}		



			//12. Set Email Address
			NbsTextView emailAddressTextView = (NbsTextView) inflatedView.findViewById(R.id.email_data1);
			// Empty email becomes "..." both on screen and in the wrapper before the mail
			// listeners are built.
			if(!TextUtils.isEmpty(businessWrapper.getEmail()))
			{	
				emailAddressTextView.setText(businessWrapper.getEmail());								
			}
			else
			{
				emailAddressTextView.setText("...");
				businessWrapper.setEmail("...");
			}		
			// Subject and body come from string resources; the address, possibly "...", goes into
			// the mailto URI.
			emailAddressTextView.setOnClickListener(new EmailOnclickListener(businessWrapper.getEmail(), getResources().getString(R.string.email_subject), getResources().getString(R.string.email_default_content)));
			ImageView emailAddressImageView = (ImageView) inflatedView.findViewById(R.id.send_email);
			emailAddressImageView.setOnClickListener(new EmailOnclickListener(businessWrapper.getEmail(), getResources().getString(R.string.email_subject), getResources().getString(R.string.email_default_content)));
			emailAddressTextView.setVisibility(View.VISIBLE);
			inflatedView.findViewById(R.id.email_label).setVisibility(View.VISIBLE);
			inflatedView.findViewById(R.id.email_row).setVisibility(View.VISIBLE);		
			emailAddressImageView.setVisibility(View.VISIBLE);
			emailString = businessWrapper.getEmail();
			if(isEditable)
			{
				//edit email click
	            EmailDialogLauncherClickListener emailDialogLauncherClickListener = new EmailDialogLauncherClickListener();
	        	ImageView editIconEmailTextImageView = (ImageView) inflatedView.findViewById(R.id.editIconEmail);
	            editIconEmailTextImageView.setOnClickListener(emailDialogLauncherClickListener);
	            editIconEmailTextImageView.setVisibility(View.VISIBLE);
			}

			//12. Set Website
			NbsTextView websiteTextView = (NbsTextView) inflatedView.findViewById(R.id.website_data1);
			// Empty website becomes "..." and stays plain text; only a real value is turned into a
			// link below.
			if(!TextUtils.isEmpty(businessWrapper.getWebsite()))
			{	
				websiteTextView.setText(businessWrapper.getWebsite());								
			}
			else
			{
				websiteTextView.setText("...");
				businessWrapper.setWebsite("...");
			}	
			if(TextUtils.isEmpty(businessWrapper.getWebsite()) || businessWrapper.getWebsite().equals("..."))
			{
				//do nothing
			}
			else
			{
				if(businessWrapper.getWebsite() != null && !businessWrapper.getWebsite().startsWith("http"))
				{
					businessWrapper.setWebsite("http://" + businessWrapper.getWebsite());
				}			
				// The URL is HTML-escaped before being placed in both the href and the link text,
				// and LinkMovementMethod makes the span tappable.
				String encodedWebsite = TextUtils.htmlEncode(businessWrapper.getWebsite());
				websiteTextView.setText(Html.fromHtml("<a href=\"" + encodedWebsite + "\">" + encodedWebsite + "</a> "));
				websiteTextView.setMovementMethod(LinkMovementMethod.getInstance());
			}	  		 
			websiteTextView.setVisibility(View.VISIBLE);
			inflatedView.findViewById(R.id.website_label).setVisibility(View.VISIBLE);
			inflatedView.findViewById(R.id.website_row).setVisibility(View.VISIBLE);	
			// Holds the prefixed form, so the website edit dialog prefills with the added scheme.
			websiteString = businessWrapper.getWebsite();
			if(isEditable)
			{
				//edit website click
	            WebsiteDialogLauncherClickListener websiteDialogLauncherClickListener = new WebsiteDialogLauncherClickListener();
				ImageView editIconWebsiteTextImageView = (ImageView) inflatedView.findViewById(R.id.editIconWebsite);
	            editIconWebsiteTextImageView.setOnClickListener(websiteDialogLauncherClickListener);
	            editIconWebsiteTextImageView.setVisibility(View.VISIBLE);
			}		

			//13. Set Categories
			if(businessWrapper.getBusinessCategories().size() > 0)
			{	
				// Category ids are stored as strings and must parse as integers; for ids "1" and
				// "3" the text becomes "<name of 1> , <name of 3>".
				NbsTextView businessCategoryTextView = (NbsTextView) inflatedView.findViewById(R.id.business_categories_data1);
				StringBuilder businessCategoriesStringB = new StringBuilder();	
				for (int i = 0; i < businessWrapper.getBusinessCategories().size(); i++) 
				{
					businessCategoriesStringB.append(getResources().getString(CommonUtils.getCategoryResourceIdFromCategoryId(Integer.parseInt(businessWrapper.getBusinessCategories().get(i)))));
					// The separator is appended after every entry except the last.
					if(i < businessWrapper.getBusinessCategories().size() - 1)
					{
						businessCategoriesStringB.append(" , ");
					}
				}
				businessCategoryTextView.setText(businessCategoriesStringB);								
				businessCategoryTextView.setVisibility(View.VISIBLE);
				inflatedView.findViewById(R.id.business_categories_label).setVisibility(View.VISIBLE);
				inflatedView.findViewById(R.id.categories_row).setVisibility(View.VISIBLE);	
				if(isEditable)
				{
					//edit categories click
					ImageView editIconCategoryImageView = (ImageView) inflatedView.findViewById(R.id.editIconBusCategories);
					// The edit icon, shown only inside the non-empty categories block, opens
					// RegisterBusinessCategoryFragment on the back stack.
					editIconCategoryImageView.setOnClickListener(new View.OnClickListener() 
					{							
						@Override
						public void onClick(View v) 
						{	
							FragmentTransaction fts = getActivity().getSupportFragmentManager().beginTransaction();
							RegisterBusinessCategoryFragment registerBusinessFragment = RegisterBusinessCategoryFragment.newInstance();				   
							fts.setCustomAnimations( R.anim.slide_in_left,
									R.anim.slide_out_right,
									R.anim.slide_in_right, R.anim.slide_out_left);
							fts.replace(R.id.base_fragment,registerBusinessFragment );						
							fts.addToBackStack(null);
							fts.commit();	    				
						}
					});	    	
					editIconCategoryImageView.setVisibility(View.VISIBLE);
				}		
			}	  		 






			//14. Special Directions
			NbsTextView specialDirectionsTextView = (NbsTextView) inflatedView.findViewById(R.id.special_directions_data1);
			// Allows the note to wrap across lines.
			specialDirectionsTextView.setSingleLine(false);
			if(!TextUtils.isEmpty(businessWrapper.getSpecialDirectionNoteEng()))
			{	
				specialDirectionsTextView.setText(businessWrapper.getSpecialDirectionNoteEng());								
			}
			else
			{
				specialDirectionsTextView.setText("...");
				businessWrapper.setSpecialDirectionNoteEng("...");
			}	
			specialDirectionsTextView.setVisibility(View.VISIBLE);
			inflatedView.findViewById(R.id.special_directions_label).setVisibility(View.VISIBLE);
			inflatedView.findViewById(R.id.special_directions_row).setVisibility(View.VISIBLE);	
			// Cache used by SpecialDirectLauncherClickListener, including the "..." placeholder.
			specialDirectString = businessWrapper.getSpecialDirectionNoteEng();
			if(isEditable)
			{
				//edit special directions click
	            SpecialDirectLauncherClickListener specialDirectLauncherClickListener = new SpecialDirectLauncherClickListener();
				ImageView editIconSpecialDirecTextImageView = (ImageView) inflatedView.findViewById(R.id.editIconSpecialDirec);
	            editIconSpecialDirecTextImageView.setOnClickListener(specialDirectLauncherClickListener);
	            editIconSpecialDirecTextImageView.setVisibility(View.VISIBLE);
			}	


			//15. Service Description
			NbsTextView serviceDescriptionTextView = (NbsTextView) inflatedView.findViewById(R.id.service_description_data1);
			// Multi-line like the special directions row and filled from the service description
			// note.
			serviceDescriptionTextView.setSingleLine(false);
			if(!TextUtils.isEmpty(businessWrapper.getServiceDescriptionNoteSom()))
			{	
				serviceDescriptionTextView.setText(businessWrapper.getServiceDescriptionNoteSom());								
			}
			else
			{
				serviceDescriptionTextView.setText("...");
				businessWrapper.setServiceDescriptionNoteSom("...");
			}	
			serviceDescriptionTextView.setVisibility(View.VISIBLE);
			inflatedView.findViewById(R.id.service_description_label).setVisibility(View.VISIBLE);
			inflatedView.findViewById(R.id.service_description_row).setVisibility(View.VISIBLE);	
			serviceDescString = businessWrapper.getServiceDescriptionNoteSom();
			if(isEditable)
			{
				//edit service description click
	            ServiceDescLauncherClickListener serviceDescLauncherClickListener = new ServiceDescLauncherClickListener();
				ImageView editIconServiceDescTextImageView = (ImageView) inflatedView.findViewById(R.id.editIconServiceDesc);
	            editIconServiceDescTextImageView.setOnClickListener(serviceDescLauncherClickListener);
	            editIconServiceDescTextImageView.setVisibility(View.VISIBLE);
			}

			// The upload icon and text both open the photo picker in non-profile mode; when
			// editing is not allowed the icon, text and their layout are all hidden.
			ImageView uploadImages = (ImageView) inflatedView.findViewById(R.id.bus_upload_photos_icon);					
			TextView uploadTextView = (TextView) inflatedView.findViewById(R.id.bus_upload_text);
			LinearLayout uploadlayout = (LinearLayout) inflatedView.findViewById(R.id.busphotoUploadInnerLinearLayout);
			if(isEditable)
			{
				uploadImages.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						try
						{
							FragmentManager fm = getActivity().getSupportFragmentManager();
							StateManager.getInstance().setCurrentlySelectedPhotoType(2);
							StateManager.getInstance().setCurrentlySelectedPhotoEntityId(businessId);
							PickPhotoFragment pickPhotoFragment = PickPhotoFragment.newInstance();
							// False marks the picked photo as a gallery upload rather than the
							// profile photo set by the button above.
							StateManager.getInstance().setProfilePhoto(false);
							pickPhotoFragment.show(fm, "select_photo_dialog_fragment");
						}
						catch(Exception e)
						{
							if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
							{
								CommonUtils.sendCaughtExceptionToAcra(e);	
							}
							Log.e("PrivateUserProfile", "Unable to launch photo picker", e);
						}
					}
				});
				uploadTextView.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						try
						{
							FragmentManager fm = getActivity().getSupportFragmentManager();
							StateManager.getInstance().setCurrentlySelectedPhotoType(2);
							StateManager.getInstance().setCurrentlySelectedPhotoEntityId(businessId);
							PickPhotoFragment pickPhotoFragment = PickPhotoFragment.newInstance();
							StateManager.getInstance().setProfilePhoto(false);
							pickPhotoFragment.show(fm, "select_photo_dialog_fragment");
						}
						catch(Exception e)
						{
							Log.e("PrivateUserProfile", "Unable to launch photo picker", e);
						}
					}
				});				
			}
			else
			{
				uploadImages.setVisibility(View.GONE);
				uploadTextView.setVisibility(View.GONE);
				uploadlayout.setVisibility(View.GONE);
			}

			//16. Set image 1
			if(businessWrapper.getImages().size() > 0)
			{	
				// Up to four thumbnails are filled in order; each shows one URL but opens the
				// gallery with the full image list.
				ImageView thumImageView1 = (ImageView) inflatedView.findViewById(R.id.image_photo1);
				thumImageView1.setVisibility(View.VISIBLE);
				// The gallery listener gets the whole list and the business name as title.
				thumImageView1.setOnClickListener(new PhotoGalleryOnClickListener(businessWrapper.getImages(),businessWrapper.getBusinessName()));
				setImageTag(thumImageView1,businessWrapper.getImages().get(0));
				initImageLoader().displayImage(businessWrapper.getImages().get(0), thumImageView1);		
			}


			//17. Set image 2
			if(businessWrapper.getImages().size() > 1)
			{	
				ImageView thumImageView2 = (ImageView) inflatedView.findViewById(R.id.image_photo2);
				setImageTag(thumImageView2,businessWrapper.getImages().get(1));		
				thumImageView2.setVisibility(View.VISIBLE);
				thumImageView2.setOnClickListener(new PhotoGalleryOnClickListener(businessWrapper.getImages(),businessWrapper.getBusinessName()));
				initImageLoader().displayImage(businessWrapper.getImages().get(1), thumImageView2);					
			}

			//18. Set image 3
			if(businessWrapper.getImages().size() > 2)
			{	
				ImageView thumImageView3 = (ImageView) inflatedView.findViewById(R.id.image_photo3);
				setImageTag(thumImageView3,businessWrapper.getImages().get(2));		
				thumImageView3.setVisibility(View.VISIBLE);
				thumImageView3.setOnClickListener(new PhotoGalleryOnClickListener(businessWrapper.getImages(),businessWrapper.getBusinessName()));
				initImageLoader().displayImage(businessWrapper.getImages().get(2), thumImageView3);					
			}

			//19. Set image 4
			if(businessWrapper.getImages().size() > 3)
			{	
				ImageView thumImageView4 = (ImageView) inflatedView.findViewById(R.id.image_photo4);
				setImageTag(thumImageView4,businessWrapper.getImages().get(3));		
				thumImageView4.setVisibility(View.VISIBLE);
				thumImageView4.setOnClickListener(new PhotoGalleryOnClickListener(businessWrapper.getImages(),businessWrapper.getBusinessName()));
				initImageLoader().displayImage(businessWrapper.getImages().get(3), thumImageView4);					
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
	public void onDestroy() 
	{
		// Only the Facebook banner held in adView is destroyed here. The AdMob view is destroyed
		// in onDestroyView.
		if(adView != null)
    	{
    		adView.destroy();
    	}
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult");
	}

	private MapView mMapView;
	private GoogleMap mMap;

	/**
	 * Tears down the map and AdMob banner with the view; the fields are nulled so setUpMapIfNeeded
	 * fetches a fresh map for the next view and the lifecycle forwards skip the old MapView.
	 */
	@Override
	public void onDestroyView() 
	{
		if(mMapView != null)
		{
			mMapView.onDestroy();
		}
		mMapView = null;

		if(mMap != null)
		{
			// Clearing removes markers and the route polyline before the reference is dropped.
			mMap.clear();
		}
		mMap = null; 

		// AdMob banner belongs to the view and is destroyed here; the Facebook banner is handled
		// in onDestroy.
		if(adViewGoogle != null)
		{
			adViewGoogle.destroy();
		}
		adViewGoogle = null;

		super.onDestroyView();
		Log.d(TAG, "onDestroyView");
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
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState");
	}

	/**
	 * Each start records a screen view with the analytics helper.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
		CommonUtils.recordScreenViewGAnalytics("NearbyBusinessesFragmentDetail");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}



	/**
	 * Obtains the GoogleMap from the MapView once; getMap can return null, in which case no
	 * markers or route are added.
	 */
	private void setUpMapIfNeeded(final View inflatedView) 
	{	
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) 
		{
			// Try to obtain the map from the MapView.  
			mMap = ((com.google.android.gms.maps.MapView) inflatedView.findViewById(R.id.map)).getMap();
			
		}
		if(mMap != null)
		{
				// The Map is verified. It is now safe to manipulate the map.		
				setUpMap();
		}
	}

	/**
	 * Route destination, shared by the navigate button and the ParseXML task.
	 */
	LatLng targetLocationLatLng;
	/**
	 * Device position from StateManager, used as the route origin and the "you are here" marker.
	 */
	LatLng currentLocationLatLng;	
	/**
	 * Directions helper created in setUpMap and cleared by ParseXML on out-of-memory.
	 */
	GMapV2Direction md;
	/**
	 * Places both markers, starts the route download and fits the camera to both points; any
	 * exception, such as a null coordinate, aborts the rest and is reported.
	 */
	private void setUpMap() 
	{		
		try
		{
			// Recomputed here without the 0.0 fallback used in onCreate, so a missing coordinate
			// ends map setup in the catch.
			targetLocationLatLng = new LatLng(StateManager.getInstance().getSelectedBusinessWrapper().getLatitude(), StateManager.getInstance().getSelectedBusinessWrapper().getLongitude());
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			double currentLatitude = StateManager.getInstance().getLatitude();
			Log.d(TAG,  "Current Location Latitude = " + currentLatitude);
			double currentLongitude = StateManager.getInstance().getLongitude();
			Log.d(TAG,  "Current Location Longitude = " + currentLongitude);
			Log.d(TAG,  "Target Business Latitude = " + targetLocationLatLng.latitude);
			Log.d(TAG,  "Target Business Logitude = " + targetLocationLatLng.longitude);			
			currentLocationLatLng = new LatLng(currentLatitude,currentLongitude );
			md = new GMapV2Direction();
			mMap.addMarker(new MarkerOptions().position(currentLocationLatLng).title(getResources().getString(R.string.you_are_here)));
			// The route is fetched in the background; its polyline is added later in
			// onPostExecute, after the markers and camera move below.
			new ParseXML().execute();		
			mMap.addMarker(new MarkerOptions().position(targetLocationLatLng).title(StateManager.getInstance().getSelectedBusinessWrapper().getBusinessName()));
			LatLngBounds bounds = LatLngBounds.builder()
					.include(targetLocationLatLng)
					.include(currentLocationLatLng)
					.build();
			// Fixed 300 by 250 pixel size with 32 pixel padding lets the camera move before the
			// map has been laid out; both points stay in view.
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300, 250, 32));		
		}
		catch(Exception e)
		{
			// Caught exceptions go to ACRA only when debug-level logging is enabled; the stack
			// trace is printed in any case.
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
			{
				CommonUtils.sendCaughtExceptionToAcra(e);	
			}
			e.printStackTrace();
		}

	}


	/**
	 * Clearing first drops items from earlier menus before this screen's menu is inflated.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.business_detail_more_menu, menu);
	}

	/**
	 * Handles the detail menu; every path except delete_business ends in the superclass call,
	 * whose result is returned, and the business_more_menu item goes straight there.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean results = true;
		int itemId = item.getItemId();
		if (itemId != R.id.business_more_menu)
		{
			if(itemId == R.id.add_business_category)
			{
				FragmentTransaction fts = getActivity().getSupportFragmentManager().beginTransaction();
				RegisterBusinessCategoryFragment registerBusinessFragment = RegisterBusinessCategoryFragment.newInstance();				   
				fts.setCustomAnimations( R.anim.slide_in_left,
						R.anim.slide_out_right,
						R.anim.slide_in_right, R.anim.slide_out_left);
				fts.replace(R.id.base_fragment,registerBusinessFragment );						
				fts.addToBackStack(null);
				fts.commit();
			}	
			else if (itemId == R.id.add_keyword)
			{
				// The flag picks the dialog title and is passed to addBusinessKeyword, true for
				// adding and false for removing.
				addKeword = true;
				showAddKeywordDialog();
			}	
			else if (itemId == R.id.bookmark_this_business)
			{
				// The third argument is false for bookmarking and true for remove_bookmark.
				StateManager.getInstance().bookmarkBusiness(String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()), String.valueOf(StateManager.getInstance().getSelectedBusinessWrapper().getId()), false);
			}	
			else if (itemId == R.id.remove_bookmark)
			{
				StateManager.getInstance().bookmarkBusiness(String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()), String.valueOf(StateManager.getInstance().getSelectedBusinessWrapper().getId()), true);
			}	
			else if (itemId == R.id.request_ownership)
			{
				// Ownership changes need a yes/no confirmation; the request passes false and the
				// cancel branch passes true as the last argument.
				new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)					        
				.setTitle(getString(R.string.request_ownership_dialog_title))
				.setMessage(getString(R.string.request_ownership_dialog_body))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{  
						try
						{
							StateManager.getInstance().alterBusinessOwnership(String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()), String.valueOf(StateManager.getInstance().getSelectedBusinessWrapper().getId()), false);
						}
						catch(Exception e)
						{
							if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
							{
								CommonUtils.sendCaughtExceptionToAcra(e);	
							}
							Log.e(TAG, "Unable to request business ownership", e);
						}
					}   
				})
				.setNegativeButton(getString(R.string.no), null)
				.show();
			}
			else if (itemId == R.id.cancel_ownership)
			{
				new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)					        
				.setTitle(getString(R.string.cancel_ownership_dialog_title))
				.setMessage(getString(R.string.cancel_ownership_dialog_body))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{  
						try
						{
							StateManager.getInstance().alterBusinessOwnership(String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()), String.valueOf(StateManager.getInstance().getSelectedBusinessWrapper().getId()),true);
						}
						catch(Exception e)
						{
							if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
							{
								CommonUtils.sendCaughtExceptionToAcra(e);	
							}
							Log.e(TAG, "Unable to cancel business ownership", e);
						}
					}   
				})
				.setNegativeButton(getString(R.string.no), null)
				.show();
			}	
			else if(itemId == R.id.remove_keyword)
			{
				addKeword = false;
				showAddKeywordDialog();
			}	
			else if(itemId == R.id.remove_category)
			{
				showDeleteCategory();
			}	
			else if (itemId == R.id.delete_business)
			{
				// Returns true directly so the superclass never sees this item.
				showDeleteBusinessDialog(String.valueOf(StateManager.getInstance().getSelectedBusinessWrapper().getId()));
				return results;
			}
		}
		results = super.onOptionsItemSelected(item);
		return results;
	}

	/**
	 * Only ever makes items visible; nothing is hidden here, so items start hidden or shown per
	 * the menu resource.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) 
	{		
		MenuItem addBusiessCategory = menu.findItem(R.id.add_business_category);
		MenuItem addKeyword = menu.findItem(R.id.add_keyword);
		MenuItem deletebusiness = menu.findItem(R.id.delete_business);
		MenuItem bookmarkBusiness = menu.findItem(R.id.bookmark_this_business);
		MenuItem bookmarkBusinessRemove = menu.findItem(R.id.remove_bookmark);
		MenuItem requestOwnership = menu.findItem(R.id.request_ownership);
		MenuItem cancelOwnership = menu.findItem(R.id.cancel_ownership);
		MenuItem removeCategory = menu.findItem(R.id.remove_category);
		MenuItem removeKeyword = menu.findItem(R.id.remove_keyword);
		
		// Edit items are revealed only if all five were found in the menu and editing is allowed.
		if(addBusiessCategory != null && addKeyword != null && deletebusiness != null && removeCategory != null && removeKeyword != null) 
		{
			if(isEditable)
			{
				addBusiessCategory.setVisible(true);
				addKeyword.setVisible(true);			
				removeCategory.setVisible(true);
				removeKeyword.setVisible(true);
			}				
		}
		//only show the delete business to super admins and business admins
		if(StateManager.getInstance().getCurrentLoggedOnUserWrapper() != null && 
				StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser() != null &&
				(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getIsSuperAdmin() || StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getIsBusinessAdmin()))
		{
			deletebusiness.setVisible(true);
		}		
		// Exactly one of the bookmark pair is shown: remove when the user's bookmark list contains
		// this id string, add otherwise.
		if((StateManager.getInstance().getCurrentLoggedOnUserWrapper().getBookmarkedBusinesses() != null && StateManager.getInstance().getCurrentLoggedOnUserWrapper().getBookmarkedBusinesses().contains(String.valueOf(StateManager.getInstance().getSelectedBusinessId()))))
		{
			bookmarkBusinessRemove.setVisible(true);
		}
		else
		{
			bookmarkBusiness.setVisible(true);
		}	
		
		// Likewise one of the ownership pair: cancel when the id is in the owned list, request
		// otherwise.
		if(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUserOwnedBusinesses() != null && StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUserOwnedBusinesses().contains(String.valueOf(StateManager.getInstance().getSelectedBusinessId())))
		{
			cancelOwnership.setVisible(true);
		}
		else
		{
			requestOwnership.setVisible(true);
		}	
	}  	    

	/**
	 * Set in bindViews from StateManager; edit and delete-category code reads this copy.
	 */
	BusinessWrapper businessWrapper;
	/**
	 * Starts false and is only raised in bindViews; it gates edit icons, menu items and the
	 * gallery's edit mode.
	 */
	boolean isEditable = false;
	/**
	 * Assigned by the launcher listeners each time a dialog is built and read by the matching
	 * update listener, so an update listener must only fire from the dialog that assigned them.
	 */
	private EditText emailET;
	private EditText telephoneET;
	private EditText mobileET;
	private EditText address1ET;
	private EditText address2ET;
	private EditText address3ET;
	private EditText townET;
	private EditText countryET;
	private EditText openingHoursET;
	private EditText closingHoursET;
	private EditText postcodeET;
	private EditText websiteET;
	private EditText specialDirectET;
	private EditText serviceDescET;
	private EditText keyword;
	private TextView language;

	/**
	 * Values cached by bindViews and used to prefill the edit dialogs; they are not updated after
	 * a save.
	 */
	String address1String;
	String address2String;
	String address3String;
	String townString;
	String countryString;
	String postcodeString;
	String openingHoursString;
	String closingHoursString;
	String telephoneString;
	String mobileString;
	String emailString;
	String websiteString;
	String specialDirectString;
	String serviceDescString;

	/**
	 * Shared by the keyword dialog and all launcher dialogs; only the most recently built one is
	 * referenced, and the update listeners dismiss through it.
	 */
	private AlertDialog  dialogDetails;

	/**
	 * Builds a custom dialog title bar with a gradient background and a centered label.
	 */
	private LinearLayout getHeader(String strHeader)
	{
		LinearLayout linLay = new LinearLayout(getActivity());
		int sdk = Build.VERSION.SDK_INT;
		// setBackground only exists from Jelly Bean on, so older devices use the deprecated
		// setBackgroundDrawable.
		if(sdk < Build.VERSION_CODES.JELLY_BEAN) 
		{
			linLay.setBackgroundDrawable(Constants.THREE_POINT_DARK_GRADIENT);
		} 
		else 
		{
			linLay.setBackground(Constants.THREE_POINT_DARK_GRADIENT);
		}
		linLay.setOrientation(LinearLayout.HORIZONTAL);
		// Five density-independent pixels converted to real pixels for the label margins.
		int margin = dpToPx(5,getActivity());	    	
		//Define TextView
		TextView lHeader = getTitleTextView(strHeader);
		//Describes the layouting of widget
		LinearLayout.LayoutParams pText = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1);
        // Width 0 with weight 1 lets the label take all remaining width of the bar.
        pText.setMargins(margin, margin, margin, margin);
        pText.gravity = Gravity.CENTER_VERTICAL;
      //Adding textview widgets
		linLay.addView(lHeader, 0, pText);		        
		return linLay; 
	}


	/**
	 * Returns the customized TextView Labels for Dialogs
	 */
	private TextView getTitleTextView(String text) 
	{

		TextView t = new TextView(getActivity());
		t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		t.setText(text);		
		// 18 in dip units so the title keeps its size across screen densities.
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);		
		return t;
	}

	/**
	 * Converts dp to pixels and rounds up; 5 dp at density 1.5 gives 7.5, which becomes 8.
	 */
	protected static int dpToPx(int dp,Context con) 
	{	   	
		Resources r = con.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return (int) Math.ceil(px);
	}

	/**
	 * Passes this fragment as owner, so the result returns through onAlertDialogRadioItemSelected
	 * with the same tag.
	 */
	public void showAlertDialogRadio(String tag, final CharSequence title, final CharSequence[] radioButtonContentList, int defaultSelectedRadioPosition, CharSequence positiveButtonText, CharSequence cancelButtonText)
	{
		AlertDialogRadio.show(getFragmentManager(), tag, title, radioButtonContentList, defaultSelectedRadioPosition, positiveButtonText, cancelButtonText, this);		
	}

	/**
	 * Dispatches on the tag given to showAlertDialogRadio; unknown or null tags do nothing.
	 */
	@Override
	public void onAlertDialogRadioItemSelected(int selectedPosition, String submitTag) 
	{
		if(submitTag != null && submitTag.equalsIgnoreCase("MY_PREFERRED_LANGUAGE"))
		{
			String[] preferredLanguageArray = getResources().getStringArray(R.array.languages_list_array);
			if(preferredLanguageArray != null && preferredLanguageArray.length > 0)
			{	
				// The chosen language is stored and the keyword dialog rebuilt, which dismisses
				// the open one; the new dialog starts with an empty keyword field.
				languageString = preferredLanguageArray[selectedPosition];
				showAddKeywordDialog();
			}
		}	
        else if(submitTag != null && submitTag.equalsIgnoreCase("MOBILE_BUSINESS"))
		{
			// Position maps into the values array, not the display list; choosing index 1 sends
			// the second value as is_mobile_business.
			String[] isMobileBusinessArray = getResources().getStringArray(R.array.is_mobile_business_values);
			if(isMobileBusinessArray != null && isMobileBusinessArray.length > 0)
			{	
				String selectedPositionString = isMobileBusinessArray[selectedPosition];
				Map<String,String> updatedData = new HashMap<String, String>();
    			updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
    			updatedData.put("business_id", String.valueOf(StateManager.getInstance().getSelectedBusinessId()));
    			updatedData.put("is_mobile_business", String.valueOf(selectedPositionString));
    			StateManager.getInstance().callUpdateBusinessWS(updatedData);
			}
        }	

	}
	/**
	 * Direction of the keyword dialog, set by the menu before showAddKeywordDialog runs.
	 */
	boolean addKeword = true;
	/**
	 * Last language chosen; survives between keyword dialogs and defaults to "English".
	 */
	private String languageString;
	/**
	 * Builds the keyword add/remove dialog with a keyword field and a language row; the result is
	 * sent by KeywordUpdateClickListener.
	 */
	private void showAddKeywordDialog() 
	{
		// Any dialog held in the shared field is closed first so only one edit dialog is open.
		if(dialogDetails != null)
		{
			dialogDetails.dismiss();
		}
		final View dialogview = mInflater.inflate(R.layout.edit_texts_dialog,null);
		keyword = (EditText) dialogview.findViewById(R.id.dialog_edit_text1);
		keyword.setSingleLine(true);
		keyword.setHint(R.string.keyword_hint);
		keyword.setVisibility(View.VISIBLE);
		LinearLayout editTexRowLinearLayout = (LinearLayout) dialogview.findViewById(R.id.my_preferred_language_row2);
		editTexRowLinearLayout.setVisibility(View.VISIBLE);
		language = (TextView) dialogview.findViewById(R.id.my_preferred_language_data12);
		// Empty or null language falls back to "English" before being shown.
		if(TextUtils.isEmpty(languageString))
		{
			languageString = "English";
		}
		language.setText(languageString);
		language.setVisibility(View.VISIBLE);		
		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
		SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);
		dialogbuilder.setView(dialogview);
		// Title says add or remove according to addKeword; the same layout serves both.
		if(addKeword)
		{
			dialogbuilder.setCustomTitle(getHeader(getString(R.string.add_a_new_search_keyword)));
		}
		else
		{
			dialogbuilder.setCustomTitle(getHeader(getString(R.string.remove_existing_search_keyword)));
		}
		dialogDetails = dialogbuilder.create();
		dialogDetails.setCanceledOnTouchOutside(false);
		Button submitButton = (Button) dialogview.findViewById(R.id.btn_change_names);
		submitButton.setOnClickListener(new KeywordUpdateClickListener());
		Button cancelbutton = (Button) dialogview.findViewById(R.id.btn_cancel);
		cancelbutton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{		
				dialogDetails.dismiss();
			}    		
		});
		ImageView imageView = (ImageView) dialogview.findViewById(R.id.editIconMyPreferredLanguage2);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The language picker always opens with position 1 preselected, whatever was
				// chosen before; icon and row open the same picker.
				showAlertDialogRadio("MY_PREFERRED_LANGUAGE", getString(R.string.my_preferred_language), CommonUtils.getLanguages(getActivity()), 1, getString(R.string.change), getString(R.string.cancel));
			}
		});
		editTexRowLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertDialogRadio("MY_PREFERRED_LANGUAGE", getString(R.string.my_preferred_language), CommonUtils.getLanguages(getActivity()), 1, getString(R.string.change), getString(R.string.cancel));
			}
		});
		dialogDetails.show();
	}
	
	
	/**
     * Show delete business dialog
     */
    private void showDeleteBusinessDialog(final String businessId)
    {
    	final View dialogview = mInflater.inflate(R.layout.delete_business,null);
    	AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
    	SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);
		dialogbuilder.setView(dialogview);
		dialogbuilder.setTitle(R.string.delete_business);
		final AlertDialog dialogDetails = dialogbuilder.create();
    	
    	
    	// The permanent-delete radio is checked up front, so the toast path only runs if the user
    	// clears the selection.
    	final RadioGroup rg = (RadioGroup)dialogview.findViewById(R.id.delete_business_radio);
    	RadioButton rb = (RadioButton)dialogview.findViewById(R.id.delete_business_perm);
    	rb.setChecked(true);
    	
    	Button submitButton = (Button) dialogview.findViewById(R.id.btn_business_submit_delete);
    	final EditText comment = (EditText)dialogview.findViewById(R.id.delete_business_reason);
    	
    	submitButton.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				// Reads the checked radio id at submit time rather than tracking changes.
				int checked=rg.getCheckedRadioButtonId();
				
				// Response stays empty unless the permanent option is checked; an empty response
				// sends nothing.
				String response = ""; 
				if(checked == R.id.delete_business_perm)
				{
					response = "delete_account_level_perm";
				}
				else
				{
					Toast.makeText(getActivity(), R.string.please_select_an_option, Toast.LENGTH_SHORT).show();
				}
				
				if(!response.equals(""))
				{ 
					String commentString = "";
					if(!TextUtils.isEmpty(comment.getText().toString()))
					{
						commentString = comment.getText().toString();
					}
					// An empty reason field is sent as an empty string.
					StateManager.getInstance().callDeleteBusinessWS(businessId,response,commentString);
				}
				// Dismissed on every submit, including after the missing-option toast.
				dialogDetails.dismiss();	
			}
		});
    	
    	Button cancelbutton = (Button) dialogview.findViewById(R.id.delete_business_btn_cancel1);
		cancelbutton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{		
				dialogDetails.dismiss();
			}    		
		});
		
		dialogDetails.show();
    }
    
    
    /**
     * Lets the user pick one of the business's categories and sends a delete request that also
     * names the keywords tied to that category; nothing happens with no wrapper or no categories.
     */
    private void showDeleteCategory() 
    {
    	if(businessWrapper != null)
    	{

	    	List<String> categList = businessWrapper.getBusinessCategories();
	    	if(categList != null && categList.size() >= 1)
	    	{
	    		final View dialogview = mInflater.inflate(R.layout.delete_category_radio_group,null);
	    		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
	    		SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);
	    		dialogbuilder.setView(dialogview);
	    		dialogbuilder.setTitle(R.string.remove_existing_category);
	    		final AlertDialog dialogDetails = dialogbuilder.create();
			
	    		final RadioGroup rg = (RadioGroup)dialogview.findViewById(R.id.delete_category);
			
	    		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    		// One radio button per category, with the button id set to the parsed category id,
	    		// so getCheckedRadioButtonId returns the category id directly; the first is
	    		// checked.
	    		for(int i =0; i<categList.size(); i++){
	            //Create radiobuttons from the array

		            RadioButton rdbtn = new RadioButton(getActivity());
		            if(i == 0){
		            	rdbtn.setChecked(true);
		            }
		            rdbtn.setId((Integer.valueOf(categList.get(i))));
		            rdbtn.setText(getResources().getString(CommonUtils.getCategoryResourceIdFromCategoryId(Integer.parseInt(categList.get(i)))));
		            rg.addView(rdbtn, p);
	           
	        
	    		}

	    		Button submitButton = (Button) dialogview.findViewById(R.id.btn_submit1);
	    		submitButton.setOnClickListener(new View.OnClickListener()
	    		{
	    			@Override
	    			public void onClick(View v)
	    			{
	    				// With the first button preselected this is normally a category id; if the
	    				// user clears it the group reports -1.
	    				int checked=rg.getCheckedRadioButtonId();
				
				
	    				Map<String,String> updatedData = new HashMap<String, String>();
	    				updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
	    				updatedData.put("business_id", String.valueOf(StateManager.getInstance().getSelectedBusinessId()));
	    				updatedData.put("select_category_id", String.valueOf(checked));
	    				// user_action "dl_category" together with select_category_id marks the
	    				// update as a category deletion.
	    				updatedData.put("user_action", "dl_category");
				
	    				//Keywords belonging to the removed category
	    				String[] keysString = null;
					
	    				// Each handled category id selects a keyword array resource; ids 24 and 25
	    				// share the same array.
	    				if(checked == 1)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.money_transfer_agencies_keywords);
	    				}
	    				else if(checked == 2)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.somali_restaurants_keywords);
	    				}
	    				else if(checked == 3)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.somali_hotels_keywords);
	    				}
	    				else if(checked == 4)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.somali_food_shops_and_butchers);
	    				}
	    				else if(checked == 5)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.somali_taxi_drivers);
	    				}
	    				else if(checked == 6)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.somali_clothes_and_jewellery);
	    				}
	    				else if(checked == 7)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.health_centers);
	    				}
	    				else if(checked == 8)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.somali_community_centers);
	    				}
	    				else if(checked == 9)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.events_and_weddings);
	    				}
	    				else if(checked == 10)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.somali_mechanics);
	    				}
	    				else if(checked == 11)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.somali_skilled_workers);
	    				}
	    				else if(checked == 12)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.electronic_shops);
	    				}
	    				else if(checked == 13)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.government_agencies);
	    				}
	    				else if(checked == 14)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.shipping_and_moving);
	    				}
	    				else if(checked == 15)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.estate_and_travel_agencies);
	    				}
	    				else if(checked == 16)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.lawyers_and_solicitors);
	    				}
	    				else if(checked == 17)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.somali_bookshops);
	    				}
	    				else if(checked == 19)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.wholesaler_businesses);
	    				}
	    				else if(checked == 20)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.quranic_schools);
	    				}
	    				else if(checked == 21)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.schools);
	    				}
	    				else if(checked == 22)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.media_companies);
	    				}
	    				else if(checked == 23)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.hair_and_beauty);
	    				}
	    				else if(checked == 24)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.other_categories);
	    				}
	    				else if(checked == 25)
	    				{	
	    					keysString = NearbyBusinessesFragmentDetail.this.getResources().getStringArray(R.array.other_categories);
	    				}
				

	    				// Ids with no branch above, 18 among them, leave keysString null, and the
	    				// request goes out without keywords_to_dl.
	    				if(keysString != null && keysString.length > 0)
	    				{
				
	    					// Keywords are quoted and comma-joined; an array {a, b} becomes
	    					// "a","b" with the quotes included.
	    					final StringBuilder sb = new StringBuilder();
	    					for (int i = 0; i < keysString.length; i++) 
	    					{
	    						sb.append("\"");
	    						sb.append(keysString[i]);
	    						sb.append("\"");
						            
	    						if(i != keysString.length -1)
	    						{
	    							sb.append(",");            		
	    						}
	    					}
	    					updatedData.put("keywords_to_dl", sb.toString());
	    				}
	    				// The request is sent even without keywords, then the dialog closes.
	    				StateManager.getInstance().callUpdateBusinessWS(updatedData);
	    				dialogDetails.dismiss();	
				
	    			}
	    		});
			
	    		Button cancelbutton = (Button) dialogview.findViewById(R.id.btn_cancel11);
	    		cancelbutton.setOnClickListener(new View.OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(View v) 
	    			{		
	    				dialogDetails.dismiss();
	    			}    		
	    		});
		
	    		dialogDetails.show();
			}
    	}
    }
    //Async task to do the parsing of line direction
    private class ParseXML extends AsyncTask<Void, Void, Document>
    {
        /**
         * Results are held in fields because doInBackground returns null; onPostExecute reads
         * rectLine and outOfMemory instead of its argument.
         */
        Document doc;
        PolylineOptions rectLine;
        /**
         * Set when the route download runs out of memory, telling onPostExecute to clear the map.
         */
        boolean outOfMemory = false;
        
        /**
         * Runs off the UI thread; downloads driving directions between the two shared LatLng
         * fields and collects the path points.
         */
        @Override
        protected Document doInBackground(Void... params)
        {
        	try
            {
                // The travel mode passed to the helper is "driving".
                doc = md.getDocument(currentLocationLatLng, targetLocationLatLng, "driving");
                
                md.getDurationValue(doc);
                md.getDistanceText (doc);
                md.getStartAddress(doc);
                md.getCopyRights(doc);
                
                ArrayList<LatLng> directionPoint = md.getDirection(doc);
                 // Red line three pixels wide; each direction point is appended in order.
                 rectLine = new PolylineOptions().width(3).color(Color.RED);
 
                for (int i = 0; i < directionPoint.size(); i++) 
                {
                    rectLine.add(directionPoint.get(i));
                }
            }
            catch(Exception e)
            {
            	if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
    			{
    				CommonUtils.sendCaughtExceptionToAcra(e);	
    			}
            	Log.e("NearbyBusinessFragmentDetail$ParseXML",  "Error while parsing Maps line drawing", e);
            }
            catch(OutOfMemoryError e)
            {
            	// On out-of-memory the document, helper and line are dropped and a collection
            	// requested; md stays null for the rest of the fragment's life.
            	doc = null;
            	md = null;
            	rectLine = null;
            	outOfMemory = true;
            	System.gc();
            	e.printStackTrace();
            }
			// The document is deliberately not returned; state passes through the fields.
			return null;
        }
 
        /**
         * Runs on the UI thread; mMap may already be null if the view was destroyed while the task
         * ran.
         */
        @Override
        protected void onPostExecute(Document result)
        {
        	
        	if(mMap != null)
            {
        		if(outOfMemory)
        		{
        			// Clearing removes the markers as well, so an out-of-memory result leaves an
        			// empty map.
        			mMap.clear();
        		}
        		if(rectLine != null)
        		{
        			// The polyline is only added if path building completed; an ordinary exception
        			// leaves rectLine null or partly filled.
        			mMap.addPolyline(rectLine);
        		}
            }
        }
    }
    /**
     * Shows a Facebook banner; on load failure it hides the container and falls back to network 3
     * or 1 as configured.
     */
    private void showFacebookAdNetwork() {
    	try {
    		adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.businesses_detail_ad_banner);
    		// An earlier banner is destroyed before a new one is made, since this can be reached
    		// again through the AdMob fallback.
    		if(adView != null)
    		{
    			adView.destroy();
    		}
    		// Standard 320 by 50 banner using the placement id from application settings.
    		adView = new AdView(getActivity(), NbsBaseApplication.getInstance().getBusinessesDetailAdBanner(), AdSize.BANNER_320_50);
    		adViewContainer.addView(adView);        		
    		adView.setVisibility(View.VISIBLE);
    		adViewContainer.setVisibility(View.VISIBLE);
    		adView.setAdListener(new AdListener() {

        		@Override
        		public void onError(Ad ad, AdError error) {            			
        			adViewContainer.setVisibility(View.GONE);
        			CommonUtils.sendEventGAnalytics("ADS", "BUSINESSES_DETAIL_BANNER_LOAD_FAILED", null);
        			// Fallback code 3 goes to Millennial Media and 1 to AdMob; any other code
        			// leaves the container hidden.
        			if(NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3)
                    {
                    	showMillenMediaAdNetwork();
                    }
                    else if(NbsBaseApplication.getInstance().getFallbackAdNetwork() == 1)
                    {
                    	showAdMoblMedia();
                    }
        		}

        		@Override
        		public void onAdLoaded(Ad ad) {        			
        			//show some analytics
        			CommonUtils.sendEventGAnalytics("ADS", "BUSINESSES_DETAIL_BANNER_LOAD_SUCCESS", null);
        		}

        		@Override
        		public void onAdClicked(Ad ad) {
        			//show some analytics
        			CommonUtils.sendEventGAnalytics("ADS", "BUSINESSES_DETAIL_BANNER_CLICKED", null);
        		}
        	});
    		// Loading starts only after the view is attached and the listener set, so every
    		// outcome reaches the listener.
    		adView.loadAd();
    	} catch (Exception e) {
    		if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
			{
				CommonUtils.sendCaughtExceptionToAcra(e);	
			}
    		Log.e("DoBackgroundTask", e.getMessage(), e);
    	}
    }
    /**
     * Shows an AdMob banner; on load failure it hides the container and falls back to network 3 or
     * 2.
     */
    private void showAdMoblMedia() {
    	try {
    		// Create the adView.
    		adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.businesses_detail_ad_banner);
    		final com.google.android.gms.ads.AdView ad = new com.google.android.gms.ads.AdView(getActivity());
    		// Stored in the field so onDestroyView can destroy it; each call replaces the
    		// reference.
    		adViewGoogle = ad;
    		ad.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
    		ad.setAdUnitId(NbsBaseApplication.getInstance().getGoogleBusinessesDetailAdBanner());
    		// Initiate a generic request to load it with an ad.
    		final AdRequest.Builder adRequest = new AdRequest.Builder();
    		adViewContainer.addView(ad);        		
    		ad.setVisibility(View.VISIBLE);
    		adViewContainer.setVisibility(View.VISIBLE);
    		ad.setAdListener(new com.google.android.gms.ads.AdListener() {
    			@Override
    			public void onAdClosed() {
    				super.onAdClosed();
    			}

    			@Override
    			public void onAdFailedToLoad(int errorCode) {
    				super.onAdFailedToLoad(errorCode);
    				adViewContainer.setVisibility(View.GONE);
    				CommonUtils.sendEventGAnalytics("ADS", "BUSINESSES_DETAIL_BANNER_LOAD_FAILED", null);
    				// Fallback code 3 goes to Millennial Media and 2 to Facebook.
    				if(NbsBaseApplication.getInstance().getFallbackAdNetwork() == 3)
                    {
                    	showMillenMediaAdNetwork();
                    }
                    else if(NbsBaseApplication.getInstance().getFallbackAdNetwork() == 2)
                    {
                    	showFacebookAdNetwork();
                    }
    			}

    			@Override
    			public void onAdOpened() {
    				super.onAdOpened();
    				//show some analytics
    				CommonUtils.sendEventGAnalytics("ADS", "BUSINESSES_DETAIL_BANNER_CLICKED", null);
    			}

    			@Override
    			public void onAdLeftApplication() {
    				super.onAdLeftApplication();

    			}

    			@Override
    			public void onAdLoaded() {
    				super.onAdLoaded();
    				//show some analytics
    				CommonUtils.sendEventGAnalytics("ADS", "BUSINESSES_DETAIL_BANNER_SUCCESS", null);


    			}
    		});
    		// The request has no targeting; it is built only when loading starts.
    		ad.loadAd(adRequest.build());
    	} catch (Exception e) {
    		if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
			{
				CommonUtils.sendCaughtExceptionToAcra(e);	
			}
    		Log.e("DoBackgroundTask", e.getMessage(), e);
    	}

    }
    
  //Millennial Media ad network
    int placementWidth = 320;
	/**
	 * Millennial Media size, starting at 320 by 50; showMillenMediaAdNetwork raises it to 728 by
	 * 90 or 480 by 60 when the screen can fit that width, and it keeps the last size set.
	 */
	int placementHeight = 50;
    /**
     * Shows a Millennial Media banner sized to the widest fitting format; a failed request hides
     * the container with no further fallback.
     */
    private void showMillenMediaAdNetwork()
    {
		try
		{
			//For deprecated devices support 728x90 and 480x60 ad sizes.
	        if (CommonUtils.canFit(728,getActivity())) {
	            placementWidth = 728;
	            placementHeight = 90;
	        } else if (CommonUtils.canFit(480,getActivity())) {
	            placementWidth = 480;
	            placementHeight = 60;
	        }

			// Looked up again from localViewGroup, so this too needs onCreateView to have run.
			adViewContainer = (RelativeLayout) localViewGroup.findViewById(R.id.businesses_detail_ad_banner);
	    	adViewMm = new MMAdView(getActivity());
	    	adViewMm.setApid(NbsBaseApplication.getInstance().getMillenMediaBusinessesDetailAdBanner());
	    	MMRequest request = new MMRequest();
	    	adViewMm.setMMRequest(request);
	    	// The SDK's default ad id is used as the view id.
	    	adViewMm.setId(MMSDK.getDefaultAdId());
	    	adViewMm.setWidth(placementWidth);
	    	adViewMm.setHeight(placementHeight);
	    	adViewContainer.addView(adViewMm);        		
	    	adViewMm.setVisibility(View.VISIBLE);
			adViewContainer.setVisibility(View.VISIBLE);
			adViewMm.setListener(new RequestListener() {
				@Override
				public void MMAdRequestIsCaching(MMAd arg0) {
					//do nothing				
				}
				@Override
				public void MMAdOverlayLaunched(MMAd arg0) {
					//do nothing				
				}
				@Override
				public void MMAdOverlayClosed(MMAd arg0) {
					//do nothing				
				}
				@Override
				public void requestFailed(MMAd arg0, MMException arg1) 
				{
					// Failure hides the container; success makes it visible again, even if a
					// previous network's failure had hidden it.
					adViewContainer.setVisibility(View.GONE);
					CommonUtils.sendEventGAnalytics("ADS", "BUSINESSES_DETAIL_BANNER_FAILED", null);
				}
				@Override
				public void requestCompleted(MMAd arg0)
				{
					adViewContainer.setVisibility(View.VISIBLE);
					CommonUtils.sendEventGAnalytics("ADS", "BUSINESSES_DETAIL_BANNER_SUCCESS", null);
				}
				@Override
				public void onSingleTap(MMAd arg0)
				{
					CommonUtils.sendEventGAnalytics("ADS", "BUSINESSES_DETAIL_BANNER_CLICKED", null);
				}
      	});
	    	//Display our ad
	    	adViewMm.getAd();
		}
		catch(Exception e)
		{
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())
			{
				CommonUtils.sendCaughtExceptionToAcra(e);	
			}
			Log.e("DoBackgroundTask", e.getMessage(),e);
		}
	}    
       
    /**
     * Opens the six-field address dialog prefilled from the cached address strings; saving goes
     * through AddressUpdateClickListener.
     */
    class AddressDialogLauncherClickListener implements View.OnClickListener
    {
  	  
  	  @Override
  	  public void onClick(View v) 
			{
			final View dialogview = mInflater.inflate(R.layout.edit_texts_dialog,null);
			address1ET = (EditText) dialogview.findViewById(R.id.dialog_edit_text1);
			// A null cache, left by an empty or "..." address part, prefills an empty field.
			address1ET.setText(address1String);
			address1ET.setVisibility(View.VISIBLE);
			address1ET.setHint(R.string.hint_address_line_1);
			
			address2ET = (EditText) dialogview.findViewById(R.id.dialog_edit_text2);
			address2ET.setText(address2String);
			address2ET.setVisibility(View.VISIBLE);
			address2ET.setHint(R.string.hint_address_line_2);
	 		
			address3ET = (EditText) dialogview.findViewById(R.id.dialog_edit_text3);
			address3ET.setText(address3String);
			address3ET.setVisibility(View.VISIBLE);
			address3ET.setHint(R.string.hint_address_line_3);
			
			townET = (EditText) dialogview.findViewById(R.id.dialog_edit_text4);
			townET.setText(townString);
			townET.setVisibility(View.VISIBLE);
			townET.setHint(R.string.hint_town);
	 		
			countryET = (EditText) dialogview.findViewById(R.id.dialog_edit_text5);
			countryET.setText(countryString);
			countryET.setVisibility(View.VISIBLE);
			countryET.setHint(R.string.hint_country);
			
			postcodeET = (EditText) dialogview.findViewById(R.id.dialog_edit_text6);
			postcodeET.setText(postcodeString);
			postcodeET.setVisibility(View.VISIBLE);
			postcodeET.setHint(R.string.hint_postal_code);
	 		
			
			AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
			SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);
			dialogbuilder.setView(dialogview);
			dialogbuilder.setCustomTitle(getHeader(getString(R.string.change)));
			// Stored in the shared field so the update listener and the cancel button can dismiss
			// this dialog.
			dialogDetails = dialogbuilder.create();
			dialogDetails.setCanceledOnTouchOutside(false);
			Button submitButton = (Button) dialogview.findViewById(R.id.btn_change_names);
			// Must be attached after the six EditText fields above are assigned, because the
			// update listener reads them by field.
			submitButton.setOnClickListener(new AddressUpdateClickListener());	    
			Button cancelbutton = (Button) dialogview.findViewById(R.id.btn_cancel);
			cancelbutton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{		
					dialogDetails.dismiss();
				}    		
			});	    	
			dialogDetails.show();
		}  
  }
    /**
     * Single-field website dialog with a web input type, saved through WebsiteUpdateClickListener.
     */
    class WebsiteDialogLauncherClickListener implements View.OnClickListener
    {
  	  
  	  @Override
  	  public void onClick(View v) 
			{
			final View dialogview = mInflater.inflate(R.layout.edit_texts_dialog,null);
			websiteET = (EditText) dialogview.findViewById(R.id.dialog_edit_text1);
			websiteET.setText(websiteString);
			websiteET.setVisibility(View.VISIBLE);
			websiteET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
			AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
			SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);
			dialogbuilder.setView(dialogview);
			dialogbuilder.setCustomTitle(getHeader(getString(R.string.change)));
			dialogDetails = dialogbuilder.create();
			dialogDetails.setCanceledOnTouchOutside(false);
			Button submitButton = (Button) dialogview.findViewById(R.id.btn_change_names);
			submitButton.setOnClickListener(new WebsiteUpdateClickListener());	    
			Button cancelbutton = (Button) dialogview.findViewById(R.id.btn_cancel);
			cancelbutton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{		
					dialogDetails.dismiss();
				}    		
			});	    	
			dialogDetails.show();
		}  
  }
 
  
  /**
   * Phone-keypad dialog for the landline number, prefilled from telephoneString, saved through
   * TelephoneUpdateClickListener.
   */
  class TelephoneDialogLauncherClickListener implements View.OnClickListener
  {
	  
	  @Override
	  public void onClick(View v) 
			{
			final View dialogview = mInflater.inflate(R.layout.edit_texts_dialog,null);
			telephoneET = (EditText) dialogview.findViewById(R.id.dialog_edit_text1);
			telephoneET.setText(telephoneString);
			telephoneET.setVisibility(View.VISIBLE);
			telephoneET.setInputType(InputType.TYPE_CLASS_PHONE);
			AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
			SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);
			dialogbuilder.setView(dialogview);
			dialogbuilder.setCustomTitle(getHeader(getString(R.string.change)));
			dialogDetails = dialogbuilder.create();
			dialogDetails.setCanceledOnTouchOutside(false);
			Button submitButton = (Button) dialogview.findViewById(R.id.btn_change_names);
			submitButton.setOnClickListener(new TelephoneUpdateClickListener());	    
			Button cancelbutton = (Button) dialogview.findViewById(R.id.btn_cancel);
			cancelbutton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{		
					dialogDetails.dismiss();
				}    		
			});	    	
			dialogDetails.show();
		}  
}
  
  
  /**
   * Phone-keypad dialog for the mobile number, prefilled from mobileString, saved through
   * MobileUpdateClickListener.
   */
  class MobileDialogLauncherClickListener implements View.OnClickListener
  {
	  
	  @Override
	  public void onClick(View v) 
			{
			final View dialogview = mInflater.inflate(R.layout.edit_texts_dialog,null);
			mobileET = (EditText) dialogview.findViewById(R.id.dialog_edit_text1);
			mobileET.setText(mobileString);
			mobileET.setVisibility(View.VISIBLE);
			mobileET.setInputType(InputType.TYPE_CLASS_PHONE);
			AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
			SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);
			dialogbuilder.setView(dialogview);
			dialogbuilder.setCustomTitle(getHeader(getString(R.string.change)));
			dialogDetails = dialogbuilder.create();
			dialogDetails.setCanceledOnTouchOutside(false);
			Button submitButton = (Button) dialogview.findViewById(R.id.btn_change_names);
			submitButton.setOnClickListener(new MobileUpdateClickListener());	    
			Button cancelbutton = (Button) dialogview.findViewById(R.id.btn_cancel);
			cancelbutton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{		
					dialogDetails.dismiss();
				}    		
			});	    	
			dialogDetails.show();
		}  
}
  
  

  
  /**
   * Email dialog using the email-address keyboard, prefilled from emailString, saved through
   * EmailUpdateClickListener.
   */
  class EmailDialogLauncherClickListener implements View.OnClickListener
  {
	  
	  @Override
	  public void onClick(View v) 
			{
			final View dialogview = mInflater.inflate(R.layout.edit_texts_dialog,null);
			emailET = (EditText) dialogview.findViewById(R.id.dialog_edit_text1);
			emailET.setText(emailString);
			emailET.setVisibility(View.VISIBLE);
			emailET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
			SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);
			dialogbuilder.setView(dialogview);
			dialogbuilder.setCustomTitle(getHeader(getString(R.string.change)));
			dialogDetails = dialogbuilder.create();
			dialogDetails.setCanceledOnTouchOutside(false);
			Button submitButton = (Button) dialogview.findViewById(R.id.btn_change_names);
			submitButton.setOnClickListener(new EmailUpdateClickListener());	    
			Button cancelbutton = (Button) dialogview.findViewById(R.id.btn_cancel);
			cancelbutton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{		
					dialogDetails.dismiss();
				}    		
			});	    	
			dialogDetails.show();
		}  
}
  
  /**
   * Two date/time fields for opening and closing hours, both prefilled from the cache and saved
   * together by OpeningClosingHoursUpdateClickListener.
   */
  class OpeningClosingHoursDialogLauncherClickListener implements View.OnClickListener
  {
	  
	  @Override
	  public void onClick(View v) 
			{
			final View dialogview = mInflater.inflate(R.layout.edit_texts_dialog,null);
			openingHoursET = (EditText) dialogview.findViewById(R.id.dialog_edit_text1);
			openingHoursET.setText(openingHoursString);
			openingHoursET.setVisibility(View.VISIBLE);
			openingHoursET.setInputType(InputType.TYPE_CLASS_DATETIME);
			
			closingHoursET = (EditText) dialogview.findViewById(R.id.dialog_edit_text2);
			closingHoursET.setText(closingHoursString);
			closingHoursET.setVisibility(View.VISIBLE);
			closingHoursET.setInputType(InputType.TYPE_CLASS_DATETIME);
			AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
			SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);
			dialogbuilder.setView(dialogview);
			dialogbuilder.setCustomTitle(getHeader(getString(R.string.change)));
			dialogDetails = dialogbuilder.create();
			dialogDetails.setCanceledOnTouchOutside(false);
			Button submitButton = (Button) dialogview.findViewById(R.id.btn_change_names);
			submitButton.setOnClickListener(new OpeningClosingHoursUpdateClickListener());	    
			Button cancelbutton = (Button) dialogview.findViewById(R.id.btn_cancel);
			cancelbutton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{		
					dialogDetails.dismiss();
				}    		
			});	    	
			dialogDetails.show();
		}  
}
  /**
   * Free-text dialog for the service description, prefilled from serviceDescString and saved
   * through ServiceDescUpdateClickListener.
   */
  class ServiceDescLauncherClickListener implements View.OnClickListener
  {
	  
	  @Override
	  public void onClick(View v) 
			{
			final View dialogview = mInflater.inflate(R.layout.edit_texts_dialog,null);
			serviceDescET = (EditText) dialogview.findViewById(R.id.dialog_edit_text1);
			serviceDescET.setText(serviceDescString);
			serviceDescET.setVisibility(View.VISIBLE);
			AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
			SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);
			dialogbuilder.setView(dialogview);
			dialogbuilder.setCustomTitle(getHeader(getString(R.string.change)));
			dialogDetails = dialogbuilder.create();
			dialogDetails.setCanceledOnTouchOutside(false);
			Button submitButton = (Button) dialogview.findViewById(R.id.btn_change_names);
			submitButton.setOnClickListener(new ServiceDescUpdateClickListener());	    
			Button cancelbutton = (Button) dialogview.findViewById(R.id.btn_cancel);
			cancelbutton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{		
					dialogDetails.dismiss();
				}    		
			});	    	
			dialogDetails.show();
		}  
}
  /**
   * Free-text dialog for special directions, prefilled from specialDirectString and saved through
   * SpecialDirectUpdateClickListener.
   */
  class SpecialDirectLauncherClickListener implements View.OnClickListener
  {
	  
	  @Override
	  public void onClick(View v) 
			{
			final View dialogview = mInflater.inflate(R.layout.edit_texts_dialog,null);
			specialDirectET = (EditText) dialogview.findViewById(R.id.dialog_edit_text1);
			specialDirectET.setText(specialDirectString);
			specialDirectET.setVisibility(View.VISIBLE);
			AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
			SkinSelector.applyViewBackground(getThemeSelection(), null, dialogview);
			dialogbuilder.setView(dialogview);
			dialogbuilder.setCustomTitle(getHeader(getString(R.string.change)));
			dialogDetails = dialogbuilder.create();
			dialogDetails.setCanceledOnTouchOutside(false);
			Button submitButton = (Button) dialogview.findViewById(R.id.btn_change_names);
			submitButton.setOnClickListener(new SpecialDirectUpdateClickListener());	    
			Button cancelbutton = (Button) dialogview.findViewById(R.id.btn_cancel);
			cancelbutton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{		
					dialogDetails.dismiss();
				}    		
			});	    	
			dialogDetails.show();
		}  
}
  
  /**
   * Opens the dialer with a number captured when the listener is created; later wrapper changes do
   * not reach it.
   */
  class DialerOnclickListener implements View.OnClickListener
  {
	  String telephone;
	  DialerOnclickListener(String telephone)
	  {
		  this.telephone = telephone;
	  }
	    @Override
	    public void onClick(View arg0) 
	    {
	    	Intent intent = new Intent(Intent.ACTION_DIAL);
	        // ACTION_DIAL only fills in the dialer, so no call permission is needed; "0123"
	        // becomes the URI "tel:0123".
	        intent.setData(Uri.parse("tel:" + telephone));
	        startActivity(intent);
	    }    
  }
  /**
   * Opens a mail app with address, subject and body captured at construction.
   */
  class EmailOnclickListener implements View.OnClickListener
  {
	  String address;
	  String subject;
	  String content;
	  EmailOnclickListener(String address, String subject, String content)
	  {
		  this.address = address;
		  this.subject = subject;
		  this.content = content;
	  }
	    @Override
	    public void onClick(View arg0) 
	    {	    	
	    	// The address goes into a mailto URI, subject and body into standard extras, and a
	    	// chooser lets the user pick the app.
	    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + address));	    	
	    	i.putExtra(Intent.EXTRA_SUBJECT, subject);
	    	i.putExtra(Intent.EXTRA_TEXT   , content);
	    	startActivity(Intent.createChooser(i, getResources().getString(R.string.send_email)));
	    }    
  }

  /**
   * Validates the keyword and language fields set by showAddKeywordDialog, then sends an add or
   * remove request according to addKeword.
   */
  class KeywordUpdateClickListener implements View.OnClickListener 
  {
		@Override
		public void onClick(View v) 
		{
			// An empty keyword or language shows a toast and leaves the dialog open for
			// correction.
			if(TextUtils.isEmpty(keyword.getText().toString()))
        	{
        		Toast.makeText(getActivity(), R.string.missing_search_keyword, Toast.LENGTH_LONG).show();
        	}
			else if(TextUtils.isEmpty(language.getText().toString()))
			{
				Toast.makeText(getActivity(), R.string.missing_search_keyword_language, Toast.LENGTH_LONG).show();
			}
			else
			{
				// Sends user id, business id, keyword, language and the add/remove flag in one
				// call.
				StateManager.getInstance().addBusinessKeyword(String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()), String.valueOf(StateManager.getInstance().getSelectedBusinessWrapper().getId()), keyword.getText().toString(), language.getText().toString(), addKeword);
				if(dialogDetails != null)
	    		{
	    			dialogDetails.dismiss();
	    			// The success toast follows sending the request, not a reply to it.
	    			Toast.makeText(getActivity(), R.string.request_successful, Toast.LENGTH_LONG).show();
	    		}
			}    			    			
		}    		
	};
	/**
	 * Sends the typed landline number under the key "telephone".
	 */
	class TelephoneUpdateClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			// Each update listener dismisses first, so the dialog closes before the request is
			// built.
			dialogDetails.dismiss();
			Map<String,String> updatedData = new HashMap<String, String>();
			updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
			updatedData.put("business_id", String.valueOf(StateManager.getInstance().getSelectedBusinessId()));
			if(telephoneET.getText().toString() != null)
			{
				updatedData.put("telephone", telephoneET.getText().toString());
			}
			StateManager.getInstance().callUpdateBusinessWS(updatedData);			
		}    		
	};
	
	/**
	 * Sends the typed mobile number under the key "mobile".
	 */
	class MobileUpdateClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			dialogDetails.dismiss();
			Map<String,String> updatedData = new HashMap<String, String>();
			updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
			updatedData.put("business_id", String.valueOf(StateManager.getInstance().getSelectedBusinessId()));
			if(mobileET.getText().toString() != null)
			{
				updatedData.put("mobile", mobileET.getText().toString());
			}
			StateManager.getInstance().callUpdateBusinessWS(updatedData);			
		}    		
	};
	
	/**
	 * Sends the typed address under the key "email".
	 */
	class EmailUpdateClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			dialogDetails.dismiss();
			Map<String,String> updatedData = new HashMap<String, String>();
			updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
			updatedData.put("business_id", String.valueOf(StateManager.getInstance().getSelectedBusinessId()));
			if(emailET.getText().toString() != null)
			{
				updatedData.put("email", emailET.getText().toString());
			}
			StateManager.getInstance().callUpdateBusinessWS(updatedData);			
		}    		
	};
	/**
	 * Sends opening_hours and closing_hours together in one request.
	 */
	class OpeningClosingHoursUpdateClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			dialogDetails.dismiss();
			Map<String,String> updatedData = new HashMap<String, String>();
			updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
			updatedData.put("business_id", String.valueOf(StateManager.getInstance().getSelectedBusinessId()));
			if(openingHoursET.getText().toString() != null)
			{
				updatedData.put("opening_hours", openingHoursET.getText().toString());
			}	
			if(closingHoursET.getText().toString() != null)
			{
				updatedData.put("closing_hours", closingHoursET.getText().toString());
			}
			StateManager.getInstance().callUpdateBusinessWS(updatedData);			
		}    		
	};
	/**
	 * Sends the typed text under the key "special_direct".
	 */
	class SpecialDirectUpdateClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			dialogDetails.dismiss();
			Map<String,String> updatedData = new HashMap<String, String>();
			updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
			updatedData.put("business_id", String.valueOf(StateManager.getInstance().getSelectedBusinessId()));
			if(specialDirectET.getText().toString() != null)
			{
				updatedData.put("special_direct", specialDirectET.getText().toString());
			}		
			StateManager.getInstance().callUpdateBusinessWS(updatedData);			
		}    		
	};
	
	/**
	 * Sends the typed text under the key "service_desc".
	 */
	class ServiceDescUpdateClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			dialogDetails.dismiss();
			Map<String,String> updatedData = new HashMap<String, String>();
			updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
			updatedData.put("business_id", String.valueOf(StateManager.getInstance().getSelectedBusinessId()));
			if(serviceDescET.getText().toString() != null)
			{
				updatedData.put("service_desc", serviceDescET.getText().toString());
			}		
			StateManager.getInstance().callUpdateBusinessWS(updatedData);			
		}    		
	};
	
	/**
	 * Sends all six address parts in one request under address1, address2, address3, town, country
	 * and postcode, empty ones included.
	 */
	class AddressUpdateClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			dialogDetails.dismiss();
			Map<String,String> updatedData = new HashMap<String, String>();
			updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
			updatedData.put("business_id", String.valueOf(StateManager.getInstance().getSelectedBusinessId()));
			if(address1ET.getText().toString() != null)
			{
				updatedData.put("address1", address1ET.getText().toString());
			}
			if(address2ET.getText().toString() != null)
			{
				updatedData.put("address2", address2ET.getText().toString());
			}
			if(address3ET.getText().toString() != null)
			{
				updatedData.put("address3", address3ET.getText().toString());
			}
			if(townET.getText().toString() != null)
			{
				updatedData.put("town", townET.getText().toString());
			}
			if(countryET.getText().toString() != null)
			{
				updatedData.put("country", countryET.getText().toString());
			}
			if(postcodeET.getText().toString() != null)
			{
				updatedData.put("postcode", postcodeET.getText().toString());
			}
			StateManager.getInstance().callUpdateBusinessWS(updatedData);			
		}    		
	};
	
	class WebsiteUpdateClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			dialogDetails.dismiss();
			Map<String,String> updatedData = new HashMap<String, String>();
			updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
			updatedData.put("business_id", String.valueOf(StateManager.getInstance().getSelectedBusinessId()));
			if(websiteET.getText().toString() != null)
			{
				updatedData.put("website", websiteET.getText().toString());
			}	
			StateManager.getInstance().callUpdateBusinessWS(updatedData);			
		}    		
	};
	
	//----------------
	//Image gallery
	class PhotoGalleryOnClickListener implements View.OnClickListener
	{	  
		/**
		 * Full image list and the business name shown as gallery title.
		 */
		private List<String> photosUrls;
		private String title;

		PhotoGalleryOnClickListener(List<String> photosUrls, String name)
		{    		
			this.photosUrls = photosUrls;
			this.title = name;
		}
		/**
		 * Opens the gallery only for a non-empty list, passing isEditable as read at click time.
		 */
		@Override
		public void onClick(View v) 
		{
			if(photosUrls!= null && photosUrls.size() > 0)
			{
				StateManager.getInstance().displayPhotoGalleryBusiness(photosUrls, title,isEditable,false);	
			}
		}    		
	};


	
}

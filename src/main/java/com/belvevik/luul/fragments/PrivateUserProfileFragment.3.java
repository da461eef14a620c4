package com.belvevik.luul.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.ui.dialogs.AlertDialogRadio;
import com.belvevik.luul.ui.dialogs.DateDialog;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.Constants;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.belvevik.luul.utils.googlemapsv2direction.GMapV2Direction;
import com.facebook.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Profile screen for the logged-on user. Each field picked through a date or radio dialog is sent
 * as a single-field profile update, together with user_id and email.
 */
public class PrivateUserProfileFragment extends BaseNavigationFragment implements DateDialog.DateDialogListener, AlertDialogRadio.AlertDialogRadioOwner, AlertDialogFragment.AlertDialogOwner {

	private GoogleMap mMap;

	LatLng currentLocationLatLng;
	
	LatLng targetLocationLatLng ;
	
	private MapView mMapView;  

	private AdView adView;
	
	private boolean moveCameraPosition = true;

	double targetLatitude;

	double targetLogitude;

	GMapV2Direction md;

	private boolean movedForward;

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
		// movedForward is reset on every start, so a value set before the fragment was stopped
		// does not carry over.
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
		// The ad view is released before super.onDestroy while the reference is still valid. It
		// may be null if no ad view was ever assigned.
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
		// The map view is destroyed and both map references are cleared before super. This stops
		// the fragment from holding map objects beyond its view, and it makes setUpMapIfNeeded
		// fetch a fresh map next time.
		if (mMapView != null) {  

			mMapView.onDestroy();
		}
		mMapView = null;
		if (mMap != null) {
			mMap.clear();
		}
		mMap = null;
		super.onDestroyView();
		Log.d("PrivateUserProfileFragment", "onDestroyView");
	}

	@Override
	public void  onDetach() {
		super.onDetach();
		Log.d("PrivateUserProfileFragment", "onDetach");
	}

	private LinearLayout getHeader(String value) {
		LinearLayout headerLayout = new LinearLayout(getActivity());
		int sdk = Build.VERSION.SDK_INT;

		// setBackground only exists from Jelly Bean onward, so older releases fall back to
		// setBackgroundDrawable with the same gradient.
		if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
			headerLayout.setBackgroundDrawable(Constants.THREE_POINT_DARK_GRADIENT);
		} else {
			headerLayout.setBackground(Constants.THREE_POINT_DARK_GRADIENT);
		}
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		int margin = dpToPx(5, getActivity());
		TextView textView = getTitleTextView(value);

		// A width of 0 with weight 1 makes the title take all remaining width of the header row.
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
	 * Converts density-independent pixels to whole pixels, rounding up. For example, 5 dp at
	 * density 1.5 gives 7.5, which becomes 8.
	 */
	protected static int dpToPx(int dp, Context context)
	{
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return (int) Math.ceil(px);
	}

	@Override
	public void onDateSet(DatePicker datePicker, int theYear, int monthOfYear, int dayOfMonth) {
		// Birth years are compared by year only, so a later year means a younger user. A year
		// above the general minimum is refused outright; a year above the dating minimum is
		// refused only for account type 3 with the dating account active; anything else is sent as
		// the new date of birth.
		if (theYear > NbsBaseApplication.getInstance().getMinAgeYear()) {
			new AlertDialog.Builder(getActivity())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(getActivity().getString(R.string.min_age_prompt))
			.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
				// The OK button has no action beyond closing the dialog. The date is left
				// unchanged.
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
			// DatePicker months are zero-based, so one is added before formatting. For example,
			// March arrives as 2 and is sent as "3".
			String newDateOfBirth = CommonUtils.getFormattedDate(String.valueOf(dayOfMonth), ((monthOfYear + 1)) 
					+ "", String.valueOf(theYear));
			// The update map carries one profile field plus user_id and email, which every update
			// in this class includes.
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
		// This fragment is passed as owner, so the choice comes back through
		// onAlertDialogRadioItemSelected with the same tag.
		AlertDialogRadio.show(getFragmentManager(), tag, title, radioButtonContentList, defaultSelectedRadioPosition, positiveButtonCaption, negativeButtonCaption, this);
	}

	@Override
	public void onAlertDialogRadioItemSelected(int position, String tag) 
	{
		// Tags are matched ignoring case. In every branch, position indexes the matching values
		// array, so that array must keep the same order and length as the list the dialog showed.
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
				
				Date dateOfBirth = StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getDateOfBirth();
				DateTime jodaDateTime = new DateTime(dateOfBirth);
				int year = jodaDateTime.getYear();
				// Users whose birth year is past the dating minimum may only pick "no_one". Any
				// other choice shows a refusal and sends nothing to the server.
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
					// The analytics event name is built from the chosen value in upper case, so a
					// new value in the array also creates a new event name.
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
				// The scroll-to-bottom flag is set before the update call, so it is already in
				// place when the update's result is handled.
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
	 * After a profile update, the stored credentials are used to log in again automatically with
	 * loginWithPin "false". Nothing happens if either the email or the password is empty.
	 */
	public void onRequestUpdateUserComplete() 
	{		
		String email = StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail();
		String pwd = StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getPassword();
		if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) 
		{
			String loginWithPin = "false";
			String automaticLogin="true";
			// The password is written to shared preferences under "pwd" before the login call
			// starts.
			SharedPrefUtils.putString("pwd", pwd);
			StateManager.getInstance().callLoginWS(email, pwd, loginWithPin, getActivity(), automaticLogin);
		}
	}
	
	/**
	 * The AlertDialogFragment callbacks do nothing here. Button presses and cancels from those
	 * dialogs have no effect on this screen.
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

	private void hideVirturalKeyboard()
	{
		View v = getActivity().getCurrentFocus();
		// The keyboard is hidden only when the focused view is an EditText. Otherwise, or with no
		// focus, nothing happens.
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

	private void setUpMapIfNeeded(View inflatedView) 
	{		
		// mMap is looked up again only after onDestroyView has cleared it. setUpMap runs only if
		// the lookup returns a map.
		if ( mMap == null )
		{
			mMap = ( (MapView) inflatedView.findViewById(R.id.user_map1)).getMap();
		}
		if (mMap != null) 
		{
			setUpMap();
		}
		
	}

	private void setUpMap( ) 
	{
		try 
		{
			// The target position comes from targetLatitude and targetLogitude. Both are 0.0 until
			// assigned.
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
			// The ParseXML task is started between adding the two markers. Code after this line
			// does not wait for it.
			new ParseXML().execute();
			// The target marker is titled with the logged-on user's first name, not a name linked
			// to targetLatitude and targetLogitude.
			mMap.addMarker(new MarkerOptions().position(targetLocationLatLng).title(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getFirstName()));			
			LatLngBounds bounds = new LatLngBounds.Builder().include(targetLocationLatLng).include(currentLocationLatLng).build();			
			
			if (moveCameraPosition) {
				// This overload takes an explicit size of 300 by 250 pixels with 32 pixels of
				// padding, so it does not depend on the map view having been laid out yet. The
				// camera moves only while moveCameraPosition is true.
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300,250, 32));
			}			
		}
		catch(Exception e){
			// Any failure while building the map is swallowed here. It is reported to ACRA only
			// when that debug flag is on, and its stack trace is always printed.
			if ( NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging() )
			{
				CommonUtils.sendCaughtExceptionToAcra( e);
			}
			e.printStackTrace();
		}
	}
}

package com.belvevik.luul.managers;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.BaseSlidingMenuActivity;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.data.model.UserWrapper;
import com.belvevik.luul.data.requestmanager.NbsRequestFactory;
import com.belvevik.luul.data.requestmanager.NbsRequestManager;
import com.belvevik.luul.fragments.BusinessPhotoGalleryFragment;
import com.belvevik.luul.fragments.ConnectionErrorDialogFragment;
import com.belvevik.luul.fragments.UserPhotoGalleryFragment;
import com.belvevik.luul.model.UserPhotos;
import com.belvevik.luul.ui.dialogs.LoadingDialog;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Album;
import com.sromku.simple.fb.listeners.OnLoginListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.brickred.socialauth.Photo;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds app-wide session, chat, location and UI state. It also starts web-service requests and
 * registers itself as the listener for each of them.
 */
public class StateManager implements RequestManager.RequestListener,
		ConnectionErrorDialogFragment.ConnectionErrorDialogListener {
	
	/**
	 * Stays null until the first web-service call made from here.
	 */
	private ArrayList<Request> mRequestList;
	private NbsRequestManager mRequestManager;
	private LoadingDialog loadingDialog;
	private Location location;
	private UserWrapper currentLoggedOnUserWrapper;
	private UserWrapper currentTargetUserWrapper;
	private NbsBaseApplication nbsBaseApplication;
	private String currentLoggedOnUserPassword;
	private double selectedTargetUserDistance;
	private int selectedTargetUserId;
	private String currentDeviceID;
	private int selectedRemoteChatUserId;
	private boolean scrollToTheBottom =false;
	private ActionBar mActionBar;
	private BaseSlidingMenuActivity mActivity;
	private ControlActivity controlActivity;
	private int facebookClientName =1;
	
	public void displayPhotoGalleryUser(final List<UserPhotos> photosUrls,final String title,final boolean isEditable ,final boolean fromPrivateProfile)
	{
		if(mActivity!=null)
		{
			// Fragment transactions are posted to the UI thread, so this may be called from any
			// thread. When mActivity is null the gallery is not shown.
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mActionBar.setTitle(title);
					FragmentTransaction ft =mActivity.getSupportFragmentManager().beginTransaction();
					UserPhotoGalleryFragment photoGalleryFragment = UserPhotoGalleryFragment.newInstance();
					photoGalleryFragment.setPhotoList(photosUrls);
					photoGalleryFragment.setTitle(title);
					photoGalleryFragment.setEditable(isEditable);
					photoGalleryFragment.setFromPrivateProfile(fromPrivateProfile);
					
					// The four animations are, in order: enter, exit, enter when popped, and exit
					// when popped.
					ft.setCustomAnimations(
							R.anim.slide_in_left, R.anim.slide_in_right, 
							R.anim.slide_out_right, R.anim.slide_out_left);
					
					ft.replace(R.id.base_fragment, photoGalleryFragment); 
					// Back navigation returns to the fragment that was replaced.
					ft.addToBackStack(null);
					ft.commit();
				}
			});
		}
	}
	
	public void displayPhotoGalleryBusiness(final List<String> photosUrls,final String title,final boolean isEditable ,final boolean fromPrivateProfile)
	{
		if(mActivity!=null)
		{
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mActionBar.setTitle(title);
					FragmentTransaction ft =mActivity.getSupportFragmentManager().beginTransaction();
					BusinessPhotoGalleryFragment photoGalleryFragment = BusinessPhotoGalleryFragment.newInstance();
					photoGalleryFragment.setPhotoList(photosUrls);
					photoGalleryFragment.setTitle(title);
					photoGalleryFragment.setEditable(isEditable);
					photoGalleryFragment.setFromPrivateProfile(fromPrivateProfile);
					// The four animations are, in order: enter, exit, enter when popped, and exit
					// when popped.
					ft.setCustomAnimations(
							R.anim.slide_in_left, R.anim.slide_in_right, 
							R.anim.slide_out_right, R.anim.slide_out_left);
					
					ft.replace(R.id.base_fragment, photoGalleryFragment); 
					// Back navigation returns to the fragment that was replaced.
					ft.addToBackStack(null);
					ft.commit();
				}
			});
		}
	}
	
	/**
	 * This flag is separate from the "is_faking_location" preference that getLocationAtribs
	 * checks.
	 */
	public boolean isFakingLocation() {
		return isFakingLocation;
	}

	public void setFakingLocation(boolean isFakingLocation) {
		this.isFakingLocation = isFakingLocation;
	}

	public int getBusinessSearchRadius() {
		return businessSearchRadius;
	}
	
	public NbsBaseApplication getNbsBaseApplication() {
		return nbsBaseApplication;
	}

	public void setNbsBaseApplication(NbsBaseApplication nbsBaseApplication) {
		this.nbsBaseApplication = nbsBaseApplication;
	}

	public void setBusinessSearchRadius(int businessSearchRadius) {
		this.businessSearchRadius = businessSearchRadius;
	}
	private int businessSearchRadius =20020 ;
	public String getCurrentLoggedOnUserPassword() {
		return currentLoggedOnUserPassword;
	}

	public void setCurrentLoggedOnUserPassword(String currentLoggedOnUserPassword) {
		this.currentLoggedOnUserPassword = currentLoggedOnUserPassword;
	}

	public void onChatMessageReceived(Chat chat, Message message) {
		
	}
	public int getSelectedRemoteChatUserId() {
		return selectedRemoteChatUserId;
	}

	public void setSelectedRemoteChatUserId(int selectedRemoteChatUserId) {
		this.selectedRemoteChatUserId = selectedRemoteChatUserId;
	}


	
	/**
	 * Returns false without sending when the current activity is not a ControlActivity. The
	 * message is always saved with id "0".
	 */
	public boolean sendChatMessage(String message,String to, String toFirstName,String toProfileUrl) throws XMPPException {
		String id ="0";
		boolean isSent =false;
		if(mActivity!=null && mActivity instanceof ControlActivity )
		{
			isSent = ((ControlActivity)mActivity).saveAndSendMessage(message,to,toFirstName,toProfileUrl,false,id,null);
		}			
		
		return isSent;
	}
	/**
	 * Returns false without transferring when the current activity is not a ControlActivity.
	 */
	public boolean transferFile(String to,String fileUrl)throws XMPPException {
		
		boolean isSent =false;
		if(mActivity!=null && mActivity instanceof ControlActivity )
		{
			isSent = ((ControlActivity)mActivity).transferFile(to, fileUrl);
		}			
		return isSent;
		
	}
	
	/**
	 * Does nothing when the current activity is not a ControlActivity.
	 */
	public void sendGroupChatMessage(String to,String message) throws XMPPException {
	
		if(mActivity!=null && mActivity instanceof ControlActivity )
		{
			((ControlActivity)mActivity).sendGroupMessage(to,message);
		}			
		
	}

	public UserWrapper getCurrentLoggedOnUserWrapper() {
		return currentLoggedOnUserWrapper;
	}

	public void setCurrentLoggedOnUserWrapper(UserWrapper currentLoggedOnUserWrapper) {
		this.currentLoggedOnUserWrapper = currentLoggedOnUserWrapper;
	}

	public LoadingDialog getLoadingDialog() {
		return loadingDialog;
	}

	public void setLoadingDialog(LoadingDialog loadingDialog) {
		this.loadingDialog = loadingDialog;
	}

	public int getUserSearchRadius() {
		return userSearchRadius;
	}

	public void setUserSearchRadius(int userSearchRadius) {
		this.userSearchRadius = userSearchRadius;
	}

	public UserWrapper getCurrentTargetUserWrapper() {
		return currentTargetUserWrapper;
	}

	public void setCurrentTargetUserWrapper(UserWrapper currentTargetUserWrapper) {
		this.currentTargetUserWrapper = currentTargetUserWrapper;
	}

	public double getSelectedTargetUserDistance() {
		return selectedTargetUserDistance;
	}

	public void setSelectedTargetUserDistance(double selectedTargetUserDistance) {
		this.selectedTargetUserDistance = selectedTargetUserDistance;
	}

	public int getSelectedTargetUserId() {
		return selectedTargetUserId;
	}

	public void setSelectedTargetUserId(int selectedTargetUserId) {
		this.selectedTargetUserId = selectedTargetUserId;
	}

	private int userSearchRadius =20020;
	private boolean isInForeground =true ;
	private boolean isFullLogout =false ;
	private int ignoredBlockedMeUsersCount =0 ;
	private int ignoredBlockedMeUsersCountHomeFeed =0 ;
	private boolean isHalfLogout =false ;

	public double getLatitude() {
		// Returns 0 until getLocationAtribs has set a location.
		return (location!=null) ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return (location!=null) ? location.getLongitude() : 0;
	}

	public boolean isInForeground() {
		return isInForeground;
	}

	public void setInForeground(boolean isInForeground) {
		this.isInForeground = isInForeground;
	}



	public void getLocationAtribs()
	{
		try{
			
			
					// Does nothing while the "is_faking_location" preference is true. It reads
					// that stored preference, not the isFakingLocation field.
					if(!SharedPrefUtils.getBoolean("is_faking_location", false))
					{
						// A location already held is kept, so once it is set the device is never
						// queried again.
						if(location == null){
							LocationManager lm = (LocationManager) getNbsBaseApplication().getSystemService(
									Context.LOCATION_SERVICE);
							Criteria crit = new Criteria();
							crit.setAccuracy(Criteria.ACCURACY_FINE);
							// With enabledOnly set to true, only enabled providers qualify. The
							// result is null when none is enabled, and then no last-known fix is
							// read.
							String provider = lm.getBestProvider(crit, true);
							if (provider != null) {
								location = lm.getLastKnownLocation(provider);
							}
		
							if(location == null){
								// A Location made with no fix has latitude and longitude 0.0, so
								// getLatitude and getLongitude report 0 in that case.
								location = new Location("network");
							}
						}
		
						if(location == null){
							location = new Location("customerProvider");
							location.setLatitude(Double.valueOf(SharedPrefUtils.getString("latitude", "0.0")));
							location.setLongitude(Double.valueOf(SharedPrefUtils.getString("longitude", "0.0")));
						}
					}

		}
		catch(NullPointerException ex)
		{
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging())							
			{
				CommonUtils.sendCaughtExceptionToAcra(ex);
			}
		}
	}


	private boolean isChatWindowOpen =false;
	private boolean isFakingLocation;
	public boolean isChatWindowOpen() {
		return isChatWindowOpen;
	}

	public void setChatWindowOpen(boolean isChatWindowOpen) {
		this.isChatWindowOpen = isChatWindowOpen;
	}


	public boolean isFullLogout() {
		return isFullLogout;
	}


	public void setFullLogout(boolean isFullLogout) {
		this.isFullLogout = isFullLogout;
	}

	private String selectedChatName;
	private String selectedChatProfileImageUrl;
	SocialAuthAdapter socialAuthAdapter ;
	private org.brickred.socialauth.Profile profile;
	private boolean fbIsProfileRequest = true;
	public String getSelectedChatName() {
		return selectedChatName;
	}

	public void setSelectedChatName(String selectedChatName) {
		this.selectedChatName = selectedChatName;
	}

	public String getSelectedChatProfileImageUrl() {
		return selectedChatProfileImageUrl;
	}

	public void setSelectedChatProfileImageUrl(String selectedChatProfileImageUrl) {
		this.selectedChatProfileImageUrl = selectedChatProfileImageUrl;
	}

	
	public SocialAuthAdapter getSocialAuthAdapter() {
		return socialAuthAdapter;
	}

	public void setSocialAuthAdapter(SocialAuthAdapter socialAuthAdapter) {
		this.socialAuthAdapter = socialAuthAdapter;
	}

	public org.brickred.socialauth.Profile getProfile() {
		return profile;
	}

	public void setProfile(org.brickred.socialauth.Profile profile) {
		this.profile = profile;
	}


	public boolean isFbIsProfileRequest() {
		return fbIsProfileRequest;
	}

	public void setFbIsProfileRequest(boolean fbIsProfileRequest) {
		this.fbIsProfileRequest = fbIsProfileRequest;
	}


	public int getIgnoredBlockedMeUsersCount() {
		return ignoredBlockedMeUsersCount;
	}


	public void setIgnoredBlockedMeUsersCount(int ignoredBlockedMeUsersCount) {
		this.ignoredBlockedMeUsersCount = ignoredBlockedMeUsersCount;
	}


	public BaseSlidingMenuActivity getmActivity() {
		return mActivity;
	}
	

	public ControlActivity getControlActivity() {
		return controlActivity;
	}

	public void setControlActivity(ControlActivity controlActivity) {
		this.controlActivity = controlActivity;
	}

	public boolean isHalfLogout() {
		return isHalfLogout;
	}

	public void setHalfLogout(boolean isHalfLogout) {
		this.isHalfLogout = isHalfLogout;
	}

	private boolean slidingMenuShowingFirstTime =true ;


	public void callReportUserWS(String reporterId,String accusedId,
			String selected, String commentString) {
		
		try {
			// The dialog is shown before the request starts. A null dialog or request manager
			// raises NullPointerException and no request is sent.
			getLoadingDialog().show(true);
			Request request = NbsRequestFactory.callReportUserWS( reporterId, accusedId,
					 selected,  commentString);
			// This instance is the listener for every request it starts.
			mRequestManager.execute(request, StateManager.this);

			// The list is created on first use and holds every request started from here.
			if (mRequestList == null) {
				mRequestList = new ArrayList<Request>();
			}

			mRequestList.add(request);
		} catch (NullPointerException ex) {
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging())							
			{
				CommonUtils.sendCaughtExceptionToAcra(ex);
			}
			Log.e("SectionManager", "callCheckIfUserExistsWS Error", ex);

		}

		
	}

	public void callCloseUserAccountWS(String reporterId,String accusedId,
			String selected, String commentString) {
		
		try {
			// The dialog is shown before the request starts. A null dialog or request manager
			// raises NullPointerException and no request is sent.
			getLoadingDialog().show(true);
			Request request = NbsRequestFactory.callCloseUserAccountWS( reporterId, accusedId,
					 selected,  commentString);
			mRequestManager.execute(request, StateManager.this);

			if (mRequestList == null) {
				mRequestList = new ArrayList<Request>();
			}

			mRequestList.add(request);
		} catch (NullPointerException ex) {
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging())							
			{
				CommonUtils.sendCaughtExceptionToAcra(ex);
			}
			Log.e("SectionManager", "callCheckIfUserExistsWS Error", ex);

		}

		
	}

	

	public void callBlacklistUserDeviceWS(String messageTypeId,
			String deviceId, String commentString) {
		
		try {
			// The dialog is shown before the request starts. A null dialog or request manager
			// raises NullPointerException and no request is sent.
			getLoadingDialog().show(true);
			Request request = NbsRequestFactory.callBlacklistUserDeviceWS(messageTypeId,
					 deviceId,  commentString);
			mRequestManager.execute(request, StateManager.this);

			if (mRequestList == null) {
				mRequestList = new ArrayList<Request>();
			}

			mRequestList.add(request);
		} catch (NullPointerException ex) {
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging())							
			{
				CommonUtils.sendCaughtExceptionToAcra(ex);
			}
			Log.e("SectionManager", "callCheckIfUserExistsWS Error", ex);

		}
		
	}


	public boolean isUpgradeAccountRequestedNow() {
		return upgradeAccountRequestedNow;
	}


	public void setUpgradeAccountRequestedNow(boolean upgradeAccountRequestedNow) {
		this.upgradeAccountRequestedNow = upgradeAccountRequestedNow;
	}

	private boolean upgradeAccountRequestedNow =false;


public int getIgnoredBlockedMeUsersCountHomeFeed() {
	return ignoredBlockedMeUsersCountHomeFeed;
}


public void setIgnoredBlockedMeUsersCountHomeFeed(
		int ignoredBlockedMeUsersCountHomeFeed) {
	this.ignoredBlockedMeUsersCountHomeFeed = ignoredBlockedMeUsersCountHomeFeed;
}

/**
 * Stays -1 until a selection is set.
 */
private int genderSelection = -1;


public int getGenderSelection() {
	return genderSelection;
}


public void setGenderSelection(int genderSelection) {
	this.genderSelection = genderSelection;
}


public String getCurrentDeviceID() {
	return currentDeviceID;
}


public void setCurrentDeviceID(String currentDeviceID) {
	this.currentDeviceID = currentDeviceID;
}


public void getUserLatandLogitude(String dataString){
	try {
		// Unlike the other web-service calls, this one shows no loading dialog and sends nothing
		// to ACRA on failure.
		Request request = NbsRequestFactory.getUserLatandLogitude(dataString);
		mRequestManager.execute(request, StateManager.this);

		if (mRequestList == null) {
			mRequestList = new ArrayList<Request>();
		}

		mRequestList.add(request);
	} catch (NullPointerException ex) {
		Log.e("SectionManager",
				"callMakeFriendWs Error", ex);
	}
}
private OnLoginListener mOnLoginListener;
public OnLoginListener getmOnLoginListener() {
	return mOnLoginListener;
}


public void setmOnLoginListener(OnLoginListener mOnLoginListener) {
	this.mOnLoginListener = mOnLoginListener;
}


private SimpleFacebook mSimpleFacebook;


public SimpleFacebook getmSimpleFacebook() {
	return mSimpleFacebook;
}


public void setmSimpleFacebook(SimpleFacebook mSimpleFacebook) {
	this.mSimpleFacebook = mSimpleFacebook;
}


public int getFacebookClientName() {
	return facebookClientName;
}


public void setFacebookClientName(int facebookClientName) {
	this.facebookClientName = facebookClientName;
}

public void getPhotos(final OnPhotosRequestListener onPhotosRequestListener,List<Album> albums) {

	// Fails with NullPointerException if no SimpleFacebook has been set. All album requests share
	// this one session.
	Session session = getmSimpleFacebook().getSession();

	// one Graph API request per album, each reported to the listener on its own
	for(int count = 0 ; count<albums.size(); count++){
		com.facebook.Request request = new com.facebook.Request(session, albums.get(count).getId()+"/photos", null, 
				HttpMethod.GET, new com.facebook.Request.Callback() {						
			@Override 
			public void onCompleted(Response response) {
				
				// The list is built before the error check. It is null when the response carries
				// no graph object or no data array.
				List<GraphObject> graphObjects = typedListFromResponse(response, GraphObject.class);
				
				FacebookRequestError error = response.getError();
				if (error != null) {
					if(onPhotosRequestListener != null) {
						onPhotosRequestListener.onException(error.getException());
					}
				} else {
					if(onPhotosRequestListener != null) {			
						onPhotosRequestListener.onComplete(getPhotosFromAlbum(graphObjects));
					}
				}
			}
		});

		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();		
	}
}

/**
 * Returns null rather than an empty list when the response has no multi-result or its data is
 * missing.
 */
private static <T extends GraphObject> List<T> typedListFromResponse(Response response, Class<T> clazz){
	GraphMultiResult multiResult = response.getGraphObjectAs(GraphMultiResult.class);
	if (multiResult != null) {
		GraphObjectList<GraphObject> data = multiResult.getData();
		if (data != null) {
			return data.castToListOf(clazz);
		}
	}
	return null;
}

private List<Photo> getPhotosFromAlbum(List<GraphObject> graphObjects){

	List<Photo> photos = new ArrayList<Photo>(graphObjects.size());
	for (GraphObject graphObject : graphObjects) { 
		final JSONObject obj = graphObject.getInnerJSONObject(); 
		// A photo without "id" or "images" throws JSONException here, and that photo is dropped
		// from the result without any report. The other photos are still returned.
		try{
			Photo photo = new Photo();
			photo.setId(obj.getString("id"));
			if(obj.has("name")) {
				photo.setTitle(obj.getString("name"));
			}
			if(obj.has("link")) {
				photo.setLink(obj.getString("link"));
			}
			if(obj.has("picture")) {
				photo.setThumbImage(obj.getString("picture"));
			}

			// pick large, medium and small sources by their 600, 480 and 320 pixel sizes
			JSONArray images = obj.getJSONArray("images");
			// Each entry is matched on an exact height or width, checked in the order 600, 480,
			// 320. An image of 480x600 therefore becomes the large source, and an image of 700x500
			// is ignored. A later entry with the same size overwrites an earlier one, so any of
			// the three sources may stay unset.
			for (int k = 0; k < images.length(); k++) {
				JSONObject img = images.getJSONObject(k);
				int ht = 0;
				int wt = 0;
				if (img.has("height")) {
					ht = img.getInt("height");
				}
				if (img.has("width")) {
					wt = img.getInt("width");
				}

				if (ht == 600 || wt == 600) {
					photo.setLargeImage(img.getString("source"));
				} else if (ht == 480 || wt == 480) {
					photo.setMediumImage(img.getString("source"));
				} else if (ht == 320 || wt == 320) {
					photo.setSmallImage(img.getString("source"));
				}
			}

			photos.add(photo);
		}  catch (JSONException e) {
		}
	} 
	return photos;
}



public void callSendFeedbackWS(Map<String, String> data) {
	try {
		// The dialog is shown before the request starts. A null dialog or request manager raises
		// NullPointerException and no request is sent.
		getLoadingDialog().show(true);
		Request request = NbsRequestFactory.sendFeedback(data);
		mRequestManager.execute(request, StateManager.this);

		if (mRequestList == null) {
			mRequestList = new ArrayList<Request>();
		}

		mRequestList.add(request);
	} catch (NullPointerException ex) {
		if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging())							
		{
			CommonUtils.sendCaughtExceptionToAcra(ex);
		}
		Log.e("SectionManager", "callSendFeedbackWS Error", ex);

	}
	
}

public boolean isScrollToTheBottom() {
	return scrollToTheBottom;
}

public void setScrollToTheBottom(boolean scrollToTheBottom) {
	this.scrollToTheBottom = scrollToTheBottom;
}


public void getOpenFacebookIntent()
{
	Intent intent = null;
	try {
	    // Throws when the Facebook app is not installed. The catch then opens the Facebook website
	    // in a browser instead.
	    mActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
	    intent = new Intent(Intent.CATEGORY_LAUNCHER);
	    String facebookPackageName = "com.facebook.katana";
		String facebookClassName =  "com.facebook.katana.LoginActivity";
		intent.setClassName(facebookPackageName, facebookClassName);

	} 
	catch (Exception e) {
	    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"));
	}
	

	if(intent!=null){
		mActivity.startActivity(intent);
	}
}

/**
 * Does nothing when the current activity is not a ControlActivity. The stored chat profile image
 * URL is what gets passed as the room argument.
 */
public void leaveGroupChatRoom() {
	if(mActivity!=null && mActivity instanceof ControlActivity )
	{
		((ControlActivity)mActivity).leaveGroupChatRoom(getSelectedChatProfileImageUrl());

	}			
	
}
public boolean isSlidingMenuShowingFirstTime() {
	return slidingMenuShowingFirstTime;
}


public void setSlidingMenuShowingFirstTime(boolean slidingMenuShowingFirstTime) {
	this.slidingMenuShowingFirstTime = slidingMenuShowingFirstTime;
}

private int currentlySelectedPhotoEntityId =0;
private int currentlySelectedPhotoType=0;
	

public int getCurrentlySelectedPhotoEntityId() {
	return currentlySelectedPhotoEntityId;
}


public void setCurrentlySelectedPhotoEntityId(int currentlySelectedPhotoEntityId) {
	this.currentlySelectedPhotoEntityId = currentlySelectedPhotoEntityId;
}
public int getCurrentlySelectedPhotoType() {
	return currentlySelectedPhotoType;
}

}

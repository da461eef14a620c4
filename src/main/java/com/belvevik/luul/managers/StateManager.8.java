package com.belvevik.luul.managers;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.BaseSlidingMenuActivity;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.activities.SplashActivity;
import com.belvevik.luul.data.model.UserWrapper;
import com.belvevik.luul.data.requestmanager.NbsRequestFactory;
import com.belvevik.luul.data.requestmanager.NbsRequestManager;
import com.belvevik.luul.fragments.AlbumThumbNailPullToRefreshFragment;
import com.belvevik.luul.fragments.CommentsListPullToRefreshFragment;
import com.belvevik.luul.fragments.ConnectionErrorDialogFragment;
import com.belvevik.luul.fragments.NearbyPeoplePullToRefreshFragment;
import com.belvevik.luul.fragments.NearbyUserFragmentFullMap;
import com.belvevik.luul.fragments.PopularPeoplePullToRefreshFragment;
import com.belvevik.luul.fragments.PublicUserProfileFragment;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.MySSLSocketFactory;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.facebook.widget.FacebookDialog;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.sromku.simple.fb.entities.Album;
import com.sromku.simple.fb.entities.Profile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.brickred.socialauth.Photo;
import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class StateManager implements RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener {
	private ArrayList<Request> mRequestList;
	private NbsRequestManager mRequestManager;
	private BaseSlidingMenuActivity mActivity;
	private int currentFeedType = -1;
	
	private AlbumThumbNailPullToRefreshFragment albumThumbNailPullToRefreshFragment;
	private boolean fbIsProfileRequest = true;
	private org.brickred.socialauth.Profile profile;
	private CommentsListPullToRefreshFragment commentsListPullToRefreshFragment;
	
	List<Photo> fbProfilePhotosMasterList = new ArrayList<Photo>();
	private String selectedHomeFeedCommentId;
	SocialAuthAdapter socialAuthAdapter;
	
	private String commonPhotoName;
	
	private int currentlySelectedPhotoType;
	private int fileTransferPercentage;
	private int homeFeedEntityId;
	private ControlActivity controlActivity;
	private boolean isShowOnlineUserCall;
	
	private NearbyPeoplePullToRefreshFragment nearbyPeoplePullToRefreshFragment;
	private PopularPeoplePullToRefreshFragment popularPeoplePullToRefreshFragment;
	private NearbyUserFragmentFullMap nearbyUserFragmentFullMap;
	
	private PublicUserProfileFragment publicUserProfileFragment;
	private boolean groupChatroomIsOpened = false;
	
	public void setCurrentlySelectedPhotoType(int currentlySelectedPhotoType) {
		this.currentlySelectedPhotoType = currentlySelectedPhotoType;
	}

	public void callDeleteBusinessWS(String businessId, String flagOption, String commentString ) {
		try {
			getLoadingDialog().show(true);
			Request r = NbsRequestFactory.callDeleteBusinessWS(
					String.valueOf(getCurrentLoggedOnUserWrapper().getUser().getId()), businessId, flagOption, commentString);
			mRequestManager.execute(r, this);
			if(mRequestList==null){
				mRequestList = new ArrayList<Request>();
			}
			mRequestList.add(r);
		} catch (NullPointerException e) {
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()){
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			Log.e("SectionManager", "callCheckIfUserExistsWS Error", e);
		}
	}
	
	public final class SocialAuthResponseListener implements DialogListener {
		@Override
		public void onComplete(Bundle values) {   
    	 	if(fbIsProfileRequest){
   				getLoadingDialog().show(true, mActivity.getResources().getString(R.string.please_wait));
    			socialAuthAdapter.getUserProfileAsync(new SocialAuthProfileDataListener());
    		}
    	 	else{
    	 			getLoadingDialog().show(true, mActivity.getResources().getString(R.string.wait_facebook_photos_to_load));
    	 			socialAuthAdapter.getAlbumsAsync(new SocialAuthFbAlbumDataListener());
    	 	 }
		}
    	
		@Override public void onBack() {
			Toast.makeText(mActivity, "Facebook Back", Toast.LENGTH_LONG).show();
		}
    	
		@Override public void onCancel() {
			Toast.makeText(mActivity, "Facebook Cancel", Toast.LENGTH_LONG).show();
			Intent i = new Intent();
	    	i.setClass(mActivity, SplashActivity.class);
	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	i.putExtra("launch", true);
	    	mActivity.startActivity(i);
		}
    	
		@Override public void onError(SocialAuthError error) {
			Toast.makeText(mActivity, "Facebook error Auth "+error.getMessage(), Toast.LENGTH_LONG).show();
			Intent i = new Intent();
	    	i.setClass(mActivity, SplashActivity.class);
	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	i.putExtra("launch", true);
	    	mActivity.startActivity(i);
		}
		
	} 
	
	public final class  SocialAuthProfileDataListener  implements SocialAuthListener<org.brickred.socialauth.Profile>{
    	
		@Override public void onError(SocialAuthError error) {
			Toast.makeText(mActivity, "Facebook error "+error.getMessage(), Toast.LENGTH_LONG).show();
			Intent i = new Intent();
	    	i.setClass(mActivity, SplashActivity.class);
	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	i.putExtra("launch", true);
	    	mActivity.startActivity(i);
    	}
    	
		@Override public void onExecute(String arg0, final org.brickred.socialauth.Profile profileMap) {
    		profile = profileMap;
	    	getLoadingDialog().show(true);
	    	
	    	if(profile!=null && profile.getEmail()!=null && !"null".equalsIgnoreCase(profile.getEmail())){
	    		callCheckIfUserExistsWS(profile.getEmail());
	    	}
	    }
    }
	
	public final class SocialAuthFbAlbumDataListener implements SocialAuthListener<List<org.brickred.socialauth.Album>>{
		
		@Override public void onError(SocialAuthError error) {
    		
			Toast.makeText(mActivity, "Facebook error Albums "+error.getMessage(), Toast.LENGTH_LONG).show();
			Intent i = new Intent();
	    	i.setClass(mActivity, ControlActivity.class);
	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	i.putExtra("launch", true);
	    	mActivity.startActivity(i);
    	}

		@Override public void onExecute(String arg0, List<org.brickred.socialauth.Album> albumList) {
			 Log.d("Custom-UI", "Receiving Data");
			 
			 if(albumList!=null && albumList.size()>0){
		    	for(org.brickred.socialauth.Album a : albumList){
		    		List<Photo> photosList = a.getPhotos();
		    		if(photosList!=null && photosList.size()>0){
		    			for(Photo p : photosList){
		    				fbProfilePhotosMasterList.add(p);
		    			}
		    		}
		    	}
			 }
		
			if(mActivity!=null){
					mActivity.runOnUiThread(new Runnable() {
						
				        @Override
				        public void run() {
				        	getLoadingDialog().hide(true);
				        	FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
							setCurrentlySelectedPhotoType(1);
							setCurrentlySelectedPhotoEntityId(getCurrentLoggedOnUserWrapper().getUser().getId());
							AlbumThumbNailPullToRefreshFragment ap = AlbumThumbNailPullToRefreshFragment.newInstance();
							ap.setPhotos(fbProfilePhotosMasterList);
							fragmentTransaction.replace(R.id.base_fragment, ap);
							fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit(); 
				        }
				     });
			}
		} 
    }
	
	class ImageUploadTask extends AsyncTask<List<NameValuePair>, Void, String> {
		@Override
		protected void onProgressUpdate(Void... unsued) {
		}

		@Override
		protected String doInBackground(List<NameValuePair>... sUrl) {
			try {
				new Date();
				
				String filename =CommonUtils
						.generateRandomCharacters("RRRRRRRRRRRRRR");
				filename = commonPhotoName + filename + ".jpg";

				String url=NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()+"user/upload_user_photos";
				HttpClient client = MySSLSocketFactory.getNewHttpClient();
				HttpContext localContext = new BasicHttpContext();
				String response = null;
				
				HttpPost httpPost = new HttpPost(url);
				MultipartEntity reqEntity = new MultipartEntity();
				List<NameValuePair> nameValuePairs = sUrl[0];
				for (int i = 0; i < nameValuePairs.size(); i++) {

					if (nameValuePairs.get(i).getName()
							.equalsIgnoreCase("image")) {
						// The "image" part carries placeholder bytes under the generated file name
						byte[] b = "placehoderforImage".getBytes();
						reqEntity.addPart(nameValuePairs.get(i).getName(), new ByteArrayBody(b, filename));
					} else {
						String value = nameValuePairs.get(i).getValue();
						if(value==null)
							value = "";
						reqEntity.addPart(nameValuePairs.get(i).getName(),
								new StringBody(value));
					}
				}
				httpPost.setEntity(reqEntity);
				HttpResponse resp = client.execute(httpPost, localContext);
				response = new BasicResponseHandler().handleResponse(resp);
				
				return response;
			} catch (Exception e) {
				if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()){
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				Log.e(e.getClass().getName(), e.getMessage(), e);
				return null;
			}
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(String sResponse) {
			super.onPostExecute(sResponse);
			try {
				if(mActivity instanceof SplashActivity){
					SharedPrefUtils.putBoolean("just_registered", true);
					StateManager.getInstance().callLoginWS((String) getUserSimpleServerResponse().getResponseData().get("email"), (String) getUserSimpleServerResponse().getResponseData().get("pwd"), "false", (SplashActivity)mActivity, "true");
				}
			} catch (Exception e) {
				if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()){
					CommonUtils.sendCaughtExceptionToAcra(e);
				}
				e.printStackTrace();
			}
		}
	}
	
	public String getSelectedHomeFeedCommentId() {
		return selectedHomeFeedCommentId;
	}

	public void setSelectedHomeFeedCommentId(String selectedHomeFeedCommentId) {
		this.selectedHomeFeedCommentId = selectedHomeFeedCommentId;
	}	
	
	public CommentsListPullToRefreshFragment getCommentsListPullToRefreshFragment() {
		return commentsListPullToRefreshFragment;
	}

	public void setCommentsListPullToRefreshFragment(
			CommentsListPullToRefreshFragment commentsListPullToRefreshFragment) {
		this.commentsListPullToRefreshFragment = commentsListPullToRefreshFragment;
	}

	public int getHomeFeedEntityId() {
		return homeFeedEntityId;
	}
	public void setHomeFeedEntityId(int homeFeedEntityId) {
		this.homeFeedEntityId = homeFeedEntityId;
	}
	
	class OnPhotosRequestListener {

		public void onThinking() {
			Log.i("SectionManager", "Thinking...");
		}

		public void onFail(String reason) {
		}

		public void onException(Throwable e) {
		}

		public synchronized void onComplete(List<Photo> photos) {
			fbProfilePhotosMasterList.addAll(photos);
			
			if(albumThumbNailPullToRefreshFragment==null && photos!=null && photos.size()>0){
				getLoadingDialog().hide(true);
				FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
				albumThumbNailPullToRefreshFragment = AlbumThumbNailPullToRefreshFragment.newInstance();
				albumThumbNailPullToRefreshFragment.setPhotos(fbProfilePhotosMasterList);
				fragmentTransaction.replace(R.id.base_fragment, albumThumbNailPullToRefreshFragment);
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit(); 
			}

		}
	}
	
	private void sendGcmMessageProxy(final String destUserId, final String titleText, final String mainText, final String notificationType){
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					// Notify the destination user unless it is the current user
				if(destUserId!=null && !destUserId.equals(String.valueOf(getCurrentLoggedOnUserWrapper().getUser().getId()))){
					UserWrapper destUserWrapper = callUserSyncroWS(destUserId);
					if(destUserWrapper!=null && destUserWrapper.getUserSettings()==null){
						// Without settings, push only when the user's online status is 0
						if(destUserWrapper.getUser().getOnlineStatus()==0){
							StateManager.getInstance().sendGcmMessage(
									StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getFirstName(), 
									String.valueOf(destUserWrapper.getUser().getId()), 
									String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId().intValue()), 
									StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getProfilePhotoUrl(), 
									titleText, 
									mainText, 
									notificationType, 
									false, false,
									destUserWrapper.getUser().getEmail(),
									destUserWrapper.getUser().getAlternativeEmail());
						}
					}
					else if(destUserWrapper!=null){
						// Mail only when enabled and the online status is neither 2 nor 1; -1 means fully logged out
						if(destUserWrapper.getUserSettings().getNotifyMeMyMsgsByEmailLngPeriod() && destUserWrapper.getUser().getOnlineStatus()!=2 && destUserWrapper.getUser().getOnlineStatus()!=1){
							boolean destUserIsFullLogout = false;
							if(destUserWrapper.getUser().getOnlineStatus()==-1){
								destUserIsFullLogout = true;
							}
							StateManager.getInstance().sendGcmMessage(
									StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getFirstName(), 
									String.valueOf(destUserWrapper.getUser().getId()), 
									String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId().intValue()), 
									StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getProfilePhotoUrl(), 
									titleText, 
									mainText, 
									notificationType, 
									true, 
									destUserIsFullLogout,
									destUserWrapper.getUser().getEmail(),
									destUserWrapper.getUser().getAlternativeEmail());
							
						}
						if(destUserWrapper.getUserSettings().getReceiveNotifWheniGetNewMsg()){
							// Push notification when the user wants one for new messages
							StateManager.getInstance().sendGcmMessage(
									StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getFirstName(), 
									String.valueOf(destUserWrapper.getUser().getId()), 
									String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId().intValue()), 
									StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getProfilePhotoUrl(), 
									titleText, 
									mainText, 
									notificationType, 
									false, false,
									destUserWrapper.getUser().getEmail(),
									destUserWrapper.getUser().getAlternativeEmail());
						}
					}
				}
				}
				catch(Exception ex){
					Log.e("Exception", ex.toString());
					if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()){
						CommonUtils.sendCaughtExceptionToAcra(ex);
					}
				}
			}
		});
		t.start();
		
		
	}
	
	public void callUpdateJobWS(Map<String,String> bodyMap) {
		try {
			getLoadingDialog().show(true);
			Request r = NbsRequestFactory.getUpdateJobRequest(bodyMap);
			mRequestManager.execute(r, this);
			if (mRequestList == null) {
				mRequestList = new ArrayList<Request>();
			}
			mRequestList.add(r);
		} catch (NullPointerException e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}

			Log.e("SectionManager", "callUpdateUserProfileWS Error", e);
		}
	}

	public boolean isShowOnlineUserCall() {
		return isShowOnlineUserCall;
	}

	public void setShowOnlineUserCall(boolean isShowOnlineUserCall) {
		this.isShowOnlineUserCall = isShowOnlineUserCall;
	}

	public void  setFragsToNull(){
		nearbyPeoplePullToRefreshFragment = null;
		popularPeoplePullToRefreshFragment = null;
		nearbyUserFragmentFullMap = null;
		publicUserProfileFragment = null;
	}
	
	public boolean isGroupChatroomIsOpened() {
		return groupChatroomIsOpened;
	}

	public void setGroupChatroomIsOpened(boolean groupChatroomIsOpened) {
		this.groupChatroomIsOpened = groupChatroomIsOpened;
	}

	public void sendMessagetoFriends(){
		if(controlActivity!=null && controlActivity.getUiHelper()!=null){
			String postingImageUrl = mActivity.getString(R.string.facebook_post_picture_url);
			if(NbsBaseApplication.getInstance().getFacebookPostingImage()!=null){
				postingImageUrl = NbsBaseApplication.getInstance().getFacebookPostingImage();
			}
			String facebookPostLink = mActivity.getString(R.string.facebook_post_app_link);
			if(NbsBaseApplication.getInstance().getAppStoreUrlForApp()!=null){
				facebookPostLink = NbsBaseApplication.getInstance().getAppStoreUrlForApp();
			}
			FacebookDialog.MessageDialogBuilder builder = new FacebookDialog.MessageDialogBuilder(controlActivity)
					.setName(mActivity.getString(R.string.facebook_post_name))
					.setCaption(mActivity.getString(R.string.facebook_post_caption))
					.setDescription(mActivity.getString(R.string.facebook_post_description))
					.setPicture(postingImageUrl)
					.setLink(facebookPostLink); 
		    
			if (builder.canPresent()) {
				final FacebookDialog dialog = builder.build();
				controlActivity.getUiHelper().trackPendingDialogCall(dialog.present());
		    }
		}
		else{
			Toast.makeText(controlActivity, R.string.request_failed, Toast.LENGTH_LONG).show();
		} 
	}
	
	public int getCurrentFeedType() {
		return currentFeedType;
	}

	public void setCurrentFeedType(int currentFeedType) {
		this.currentFeedType = currentFeedType;
	}

	public int getFileTransferPercentage() {
		return fileTransferPercentage;
	}

	public void setFileTransferPercentage(int fileTransferPercentage) {
		this.fileTransferPercentage = fileTransferPercentage;
	}

	public void isFriend(String userId, String friendId) {
		try {
			getLoadingDialog().show(true);
			Request r = NbsRequestFactory.isFriend(userId, friendId);
			mRequestManager.execute(r, this);
			if(mRequestList==null){
				mRequestList = new ArrayList<Request>();
			}
			mRequestList.add(r);
		} catch (NullPointerException e) {
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()){
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			Log.e("SectionManager", "callCheckIfUserExistsWS Error", e);
		}
	}
}

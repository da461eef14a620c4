package com.belvevik.luul.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.BaseSlidingMenuActivity;
import com.belvevik.luul.activities.RequestPasswordActivity;
import com.belvevik.luul.data.factory.UserJsonFactory;
import com.belvevik.luul.data.model.UserWrapper;
import com.belvevik.luul.data.requestmanager.NbsRequestFactory;
import com.belvevik.luul.data.requestmanager.NbsRequestManager;
import com.belvevik.luul.fragments.ConnectionErrorDialogFragment;
import com.belvevik.luul.fragments.NearbyBusinessesFragmentDetail;
import com.belvevik.luul.fragments.NearbyBusinessesPullToRefreshFragment;
import com.belvevik.luul.fragments.PhotoGalleryFragment;
import com.belvevik.luul.fragments.RegisterFragment;
import com.belvevik.luul.model.User;
import com.belvevik.luul.model.UserSimpleServerResponse;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StateManager implements RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener {

	private NbsRequestManager mRequestManager;
	private BaseSlidingMenuActivity mActivity;
	private UserWrapper currentLoggedOnUserWrapper;

	private ArrayList<Request> mRequestList;
	private NearbyBusinessesPullToRefreshFragment nbBusinessesFragment;
	private RegisterFragment registerFragment;
	private Activity loginActivity;
	private RequestPasswordActivity requestPasswordActivity;
		
	private double selectedBusinessDistance;
	private int distanceMeasureType;
	private NearbyBusinessesFragmentDetail nearbyBusinessesFragmentDetail;
	private Location location;

    private ActionBar mActionBar;




    public void callRequestPasswordByEmail(String email, RequestPasswordActivity requestPasswordActivity) {
		this.requestPasswordActivity = requestPasswordActivity;
		try {

            getLoadingDialog().show(true);

			Request request = NbsRequestFactory.getRequestPassWord(email);

			mRequestManager.execute(request, this);

			if (mRequestList == null) {
				mRequestList = new ArrayList<Request>();
			}

			mRequestList.add(request);
		}

		catch (NullPointerException npe) {

            if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(npe);
            }

			Log.e("SectionManager", "callRequestPasswordByEmail Error", npe);
		}
	}

    public void callRegisterUserWS(User user, RegisterFragment registerFragment) {
        this.registerFragment = registerFragment;
        try {
            getLoadingDialog().show(true);

            if (TextUtils.isEmpty(user.getAlternativeEmail())) {
                String alternativeEmail = CommonUtils.getEmail(loginActivity);

                if (!TextUtils.isEmpty(alternativeEmail)) {
                    user.setAlternativeEmail(alternativeEmail);
                } else {
                    user.setAlternativeEmail(user.getEmail());
                }
            }

            getLocationAtribs();
            double lat = 0;
            double lon = 0;
            if (location != null) {
                lat = location.getLatitude();
                lon = location.getLongitude();
            }

            Request request = NbsRequestFactory.getRegisterUserRequest(user, lat, lon);

            mRequestManager.execute(request, this);

            if (mRequestList == null) {
                mRequestList = new ArrayList<Request>();
            }

            mRequestList.add(request);
        } catch (NullPointerException npe) {

            if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(npe);
            }

            Log.e("SectionManager", "Userrister Error", npe);
        }
    }

    public UserWrapper callUserSyncroWS(String user_id) {

        UserWrapper userWrapper = null;

        int loggedInUserId = currentLoggedOnUserWrapper.getUser().getId();

        //Generate validation string
        String requestId = "" + loggedInUserId;
        String app_space = "ANDROID";
        String seed = requestId + app_space + user_id;

        String hs = CommonUtils.getHash(seed, "HASH_SALT_PLACEHOLDER", "MD5");

        String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());

        UserSimpleServerResponse userSimpleServerResposne;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + loggedInUserId);
        params.put("target_user_id", user_id);
        params.put("hs", hs);
        params.put("login_channel", "ANDROID");
        params.put("appId", NbsBaseApplication.getInstance().getAppId());
        params.put("nativeCountryId", nativeCountryId);

        String app_version = SharedPrefUtils.getString("app_version", "-1");
        params.put("app_version", app_version);

        String app_version_code = SharedPrefUtils.getString("app_version_code", "-1");
        params.put("app_version_code", app_version_code);

        String targetUrl = NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "user/get_target_user_simple";

        String jsonString = CommonUtils.makeServerHitWithParams(targetUrl,
                NbsBaseApplication.getContext(), params);

        if (jsonString != null) {
            try {
                userSimpleServerResposne = UserJsonFactory.parseUserSimpleServerResponseResult(jsonString);

                if (userSimpleServerResposne != null && userSimpleServerResposne.getUserWrapper() != null) {
                    userWrapper = userSimpleServerResposne.getUserWrapper();
                }
            } catch (DataException e) {

                if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }

                e.printStackTrace();
            }

        }


        return userWrapper;

    }
	
	public void alterBusinessOwnership(String logged_in_user_id, String businessId, boolean cancel_ownership){
		final String current_logged_in_user_id = logged_in_user_id;
		final String current_businessId = businessId;
		final boolean current_cancel_ownership = cancel_ownership;
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					//Generate validation string
					String requestId = "RequestID83838";
					String app_space = "ANDROID";
					String seed = requestId + app_space;
					
					String hs = CommonUtils.getHash(seed, "HASH_SALT_PLACEHOLDER", "MD5");
					
					String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("user_id", current_logged_in_user_id);
					params.put("business_id", current_businessId);
					params.put("hs", hs);
					params.put("login_channel", "ANDROID");
		            params.put("appId", NbsBaseApplication.getInstance().getAppId());
		            params.put("nativeCountryId", nativeCountryId);
		            params.put("requestId", requestId);
		            params.put("cancel_ownership", String.valueOf(current_cancel_ownership));
		            
		            String app_version = SharedPrefUtils.getString("app_version", "-1");
		            params.put("app_version", app_version);
		            
		            String app_version_code = SharedPrefUtils.getString("app_version_code", "-1");
		            params.put("app_version_code", app_version_code);
					
		            String targetUrl = NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "business/alter_bus_ownership";
		            String jsonString = CommonUtils.makeServerHitWithParams(targetUrl,
							NbsBaseApplication.getContext(), params);	
		            
		            if (jsonString != null && jsonString.startsWith("0")){
		            	
		            	Set<String> businessSet = getCurrentLoggedOnUserWrapper().getUserOwnedBusinesses();
		            	
		            	if (businessSet == null){
		            		businessSet = new HashSet<String>();
		            	}
		            	if (current_cancel_ownership){
		            		//We are cancelling ownership
		            		businessSet.remove(current_businessId);
		            	}else{
		            		businessSet.add(current_businessId);
		            	}
		            	
		            	getCurrentLoggedOnUserWrapper().setUserOwnedBusinesses(businessSet);
		            	
		            	
		            	mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                nearbyBusinessesFragmentDetail = NearbyBusinessesFragmentDetail.newInstance();
                                if (nbBusinessesFragment != null) {
                                    nearbyBusinessesFragmentDetail.setSelectedBusinessSearchWord(nbBusinessesFragment.getSelectedBusinessSearchWord());
                                }
                                FragmentManager fm = mActivity.getSupportFragmentManager();
                                fm.popBackStack();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
                                ft.replace(R.id.base_fragment, nearbyBusinessesFragmentDetail);
                                ft.addToBackStack(null);
                                ft.commit();

                                Toast.makeText(mActivity, R.string.request_successful, Toast.LENGTH_LONG).show();
                            }
                        });
		            
		            }else if (jsonString != null && !jsonString.startsWith("-1")){
		            	
		            	final String finalMessage = jsonString.trim();
		            	
		            	mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setMessage(R.string.owner_exits)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                //Nothing
                                            }
                                        });

                                builder.setTitle(R.string.owner_exists_title);

                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        });
		            	
					}
					
				} catch (Exception e) {
						
                    if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                        CommonUtils.sendCaughtExceptionToAcra(e);
                    }

					e.printStackTrace();
				}
								
			}
		});
		t.start();
		
		
	}
	
	
	public void bookmarkBusiness(String logged_in_user_id, String businessId, boolean remove_bookmark){
		final String current_logged_in_user_id = logged_in_user_id;
		final String current_businessId = businessId;
		final boolean current_remove_bookmark = remove_bookmark;
		
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					//Generate validation string
					String requestId = "RequestID83838";
					String app_space = "ANDROID";
					String seed = requestId + app_space;
					
					String hs = CommonUtils.getHash(seed, "HASH_SALT_PLACEHOLDER", "MD5");
					
					String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
					
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("user_id", current_logged_in_user_id);
					params.put("business_id", current_businessId);
					params.put("hs", hs);
					params.put("login_channel", "ANDROID");
		            params.put("appId", NbsBaseApplication.getInstance().getAppId());
		            params.put("nativeCountryId", nativeCountryId);
		            params.put("requestId", requestId);
		            params.put("remove_bookmark", String.valueOf(current_remove_bookmark));
		            
		            String app_version = SharedPrefUtils.getString("app_version", "-1");
		            params.put("app_version", app_version);
		            
		            String app_version_code = SharedPrefUtils.getString("app_version_code", "-1");
		            params.put("app_version_code", app_version_code);
					
		            String targetUrl = NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "business/bookmark_business";
		            String jsonString = CommonUtils.makeServerHitWithParams(targetUrl,
							NbsBaseApplication.getContext(), params);	
		            
		            if (jsonString != null && jsonString.startsWith("success")){
		            	
		            	Set<String> businessSet = getCurrentLoggedOnUserWrapper().getBookmarkedBusinesses();
		            	
		            	if (businessSet == null){
		            		businessSet = new HashSet<String>();
		            	}
		            	if (current_remove_bookmark){
		            		//We are removing the bookmark
		            		businessSet.remove(current_businessId);
		            	}else{
		            		businessSet.add(current_businessId);
		            	}
		            	
		            	getCurrentLoggedOnUserWrapper().setBookmarkedBusinesses(businessSet);
		            	
		            	
		            	mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                nearbyBusinessesFragmentDetail = NearbyBusinessesFragmentDetail.newInstance();
                                if (nbBusinessesFragment != null) {
                                    nearbyBusinessesFragmentDetail.setSelectedBusinessSearchWord(nbBusinessesFragment.getSelectedBusinessSearchWord());
                                }
                                FragmentManager fm = mActivity.getSupportFragmentManager();
                                fm.popBackStack();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
                                ft.replace(R.id.base_fragment, nearbyBusinessesFragmentDetail);
                                ft.addToBackStack(null);
                                ft.commit();

                                Toast.makeText(mActivity, R.string.request_successful, Toast.LENGTH_LONG).show();
                            }
                        });
		            
		            }
					
				} catch (Exception e) {
						
                    if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                        CommonUtils.sendCaughtExceptionToAcra(e);
                    }

					e.printStackTrace();
				}
								
			}
		});
		t.start();
		
		
	}


    public void callUpdateUserOnlineStatusSyncroWS(String onlineStatus) {


        try {

            int loggedInUserId = currentLoggedOnUserWrapper.getUser().getId();
            String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());

            //Generate validation string
            String requestId = "" + loggedInUserId;
            String app_space = "ANDROID";
            String seed = requestId + app_space + onlineStatus;

            String hs = CommonUtils.getHash(seed, "HASH_SALT_PLACEHOLDER", "MD5");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", ""+loggedInUserId);
            params.put("hs", hs);
            params.put("login_channel", "ANDROID");
            params.put("online_status", onlineStatus);
            params.put("appId", NbsBaseApplication.getInstance().getAppId());
            params.put("nativeCountryId", nativeCountryId);

            String app_version = SharedPrefUtils.getString("app_version", "-1");
            params.put("app_version", app_version);

            String app_version_code = SharedPrefUtils.getString("app_version_code", "-1");
            params.put("app_version_code", app_version_code);

            String targetUrl = NbsBaseApplication.getInstance().getPrimaryServicesRootUrl() + "user/update_user_online_status";

            CommonUtils.makeServerHitWithParams(targetUrl,
                    NbsBaseApplication.getContext(), params);


        } catch (Exception e) {
            if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }

            Log.e("SectionManager", "Userrister Error", e);
        }
    }

    public void callLoginWS(String email, String password, String pin, Activity activity, String automaticLogin) {
        this.loginActivity = activity;
        try {

            getLoadingDialog().show(true);

            Request request = NbsRequestFactory.getLoginRequest(email, password, pin, automaticLogin);

            mRequestManager.execute(request, this);

            if (mRequestList == null) {
                mRequestList = new ArrayList<Request>();
            }

            mRequestList.add(request);
        } catch (NullPointerException npe) {

            if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(npe);
            }

            Log.e("SectionManager", "Userrister Error", npe);
        }
    }

    public void callUpdateUserProfileWS(Map<String, String> mapp) {
        try {

            getLoadingDialog().show(true);

            Request request = NbsRequestFactory.getUpdateUserProfileRequest(mapp);

            mRequestManager.execute(request, this);

            if (mRequestList == null) {
                mRequestList = new ArrayList<Request>();
            }

            mRequestList.add(request);
        } catch (NullPointerException npe) {

            if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(npe);
            }

            Log.e("SectionManager", "callUpdateUserProfileWS Error", npe);
        }
    }

    public void callUpdateBusinessWS(Map<String, String> mapp) {
        try {

            getLoadingDialog().show(true);

            Request request = NbsRequestFactory.getUpdateBusinessRequest(mapp);

            mRequestManager.execute(request, this);

            if (mRequestList == null) {
                mRequestList = new ArrayList<Request>();
            }

            mRequestList.add(request);
        } catch (NullPointerException npe) {

            if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(npe);
            }

            Log.e("SectionManager", "callUpdateUserProfileWS Error", npe);
        }
    }

    public void callCommonApisWS(Map<String, String> mapp) {
        try {

            getLoadingDialog().show(true);

            Request request = NbsRequestFactory.callCommonApisWS(mapp);

            mRequestManager.execute(request, this);

            if (mRequestList == null) {
                mRequestList = new ArrayList<Request>();
            }

            mRequestList.add(request);
        } catch (NullPointerException npe) {

            if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(npe);
            }

            Log.e("SectionManager", "callUpdateUserProfileWS Error", npe);
        }
    }

    public void callCommentWS(Map<String, String> mapp) {
        try {

            getLoadingDialog().show(true);

            Request request = NbsRequestFactory.callRecordCommentWS(mapp);

            mRequestManager.execute(request, this);

            if (mRequestList == null) {
                mRequestList = new ArrayList<Request>();
            }

            mRequestList.add(request);
        } catch (NullPointerException npe) {

            if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(npe);
            }

            Log.e("SectionManager", "callUpdateUserProfileWS Error", npe);
        }
    }
    public void callMakeFriendWs(boolean addFriend, int loggedInUserId, int guestId) {
        try {
            getLoadingDialog().show(true);

            Request request = NbsRequestFactory.makeFriendRequest(addFriend, loggedInUserId, guestId);

            mRequestManager.execute(request, this);

            if (mRequestList == null) {
                mRequestList = new ArrayList<Request>();
            }

            mRequestList.add(request);
        }

        catch (NullPointerException npe) {
            Log.e("SectionManager", "callMakeFriendWs Error", npe);
        }

    }


    public void callLikeSomeoneWs(boolean addLike, int loggedInUserId, int guestId) {
        try {
            getLoadingDialog().show(true);

            Request request = NbsRequestFactory.likeSomeoneRequest(addLike, loggedInUserId, guestId);

            mRequestManager.execute(request, this);

            if (mRequestList == null) {
                mRequestList = new ArrayList<Request>();
            }

            mRequestList.add(request);
        }

        catch (NullPointerException npe) {
            Log.e("SectionManager", "callLikeSomeoneWs Error", npe);
        }

    }

    public void callBlockUserWs(boolean blockUser, int loggedInUserId, int guestId) {
        try {
            getLoadingDialog().show(true);

            Request request = NbsRequestFactory.blockUserRequest(blockUser, loggedInUserId, guestId);

            mRequestManager.execute(request, this);

            if (mRequestList == null) {
                mRequestList = new ArrayList<Request>();
            }

            mRequestList.add(request);
        }

        catch (NullPointerException npe) {
            Log.e("SectionManager", "callBlockUserWs Error", npe);
        }

    }


    public void callCheckIfUserExistsWS(String email) {
        try {

            getLoadingDialog().show(true);

            Request request = NbsRequestFactory.checkIfUserExistsRequest(email);

            mRequestManager.execute(request, this);

            if (mRequestList == null) {
                mRequestList = new ArrayList<Request>();
            }

            mRequestList.add(request);
        }

        catch (NullPointerException npe) {

            if(NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(npe);
            }

            Log.e("SectionManager", "callCheckIfUserExistsWS Error", npe);
        }
    }

    public double getSelectedBusinessDistance() {
        return selectedBusinessDistance;
    }

    public void setSelectedBusinessDistance(double selectedBusinessDistance) {
        this.selectedBusinessDistance = selectedBusinessDistance;
    }

    public int getDistanceMeasureType() {
        return distanceMeasureType;
    }

    public void setDistanceMeasureType(int distanceMeasureType) {
        this.distanceMeasureType = distanceMeasureType;
    }

    public void setLocation(Location location) {
        if (location == null) {
            getLocationAtribs();
        } else {
            this.location = location;
        }
    }

    public Location getLocation() {
        return location;
    }

    public void displayPhotoGallery(final List<String> photosUrls, final String title) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mActionBar.setTitle(title);

                    FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                    PhotoGalleryFragment photoGalleryFragment = PhotoGalleryFragment.newInstance();
                    photoGalleryFragment.setPhotoList(photosUrls);
                    photoGalleryFragment.setTitle(title);
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_out_left);
                    ft.replace(R.id.base_fragment, photoGalleryFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
        }
    }



}

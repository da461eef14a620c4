package com.belvevik.luul.managers;

import android.os.Bundle;
import android.util.Log;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.activities.BaseSlidingMenuActivity;
import com.belvevik.luul.activities.RequestPasswordActivity;
import com.belvevik.luul.data.operation.BusinessSuggestSearchKeywordOperation;
import com.belvevik.luul.data.requestmanager.NbsRequestFactory;
import com.belvevik.luul.data.requestmanager.NbsRequestManager;
import com.belvevik.luul.fragments.CommentsListPullToRefreshFragment;
import com.belvevik.luul.fragments.ConnectionErrorDialogFragment;
import com.belvevik.luul.fragments.MyJobsListPullToRefreshFragment;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class StateManager implements RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener{

	
	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		try {
			getLoadingDialog().hide(true);
			if( mRequestList.contains(request)) {
				mRequestList.remove(request);
				mRequestManager.removeRequestListener(this);
				getLoadingDialog().hide(true);
				if (requestPasswordActivity!= null) {
					ConnectionErrorDialogFragment.show(requestPasswordActivity, request, this);
				}else {
					ConnectionErrorDialogFragment.show(mActivity, request, this);
				}
			}
		} catch (Exception e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			Log.e("StateManager", "Connection Error", e);
		}
		
	}

	@Override
	public void onRequestDataError(Request request) {
		try {
			if( mRequestList.contains(request)) {
				getLoadingDialog().hide(true);
				mRequestList.remove(request);
				mRequestManager.removeRequestListener(this);
				Log.d("BaseFragment", "onRequestDataError error as happened........");
			}
		} catch (Exception e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
		}
		
	}

	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		try {
			if (mRequestList.contains(request)) {
				getLoadingDialog().hide(true);
				mRequestList.remove(request);
				mRequestManager.removeRequestListener(this);
				Log.d("BaseFragment", "onRequestDataError error as happened........");
			}
		} catch (Exception e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
		}
		
	}

	@Override
	public void connectionErrorDialogCancel(Request request) {
		try {
			if( mRequestList.contains(request)) {
				getLoadingDialog().hide(true);
				mRequestList.remove(request);
				mRequestManager.removeRequestListener(this);
				Log.d("BaseFragment", "onRequestDataError error as happened........");
			}
		} catch (Exception e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
		}
		
	}

	@Override
	public void connectionErrorDialogRetry(Request request) {
		switch (request.getRequestType()) {
		
		// business list request
		case 0:
				Log.d("BaseFragmentNew"," fetching data from server, categoryTypeId is "+getInstance().getSelectedCategoryTypeId());
				callBusinessListWS(getInstance().getSelectedCategoryTypeId(), 20020, 0, 1, NbsBaseApplication.getInstance().getBusinessListsFetchResultLimit(), true, null, false);
			break;

		// full single business details request
		case 1:
			Log.d("BaseFragmentNew"," fetching single business from server, businessId is "+getInstance().getSelectedBusinessId());
			callFullSingleBusinessDetailsWS(getInstance().getSelectedBusinessId());
			break;


		default:
			break;
		}
	}
	
	
	
	
				public void callBusinessListWS(int categoryTypeId, int accuracy,int lastId, int distUnitMeasure, int limit, boolean showProgressbar, String searchWord, boolean showPopular ) {
					try {
					if (getLoadingDialog() != null && showProgressbar) {
						getLoadingDialog().show(true);
					}
					int businessListsFetchResultLimit = NbsBaseApplication.getInstance().getBusinessListsFetchResultLimit();
					distanceMeasureType=distUnitMeasure;
					Request request = NbsRequestFactory.getBusinessListRequest( categoryTypeId,  accuracy, lastId,  distUnitMeasure,  getLatitude() , getLongitude(), businessListsFetchResultLimit, searchWord, showPopular);
					mRequestManager.execute(request, this);
					if( mRequestList == null) {
						mRequestList = new ArrayList<Request>();
					}
					mRequestList.add(request);
					} catch (Exception e) {
						Log.e("SectionManager"," Error",e);
					}
					
				}	
				
				public void callUserSummaryListWS(int genderTypeId, int accuracy,int lastId, int distUnitMeasure, int limit, boolean showProgressbar, String countryOfResidence, String townOfResidence, 
											String nativePlace, String purpose, String language, String action, String onlineStatus, String somaliAppCode, String firstName, String lastName, boolean isGroupChatSingleRequest) {
							try {
							if (getLoadingDialog() != null && showProgressbar) {
								getLoadingDialog().show(true);
							}
							int userListsFetchResultLimit = NbsBaseApplication.getInstance().getUserListsFetchResultLimit();
							distanceMeasureType=distUnitMeasure;
							Request request = NbsRequestFactory.getUserSummaryListRequest( genderTypeId,  accuracy, lastId,  distUnitMeasure,  getLatitude() , getLongitude(), userListsFetchResultLimit, 
									countryOfResidence,  townOfResidence, nativePlace,  purpose,  language,  action,  onlineStatus,  somaliAppCode, firstName, lastName, isGroupChatSingleRequest);
							mRequestManager.execute(request, this);
							if( mRequestList == null) {
								mRequestList = new ArrayList<Request>();
							}
							mRequestList.add(request);
							} catch (Exception e) {
								Log.e("SectionManager"," Error",e);
							}
							
						}	
				
				
				
				private CommentsListPullToRefreshFragment commentsListPullToRefreshFragment;
				public void callGetCommentsList(int homeFeedId, int lastId, int limit, boolean showProgressbar, CommentsListPullToRefreshFragment cpt) {
					try {
						commentsListPullToRefreshFragment = cpt;
					if (getLoadingDialog() != null && showProgressbar) {
						getLoadingDialog().show(true);
					}
				
					Request request = NbsRequestFactory.getUserCommentsListRequest( homeFeedId,  lastId, limit);
					mRequestManager.execute(request, this);
					if( mRequestList == null) {
						mRequestList = new ArrayList<Request>();
					}
					mRequestList.add(request);
					} catch (Exception e) {
						Log.e("SectionManager"," Error",e);
					}
					
				}
				
				private MyJobsListPullToRefreshFragment myJobsListPullToRefreshFragment;
				public void callGetJobssList(int agentId, int lastId, int limit, boolean showProgressbar, MyJobsListPullToRefreshFragment mpt) {
					try {
						myJobsListPullToRefreshFragment = mpt;
					if (getLoadingDialog() != null && showProgressbar) {
						getLoadingDialog().show(true);
					}
					
					Request request = NbsRequestFactory.getUserJobsListRequest( agentId,  lastId, limit);
					mRequestManager.execute(request, this);
					if( mRequestList == null) {
						mRequestList = new ArrayList<Request>();
					}
					mRequestList.add(request);
					} catch (Exception e) {
						Log.e("SectionManager"," Error",e);
					}
					
				}
				
				public void callHomeFeedListWS(int currentlySelectedFeedType, int accuracy,int lastId, int distUnitMeasure,int limit, boolean showProgressbar) {
					try {
					if (getLoadingDialog() != null && showProgressbar) {
						getLoadingDialog().show(true);
					}
					
					distanceMeasureType=distUnitMeasure;
					Request request = NbsRequestFactory.getHomeFeedListRequest( currentlySelectedFeedType,  accuracy, lastId,  distUnitMeasure,  getLatitude() , getLongitude(), limit);
					mRequestManager.execute(request, this);
					if( mRequestList == null) {
						mRequestList = new ArrayList<Request>();
					}
					mRequestList.add(request);
					} catch (Exception e) {
						Log.e("SectionManager"," Error",e);
					}
					
				}	
				
				
	
	
	public void callBusinessListWSForRegister(int categoryTypeId, int accuracy,int lastId, int distUnitMeasure,int limit, boolean showProgressbar, String searchWord) {
		try {
		if (getLoadingDialog() != null && showProgressbar) {
			getLoadingDialog().show(true);
		}
		int businessListsFetchResultLimit = NbsBaseApplication.getInstance().getBusinessListsFetchResultLimit();
		distanceMeasureType=distUnitMeasure;
		Request request = NbsRequestFactory.getBusinessListRequestForRegister( categoryTypeId,  accuracy, lastId,  distUnitMeasure,  getLatitude() , getLongitude(), businessListsFetchResultLimit, searchWord);
		mRequestManager.execute(request, this);
		if( mRequestList == null) {
			mRequestList = new ArrayList<Request>();
		}
		mRequestList.add(request);
		} catch (Exception e) {
			Log.e("SectionManager"," Error",e);
		}
		
	}	
	
	// ********************************************************************************************************************************************************
	//  callFullSingleBusinessDetailsWS(int selectedBusinessId)
	// ********************************************************************************************************************************************************
	public void callFullSingleBusinessDetailsWS(int selectedBusinessId) {
		try {
		getLoadingDialog().show(true);
		Request request = NbsRequestFactory.callFullSingleBusinessDetailsWS(selectedBusinessId);
		
		mRequestManager.execute(request, this);

		if( mRequestList == null) {
			mRequestList = new ArrayList<Request>();
		}
		mRequestList.add(request);
		} catch (Exception e) {
			Log.e("SectionManager"," Error",e);
		}
		
	}
	
	// ********************************************************************************************************************************************************
		//  callFullTargetUserDetailsWS(int selectedTargetUserId, String onlineStatus)
	// ********************************************************************************************************************************************************
	public void callFullTargetUserDetailsWS(int selectedTargetUserId, String onlineStatus) {
		try {
		getLoadingDialog().show(true);
		boolean sendIsVistedNotification = true;
		if (getCurrentLoggedOnUserWrapper().getBlockedUsers()!=null && getCurrentLoggedOnUserWrapper().getBlockedUsers().size()>0) {
			if (getCurrentLoggedOnUserWrapper().getBlockedUsers().contains(String.valueOf(selectedTargetUserId))) {
				sendIsVistedNotification = false;
			}
		}
		
		if (onlineStatus==null) {
			onlineStatus  = String.valueOf(0);
			sendIsVistedNotification = false;
		}
		
		Request request = NbsRequestFactory.getFullTargetUserDetailsRequest(selectedTargetUserId, onlineStatus, sendIsVistedNotification);
		mRequestManager.execute(request, this);

		if( mRequestList == null) {
			mRequestList = new ArrayList<Request>();
		}
		mRequestList.add(request);
		
		
		} catch (NullPointerException e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			Log.e("SectionManager", "Userrister Error", e);
		}
	}
		
	// ********************************************************************************************************************************************************
	//  callBusinessKeywordsSearchSuggestWS(String searchKeyword)
	//this is to get a list of top matching Strings as a list(i.e. ArrayList<String>) ...
	// ********************************************************************************************************************************************************
	public ArrayList<String> callBusinessKeywordsSearchSuggestWS(String searchKeyword) {
		ArrayList<String> result = null;
		Request request = NbsRequestFactory.callBusinessKeywordsSearchSuggestWS(searchKeyword);
		BusinessSuggestSearchKeywordOperation  businessSuggestSearchKeywordOperation = new BusinessSuggestSearchKeywordOperation();
		try {
			
			result = businessSuggestSearchKeywordOperation.execute(mActivity, request).getStringArrayList("searchResult");
			
		} catch (ConnectionException e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			e.printStackTrace();
		} catch (DataException e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			e.printStackTrace();
		}
		
		return result;
	}
	
	// ********************************************************************************************************************************************************
	//  callNewsArticlesWS(String newsLanguage, boolean showProgressbar)
	// ********************************************************************************************************************************************************
	public void callNewsArticlesWS(String newsLanguage,boolean showProgressbar) {
		try {
			
		if (getLoadingDialog() != null && showProgressbar) {
			getLoadingDialog().show(true);
		}
		
		Request request = NbsRequestFactory.getFetchNewsArticlesRequest(newsLanguage, getLatitude(), getLongitude(), null, isFakingLocation);
		
		mRequestManager.execute(request, this);

		if( mRequestList == null) {
			mRequestList = new ArrayList<Request>();
		}
		mRequestList.add(request);
		} catch (Exception e) {
			Log.e("SectionManager"," Error",e);
		}
		
	}
	
	public void sendGcmMessage(final String senderName,final  String destUserId,final String senderUserId,final String  destImageUrl,final  String titleText,final  String mainText,final  String notificationType,final  boolean sendEmailOnly,final  boolean destUserIsFullLogout, final String email, final String alternativeEmail){
		Thread t = new Thread(new Runnable() {
			    public void run(){
			    	try {
			    		String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
			    		String hs = CommonUtils.getHash(""+destUserId+senderUserId+notificationType,"HASH_SALT_PLACEHOLDER","MD5");
			    		
			    		HashMap<String, String> params = new HashMap<String, String>();
			    		 params.put("login_channel", "ANDROID");
			    		 params.put("send_em_only", String.valueOf(sendEmailOnly));
			    		 params.put("hs", hs);
			    		 params.put("is_full_logout", String.valueOf(destUserIsFullLogout));
			    		 params.put("alternative_email", alternativeEmail );
			    		 params.put("email", email );
			    		 params.put("appId", NbsBaseApplication.getInstance().getAppId());
			    		 params.put("nativeCountryId", nativeCountryId);
			    		 
			    		 params.put("sender_name", URLEncoder.encode(senderName, "UTF-8"));
			    		 params.put("dest_user_id", destUserId);
			    		 params.put("sender_id", senderUserId);
			    		 params.put("dest_image_url", destImageUrl);
			    		 params.put("title_text", URLEncoder.encode(titleText, "UTF-8"));
			    		 params.put("main_text", URLEncoder.encode(mainText, "UTF-8"));
			    		 params.put("notification_type", notificationType);
			    			
			    		 String versionName = SharedPrefUtils.getString("app_version", "-1");
			    		 params.put("app_version", versionName);
			    	
			    		 String versionCode = SharedPrefUtils.getString("app_version_code", "-1");
			    		 params.put("app_version_code", versionCode);
			    		
			    		 CommonUtils.makeServerHitWithParams(NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()+"common/send_message", NbsBaseApplication.getContext(), params );
			    		 
					} catch (Exception e) {
						if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
							CommonUtils.sendCaughtExceptionToAcra(e);
						}
						e.printStackTrace();
					}
			    }
			});
			t.start();
		
	}
	
	
	public void updateAlternativeEmail(final String userId, final String alternativeEmail){
		Thread t = new Thread(new Runnable() {
			    public void run(){
			    	try {
			    		String requestId = "RequestID83838";
			    		String loginChannel = "ANDROID";
			    		String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
			    		String hs = CommonUtils.getHash(""+requestId+loginChannel,"HASH_SALT_PLACEHOLDER","MD5");
			    		
			    		HashMap<String, String> params = new HashMap<String, String>();
			    		 params.put("login_channel", "ANDROID");
			    		 params.put("requestId", requestId );
			    		 params.put("hs", hs);
			    		 params.put("user_id", userId);
			    		 params.put("alternative_email", alternativeEmail );
			    		 params.put("email", "email" );
			    		 params.put("appId", NbsBaseApplication.getInstance().getAppId());
			    		 params.put("nativeCountryId", nativeCountryId);
			    		 
			    		 String versionName = SharedPrefUtils.getString("app_version", "-1");
			    		 params.put("app_version", versionName);
			    	
			    		 String versionCode = SharedPrefUtils.getString("app_version_code", "-1");
			    		 params.put("app_version_code", versionCode);
			    			
			    		 CommonUtils.makeServerHitWithParams(NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()+"user/update_user_profile", NbsBaseApplication.getContext(), params );
			    		 
					} catch (Exception e) {
						if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
							CommonUtils.sendCaughtExceptionToAcra(e);
						}
						e.printStackTrace();
					}
			    }
			});
			t.start();
		
	}
	
	public void updateBusinessCoordinates(final String userId, final String businessId, final double latitude, final double longitude){
		Thread t = new Thread(new Runnable() {
			    public void run(){
			    	try {
			    		String requestId = "RequestID83838";
			    		String loginChannel = "ANDROID";
			    		String hs = CommonUtils.getHash(""+requestId+loginChannel,"HASH_SALT_PLACEHOLDER","MD5");
			    		String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
			    		
			    		HashMap<String, String> params = new HashMap<String, String>();
			    		 params.put("user_id", userId);
			    		 params.put("appId", NbsBaseApplication.getInstance().getAppId());
			    		 params.put("nativeCountryId", nativeCountryId);
			    		 
			    		 params.put("business_id", businessId);
			    		 params.put("hs", hs);
			    		 params.put("login_channel", loginChannel);
			    		 params.put("requestId", requestId);
			    		 params.put("latitude", ""+latitude);
			    		 params.put("longitude", ""+longitude);
			    			
			    		 String versionName = SharedPrefUtils.getString("app_version", "-1");
			    		 params.put("app_version", versionName);
			    	
			    		 String versionCode = SharedPrefUtils.getString("app_version_code", "-1");
			    		 params.put("app_version_code", versionCode);
			    		
			    		 CommonUtils.makeServerHitWithParams(NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()+"business/update_bus_coords", NbsBaseApplication.getContext(), params );
			    		 
					} catch (Exception e) {
						if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
							CommonUtils.sendCaughtExceptionToAcra(e);
						}
						e.printStackTrace();
					}
			    }
			});
			t.start();
		
	}
	
	
	public void addBusinessKeyword(final String userId, final String businessId, final String keyword, final String language, final boolean addKeword){
		Thread t = new Thread(new Runnable() {
			    public void run(){
			    	try {
			    		String requestId = "RequestID83838";
			    		String loginChannel = "ANDROID";
			    		String hs = CommonUtils.getHash(""+requestId+loginChannel,"HASH_SALT_PLACEHOLDER","MD5");
			    		String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
			    		
			    		HashMap<String, String> params = new HashMap<String, String>();
			    		 params.put("user_id", userId);
			    		 params.put("business_id", businessId);
			    		 params.put("login_channel", loginChannel);
			    		 params.put("requestId", requestId);
			    		 params.put("keyword", keyword);
			    		 params.put("language", language);
			    		 params.put("appId", NbsBaseApplication.getInstance().getAppId());
			    		 params.put("nativeCountryId", nativeCountryId);
			    		 params.put("hs", hs);
			    		 params.put("is_add_keyword", String.valueOf(addKeword));
			    		 
			    		 String versionName = SharedPrefUtils.getString("app_version", "-1");
			    		 params.put("app_version", versionName);
			    	
			    		 String versionCode = SharedPrefUtils.getString("app_version_code", "-1");
			    		 params.put("app_version_code", versionCode);
			    			
			    		 CommonUtils.makeServerHitWithParams(NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()+"business/add_business_keyword", NbsBaseApplication.getContext(), params );
			    		 
					} catch (Exception e) {
						if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
							CommonUtils.sendCaughtExceptionToAcra(e);
						}
						e.printStackTrace();
					}
			    }
			});
			t.start();
		
	}
	
	
	public void callLogoutUserWS(){
		 final String email = SharedPrefUtils.getString("email", null);
         final String sessionId = SharedPrefUtils.getString("session_id", null);
         final String pwd = SharedPrefUtils.getString("pwd", null);
       
       
     
         if (email!=null && sessionId!=null) {
		
         Thread t = new Thread(new Runnable() {
		    public void run(){
		    	try {
		    		String hs = CommonUtils.getHash(""+email+sessionId,"HASH_SALT_PLACEHOLDER","MD5");
		    		String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
		    		
		    		 HashMap<String, String> params = new HashMap<String, String>();
		    		 params.put("appId", NbsBaseApplication.getInstance().getAppId());
		    		 params.put("nativeCountryId", nativeCountryId);
		    		 params.put("email", email);
		    		 params.put("session_id", sessionId);
		    	     params.put("hs", hs);
		    	     params.put("pwd",pwd);
		    	     params.put("is_full_logout",String.valueOf( isFullLogout()));
		    	     String versionName = SharedPrefUtils.getString("app_version", "-1");
		    		 params.put("app_version", versionName);
		    	
		    		 String versionCode = SharedPrefUtils.getString("app_version_code", "-1");
		    		 params.put("app_version_code", versionCode);
		    			
		    	     CommonUtils.makeServerHitWithParams(NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()+"user/logout", NbsBaseApplication.getContext(), params );
				} catch (Exception e) {
					if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) {
						CommonUtils.sendCaughtExceptionToAcra(e);
					}
					e.printStackTrace();
				}
	        }
		});
		t.start();
         }
	
}
	
	
	
	private BaseSlidingMenuActivity mActivity;

	private ArrayList<Request> mRequestList;

	private NbsRequestManager mRequestManager;
	
	private RequestPasswordActivity requestPasswordActivity;
	

	private boolean isFullLogout = false;
	
	private int distanceMeasureType;
	
	private boolean isFakingLocation;
	
}

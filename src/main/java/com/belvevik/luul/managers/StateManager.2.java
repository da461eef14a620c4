package com.belvevik.luul.managers;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.belvevik.luul.AboutDialog;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.BaseSlidingMenuActivity;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.activities.PreferencesActivity;
import com.belvevik.luul.data.requestmanager.NbsRequestManager;
import com.belvevik.luul.fragments.ConnectionErrorDialogFragment;
import com.belvevik.luul.fragments.MessagesFragment;
import com.belvevik.luul.fragments.NearbyBusinessCategoryFragment;
import com.belvevik.luul.fragments.NearbyBusinessesFragmentDetail;
import com.belvevik.luul.fragments.NearbyBusinessesFragmentFullMap;
import com.belvevik.luul.fragments.NearbyBusinessesPullToRefreshFragment;
import com.belvevik.luul.fragments.NearbyPeoplePullToRefreshFragment;
import com.belvevik.luul.fragments.NearbyUserFragmentFullMap;
import com.belvevik.luul.fragments.PopularPeoplePullToRefreshFragment;
import com.belvevik.luul.fragments.PrivateUserProfileFragment;
import com.belvevik.luul.fragments.PublicUserProfileFragment;
import com.belvevik.luul.fragments.UpgradeAccountFragment;
import com.belvevik.luul.model.UserSimpleServerResponse;
import com.belvevik.luul.ui.dialogs.LoadingDialog;
import com.belvevik.luul.utils.CommonUtils;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnAlbumsListener;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import java.util.ArrayList;

/**
 * Process-wide holder of navigation state, built as a singleton. It keeps the current activity,
 * the action bar and cached fragment references between menu selections.
 */
public class StateManager
    implements
        RequestManager.RequestListener, 
        ConnectionErrorDialogFragment.ConnectionErrorDialogListener {
    
    private ActionBar mActionBar;
    private BaseSlidingMenuActivity mActivity;
    /**
     * Created eagerly when the class loads, so getInstance never returns null. The shown code
     * never reassigns this field.
     */
    private static StateManager INSTANCE = new StateManager();
    private NbsRequestManager mRequestManager;
    private String mTabState;
    private int mSelectedTabIndex;
    private String mTabbedViewObjectId;
    private ArrayList<Request> mRequestList;
    private MessagesFragment mMessagesFragment;
    private boolean isXmppFileTransfer;
  	private int homeFeedId;
	private int homeFeedType;
	private String emailFromUserId;
	Profile mSimpleFacebookProfile;
	UserSimpleServerResponse userSimpleServerResponse;
	private NearbyBusinessCategoryFragment nbBusinessesCategoryFragment;
	private NearbyBusinessesPullToRefreshFragment nbBusinessesFragment;
	private NearbyBusinessesFragmentDetail nearbyBusinessesFragmentDetail;
	private NearbyBusinessesFragmentFullMap nearbyBusinessesFragmentFullMap;
	private NearbyPeoplePullToRefreshFragment nearbyPeoplePullToRefreshFragment;
	private NearbyUserFragmentFullMap nearbyUserFragmentFullMap;
	private PopularPeoplePullToRefreshFragment popularPeoplePullToRefreshFragment;
	private PrivateUserProfileFragment privateUserProfileFragment;
	private PublicUserProfileFragment publicUserProfileFragment;
	private UpgradeAccountFragment upgradeAccountFragment;

	/**
	 * These final listeners are assigned once during construction. The getters below always hand
	 * out those same instances.
	 */
	final OnProfileListener onProfileListener;
	
    final OnAlbumsListener onAlbumsListener;
    
    final OnFriendsListener onFriendsListener;

	public void setXmppFileTransfer(boolean isXmppFileTransfer){
    	this.isXmppFileTransfer = isXmppFileTransfer;
    }

	public int getHomeFeedId() {
		return homeFeedId;
	}

	public void setHomeFeedId(int homeFeedId) {
		this.homeFeedId = homeFeedId;
	}

	public int getHomeFeedType() {
		return homeFeedType;
	}

	public void setHomeFeedType(int homeFeedType) {
		this.homeFeedType = homeFeedType;
	}

	public String getEmailFromUserId() {
		return emailFromUserId;
	}

	public void setEmailFromUserId(String emailFromUserId) {
		this.emailFromUserId = emailFromUserId;
	}

	public Profile getmSimpleFacebookProfile() {
		return mSimpleFacebookProfile;
	}

	public void setmSimpleFacebookProfile(Profile mSimpleFacebookProfile) {
		this.mSimpleFacebookProfile = mSimpleFacebookProfile;
	}

	public OnFriendsListener getOnFriendsListener() {
		return onFriendsListener;
	}

	public OnAlbumsListener getOnAlbumListener() {
		return onAlbumsListener;
	}

	public OnProfileListener getOnProfileListener() {
		return onProfileListener;
	}

	public UserSimpleServerResponse getUserSimpleServerResponse() {
		return userSimpleServerResponse;
	}

	public void setUserSimpleServerResponse(
			UserSimpleServerResponse userSimpleServerResponse) {
		this.userSimpleServerResponse = userSimpleServerResponse;
	}

    /**
     * The synchronization only guards reading the field, which is fixed at class load.
     */
    public static synchronized StateManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * Must run before any display method, because they read mActivity and mActionBar from here.
     * Each call resets the tab state to "state selection" and the tab index to 0. The request list
     * is restored from the bundle key "savedStateRequestList". A bundle without that key leaves
     * mRequestList null rather than empty.
     */
    public void initStateManager(BaseSlidingMenuActivity activity, ActionBar actionBar,Bundle savedInstanceState) {
        mActivity = activity;
        mActionBar = actionBar;
        mTabState = "state selection";
        mSelectedTabIndex = 0;
        mRequestManager = NbsRequestManager.from(activity);
        if(savedInstanceState != null) {
            mRequestList = savedInstanceState.getParcelableArrayList("savedStateRequestList");
        } else {
            mRequestList = new ArrayList<Request>();
        }
        setLoadingDialog(new LoadingDialog(activity));
    }
    
    private void cleanUpActionBar() {
        if (mActivity != null) {
            // Tab removal is posted to the UI thread, so this method may be called from any
            // thread. Before initStateManager has run, mActivity is null and nothing happens.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mActionBar.removeAllTabs();
                }
            });
        }
    }
    
    /**
     * The tab state is updated at once, while the navigation-mode change is posted to the UI
     * thread. The fragment transaction itself runs on the calling thread.
     */
    public void displayMessagesSection() {
        mTabState = "state messages";
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                }
            });
        }

        // A single MessagesFragment is created on first use and reused on later visits.
        if (mMessagesFragment == null) {
        	mMessagesFragment = new MessagesFragment();
        }

        FragmentTransaction localFragmentTransaction = ((BaseSlidingMenuActivity)mActivity)
                .getSupportFragmentManager().beginTransaction();
        // Adding the transaction to the back stack lets Back return to the fragment that was
        // replaced.
        localFragmentTransaction.addToBackStack(null);
        localFragmentTransaction.replace(R.id.base_fragment, mMessagesFragment)
                .commit();
    }

	/**
	 * Dispatch depends only on the untranslated key, so menu labels can be localised without
	 * affecting it. Every selection resets the tab index to 0, even for an unknown key, which
	 * otherwise does nothing.
	 */
	public void displaySelection(String selection,String unTranslationName) {
		mSelectedTabIndex = 0;

		if("profile_text".equals(unTranslationName)){
				displayUserProfile(8);  
				CommonUtils.sendEventGAnalytics("NAVIGATIONS", "MY_PROFILE", null);
		}
		else if("home".equals(unTranslationName)){ 
				CommonUtils.sendEventGAnalytics("NAVIGATIONS", "MY_PROFILE", null);
				// The feed type is reset to -1 before the profile view is shown for "home".
				getInstance().setCurrentFeedType(-1);
				displayUserProfile(22);  
		} else if("change_location".equals(unTranslationName)){
	    		CommonUtils.sendEventGAnalytics("NAVIGATIONS", "FAKE_LOCATION", null);
	    		displayUserProfile(7);  
		}
		else if("my_info".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "MY_PROFILE", null);
			displayUserProfile(8);
		}
		else if("my_photos".equals(unTranslationName)){
		 	displayUserProfile(9);  
		}
		else if("my_messages".equals(unTranslationName)){
			 CommonUtils.sendEventGAnalytics("NAVIGATIONS", "MY_MESSAGES", null);
			 displayUserProfile(10);  
		}
		else if("my_jobs".equals(unTranslationName)){
			 CommonUtils.sendEventGAnalytics("NAVIGATIONS", "TAXI_JOBS", null);
			 displayUserProfile(26);  
		}

		else if("businesses".equals(unTranslationName)){
			// Entering the business section from these two keys first drops every cached business
			// fragment reference. "my_saved_places", "register_business" and the other business
			// keys keep them.
			nbBusinessesCategoryFragment = null;
			nbBusinessesFragment = null;
			nearbyBusinessesFragmentDetail = null;
			nearbyBusinessesFragmentFullMap = null;
			displayBusinesses(1, null);
		}   
		else if("nearby_businesses".equals(unTranslationName)) { 
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "NEARBY_BUSINESSES_CATEGORIES", null);
	    		nbBusinessesCategoryFragment = null;
	    		nbBusinessesFragment = null;
	    		nearbyBusinessesFragmentDetail = null;
	    		nearbyBusinessesFragmentFullMap = null;
	    		displayBusinesses(1, null);
	     }
		else if("my_saved_places".equals(unTranslationName)){
			 CommonUtils.sendEventGAnalytics("NAVIGATIONS", "BOOKMARKED_BUSINESSES", null);
			 displayBusinesses(4, null);
		 }
		else if("business_registers_league_table".equals(unTranslationName))
			 displayBusinesses(1,null); 

		else if("register_business".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "REGISTER_BUSINESS", null);
			displayBusinesses(11, null);
		}
		else if("hottest_events".equals(unTranslationName)){
			 displayBusinesses(1,null); 
		}

		else if("people".equals(unTranslationName)){
			// The people entries clear the same four cached fragment references before display.
			// "chatrooms" clears none of them and leaves the online-user flag as it was.
			nearbyPeoplePullToRefreshFragment = null;
			popularPeoplePullToRefreshFragment = null;
			nearbyUserFragmentFullMap = null;
			publicUserProfileFragment = null;
			setShowOnlineUserCall(false);
			
			displayPeople(18, "display_action_people_list_nearby_people");
		}   
		else if("chatrooms".equals(unTranslationName)) { 
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "GROUP_CHAT", null);
			displayPeople(24, "display_action_people_list_nearby_people");
	     }
		else if("halal_dating_people".equals(unTranslationName)){ 
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "MARRIAGE_DATING", null);
			nearbyPeoplePullToRefreshFragment = null;
			popularPeoplePullToRefreshFragment = null;
			nearbyUserFragmentFullMap = null;
			publicUserProfileFragment = null;
			setShowOnlineUserCall(false);
			displayPeople(18, "display_action_people_list_halal_dating_list");
	     }
		else if("nearby_people".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "NEARBY_PEOPLE", null);
				popularPeoplePullToRefreshFragment = null;
				nearbyPeoplePullToRefreshFragment = null;
				nearbyUserFragmentFullMap = null;
				publicUserProfileFragment = null;
				setShowOnlineUserCall(false);
				displayPeople(18, "display_action_people_list_nearby_people");
	     }
		else if("who_is_online".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "WHO_IS_ONLINE", null);
			popularPeoplePullToRefreshFragment = null;
			nearbyPeoplePullToRefreshFragment = null;
			nearbyUserFragmentFullMap = null;
			publicUserProfileFragment = null;
			// This is the only entry that turns the online-user flag on. Every other people entry,
			// except chatrooms, sets it back to false so it does not carry over from a previous
			// "who_is_online" selection.
			setShowOnlineUserCall(true);
			displayPeople(18, "display_action_people_list_nearby_people");
		 }	 
		else if("hot_list".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "POPULAR_PEOPLE", null);
			popularPeoplePullToRefreshFragment = null;
			nearbyPeoplePullToRefreshFragment = null;
			nearbyUserFragmentFullMap = null;
			publicUserProfileFragment = null;
			setShowOnlineUserCall(false);
			displayPeople(18, "display_action_people_list_popular_list");
		 }
		else if("my_friends".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "FRIENDS", null);
			nearbyPeoplePullToRefreshFragment = null;
			popularPeoplePullToRefreshFragment = null;
			nearbyUserFragmentFullMap = null;
			publicUserProfileFragment = null;
			setShowOnlineUserCall(false);
			displayPeople(18, "display_action_people_list_friends_list");
		}
		else if("invite_facebook_friends".equals(unTranslationName)){
			try{ 
				CommonUtils.sendEventGAnalytics("NAVIGATIONS", "INVITE_FACEBOOK_FRIEND", null);
				// The request type and profile flag are set before login, because every Facebook
				// entry passes the same login listener. Any exception is swallowed; it is only
				// reported when the debug logging flag is enabled.
				setSimpleFacebookRequestType(3);
				setFbIsProfileRequest(false);
	
				getInstance().setmSimpleFacebook(SimpleFacebook.getInstance(mActivity));
				getInstance().getmSimpleFacebook().login(getInstance().getmOnLoginListener());
			}catch(Exception e){
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) CommonUtils.sendCaughtExceptionToAcra(e);
			}
		}
		else if("share_somaliapp_on_facebook".equals(unTranslationName)){
			try{ 
				CommonUtils.sendEventGAnalytics("NAVIGATIONS", "SHARE_APP_ON_FACEBOOK", null);
				setSimpleFacebookRequestType(4);
				setFbIsProfileRequest(false);
	
				getInstance().setmSimpleFacebook(SimpleFacebook.getInstance(mActivity));
				getInstance().getmSimpleFacebook().login(getInstance().getmOnLoginListener());
			}catch (Exception e){
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcreDebugging()) CommonUtils.sendCaughtExceptionToAcra(e);
			}
		}
		else if("block_list".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "BLOCKLIST", null);
			nearbyPeoplePullToRefreshFragment = null;
			popularPeoplePullToRefreshFragment = null;
			nearbyUserFragmentFullMap = null;
			publicUserProfileFragment = null;
			setShowOnlineUserCall(false);
			displayPeople(18, "display_action_people_list_blocked_list");
		}
		else if("voters".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "VOTERS", null);
			nearbyPeoplePullToRefreshFragment = null;
			popularPeoplePullToRefreshFragment = null;
			nearbyUserFragmentFullMap = null;
			publicUserProfileFragment = null;
			setShowOnlineUserCall(false);
			displayPeople(18, "display_action_people_list_admirer_list");
	     }
		else if("visitors".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "VISITORS", null);
			nearbyPeoplePullToRefreshFragment = null;
			popularPeoplePullToRefreshFragment = null;
			nearbyUserFragmentFullMap = null;
			publicUserProfileFragment = null;
			setShowOnlineUserCall(false);
			displayPeople(18, "display_action_people_list_visiters_list");
	     }

		else if("news_somali".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "NEWS_SOMALI", null);
			displayNewsAndEvents(13); 
		}

		else if("news_english".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "NEWS_ENGLISH", null);
			displayNewsAndEvents(12); 
		}
		else if("jobs_in_somalia".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "CAREER_JOBS", null);
			displayNewsAndEvents(16);
		}  
		else if("news_sport".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "NEWS_SPORTS", null);
			displayNewsAndEvents(29);
		}   
		else if("news_about_women".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "NEWS_ABOUT_WOMEN", null);
			displayNewsAndEvents(30);
		}

		else if("somali_radios".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "RADIOS", null);
			LinearLayout header = CommonUtils.getHeader(mActivity.getString(R.string.select_a_radio), mActivity);
			String themeName = mActivity.getmThemeSelection();
			// The cast requires mActivity to be a ControlActivity. Any other
			// BaseSlidingMenuActivity throws ClassCastException here.
			CommonUtils.showRadioList((ControlActivity) mActivity, header, themeName);
		}
		else if("somali_tvs".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "TVS", null);
			LinearLayout header = CommonUtils.getHeader(mActivity.getString(R.string.select_a_tv), mActivity);
			String themeName = mActivity.getmThemeSelection();
			CommonUtils.showTVsList((ControlActivity) mActivity, header, themeName);
		}  
		else if("religious_events".equals(unTranslationName)){
			displayNewsAndEvents(14);
		}  
		else if("other_events".equals(unTranslationName)){
			displayNewsAndEvents(15);
		}

		else if("about".equals(unTranslationName)) {
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "ABOUT", null);
			AboutDialog aboutDialog = new AboutDialog(mActivity);
			aboutDialog.show();
		}
		else if("help".equals(unTranslationName)){
			// Help has no action
		}

		else if("go_to_facebook".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "GO_TO_FACEBOOK", null);
			getOpenFacebookIntent();
		}
		else if("feedback".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "FEEDBACK", null);
			nearbyPeoplePullToRefreshFragment = null;
			popularPeoplePullToRefreshFragment = null;
			nearbyUserFragmentFullMap = null;
			publicUserProfileFragment = null;
			displayFeedback();
		}
		else if("logout".equals(unTranslationName)){
				new AlertDialog.Builder(mActivity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(mActivity.getString(R.string.close_application_warning_title))
				.setMessage(mActivity.getString(R.string.close_application_warning_body))
				.setPositiveButton(mActivity.getString(R.string.yes_half_logout), new DialogInterface.OnClickListener(){
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				// Half logout happens only when the activity is a ControlActivity. For any
	    				// other activity this button just closes the dialog.
	    				if(mActivity instanceof ControlActivity){
	    					CommonUtils.sendEventGAnalytics("LOGOUTS", "HALF_LOGOUTS", null);
	    					mActivity.loadInterstitialAd(false,true);
	    				}
	                }
	    		})
				.setNeutralButton(mActivity.getString(R.string.yes_full_logout),new DialogInterface.OnClickListener() {
				    // With ads enabled, full logout only asks the activity to load an
				    // interstitial. The background thread does nothing but post that call back to
				    // the UI thread. Without ads, the full-logout flag is set before the
				    // application data is cleared.
				    public void onClick (DialogInterface dialog, int which) {
				    	if(NbsBaseApplication.getInstance().isEnableAdmob()){
		    				
		    				Thread t = new Thread(new Runnable(){
								@Override
								public void run() {
									if(mActivity instanceof ControlActivity){
										mActivity.runOnUiThread(new Runnable(){
											@Override
											public void run() {
												mActivity.loadInterstitialAd(true,true);
											}
										});
		    						}
								} 
						   });t.start();
		    				
		    			}else{
					    	// The flag is set before clearing, so the full logout is already
					    	// recorded when the clear runs.
					    	StateManager.getInstance().setFullLogout(true);
		    				CommonUtils.clearApplicationData(StateManager.getInstance().getNbsBaseApplication(),true);
		    			}
				    }
				})
			   .setNegativeButton(mActivity.getString(R.string.no),null)
			   .show();
		}
		else if("settings".equals(unTranslationName)){
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "SETTINGS", null);
			// Both profile-related fragment references are dropped before the preferences screen
			// opens.
			privateUserProfileFragment = null;
			upgradeAccountFragment = null;
			Intent intent = new Intent(mActivity, PreferencesActivity.class);
			mActivity.startActivity(intent);
		}
	}

	public int getSelectedTabIndex() {
		return mSelectedTabIndex;
	}

	public String getTabState() {
		return mTabState;
	}

	public String getTabbedViewObjectId() {
		return mTabbedViewObjectId;
	}

	public void setSelectedTabIndex(int selectedTabIndex) {
		this.mSelectedTabIndex = selectedTabIndex;
	}

	public void setTabState(String tabState) {
		this.mTabState = tabState;
	}

	public void setTabbedViewObjectId(String tabViewObjectId) {
		this.mTabbedViewObjectId = tabViewObjectId;
	}
}

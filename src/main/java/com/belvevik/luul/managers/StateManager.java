package com.belvevik.luul.managers;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.BaseSlidingMenuActivity;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.activities.RequestPasswordActivity;
import com.belvevik.luul.activities.SplashActivity;
import com.belvevik.luul.data.model.BusinessWrapper;
import com.belvevik.luul.data.model.UserWrapper;
import com.belvevik.luul.data.requestmanager.NbsRequestManager;
import com.belvevik.luul.fragments.AlbumThumbNailPullToRefreshFragment;
import com.belvevik.luul.fragments.ChatListPullToRefreshFragment;
import com.belvevik.luul.fragments.CommentsListPullToRefreshFragment;
import com.belvevik.luul.fragments.ConnectionErrorDialogFragment;
import com.belvevik.luul.fragments.GroupChatListPullToRefreshFragment;
import com.belvevik.luul.fragments.GroupChatRoomFragment;
import com.belvevik.luul.fragments.HomeFeedPullToRefreshFragment;
import com.belvevik.luul.fragments.InviteFacebookFriendsFragment;
import com.belvevik.luul.fragments.MessagesFragment;
import com.belvevik.luul.fragments.MyJobsListPullToRefreshFragment;
import com.belvevik.luul.fragments.NearbyBusinessCategoryFragment;
import com.belvevik.luul.fragments.NearbyBusinessesFragmentDetail;
import com.belvevik.luul.fragments.NearbyBusinessesFragmentFullMap;
import com.belvevik.luul.fragments.NearbyBusinessesPullToRefreshFragment;
import com.belvevik.luul.fragments.NearbyPeoplePullToRefreshFragment;
import com.belvevik.luul.fragments.NearbyUserFragmentFullMap;
import com.belvevik.luul.fragments.NewsFragment;
import com.belvevik.luul.fragments.PlacesAutocompleteFragment;
import com.belvevik.luul.fragments.PopularPeoplePullToRefreshFragment;
import com.belvevik.luul.fragments.PrivateUserProfileFragment;
import com.belvevik.luul.fragments.PublicUserProfileFragment;
import com.belvevik.luul.fragments.RegisterBusinessFragment;
import com.belvevik.luul.fragments.RegisterFragment;
import com.belvevik.luul.fragments.UpgradeAccountFragment;
import com.belvevik.luul.model.Article;
import com.belvevik.luul.model.UserSimpleServerResponse;
import com.belvevik.luul.ui.dialogs.LoadingDialog;
import com.belvevik.luul.utils.CommonUtils;
import com.facebook.FacebookAuthorizationException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Album;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnAlbumsListener;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.brickred.socialauth.Photo;
import org.brickred.socialauth.android.SocialAuthAdapter;

/**
 * Process-wide holder of session, navigation and Facebook login state. It listens for request
 * results and connection error dialog choices.
 */
public class StateManager implements RequestManager.RequestListener,
		ConnectionErrorDialogFragment.ConnectionErrorDialogListener {

	private final String TAG = "SectionManager";

	private static final int DEFAULT_CATEGORY_TYPE_ID_ALL_BUSINESSES = 25;

	private int fileTransferPercentage;

	private boolean scrollToTheBottom = false;

	List<Photo> fbProfilePhotosMasterList = new ArrayList<Photo>();

	ArrayAdapter<String> facebookFriendsListAdapter;

	private String selectedHomeFeedCommentId;

	private int currentFeedType = -1;

	private LoadingDialog loadingDialog;

	/**
	 * Starts at 1. In the code shown, only the SocialAuth fallback after a
	 * FacebookAuthorizationException changes it, to 0.
	 */
	private int facebookClientName = 1;

	private BaseSlidingMenuActivity mActivity;

	private ActionBar mActionBar;

	private int businessSearchRadius = 20020;

	private int userSearchRadius = 20020;

	private NearbyBusinessesPullToRefreshFragment nbBusinessesFragment;

	private boolean isInForeground = true;

	private boolean isFullLogout = false;

	private boolean isHalfLogout = false;

	private boolean slidingMenuShowingFirstTime = true;

	private UserWrapper currentLoggedOnUserWrapper;

	private String emailFromUserId;

	private boolean isProfilePhoto;

	private int genderSelection = -1;

	private UserWrapper currentTargetUserWrapper;

	private String currentLoggedOnUserPassword;

	/**
	 * Read by the login listener when fbIsProfileRequest is false: 1 loads albums, 3 invites
	 * friends, 4 checks for a recent feed post. It starts at 1, so a non-profile login loads
	 * albums unless changed first.
	 */
	private int simpleFacebookRequestType = 1;

	private boolean upgradeAccountRequestedNow = false;

	/**
	 * When true, a Facebook login fetches the profile and ignores simpleFacebookRequestType. The
	 * SocialAuth fallback sets it back to true.
	 */
	private boolean fbIsProfileRequest = true;

	private String currentDeviceID;

	private PrivateUserProfileFragment privateUserProfileFragment;

	private RequestPasswordActivity requestPasswordActivity;

	private RegisterFragment registerFragment;

	private RegisterBusinessFragment registerBusinessFragment;

	private NearbyBusinessesFragmentDetail nearbyBusinessesFragmentDetail;

	private NearbyBusinessesFragmentFullMap nearbyBusinessesFragmentFullMap;

	private NearbyUserFragmentFullMap nearbyUserFragmentFullMap;

	private NearbyBusinessCategoryFragment nbBusinessesCategoryFragment;

	private UpgradeAccountFragment upgradeAccountFragment;

	private int selectedTargetUserId;

	private double selectedTargetUserDistance;

	private ArrayList<Request> mRequestList;

	private NbsRequestManager mRequestManager;

	private static final String SAVED_STATE_REQUEST_LIST = "savedStateRequestList";

	public static final String STATE_NO_SELECTION = "state selection";

	public static final String SELECTED_BUSINESS_WRAPER = "selectedBusinessWrapper";

	private double selectedBusinessDistance;

	private ArrayList<Article> newsArticles;

	private NbsBaseApplication glassDrinkingApplication;

	private PlacesAutocompleteFragment placesAutocompleteFragment;

	private String commonPhotoName;

	private int currentlySelectedPhotoType;

	private int currentlySelectedPhotoEntityId;

	private int selectedBusinessId;

	private boolean isChatWindowOpen = false;

	private BusinessWrapper selectedBusinessWrapper;

	private ChatListPullToRefreshFragment chatListPullToRefreshFragment;

	private NearbyPeoplePullToRefreshFragment nearbyPeoplePullToRefreshFragment;

	private MyJobsListPullToRefreshFragment myJobsListPullToRefreshFragment;

	private boolean isXmppFileTransfer;

	private String selectedChatProfileImageUrl;

	private int selectedRemoteChatUserId;

	private String selectedChatName;

	private AlbumThumbNailPullToRefreshFragment albumThumbNailPullToRefreshFragment;

	private CommentsListPullToRefreshFragment commentsListPullToRefreshFragment;

	UserSimpleServerResponse userSimpleServerResponse;

	private HomeFeedPullToRefreshFragment homeFeedPullToRefreshFragment;

	private int homeFeedEntityId;

	private int homeFeedType;

	private int homeFeedId;

	private int ignoredBlockedMeUsersCount = 0;
	private int ignoredBlockedMeUsersCountHomeFeed = 0;

	private boolean isShowOnlineUserCall;

	private PublicUserProfileFragment publicUserProfileFragment;

	private GroupChatListPullToRefreshFragment groupChatListPullToRefreshFragment;

	private GroupChatRoomFragment mGroupChatRoomFragment;

	private org.brickred.socialauth.Profile profile;

	private int selectedCategoryTypeId = DEFAULT_CATEGORY_TYPE_ID_ALL_BUSINESSES;

	private MessagesFragment mMessagesFragment;

	private boolean groupChatroomIsOpened = false;

	com.sromku.simple.fb.entities.Profile mSimpleFacebookProfile;

	private SimpleFacebook mSimpleFacebook;

	private NewsFragment newsFragment;

	private InviteFacebookFriendsFragment inviteFacebookFriendsFragment;

	SocialAuthAdapter socialAuthAdapter;

	private String mTabState;

	private String mTabbedViewObjectId;

	private int mSelectedTabIndex;

	private ControlActivity controlActivity;

	private Location location;

	private PopularPeoplePullToRefreshFragment popularPeoplePullToRefreshFragment;

	/**
	 * These view ids are declared out of order. Each value from 1 to 30 is used exactly once, so a
	 * new view id must take 31 or higher to stay distinct.
	 */
	public static final int USER_FULL_MAP_VIEW = 20;
	public static final int BUSINESS_FULL_MAP_VIEW = 6;
	public static final int PROFILE_CHANGE_LOCATION = 7;
	public static final int PROFILE_MY_INFO = 8;
	public static final int PROFILE_MY_PHOTOS = 9;
	public static final int PROFILE_MY_MESSAGES = 10;
	public static final int BUSINESS_REGISTER_BUSINESS = 11;
	public static final int BUSINESS_POPULAR_LIST = 5;
	public static final int BUSINESS_DETAIL_LIST = 3;
	public static final int BUSINESS_MY_SAVED_BUSINESSES = 4;
	public static final int BUSINESS_SUMMARY_LIST = 2;
	public static final int BUSINESS_CATEGORY_LIST = 1;
	public static final int NEWS_ARTICLES_ENGLISH = 12;
	public static final int NEWS_ARTICLES_SOMALI = 13;
	public static final int RELIGIOUS_EVENTS = 14;
	public static final int OTHER_EVENTS = 15;
	public static final int JOBS_IN_SOMALIA = 16;
	public static final int PROFILE_MY_MESSAGES_CHAT_LIST = 17;
	public static final int NEARBY_PEOPLE_USERS_LIST = 18;
	public static final int NEARBY_PEOPLE_TARGET_USER_DETAILS = 19;
	public static final int PROFILE_UPGRADE_MY_ACCOUNT = 21;
	public static final int PROFILE_HOME_FEED = 22;
	public static final int INVITE_FACEBOOK_FRIENDS = 23;
	public static final int GROUP_CHATROOMS = 24;
	public static final int GROUP_CHAT_MESSAGE = 25;
	public static final int PROFILE_MY_JOBS = 26;
	public static final int NEWS_SOMALI_RADIOS = 27;
	public static final int NEWS_SOMALI_TVS = 28;
	public static final int NEWS_ARTICLES_SPORTS = 29;
	public static final int NEWS_ARTICLES_ABOUT_WOMEN = 30;

	public static final int PHOTO_TYPE_USER = 1;

	public static final int PHOTO_TYPE_BUSINESS = 2;

	public static final int PHOTO_TYPE_EVENT = 3;

	/**
	 * Runs during construction of the eager singleton below, when the class is first used. The
	 * unit is read once then, not on each access.
	 */
	private int distanceMeasureType = NbsBaseApplication.getInstance().getDistanceUnitMeasure();

	private boolean isFakingLocation = false;

	private Activity loginActivity;

	private OnLoginListener mOnLoginListener;

	final OnPublishListener onPublishListener;

	final OnInviteListener onInviteListener;

	final OnProfileListener onProfileListener;

	final OnAlbumsListener onAlbumsListener;

	final OnFriendsListener onFriendsListener;

	OnPhotosRequestListener onPhotosRequestListener;

	public static boolean goToPrivateProfile = true;

	public int getSimpleFacebookRequestType() {
		return simpleFacebookRequestType;
	}

	public void setSimpleFacebookRequestType(int simpleFacebookRequestType) {
		this.simpleFacebookRequestType = simpleFacebookRequestType;
	}

	public ArrayAdapter<String> getFacebookFriendsListAdapter() {
		return facebookFriendsListAdapter;
	}

	public void setFacebookFriendsListAdapter(ArrayAdapter<String> facebookFriendsListAdapter) {
		this.facebookFriendsListAdapter = facebookFriendsListAdapter;
	}

	public List<Photo> getFbProfilePhotosMasterList() {
		return fbProfilePhotosMasterList;
	}

	public void setFbProfilePhotosMasterList(List<Photo> fbProfilePhotosMasterList) {
		this.fbProfilePhotosMasterList = fbProfilePhotosMasterList;
	}

	public boolean isProfilePhoto() {
		return isProfilePhoto;
	}

	public void setProfilePhoto(boolean isProfilePhoto) {
		this.isProfilePhoto = isProfilePhoto;
	}

	public ArrayList<Article> getNewsArticles() {
		return newsArticles;
	}

	public void setNewsArticles(ArrayList<Article> newsArticles) {
		this.newsArticles = newsArticles;
	}

	public NbsRequestManager getmRequestManager() {
		return mRequestManager;
	}

	public void setmRequestManager(NbsRequestManager mRequestManager) {
		this.mRequestManager = mRequestManager;
	}

	public ArrayList<Request> getmRequestList() {
		return mRequestList;
	}

	public void setmRequestList(ArrayList<Request> mRequestList) {
		this.mRequestList = mRequestList;
	}

	public ActionBar getmActionBar() {
		return mActionBar;
	}

	public void setmActionBar(ActionBar mActionBar) {
		this.mActionBar = mActionBar;
	}

	public boolean isXmppFileTransfer() {
		return isXmppFileTransfer;
	}

	/**
	 * Built eagerly at class initialization. The listener bodies call getInstance(), but only
	 * later, from callbacks, after this field is assigned.
	 */
	private static StateManager INSTANCE = new StateManager();

	//private constructor to prevent instantiation
	private StateManager() {

		onPublishListener = new OnPublishListener() {

			@Override
			public void onFail(String reason) {
				Log.w(TAG, reason);
			}

			@Override
			public void onException(Throwable throwable) {
				Log.w(TAG, throwable);
			}

			@Override
			public void onThinking() {
			}

			@Override
			public void onComplete(String postId) {
				Log.w(TAG, postId);
				Map<String, String> updatedData = new HashMap<String, String>();
				updatedData.put("user_action", "record_fb_recently_posted_feed");
				// Needs a logged-on user wrapper with a user; getUser() is dereferenced without a
				// check. String.valueOf turns a null email or name into the text "null".
				updatedData.put("user_id", String.valueOf(getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
				updatedData.put("email", String.valueOf(getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
				updatedData.put("facebook_first_name", String.valueOf(getInstance().getCurrentLoggedOnUserWrapper().getUser().getFirstName()));
				updatedData.put("facebook_last_name", String.valueOf(getInstance().getCurrentLoggedOnUserWrapper().getUser().getLastName()));
				updatedData.put("facebook_published_feed_id", postId);
				updatedData.put("facebook_feed_published", "true");
				getInstance().callCommonApisWS(updatedData);

			}
		};

		onInviteListener = new OnInviteListener() {

			@Override
			public void onFail(String reason) {
				Log.w(TAG, reason);
			}

			@Override
			public void onException(Throwable throwable) {
				Log.e(TAG, "Bad thing happened", throwable);
			}

			@Override
			public void onComplete(List<String> invitedFriends, String requestId) {
			}

			@Override
			public void onCancel() {
			}

		};

		mOnLoginListener = new OnLoginListener() {

			@Override
			public void onLogin() {
				// The profile path and the request-type path are exclusive. A login does one or
				// the other.
				if (isFbIsProfileRequest()) {
					getLoadingDialog().show(true);
					PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
					// The profile picture is requested as a 500 by 500 square.
					pictureAttributes.setHeight(500);
					pictureAttributes.setWidth(500);
					pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);

					com.sromku.simple.fb.entities.Profile.Properties properties = new com.sromku.simple.fb.entities.Profile.Properties.Builder()
					.add("id")
					.add("first_name")
					.add("last_name")
					.add("birthday")
					.add("gender")
					.add("email")
					.add("picture", pictureAttributes).build();
					mSimpleFacebook.getProfile(properties, StateManager.this.onProfileListener);
				}
				else {
					// Re-fetched with the current activity before each non-profile request, so the
					// calls below use the activity now shown.
					getInstance().setmSimpleFacebook(SimpleFacebook.getInstance(mActivity));
					if (getInstance().getmSimpleFacebook() != null) {
						// 1: load albums for photo upload, 3: invite friends, 4: check for a recent feed post
						if (simpleFacebookRequestType == 1)
							getInstance().getmSimpleFacebook().getAlbums(getInstance().getOnAlbumListener());
						else if (simpleFacebookRequestType == 3) {
							// Any request type other than 1, 3 or 4 leaves this branch without a
							// call.
							sendMessagetoFriends();
						} else if (simpleFacebookRequestType == 4) {
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put("user_action", "check_fb_recently_posted_feed");
							updatedData.put("user_id", String.valueOf(getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
							updatedData.put("email", String.valueOf(getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
							getInstance().callCommonApisWS(updatedData);
						}
					}
				}
			}

			@Override
			public void onNotAcceptingPermissions(Permission.Type type) {
				Toast.makeText(mActivity, "Facebook error ", Toast.LENGTH_LONG).show();
				// Every login failure path ends here: it reopens SplashActivity with the "launch"
				// extra. CLEAR_TOP removes activities above an existing SplashActivity in the
				// task.
				Intent signOutIntent = new Intent();
				signOutIntent.setClass(mActivity, SplashActivity.class);
				signOutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				signOutIntent.putExtra("launch", true);
				mActivity.startActivity(signOutIntent);
			}

			@Override
			public void onThinking() {

			}

			@Override
			public void onException(Throwable throwable) {
				if (throwable instanceof FacebookAuthorizationException) {
					// fall back to SocialAuth for the Facebook login
					facebookClientName = 0;
					// Order matters here. The old profile is dropped and any previous SocialAuth
					// Facebook session is signed out before a new adapter is created. The profile
					// flag is set before authorize, so the next login fetches the profile.
					setProfile(null);
					if (getSocialAuthAdapter() != null) {
						getSocialAuthAdapter().signOut(mActivity, SocialAuthAdapter.Provider.FACEBOOK.toString());
					}
					setFbIsProfileRequest(true);
					final SocialAuthAdapter socialAuthAdapter = new SocialAuthAdapter(new SocialAuthResponseListener());
					setSocialAuthAdapter(socialAuthAdapter);
					getSocialAuthAdapter().authorize(mActivity, SocialAuthAdapter.Provider.FACEBOOK);
				}
				else	{
					Log.e(TAG, "Bad thing happened", throwable);
					Toast.makeText(mActivity, "Facebook error. ", Toast.LENGTH_LONG).show();
					Intent signOutIntent = new Intent();
					signOutIntent.setClass(mActivity, SplashActivity.class);
					signOutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					signOutIntent.putExtra("launch", true);
					mActivity.startActivity(signOutIntent);
				}
			}

			@Override
			public void onFail(String reason) {
				Log.w(TAG, "Failed to login");
				Toast.makeText(mActivity, "Facebook error ", Toast.LENGTH_LONG).show();
				Intent signOutIntent = new Intent();
				signOutIntent.setClass(mActivity, SplashActivity.class);
				signOutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				signOutIntent.putExtra("launch", true);
				mActivity.startActivity(signOutIntent);

			}

		};

		onProfileListener = new OnProfileListener() {

			@Override
			public void onFail(String reason) {
				Log.w(TAG, reason);
			}

			@Override
			public void onException(Throwable throwable) {
				Log.e(TAG, "Bad thing happened", throwable);
			}

			@Override
			public void onThinking() {
				Log.i(TAG, "Thinking...");
			}

			@Override
			public void onComplete(com.sromku.simple.fb.entities.Profile profile) {
				// The profile is kept before the email is derived, so later steps can read it even
				// if the user check fails.
				mSimpleFacebookProfile = profile;
				emailFromUserId = profile.getEmail();
				if (!TextUtils.isEmpty(profile.getUsername()) && !"null".equalsIgnoreCase(profile.getUsername())) {
					if ((TextUtils.isEmpty(emailFromUserId)  || emailFromUserId.equalsIgnoreCase("null")) ) {
						emailFromUserId = profile.getUsername() + "@facebook.com";
					}

				}
				// Last resort: the email from CommonUtils.getEmail. Whatever results, even blank,
				// is passed to the existence check.
				if (TextUtils.isEmpty(emailFromUserId) || "null".equalsIgnoreCase(emailFromUserId) || "".equalsIgnoreCase(emailFromUserId))
					emailFromUserId = CommonUtils.getEmail(NbsBaseApplication.getContext());
				getLoadingDialog().show(true);
				callCheckIfUserExistsWS(emailFromUserId);
			}

		};

		onAlbumsListener = new OnAlbumsListener() {

			@Override
			public void onThinking() {
				getLoadingDialog().show(true, mActivity.getResources().getString(R.string.wait_facebook_photos_to_load));
			}

			@Override
			public void onFail(String reason) {
				System.out.println(reason);
			}

			@Override
			public void onException(Throwable throwable) {
				System.out.println(throwable);
			}

			@Override
			public void onComplete(List<Album> albums) {
				// onPhotosRequestListener is assigned at the end of the constructor. Callbacks run
				// only after construction, so it is set by the time this is reached.
				getPhotos(onPhotosRequestListener, albums);
				Log.i(TAG, "Number of albums = " + albums.size());


			}

		};

		onFriendsListener = new OnFriendsListener() {

			@Override
			public void onThinking() {
				getLoadingDialog().show(true, mActivity.getResources().getString(R.string.wait_facebook_photos_to_load));
			}

			@Override
			public void onFail(String reason) {
			}

			@Override
			public void onException(Throwable throwable) {
			}

			@Override
			public void onComplete(List<Profile> friends) {

				// The adapter is built only on the first completion. Later completions reuse the
				// earlier names even if the friends list has changed. An empty list gives an empty
				// adapter.
				if (facebookFriendsListAdapter == null) {
					List<String> values = new ArrayList<String>();
					for (Profile profile : friends) {

						values.add(profile.getName());
					}
					facebookFriendsListAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, values);
				}

				FragmentManager fm = mActivity.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// A new fragment is created and added, not replaced, on every completion. Repeated
				// calls stack instances in base_fragment.
				inviteFacebookFriendsFragment = new InviteFacebookFriendsFragment();
				ft.add(R.id.base_fragment, inviteFacebookFriendsFragment);
				ft.commit();

			}

		};

		// Created last and not final, unlike the listeners above. The albums listener reads it
		// only when a callback fires.
		onPhotosRequestListener = new OnPhotosRequestListener();

	}

}

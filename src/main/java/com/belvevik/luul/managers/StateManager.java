/*
 * Keeps one process-wide store of session, location, navigation and Facebook login state, and
 * routes menu choices, web-service calls and their results through it. The request-starting
 * methods build a DataDroid Request through NbsRequestFactory, run it on mRequestManager with this
 * object as listener, and add it to mRequestList. The request callbacks then hide the shared
 * loading dialog, drop tracked requests and dispatch on the request type to the fragment or
 * activity cached when the screen or call was started. The display methods post fragment swaps
 * into R.id.base_fragment on the UI thread and record which fragment instance is current, so later
 * results can find it. Other calls start their own threads and post parameter maps straight to
 * server endpoints through CommonUtils. initStateManager must run first, because it supplies the
 * activity, action bar, request manager and loading dialog that the request and display methods
 * read.
 */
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import com.belvevik.luul.AboutDialog;
import com.belvevik.luul.activities.PreferencesActivity;
import com.belvevik.luul.fragments.FeedbackFragment;
import com.belvevik.luul.activities.LoginActivity;
import com.belvevik.luul.activities.PinEntryView;
import com.belvevik.luul.data.provider.CommentContent;
import com.belvevik.luul.model.User;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.sromku.simple.fb.entities.Feed;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.belvevik.luul.data.operation.BusinessSuggestSearchKeywordOperation;
import com.belvevik.luul.data.requestmanager.NbsRequestFactory;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import java.net.URLEncoder;
import com.belvevik.luul.data.factory.UserJsonFactory;
import com.belvevik.luul.fragments.PhotoGalleryFragment;
import java.util.HashSet;
import java.util.Set;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import com.belvevik.luul.fragments.BusinessPhotoGalleryFragment;
import com.belvevik.luul.fragments.UserPhotoGalleryFragment;
import com.belvevik.luul.model.UserPhotos;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.AsyncTask;
import com.belvevik.luul.utils.MySSLSocketFactory;
import com.facebook.widget.FacebookDialog;
import java.util.Date;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

/**
 * Process-wide holder of session, navigation and Facebook login state. It listens for request
 * results and connection error dialog choices.
 *
 * Process-wide holder of navigation state, built as a singleton. It keeps the current activity,
 * the action bar and cached fragment references between menu selections.
 *
 * Manages the state of the application
 *
 * Holds app-wide session, chat, location and UI state. It also starts web-service requests and
 * registers itself as the listener for each of them.
 */
public class StateManager implements RequestManager.RequestListener,
		ConnectionErrorDialogFragment.ConnectionErrorDialogListener {

	/**
	 * Log tag used by the Facebook listeners built in the constructor; the other methods log under
	 * literal tags such as "SectionManager" instead.
	 */
	private final String TAG = "StateManager";

	/**
	 * Starting value of selectedCategoryTypeId; the profile, business, people and feedback display
	 * methods copy that id into mSelectedTabIndex, so with no change it is 25 there too.
	 */
	private static final int DEFAULT_CATEGORY_TYPE_ID_ALL_BUSINESSES = 25;

	private int fileTransferPercentage;

	private boolean scrollToTheBottom = false;

	/**
	 * Photos gathered from Facebook albums. onAlbumsListener replaces it with a new list before
	 * per-album batches arrive, and both OnPhotosRequestListener and SocialAuthFbAlbumDataListener
	 * append to it, so the album screen is handed the accumulated list.
	 */
	List<Photo> fbProfilePhotosMasterList = new ArrayList<Photo>();

	/**
	 * Built once, from the first friend list onFriendsListener receives; while it is non-null,
	 * later friend lists do not rebuild it, so the names stay those of the first load.
	 */
	ArrayAdapter<String> facebookFriendsListAdapter;

	/**
	 * Comment id used as the selection argument when a "home_feed_comment_deleted" reply removes
	 * the local comment row; it has to be set before the delete request's reply arrives.
	 */
	private String selectedHomeFeedCommentId;

	/**
	 * The "home" menu choice resets this to -1 before opening the home feed; displayUserProfile
	 * hands the value to each new HomeFeedPullToRefreshFragment.
	 */
	private int currentFeedType = -1;

	/**
	 * Shared progress dialog, created in initStateManager for the bound activity. Many
	 * request-starting methods show it, some only when showProgressbar is true, and the request
	 * callbacks hide it for tracked requests.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Starts at 1 and is set to 0 when a FacebookAuthorizationException makes the login fall back
	 * to SocialAuth; apart from that it is only read and written through its accessors.
	 */
	private int facebookClientName = 1;

	/**
	 * Activity the manager drives: its fragment manager hosts every swap into R.id.base_fragment
	 * and its UI thread runs the display work. Only initStateManager assigns it.
	 */
	private BaseSlidingMenuActivity mActivity;

	/**
	 * Action bar of the bound activity; each display method posts tab removal and the standard
	 * navigation mode to it.
	 */
	private ActionBar mActionBar;

	private int businessSearchRadius = 20020;

	private int userSearchRadius = 20020;

	/**
	 * Current business list, normal or saved; BUSINESS_LIST results are forwarded to it, and the
	 * detail screens copy its search word so the word survives the move to details.
	 */
	private NearbyBusinessesPullToRefreshFragment nbBusinessesFragment;

	private boolean isInForeground = true;

	/**
	 * Sent as is_full_logout by callLogoutUserWS; the full-logout menu path without ads sets it
	 * before clearing application data.
	 */
	private boolean isFullLogout = false;

	private boolean isHalfLogout = false;

	private boolean slidingMenuShowingFirstTime = true;

	/**
	 * Signed-in user. Many request builders, the Facebook listeners and the notification code call
	 * getUser() on it directly, so it must be set before those paths run.
	 */
	private UserWrapper currentLoggedOnUserWrapper;

	/**
	 * Email derived from the Facebook profile in onProfileListener; it is used for the account
	 * existence check and as the new account's email when registration follows.
	 */
	private String emailFromUserId;

	private boolean isProfilePhoto;

	private int genderSelection = -1;

	/**
	 * Other user whose full details were fetched; a FULL_TARGET_USER_DETAILS result opens the
	 * public profile only when this is present and neither deleted nor suspended.
	 */
	private UserWrapper currentTargetUserWrapper;

	private String currentLoggedOnUserPassword;

	/**
	 * Chooses what mOnLoginListener does after a non-profile login: 1 loads albums, 3 opens the
	 * Facebook message dialog, 4 asks the server about a recent feed post. Other values do nothing
	 * after login.
	 */
	private int simpleFacebookRequestType = 1;

	/**
	 * When set, the next UPDATE_USER_PROFILE result that finds no private profile fragment clears
	 * it and logs in again with the user's stored email and password.
	 */
	private boolean upgradeAccountRequestedNow = false;

	/**
	 * True means a Facebook login fetches the profile for sign-in or registration; false sends it
	 * on to albums, friends or feed sharing. Both the SimpleFacebook and the SocialAuth listeners
	 * branch on it.
	 */
	private boolean fbIsProfileRequest = true;

	private String currentDeviceID;

	/**
	 * When non-null, UPDATE_USER_PROFILE results are handed to this fragment; the settings menu
	 * choice clears it so later results take the branch for a missing fragment.
	 */
	private PrivateUserProfileFragment privateUserProfileFragment;

	/**
	 * Set by callRequestPasswordByEmail; it receives REQUEST_PASSWORD results and hosts connection
	 * error dialogs while it is not finishing.
	 */
	private RequestPasswordActivity requestPasswordActivity;

	/**
	 * Overwritten on each callRegisterUserWS call; a null value marks a registration started from
	 * a Facebook profile, which changes how REGISTER_USER results are handled.
	 */
	private RegisterFragment registerFragment;

	/**
	 * Receives BUSINESS_LIST_FOR_REGISTER results; displayBusinesses with screen 11 creates it,
	 * and the result handler calls it without a null check.
	 */
	private RegisterBusinessFragment registerBusinessFragment;

	private NearbyBusinessesFragmentDetail nearbyBusinessesFragmentDetail;

	private NearbyBusinessesFragmentFullMap nearbyBusinessesFragmentFullMap;

	/**
	 * Reused across visits to the user map screen until a menu choice or setFragsToNull clears it;
	 * GET_USER_LAT_LONG results reach it when the public profile does not take them.
	 */
	private NearbyUserFragmentFullMap nearbyUserFragmentFullMap;

	private NearbyBusinessCategoryFragment nbBusinessesCategoryFragment;

	private UpgradeAccountFragment upgradeAccountFragment;

	private int selectedTargetUserId;

	private double selectedTargetUserDistance;

	/**
	 * Requests started here that still await a result. The callbacks hide the loading dialog and
	 * unregister only for requests found in this list; initStateManager can restore it from saved
	 * instance state.
	 */
	private ArrayList<Request> mRequestList;

	private NbsRequestManager mRequestManager;

	/**
	 * Bundle key for the saved request list; initStateManager reads the same text as a literal, so
	 * the two must stay equal.
	 */
	private static final String SAVED_STATE_REQUEST_LIST = "savedStateRequestList";

	/**
	 * Same text that initStateManager writes into mTabState as a literal.
	 */
	public static final String STATE_NO_SELECTION = "state selection";

	public static final String SELECTED_BUSINESS_WRAPER = "selectedBusinessWrapper";

	/**
	 * Copied onto selectedBusinessWrapper when full single-business details arrive, just before
	 * the detail screen opens.
	 */
	private double selectedBusinessDistance;

	/**
	 * Handed to newsFragment when a FETCH_NEWS_ARTICLES request finishes; in this class it is only
	 * passed on, through its setter and that result branch.
	 */
	private ArrayList<Article> newsArticles;

	private NbsBaseApplication glassDrinkingApplication;

	/**
	 * Source of the system location service in getLocationAtribs and of the context cleared on a
	 * full logout without ads; it must be set through its setter before those paths run.
	 */
	private NbsBaseApplication nbsBaseApplication;

	private PlacesAutocompleteFragment placesAutocompleteFragment;

	/**
	 * Prefix built as "_" + user id + "_" when a Facebook registration succeeds; ImageUploadTask
	 * puts it in front of random characters and ".jpg", so user id 42 gives a file name starting
	 * "_42_".
	 */
	private String commonPhotoName;

	/**
	 * One of the PHOTO_TYPE_* values; the SocialAuth album path sets it to 1 with the signed-in
	 * user's id as the entity.
	 */
	private int currentlySelectedPhotoType;

	private int currentlySelectedPhotoEntityId;

	/**
	 * Business whose details are refetched after an update succeeds and when a connection error
	 * retry is chosen.
	 */
	private int selectedBusinessId;

	private boolean isChatWindowOpen = false;

	/**
	 * Business shown on the detail screen; its distance is overwritten from
	 * selectedBusinessDistance when full details arrive.
	 */
	private BusinessWrapper selectedBusinessWrapper;

	/**
	 * Receives IS_FRIEND results; when the result bundle is null it is told false.
	 */
	private ChatListPullToRefreshFragment chatListPullToRefreshFragment;

	/**
	 * USER_SUMMARY_LIST results go here first and to popularPeoplePullToRefreshFragment only when
	 * this is null, which is why people menu choices clear both before one is built.
	 */
	private NearbyPeoplePullToRefreshFragment nearbyPeoplePullToRefreshFragment;

	/**
	 * Set by callGetJobssList and by screen 26; receives GET_JOBS results.
	 */
	private MyJobsListPullToRefreshFragment myJobsListPullToRefreshFragment;

	private boolean isXmppFileTransfer;

	/**
	 * Passed as the first argument of both joinGroupChatRoom and leaveGroupChatRoom on
	 * ControlActivity.
	 */
	private String selectedChatProfileImageUrl;

	private int selectedRemoteChatUserId;

	private String selectedChatName;

	/**
	 * Null means no album screen has been opened for the current load; onAlbumsListener resets it
	 * so the first non-empty photo batch opens the screen and later batches only add photos.
	 */
	private AlbumThumbNailPullToRefreshFragment albumThumbNailPullToRefreshFragment;

	/**
	 * Set by callGetCommentsList; notified after GET_COMMENTS results and after a comment deletion
	 * reply.
	 */
	private CommentsListPullToRefreshFragment commentsListPullToRefreshFragment;

	/**
	 * Read by the REGISTER_USER and LOGIN branches and by ImageUploadTask for status, credentials,
	 * user id and user wrapper; inside this class only its setter assigns it.
	 */
	UserSimpleServerResponse userSimpleServerResponse;

	/**
	 * Created by screen 22 and notified when HOME_FEED_LIST results arrive.
	 */
	private HomeFeedPullToRefreshFragment homeFeedPullToRefreshFragment;

	/**
	 * Feed item a comment was posted on: after COMMENT_APIs, chosen feed types build the payload
	 * "type:::id:::entityId", and the entity id is also the user to notify.
	 */
	private int homeFeedEntityId;

	private int homeFeedType;

	private int homeFeedId;

	private int ignoredBlockedMeUsersCount = 0;
	private int ignoredBlockedMeUsersCountHomeFeed = 0;

	/**
	 * Among the people list menu choices only "who_is_online" sets this true; with ads enabled it
	 * makes the nearby list load a secondary interstitial.
	 */
	private boolean isShowOnlineUserCall;

	/**
	 * Gets GET_USER_LAT_LONG results unless it reports having moved forward.
	 */
	private PublicUserProfileFragment publicUserProfileFragment;

	private GroupChatListPullToRefreshFragment groupChatListPullToRefreshFragment;

	private GroupChatRoomFragment mGroupChatRoomFragment;

	/**
	 * SocialAuth profile; non-null marks a SocialAuth Facebook login, and it is the fallback
	 * source when mSimpleFacebookProfile is null during registration.
	 */
	private org.brickred.socialauth.Profile profile;

	/**
	 * Category sent with business list requests, including the connection-error retry; the display
	 * methods also copy it into mSelectedTabIndex.
	 */
	private int selectedCategoryTypeId = DEFAULT_CATEGORY_TYPE_ID_ALL_BUSINESSES;

	/**
	 * displayMessagesSection reuses it once built, while screen 10 always replaces it with a new
	 * MessagesFragment.
	 */
	private MessagesFragment mMessagesFragment;

	/**
	 * Set true before a group chat join attempt and back to false when joining fails.
	 */
	private boolean groupChatroomIsOpened = false;

	/**
	 * Profile from the SimpleFacebook login; it is preferred over the SocialAuth profile when
	 * building a new user and when picking the profile picture to upload.
	 */
	com.sromku.simple.fb.entities.Profile mSimpleFacebookProfile;

	/**
	 * Reassigned from SimpleFacebook.getInstance(mActivity) before each menu-started login; also
	 * used to publish feeds and to supply the session for album photo requests.
	 */
	private SimpleFacebook mSimpleFacebook;

	private NewsFragment newsFragment;

	private InviteFacebookFriendsFragment inviteFacebookFriendsFragment;

	/**
	 * Replaced with a new adapter each time a SimpleFacebook login fails with an authorization
	 * error; the SocialAuth listener classes call back into the current one.
	 */
	SocialAuthAdapter socialAuthAdapter;

	/**
	 * Tag of the last section shown, such as "state profile" or "state business"; recreateState
	 * reads it back.
	 */
	private String mTabState;

	/**
	 * Sub-view name such as "my_info"; recreateState uses it when mTabState is not "state
	 * profile".
	 */
	private String mTabbedViewObjectId;

	/**
	 * Reset to 0 by initStateManager and displaySelection, then set to selectedCategoryTypeId by
	 * the profile, business, people and feedback display methods.
	 */
	private int mSelectedTabIndex;

	/**
	 * Set apart from mActivity; interstitial loading on the people screens and the friend message
	 * dialog go through this reference.
	 */
	private ControlActivity controlActivity;

	/**
	 * Last known or stored position; while null, getLatitude and getLongitude report 0.
	 */
	private Location location;

	private PopularPeoplePullToRefreshFragment popularPeoplePullToRefreshFragment;

	/**
	 * Screen codes for the display methods. displaySelection and the result handler pass them as
	 * literals, e.g. 8 is PROFILE_MY_INFO and 22 is PROFILE_HOME_FEED, so changing a value here
	 * means changing those literals too. GROUP_CHAT_MESSAGE shares 25 with the default category
	 * id, but the two are used in different places.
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

	/**
	 * Photo owner kinds kept in currentlySelectedPhotoType; the SocialAuth album path writes the
	 * literal 1, which is PHOTO_TYPE_USER.
	 */
	public static final int PHOTO_TYPE_USER = 1;

	public static final int PHOTO_TYPE_BUSINESS = 2;

	public static final int PHOTO_TYPE_EVENT = 3;

	/**
	 * Initialized from the application when INSTANCE is built at class load, then overwritten by
	 * each list request with the unit that request used.
	 */
	private int distanceMeasureType = NbsBaseApplication.getInstance().getDistanceUnitMeasure();

	/**
	 * Sent with news article requests. getLocationAtribs checks the "is_faking_location"
	 * preference, not this field.
	 */
	private boolean isFakingLocation = false;

	/**
	 * Activity that started the last login call; LOGIN results go to its onLoginComplete when it
	 * is a LoginActivity, SplashActivity or PinEntryView, and callRegisterUserWS reads the device
	 * email through it.
	 */
	private Activity loginActivity;

	/**
	 * Handles every SimpleFacebook login this class starts; what onLogin does depends on
	 * fbIsProfileRequest and simpleFacebookRequestType at the moment the login returns.
	 */
	private OnLoginListener mOnLoginListener;

	/**
	 * Records each successful feed post with the server; failures and exceptions are only logged.
	 */
	final OnPublishListener onPublishListener;

	/**
	 * Only logs failures and exceptions; completion and cancel do nothing.
	 */
	final OnInviteListener onInviteListener;

	final OnProfileListener onProfileListener;

	final OnAlbumsListener onAlbumsListener;

	final OnFriendsListener onFriendsListener;

	/**
	 * Collects per-album photo batches; onAlbumsListener passes this same instance for every album
	 * it loads.
	 */
	OnPhotosRequestListener onPhotosRequestListener;

	/**
	 * One-shot flag read by MAKE_FRIEND results: true opens the target's public profile, false
	 * shows a toast and sets it back to true.
	 */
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
	 * Created eagerly when the class loads, so getInstance never returns null. The shown code
	 * never reassigns this field.
	 */
	private static StateManager INSTANCE = new StateManager();

	//private constructor to prevent instantiation
	private StateManager() {

		// The listeners are built here so the fields can be final and capture this instance; TAG
		// is already set because field initializers run before the constructor body.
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

			// Sends the post id with user_action "record_fb_recently_posted_feed"; the reply is
			// handled in the COMMON_APIs branch, which shows the confirmation dialog when it
			// carries facebook_publish_feed_recorded set to "true".
			@Override
			public void onComplete(String postId) {
				Log.w(TAG, postId);
				Map<String, String> updatedData = new HashMap<String, String>();
				updatedData.put("user_action", "record_fb_recently_posted_feed");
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
				// Profile path, for sign-in or registration: the requested fields feed
				// onProfileListener, which derives the email and checks whether the account
				// exists.
				if (isFbIsProfileRequest()) {
					getLoadingDialog().show(true);
					PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
					// Asks for a 500 by 500 square picture; its URL is what a later Facebook
					// registration uploads as the profile photo.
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
					// Uses the instance stored before login; the profile result goes to
					// onProfileListener.
					mSimpleFacebook.getProfile(properties, StateManager.this.onProfileListener);
				}
				else {
					// Refreshed from the current activity before the request type is read.
					getInstance().setmSimpleFacebook(SimpleFacebook.getInstance(mActivity));
					if (getInstance().getmSimpleFacebook() != null) {
						// 1: load albums for photo upload, 3: invite friends, 4: check for a recent feed post
						if (simpleFacebookRequestType == 1)
							getInstance().getmSimpleFacebook().getAlbums(getInstance().getOnAlbumListener());
						else if (simpleFacebookRequestType == 3) {
							sendMessagetoFriends();
						} else if (simpleFacebookRequestType == 4) {
							// Asks the server whether a feed was posted recently; its COMMON_APIs
							// reply decides between asking the user first and publishing straight
							// away.
							Map<String, String> updatedData = new HashMap<String, String>();
							updatedData.put("user_action", "check_fb_recently_posted_feed");
							updatedData.put("user_id", String.valueOf(getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
							updatedData.put("email", String.valueOf(getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
							getInstance().callCommonApisWS(updatedData);
						}
					}
				}
			}

			// A refused permission, like onFail and a non-authorization exception, sends the user
			// back to SplashActivity with "launch" set, using NEW_TASK and CLEAR_TOP flags.
			@Override
			public void onNotAcceptingPermissions(Permission.Type type) {
				Toast.makeText(mActivity, "Facebook error ", Toast.LENGTH_LONG).show();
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
					// Clears any earlier SocialAuth profile so the registration branch cannot read
					// a stale one for this login.
					setProfile(null);
					if (getSocialAuthAdapter() != null) {
						// Signs the previous adapter out of Facebook before it is replaced.
						getSocialAuthAdapter().signOut(mActivity, SocialAuthAdapter.Provider.FACEBOOK.toString());
					}
					// The fallback always fetches a profile, so SocialAuthResponseListener takes
					// its profile branch.
					setFbIsProfileRequest(true);
					final SocialAuthAdapter socialAuthAdapter = new SocialAuthAdapter(new SocialAuthResponseListener());
					setSocialAuthAdapter(socialAuthAdapter);
					// The authorization outcome arrives in SocialAuthResponseListener.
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
				mSimpleFacebookProfile = profile;
				// Email choice, in order: the profile's email; if that is empty or the text "null"
				// and the username is usable, the username with "@facebook.com" appended; if still
				// empty, the device account email from CommonUtils.getEmail. For example, email
				// "null" and username "user1" give user1 followed by that suffix.
				emailFromUserId = profile.getEmail();
				if (!TextUtils.isEmpty(profile.getUsername()) && !"null".equalsIgnoreCase(profile.getUsername())) {
					if ((TextUtils.isEmpty(emailFromUserId)  || emailFromUserId.equalsIgnoreCase("null")) ) {
						emailFromUserId = profile.getUsername() + "@facebook.com";
					}

				}
				if (TextUtils.isEmpty(emailFromUserId) || "null".equalsIgnoreCase(emailFromUserId) || "".equalsIgnoreCase(emailFromUserId))
					emailFromUserId = CommonUtils.getEmail(NbsBaseApplication.getContext());
				getLoadingDialog().show(true);
				// The CHECK_IF_USER_EXISTS reply either sends the user to SplashActivity to log in
				// or registers a new account from mSimpleFacebookProfile.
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
				// Starts a fresh photo list and clears the album screen reference so the first
				// non-empty batch from getPhotos opens a new album screen.
				fbProfilePhotosMasterList = new ArrayList<Photo>();
				albumThumbNailPullToRefreshFragment = null;
				// Fires one Graph request per album; photos arrive asynchronously through
				// onPhotosRequestListener, one batch per album.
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

				// Built only on the first call; later friend lists keep the first load's names.
				if (facebookFriendsListAdapter == null) {
					List<String> values = new ArrayList<String>();
					for (Profile profile : friends) {

						values.add(profile.getName());
					}
					facebookFriendsListAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, values);
				}

				FragmentManager fm = mActivity.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// Adds rather than replaces, so the new fragment is layered over whatever
				// R.id.base_fragment holds, and this transaction is not put on the back stack.
				inviteFacebookFriendsFragment = new InviteFacebookFriendsFragment();
				ft.add(R.id.base_fragment, inviteFacebookFriendsFragment);
				ft.commit();

			}

		};

		onPhotosRequestListener = new OnPhotosRequestListener();

	}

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
     * Returns the instance built at class load; the synchronized keyword adds no lazy creation
     * because INSTANCE is never null here.
     */
    public static synchronized StateManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * Binds the manager to a newly created activity. It must run before request or display
     * methods, since it sets the request manager and loading dialog they use; passing the saved
     * bundle restores the pending request list so results of requests started before recreation
     * are still recognized as tracked.
     */
    public void initStateManager(BaseSlidingMenuActivity activity, ActionBar actionBar,Bundle savedInstanceState) {
        mActivity = activity;
        mActionBar = actionBar;
        // Same text as STATE_NO_SELECTION.
        mTabState = "state selection";
        mSelectedTabIndex = 0;
        mRequestManager = NbsRequestManager.from(activity);
        if(savedInstanceState != null) {
            // Same key as SAVED_STATE_REQUEST_LIST; if the bundle lacks that key the list is null,
            // and the request-starting methods create a new list on demand.
            mRequestList = savedInstanceState.getParcelableArrayList("savedStateRequestList");
        } else {
            mRequestList = new ArrayList<Request>();
        }
        // A new dialog per bound activity, so the dialog always belongs to the activity just
        // bound.
        setLoadingDialog(new LoadingDialog(activity));
    }
    
    /**
     * Tabs are removed on the UI thread; runOnUiThread runs the work at once when already on that
     * thread and queues it otherwise.
     */
    private void cleanUpActionBar() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mActionBar.removeAllTabs();
                }
            });
        }
    }
    
    /**
     * Reuses an existing MessagesFragment; the fragment transaction runs on the calling thread,
     * and only the navigation mode change is posted to the UI thread.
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

        if (mMessagesFragment == null) {
        	mMessagesFragment = new MessagesFragment();
        }

        FragmentTransaction localFragmentTransaction = ((BaseSlidingMenuActivity)mActivity)
                .getSupportFragmentManager().beginTransaction();
        localFragmentTransaction.addToBackStack(null);
        localFragmentTransaction.replace(R.id.base_fragment, mMessagesFragment)
                .commit();
    }

	/**
	 * Maps a menu entry's untranslated key to a screen. Many branches log an analytics event and
	 * then call one display method with a screen code from the constants above. Before people
	 * screens the cached people fragments are cleared so list and location results reach only the
	 * fragment about to be created. Keys matching no branch do nothing apart from resetting
	 * mSelectedTabIndex.
	 */
	public void displaySelection(String selection,String unTranslationName) {
		mSelectedTabIndex = 0;

		if("profile_text".equals(unTranslationName)){
				// 8 is PROFILE_MY_INFO, the private profile screen.
				displayUserProfile(8);  
				CommonUtils.sendEventGAnalytics("NAVIGATIONS", "MY_PROFILE", null);
		}
		else if("home".equals(unTranslationName)){ 
				CommonUtils.sendEventGAnalytics("NAVIGATIONS", "MY_PROFILE", null);
				// -1 resets the feed filter that screen 22, PROFILE_HOME_FEED, hands to the new
				// home feed fragment.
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
			// Dropping every cached business fragment makes the category screen start clean; the
			// full map in particular is reused by displayBusinesses while it is non-null.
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
			nearbyPeoplePullToRefreshFragment = null;
			popularPeoplePullToRefreshFragment = null;
			nearbyUserFragmentFullMap = null;
			publicUserProfileFragment = null;
			// Reset for every people choice except "who_is_online", so the nearby list's secondary
			// interstitial applies only to that choice.
			setShowOnlineUserCall(false);
			
			// 18 is NEARBY_PEOPLE_USERS_LIST; the action string tells the list fragment which list
			// to show.
			displayPeople(18, "display_action_people_list_nearby_people");
		}   
		else if("chatrooms".equals(unTranslationName)) { 
			CommonUtils.sendEventGAnalytics("NAVIGATIONS", "GROUP_CHAT", null);
			// 24 is GROUP_CHATROOMS, which fetches the room list on a worker thread before the
			// room screen opens.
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
				// Type 3 with a non-profile login makes mOnLoginListener open the friend message
				// dialog after login.
				setSimpleFacebookRequestType(3);
				setFbIsProfileRequest(false);
	
				getInstance().setmSimpleFacebook(SimpleFacebook.getInstance(mActivity));
				// The login result arrives in mOnLoginListener; exceptions thrown while starting
				// it are swallowed and reported only when the debug flag is on.
				getInstance().getmSimpleFacebook().login(getInstance().getmOnLoginListener());
			}catch(Exception e){
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) CommonUtils.sendCaughtExceptionToAcra(e);
			}
		}
		else if("share_somaliapp_on_facebook".equals(unTranslationName)){
			try{ 
				CommonUtils.sendEventGAnalytics("NAVIGATIONS", "SHARE_APP_ON_FACEBOOK", null);
				// Type 4 makes onLogin ask the server about a recent feed post before anything is
				// published.
				setSimpleFacebookRequestType(4);
				setFbIsProfileRequest(false);
	
				getInstance().setmSimpleFacebook(SimpleFacebook.getInstance(mActivity));
				getInstance().getmSimpleFacebook().login(getInstance().getmOnLoginListener());
			}catch (Exception e){
				if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) CommonUtils.sendCaughtExceptionToAcra(e);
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
			// 13 is NEWS_ARTICLES_SOMALI; displayNewsAndEvents turns it into the "Somali" news
			// language.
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
			// The radio and TV lists are opened from here directly, without going through
			// displayNewsAndEvents; the casts need mActivity to be a ControlActivity.
			LinearLayout header = CommonUtils.getHeader(mActivity.getString(R.string.select_a_radio), mActivity);
			String themeName = mActivity.getmThemeSelection();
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
			// Opens the Facebook app when its package is installed, otherwise the Facebook
			// website.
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
				// Three choices: the positive button is a half logout, the neutral button a full
				// logout, the negative button only closes the dialog.
				new AlertDialog.Builder(mActivity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(mActivity.getString(R.string.close_application_warning_title))
				.setMessage(mActivity.getString(R.string.close_application_warning_body))
				.setPositiveButton(mActivity.getString(R.string.yes_half_logout), new DialogInterface.OnClickListener(){
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				if(mActivity instanceof ControlActivity){
	    					CommonUtils.sendEventGAnalytics("LOGOUTS", "HALF_LOGOUTS", null);
	    					// A half logout passes false,true here, while the full logout path
	    					// passes true,true.
	    					mActivity.loadInterstitialAd(false,true);
	    				}
	                }
	    		})
				.setNeutralButton(mActivity.getString(R.string.yes_full_logout),new DialogInterface.OnClickListener() {
				    public void onClick (DialogInterface dialog, int which) {
				    	// With ads enabled, the full logout is handed to the interstitial flow on
				    	// the UI thread; without ads, the full-logout flag is set and application
				    	// data cleared at once.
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
			// Cleared so UPDATE_USER_PROFILE results that follow take the branch for a missing
			// profile fragment; the upgrade fragment reference is dropped with it.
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

	/**
	 * The first screen after binding is the messages section.
	 */
	public void showFirstFragment () {
		displayMessagesSection();
	}

	/**
	 * Shows one profile-section screen by code. Tabs are cleared and the section tag set on the
	 * calling thread, and the fragment swap runs on the UI thread; codes with no branch, 9
	 * included, open nothing. Screens 22 and 26 use the open transition, the others slide in, and
	 * every swap goes on the back stack.
	 */
	public void displayUserProfile (final int screen) {
		cleanUpActionBar();

		mTabState = "state profile";

		// The tab index takes the category id, 25 by default, not a tab position.
		mSelectedTabIndex = selectedCategoryTypeId ;

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

					FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
					// 7 is PROFILE_CHANGE_LOCATION; a new PlacesAutocompleteFragment is built on
					// each visit.
					if (screen == 7) {
						placesAutocompleteFragment = PlacesAutocompleteFragment.newInstance() ;
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, placesAutocompleteFragment);
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 8) {
						privateUserProfileFragment = PrivateUserProfileFragment.newInstance() ;
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, privateUserProfileFragment);
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 9) {
						// photos screen: nothing to show
					} else if (screen == 10) {
						mMessagesFragment = MessagesFragment.newInstance() ;
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, mMessagesFragment);
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 17) {
						chatListPullToRefreshFragment = ChatListPullToRefreshFragment.newInstance() ;
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, chatListPullToRefreshFragment);
						ft.addToBackStack(null);
						ft.commit();

					} else if (screen == 21) {
						upgradeAccountFragment = UpgradeAccountFragment.newInstance();
						// Enter and exit animations are passed in a different order here than for
						// the other screens.
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_in_right, R.anim.slide_out_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, upgradeAccountFragment);
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 22) {
						homeFeedPullToRefreshFragment = HomeFeedPullToRefreshFragment.newInstance();
						// Passes currentFeedType, which is -1 after the "home" menu choice.
						homeFeedPullToRefreshFragment.setCurrentlySelectedFeedType(currentFeedType );
						ft.replace(R.id.base_fragment, homeFeedPullToRefreshFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 26) {
						myJobsListPullToRefreshFragment = MyJobsListPullToRefreshFragment.newInstance();
						ft.replace(R.id.base_fragment, myJobsListPullToRefreshFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();
					}

				}
			});
		}
	}

	/**
	 * Shows a business screen by code: 1 category list, 2 searched list, 3 detail, 4 saved
	 * businesses, 6 full map, 11 registration. The search word only matters for 2; the detail
	 * screen copies it from the current list fragment. The full map fragment is kept and reused
	 * until a menu choice or a deletion clears it.
	 */
	public void displayBusinesses (final int screen, final String search) {
		cleanUpActionBar();

		mTabState = "state business";

		mSelectedTabIndex = selectedCategoryTypeId ;

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

					FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();

					if (screen == 1) {
						nbBusinessesCategoryFragment = NearbyBusinessCategoryFragment.newInstance() ;
						ft.replace(R.id.base_fragment, nbBusinessesCategoryFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();

					} else if (screen == 2) {
						// false builds the normal list; screen 4 passes true for saved businesses.
						nbBusinessesFragment = NearbyBusinessesPullToRefreshFragment.newInstance(false);
						nbBusinessesFragment.setSelectedBusinessSearchWord (search);
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, nbBusinessesFragment);
						ft.addToBackStack(null);
						ft.commit();

					} else if (screen == 3) {
						nearbyBusinessesFragmentDetail = NearbyBusinessesFragmentDetail.newInstance() ;
						if (nbBusinessesFragment != null) {
							nearbyBusinessesFragmentDetail.setSelectedBusinessSearchWord (nbBusinessesFragment.getSelectedBusinessSearchWord()) ;
						}
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, nearbyBusinessesFragmentDetail);
						ft.addToBackStack(null);
						ft.commit();

					} else if (screen == 6) {
						// Reused while cached, so repeated visits to the map show the same
						// fragment instance.
						if (nearbyBusinessesFragmentFullMap == null) {
							nearbyBusinessesFragmentFullMap = NearbyBusinessesFragmentFullMap.newInstance();
						}
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, nearbyBusinessesFragmentFullMap);
						ft.addToBackStack(null);
						ft.commit();

					} else if (screen == 4) {
						nbBusinessesFragment = NearbyBusinessesPullToRefreshFragment.newInstance(true);
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, nbBusinessesFragment);
						ft.addToBackStack(null);
						ft.commit();

					}

					// A separate if, outside the chain above; no code in that chain equals 11, so
					// at most one commit happens per call.
					if (screen == 11) {
						registerBusinessFragment = RegisterBusinessFragment.newInstance() ;
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, registerBusinessFragment);
						ft.addToBackStack(null);
						ft.commit();

					}
				}
			});
		}
	}

	/**
	 * Shows a people screen by code: 18 lists, 19 the target user's public profile, 20 the user
	 * map, 24 the group chat room list, 25 a joined chat room. Branches 24 and 25 do their chat
	 * work on a new thread and post the fragment swap back to the UI thread, hiding the loading
	 * dialog once the swap is committed or joining fails.
	 */
	public void displayPeople (final int screen, final String action) {
		cleanUpActionBar();

		mTabState = "state people";

		mSelectedTabIndex = selectedCategoryTypeId;

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

					FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();

					if (screen == 18) {

						// The popular list has its own fragment; every other action goes to the
						// nearby people fragment, which receives the action string to choose its
						// list.
						if (action != null && action.equals("display_action_people_list_popular_list")) {

							if (NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().isEnableSecondaryInterstitialAds()) {
								// Loads an interstitial through controlActivity on the UI thread;
								// exceptions there are ignored so the list still opens.
								Thread t = new Thread(new Runnable() {
									@Override
									public void run() {
										getControlActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													getControlActivity().loadInterstitialAd(false,false);
												} catch (Exception e) {
												}
											}
										});
									}
								});
								t.start();
							}

							popularPeoplePullToRefreshFragment = PopularPeoplePullToRefreshFragment.newInstance() ;
							popularPeoplePullToRefreshFragment.setAction(action);
							ft.replace(R.id.base_fragment, popularPeoplePullToRefreshFragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
							ft.addToBackStack(null);
							ft.commit();

						} else {

							if (isShowOnlineUserCall() && NbsBaseApplication.getInstance().isEnableAdmob() && NbsBaseApplication.getInstance().isEnableSecondaryInterstitialAds()) {
								Thread t = new Thread(new Runnable() {
									@Override
									public void run() {
										getControlActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													getControlActivity().loadInterstitialAd(false,false);
												} catch (Exception e) {
												}
											}
										});

									}
								});
								t.start();
							}

							nearbyPeoplePullToRefreshFragment = NearbyPeoplePullToRefreshFragment.newInstance() ;
							nearbyPeoplePullToRefreshFragment.setAction(action);
							ft.replace(R.id.base_fragment, nearbyPeoplePullToRefreshFragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
							ft.addToBackStack(null);
							ft.commit();
						}

					} else if (screen == 19) {
						publicUserProfileFragment = PublicUserProfileFragment.newInstance() ;
						ft.replace(R.id.base_fragment, publicUserProfileFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();

					} else if (screen == 20) {
						if (nearbyUserFragmentFullMap == null) {
							nearbyUserFragmentFullMap = NearbyUserFragmentFullMap.newInstance();
						}
						ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
						ft.replace(R.id.base_fragment, nearbyUserFragmentFullMap);
						ft.addToBackStack(null);
						ft.commit();

					} else if (screen == 23) {
						// nothing to show for this screen

					} else if (screen == 24) {

						// Cleared so USER_SUMMARY_LIST results are not routed to a people list
						// that is no longer on screen.
						popularPeoplePullToRefreshFragment = null ;
						nearbyPeoplePullToRefreshFragment = null ;

						getLoadingDialog().show(true);

						Thread t = new Thread (new Runnable () {

							@Override
							public void run() {

								// The room list is fetched on this worker thread before the
								// fragment is built, so the room screen opens only after that call
								// returns.
								if (mActivity != null && mActivity instanceof ControlActivity) {
									((ControlActivity)mActivity).getGroupChatRoomList(NbsBaseApplication.getInstance().getXmppServiceName(),true);
								}

								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
										mGroupChatRoomFragment = GroupChatRoomFragment.newInstance() ;
										ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
										ft.replace(R.id.base_fragment, mGroupChatRoomFragment);
										ft.addToBackStack(null);
										ft.commit();

										getLoadingDialog().hide(true);
									}
								});
							}
						});
						t.start();

					} else if (screen == 25) {

						popularPeoplePullToRefreshFragment = null ;
						nearbyPeoplePullToRefreshFragment = null ;


						getLoadingDialog().show(true);

						Thread t = new Thread (new Runnable () {

							@Override
							public void run() {

								if (mActivity != null && mActivity instanceof ControlActivity) {

									// Leaves the current room before joining the next;
									// joinGroupChatRoom's result decides whether the room screen
									// opens.
									leaveGroupChatRoom();

									// Marked open before the attempt and set back to false if
									// joining fails.
									setGroupChatroomIsOpened(true) ;

									boolean proceed = ((ControlActivity)mActivity).joinGroupChatRoom (getSelectedChatProfileImageUrl(),String.valueOf(getCurrentLoggedOnUserWrapper().getUser().getId()));

									if (proceed) {

										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
													groupChatListPullToRefreshFragment = GroupChatListPullToRefreshFragment.newInstance() ;
													ft.setCustomAnimations (R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right,R.anim.slide_out_left);
													ft.replace(R.id.base_fragment, groupChatListPullToRefreshFragment);
													ft.addToBackStack(null);
													ft.commit();

													getLoadingDialog().hide(true);
												} catch (Exception e) {
													Log.e ("error","error",e);
												}

											}
										});


									} else {
										// On failure the flag is reset, a toast is posted to the
										// UI thread, and a reconnect is requested from this worker
										// thread.
										setGroupChatroomIsOpened(false) ;

										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {

												Toast.makeText(mActivity, R.string.no_chat_server_available, Toast.LENGTH_LONG).show();

												getLoadingDialog().hide(true);
											}
										});

										((ControlActivity)mActivity).tryReconnect(true,false);
									}

								}
							}
						});
						t.start();
					}
				}
			});
		}
	}

	/**
	 * Always builds a new FeedbackFragment and keeps no reference to it, so SEND_FEEDBACK results
	 * are reported with toasts rather than through the fragment.
	 */
	public void displayFeedback () {
		cleanUpActionBar();

		mTabState = "state feedback";

		mSelectedTabIndex = selectedCategoryTypeId ;

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

					FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
					FeedbackFragment feedbackFragment = FeedbackFragment.newInstance() ;
					ft.replace(R.id.base_fragment, feedbackFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
					ft.addToBackStack(null);
					ft.commit();
				}
			});
		}
	}

	/**
	 * Maps screen codes to NewsFragment languages: 12 English, 13 Somali, 16 Jobs, 29 Sports, 30
	 * About_Women; 27 and 28 open the radio and TV lists. Unlike the other display methods it
	 * leaves mSelectedTabIndex unchanged. The newsFragment it stores receives FETCH_NEWS_ARTICLES
	 * results.
	 */
	public void displayNewsAndEvents (final int screen) {
		cleanUpActionBar();

		mTabState = "state news";

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

					FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
					if (screen == 12) {
						newsFragment = NewsFragment.newInstance();
						newsFragment.setNewsLanguage("English");
						ft.replace(R.id.base_fragment, newsFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 13) {
						newsFragment = NewsFragment.newInstance();
						newsFragment.setNewsLanguage("Somali");
						ft.replace(R.id.base_fragment, newsFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 16) {
						newsFragment = NewsFragment.newInstance();
						newsFragment.setNewsLanguage("Jobs");
						ft.replace(R.id.base_fragment, newsFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 29) {
						newsFragment = NewsFragment.newInstance();
						newsFragment.setNewsLanguage("Sports");
						ft.replace(R.id.base_fragment, newsFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 30) {
						newsFragment = NewsFragment.newInstance();
						newsFragment.setNewsLanguage("About_Women");
						ft.replace(R.id.base_fragment, newsFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) ;
						ft.addToBackStack(null);
						ft.commit();
					} else if (screen == 27) {
						LinearLayout header = CommonUtils.getHeader(mActivity.getString(R.string.select_a_radio), mActivity);

						String themeName = mActivity.getmThemeSelection();

						CommonUtils.showRadioList((ControlActivity)mActivity, header, themeName);
					} else if (screen == 28) {
						LinearLayout header = CommonUtils.getHeader(mActivity.getString(R.string.select_a_tv), mActivity);

						String themeName = mActivity.getmThemeSelection();

						CommonUtils.showTVsList((ControlActivity)mActivity, header, themeName);
					}
				}
			});
		}
	}

	/**
	 * Rebuilds the screen after recreation from mTabState and mTabbedViewObjectId. The checks run
	 * in order, so "state profile" wins over any tabbed view id and always returns to screen 8;
	 * anything unknown only clears the tabs.
	 */
	public void recreateState () {
		if ("state profile".equals(mTabState)) {
			displayUserProfile(8);
		} else if ("my_info".equals(getTabbedViewObjectId())) {
			displayUserProfile(8);
		} else if ("my_photos".equals(getTabbedViewObjectId())) {
			displayUserProfile(9);
		} else if ("my_messages".equals(getTabbedViewObjectId())) {
			displayUserProfile(10);
		} else {
			if (mActivity != null) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mActionBar.removeAllTabs();
					}
				});
			}
		}
	}

	public int getSelectedCategoryTypeId() {
		return selectedCategoryTypeId;
	}

	public void setSelectedCategoryTypeId(int selectedCategoryTypeId) {
		this.selectedCategoryTypeId = selectedCategoryTypeId;
	}

	public int getSelectedBusinessId() {
		return selectedBusinessId;
	}

	public void setSelectedBusinessId(int selectedBusinessId) {
		this.selectedBusinessId = selectedBusinessId;
	}

	public BusinessWrapper getSelectedBusinessWrapper() {
		return selectedBusinessWrapper;
	}

	public void setSelectedBusinessWrapper(BusinessWrapper selectedBusinessWrapper) {
		this.selectedBusinessWrapper = selectedBusinessWrapper;
	}

	/**
	 * Central result handler. For a tracked request it first hides the loading dialog, drops the
	 * request from mRequestList and unregisters; then, tracked or not, it dispatches on the
	 * request type. Each case talks to the fragment or activity stored when the request or screen
	 * was started. Any exception in a case is swallowed and reported to the crash reporter only
	 * when the debug flag is on.
	 */
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {

		try {
			if (mRequestList != null && mRequestList.contains(request)) {
				getLoadingDialog().hide(true);
				mRequestList.remove(request);
				mRequestManager.removeRequestListener(this, request);
			}
			switch (request.getRequestType()) {
				case NbsRequestFactory.REQUEST_TYPE_REGISTER_USER:

					// A non-null registerFragment means the registration form started the request;
					// the Facebook path calls callRegisterUserWS with null, so its results go to
					// the profile branch.
					if (registerFragment != null) {

						registerFragment.onRegistrationComplete();

					} else if (profile != null || mSimpleFacebookProfile != null) {

						// getUserSimpleServerResponse must already hold the registration reply;
						// only a status of "success" stores credentials and continues.
						if (getUserSimpleServerResponse().getStatus().equals("success")) {

							// Stores the returned email and password and marks the next login
							// option as automatic.
							SharedPrefUtils.putString("email", (String) getUserSimpleServerResponse().getResponseData().get("email"));
							SharedPrefUtils.putString("pwd", (String) getUserSimpleServerResponse().getResponseData().get("pwd"));

							SharedPrefUtils.putString("last_email_logged_in", (String) getUserSimpleServerResponse().getResponseData().get("email"));
							SharedPrefUtils.putString("last_requested_login_option", "AUTOMATIC_LOGIN");


							getInstance().getLoadingDialog().show(true);

							// With a Facebook picture URL, the photo is uploaded first and the
							// login starts in ImageUploadTask.onPostExecute; without one, a bound
							// SplashActivity logs in straight away.
							if ((mSimpleFacebookProfile != null && mSimpleFacebookProfile.getPicture() != null) || (profile != null && profile.getProfileImageURL() != null)) {
								boolean setAsProfile = true;
								ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								// The SimpleFacebook picture wins over the SocialAuth image URL
								// when both profiles exist.
								String mPath = mSimpleFacebookProfile != null ? mSimpleFacebookProfile.getPicture() : profile.getProfileImageURL();
								nameValuePairs.add(new BasicNameValuePair("hs", CommonUtils.getHash("null", "HASH_SALT_PLACEHOLDER", "MD5")));
								nameValuePairs.add(new BasicNameValuePair("direct_download_link", mPath));
								nameValuePairs.add(new BasicNameValuePair("is_profile_photo", String.valueOf(setAsProfile)));
								// E.g. user_id "42" gives "_42_", the prefix ImageUploadTask puts
								// in front of the random file name.
								commonPhotoName = "_" + (String) getUserSimpleServerResponse().getResponseData().get("user_id") + "_";
								nameValuePairs.add(new BasicNameValuePair("user_first_last_name_id", commonPhotoName));
								nameValuePairs.add(new BasicNameValuePair("user_id", (String) getUserSimpleServerResponse().getResponseData().get("user_id")));
								nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(getInstance().getLatitude())));
								nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(getInstance().getLongitude())));
								String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
								nameValuePairs.add(new BasicNameValuePair("appId", NbsBaseApplication.getInstance().getAppId()));
								nameValuePairs.add(new BasicNameValuePair("nativeCountryId", nativeCountryId));

								nameValuePairs.add(new BasicNameValuePair("image", mPath));
								ImageUploadTask uploadUserPhotoTask = new ImageUploadTask();

								uploadUserPhotoTask.execute(nameValuePairs);
							}
							else if (mActivity instanceof SplashActivity) {
								SharedPrefUtils.putBoolean("just_registered", true);
								getInstance().callLoginWS((String) getUserSimpleServerResponse().getResponseData().get("email"), (String) getUserSimpleServerResponse().getResponseData().get("pwd"), "false", ((SplashActivity) mActivity), "true");
							}

							CommonUtils.sendEventGAnalytics("REGISTRATION", "USER_REGISTRATION_SUCCESS_ANDROID-FACEBOOK", null);

						}

					}

					break;
				case NbsRequestFactory.REQUEST_TYPE_SEND_FEEDBACK:


					// A null bundle and an isSuccess of false both count as failure.
					if (resultData != null && resultData.getBoolean("isSuccess")) {
						Toast.makeText(mActivity, R.string.feedback_sending_success, Toast.LENGTH_LONG).show();
						displayUserProfile(8);
					} else {
						Toast.makeText(mActivity, R.string.feedback_sending_failed, Toast.LENGTH_LONG).show();
					}

					break;
				case NbsRequestFactory.REQUEST_TYPE_FETCH_NEWS_ARTICLES:

					// Passes the list held in newsArticles to the news screen created by
					// displayNewsAndEvents.
					newsFragment.newsResultReceived(newsArticles);

					break;
				case NbsRequestFactory.REQUEST_TYPE_LOGIN:
					if (getUserSimpleServerResponse() != null) {
						// When the user has no alternative email, or it equals the main email, the
						// device account email becomes the alternative and is sent to the server;
						// if the device has none, the main email is used locally only. Either way
						// the value is stored under "alternative_email".
						if (getUserSimpleServerResponse().getUserWrapper() != null
								&& getUserSimpleServerResponse().getUserWrapper().getUser() != null
								&& (TextUtils.isEmpty(getUserSimpleServerResponse().getUserWrapper().getUser().getAlternativeEmail())
								|| getUserSimpleServerResponse().getUserWrapper().getUser().getAlternativeEmail().equals(getUserSimpleServerResponse().getUserWrapper().getUser().getEmail()))) {

							String alternativeEmail = CommonUtils.getEmail(NbsBaseApplication.getContext());

							if (!TextUtils.isEmpty(alternativeEmail)) {
								getUserSimpleServerResponse().getUserWrapper().getUser().setAlternativeEmail(alternativeEmail);
								updateAlternativeEmail(String.valueOf(getUserSimpleServerResponse().getUserWrapper().getUser().getId()), alternativeEmail);
							} else { //always set an alternative email
								getUserSimpleServerResponse().getUserWrapper().getUser().setAlternativeEmail(getUserSimpleServerResponse().getUserWrapper().getUser().getEmail());
							}
							SharedPrefUtils.putString("alternative_email", getUserSimpleServerResponse().getUserWrapper().getUser().getAlternativeEmail());
						}

						// A login started from a login, splash or PIN screen hands control back to
						// that activity; otherwise the user is already inside the app and is taken
						// to the private profile.
						if (loginActivity != null && loginActivity instanceof LoginActivity) {
							((LoginActivity) loginActivity).onLoginComplete();
						} else if (loginActivity != null && loginActivity instanceof SplashActivity) {
							getLoadingDialog().show(true);
							((SplashActivity) loginActivity).onLoginComplete();
						} else if (loginActivity != null && loginActivity instanceof PinEntryView) {
							((PinEntryView) loginActivity).onLoginComplete();
						} else {
							final FragmentManager fm = mActivity.getSupportFragmentManager();
							// More than one entry clears the whole back stack, so the profile
							// screen added below is left alone on it.
							if (fm.getBackStackEntryCount() > 1) {
								fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
							}
							FragmentTransaction ft = fm.beginTransaction();
							privateUserProfileFragment = PrivateUserProfileFragment.newInstance();
							ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
							ft.replace(R.id.base_fragment, privateUserProfileFragment);
							ft.addToBackStack(null);
							// commitAllowingStateLoss avoids the exception a plain commit throws
							// when the activity has already saved its state.
							ft.commitAllowingStateLoss();
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setMessage(R.string.your_request_has_been_successful)
									.setCancelable(false)
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										}
									});

							builder.setTitle(R.string.request_successful);
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
					break;
				case NbsRequestFactory.REQUEST_TYPE_CLOSE_USER_ACCOUNT:
					if (resultData != null && resultData.getBoolean("isSuccess")) {
						// Brings ControlActivity to the front before the confirmation dialog
						// appears.
						mActivity.startActivity(CommonUtils.reorder(mActivity, ControlActivity.class));
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setMessage("Your account has been closed SUCCESSFULLY... All your data has been deleted. ")
								.setCancelable(false)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										// Super admins keep their data and process; any other user
										// has application data cleared and the process ended, with
										// killProcess used if System.exit throws.
										if (getCurrentLoggedOnUserWrapper() != null && getCurrentLoggedOnUserWrapper().getUser() != null && !getCurrentLoggedOnUserWrapper().getUser().getIsSuperAdmin()) {

											try {
												getLoadingDialog().show(true);

												CommonUtils.clearApplicationData(mActivity, true);

												System.exit(0);
											} catch (Exception myException) {
												android.os.Process.killProcess(android.os.Process.myPid());
											}

										}

									}
								});

						builder.setTitle(R.string.request_successful);
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						Toast.makeText(mActivity, "Account Closing Failed", Toast.LENGTH_LONG).show();
					}
					break;
				case NbsRequestFactory.REQUEST_TYPE_BLACKLIST_USER:

					if (resultData != null && resultData.getBoolean("isSuccess")) {
						Toast.makeText(mActivity, "Device Blacklisting Success", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mActivity, "Device Blacklist Failed", Toast.LENGTH_LONG).show();
					}
					break;
				case NbsRequestFactory.REQUEST_TYPE_REQUEST_PASSWORD:
					requestPasswordActivity.onRequestPasswordComplete();

					break;
				case NbsRequestFactory.REQUEST_TYPE_UPDATE_USER_PROFILE:

					// The "pref_delete_account" preference turns a profile update into removal
					// from the device: data is cleared, the task moved back and the process
					// exited.
					if (SharedPrefUtils.getBoolean("pref_delete_account", false)) {

						CommonUtils.clearApplicationData(mActivity, true);
						mActivity.moveTaskToBack(true);
						System.exit(0);

					} else if (privateUserProfileFragment == null) {
						getLoadingDialog().hide(true);
						// After an account upgrade the user logs in again with the saved email and
						// password, as an automatic login without a PIN.
						if (upgradeAccountRequestedNow) {
							upgradeAccountRequestedNow = false;
							String email = getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail();
							String pwd = getInstance().getCurrentLoggedOnUserWrapper().getUser().getPassword();

							if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
								String loginWithPin = "false";
								String automaticLogin = "true";
								SharedPrefUtils.putString("pwd", pwd);

								getInstance().callLoginWS(email, pwd, loginWithPin, (Activity) mActivity, automaticLogin);
							}

						}
					} else {
						privateUserProfileFragment.onRequestUpdateUserComplete();
					}

					break;
				case NbsRequestFactory.REQUEST_TYPE_COMMON_APIs:
					getLoadingDialog().hide(true);

					// The reply keys are tested in order and only the first match acts, so a
					// bundle with several keys triggers one action.
					if (resultData != null && resultData.size() > 0) {

						if ("true".equals(resultData.getString("facebook_publish_feed_recorded"))) {

							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setMessage(R.string.share_somaliapp_on_facebook_dialog_message)
									.setCancelable(false)
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

										}
									});

							builder.setTitle(R.string.request_successful);
							AlertDialog alert = builder.create();
							alert.show();

						} else if ("true".equals(resultData.getString("home_feed_comment_deleted"))) {

							Toast.makeText(mActivity, R.string.request_successful, Toast.LENGTH_LONG).show();

							// Deletes the local comment row whose id was saved in
							// selectedHomeFeedCommentId before the delete request.
							String selection = CommentContent.CommentMessage.Columns.COMMENT_ID.getName() + " = ?";
							String[] selectionArgs = new String[1];
							selectionArgs[0] = getInstance().getSelectedHomeFeedCommentId();

							mActivity.getContentResolver().delete(CommentContent.CommentMessage.CONTENT_URI, selection, selectionArgs);


							if (commentsListPullToRefreshFragment != null) {

								commentsListPullToRefreshFragment.onRequestFinished();
							}

						} else if ("false".equals(resultData.getString("home_feed_comment_deleted"))) {
							Toast.makeText(mActivity, R.string.request_failed, Toast.LENGTH_LONG).show();
						} else if ("true".equals(resultData.getString("is_cancel_publish_suggested"))) {


							// A recent feed post was reported, so the user is asked before posting
							// again; "yes" publishes the same feed as the "false" branch below.
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setMessage(R.string.facebook_feed_recently_published_body1)
									.setCancelable(false)
									.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											getLoadingDialog().show(true);

											// Resource defaults for the picture and link are
											// replaced by the application's configured image and
											// store address when those are non-null.
											String postingImageUrl = mActivity.getString(R.string.facebook_post_picture_url);
											if (NbsBaseApplication.getInstance().getFacebookPostingImage() != null) {
												postingImageUrl = NbsBaseApplication.getInstance().getFacebookPostingImage();
											}
											String facebookPostLink = mActivity.getString(R.string.facebook_post_app_link);
											if (NbsBaseApplication.getInstance().getAppStoreUrlForApp() != null) {
												facebookPostLink = NbsBaseApplication.getInstance().getAppStoreUrlForApp();

											}

											Feed feed = new Feed.Builder()
													.setMessage(mActivity.getString(R.string.facebook_post_message))
													.setName(mActivity.getString(R.string.facebook_post_name))
													.setCaption(mActivity.getString(R.string.facebook_post_caption))
													.setDescription(mActivity.getString(R.string.facebook_post_description))
													.setPicture(postingImageUrl)
													.setLink(facebookPostLink)
													.build();

											// Publishes through the mSimpleFacebook set up by the
											// preceding login; the outcome arrives in
											// onPublishListener.
											mSimpleFacebook.publish(feed, true, onPublishListener);
										}
									})
									.setNegativeButton(mActivity.getString(R.string.no),
											null);

							builder.setTitle(R.string.facebook_feed_recently_published_title);
							AlertDialog alert = builder.create();
							alert.show();
						} else if ("true".equals(resultData.getString("media_station_updated"))) {
							Toast.makeText(mActivity, R.string.request_successful, Toast.LENGTH_LONG).show();
						} else if ("false".equals(resultData.getString("media_station_updated"))) {
							Toast.makeText(mActivity, R.string.request_failed, Toast.LENGTH_LONG).show();
						} else if ("false".equals(resultData.getString("is_cancel_publish_suggested"))) {
							// No recent post was reported, so the feed is published at once; an
							// exception here hides the dialog and shows a failure toast.
							try {
								getLoadingDialog().show(true);

								String postingImageUrl = mActivity.getString(R.string.facebook_post_picture_url);
								if (NbsBaseApplication.getInstance().getFacebookPostingImage() != null) {
									postingImageUrl = NbsBaseApplication.getInstance().getFacebookPostingImage();
								}
								String facebookPostLink = mActivity.getString(R.string.facebook_post_app_link);
								if (NbsBaseApplication.getInstance().getAppStoreUrlForApp() != null) {
									facebookPostLink = NbsBaseApplication.getInstance().getAppStoreUrlForApp();

								}

								Feed feed = new Feed.Builder()
										.setMessage(mActivity.getString(R.string.facebook_post_message))
										.setName(mActivity.getString(R.string.facebook_post_name))
										.setCaption(mActivity.getString(R.string.facebook_post_caption))
										.setDescription(mActivity.getString(R.string.facebook_post_description))
										.setPicture(postingImageUrl)
										.setLink(facebookPostLink)
										.build();

								mSimpleFacebook.publish(feed, true, onPublishListener);

							} catch (Exception myException) {
								getLoadingDialog().hide(true);
								Toast.makeText(mActivity, R.string.request_failed, Toast.LENGTH_LONG).show();
							}
						}
					}

					break;
				case NbsRequestFactory.REQUEST_TYPE_CHECK_IF_USER_EXISTS:

					// An existing account is sent to SplashActivity with "loginWithFacebook" set;
					// otherwise a new account is built from whichever Facebook profile is present,
					// the SimpleFacebook one first.
					if (resultData != null && resultData.getBoolean("userExists")) {

						Intent intent = new Intent();
						intent.setClass(mActivity, SplashActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("loginWithFacebook", true);

						mActivity.startActivity(intent);

					} else if (mSimpleFacebookProfile != null) {
						// Missing names and email become "..."; gender defaults to male and the
						// registration channel records the Facebook origin.
						User user = new User();
						if (!TextUtils.isEmpty(mSimpleFacebookProfile.getFirstName())) {
							user.setFirstName(mSimpleFacebookProfile.getFirstName());
						} else {
							user.setFirstName("...");
						}
						if (!TextUtils.isEmpty(mSimpleFacebookProfile.getLastName())) {
							user.setLastName(mSimpleFacebookProfile.getLastName());
						} else {
							user.setLastName("...");
						}
						if (!TextUtils.isEmpty(emailFromUserId)) {
							user.setEmail(emailFromUserId);
						} else {
							user.setEmail("...");
						}

						try {
							SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
							// Default birth date when Facebook gives none, "null" or an empty
							// string; a birthday in another format fails to parse and leaves the
							// date of birth unset.
							String dateString = "01/01/1980";
							if (mSimpleFacebookProfile.getBirthday() != null
									&& !"null".equalsIgnoreCase(mSimpleFacebookProfile.getBirthday())
									&& !"".equalsIgnoreCase(mSimpleFacebookProfile.getBirthday())) {
								dateString = mSimpleFacebookProfile.getBirthday();
							}


							user.setDateOfBirth(df.parse(dateString));
						} catch (ParseException e) {
							if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
								CommonUtils.sendCaughtExceptionToAcra(e);
							}
							e.printStackTrace();
						}

						user.setPurpose("seeking_other");
						if (!TextUtils.isEmpty(mSimpleFacebookProfile.getGender())) {
							if (mSimpleFacebookProfile.getGender().equalsIgnoreCase("Male")) {
								user.setIsMale(true);
							} else {
								user.setIsMale(false);
							}
						} else {
							user.setIsMale(true);
						}

						user.setRegistrationChannel("ANDROID-FACEBOOK");

						getInstance().callRegisterUserWS(user, null);
					} else if (profile != null) {
						User user = new User();
						if (!TextUtils.isEmpty(profile.getFirstName())) {
							user.setFirstName(profile.getFirstName());
						} else {
							user.setFirstName("...");
						}
						if (!TextUtils.isEmpty(profile.getLastName())) {
							user.setLastName(profile.getLastName());
						} else {
							user.setLastName("...");
						}
						if (!TextUtils.isEmpty(profile.getEmail())) {
							user.setEmail(profile.getEmail());
						} else {
							user.setEmail("...");
						}

						SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
						// The SocialAuth path defaults to 01/01/1970 and parses the text form of
						// the profile's date; if that text does not parse as MM/dd/yyyy the date
						// of birth is left unset.
						String dateString = "01/01/1970";
						if (profile.getDob() != null) {
							dateString = profile.getDob().toString();
						}

						try {
							user.setDateOfBirth(df.parse(dateString));
						} catch (ParseException e) {

							if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
								CommonUtils.sendCaughtExceptionToAcra(e);
							}
							e.printStackTrace();
						}

						user.setPurpose("seeking_other");
						if (!TextUtils.isEmpty(profile.getGender())) {
							if (profile.getGender().equalsIgnoreCase("Male")) {
								user.setIsMale(true);
							} else {
								user.setIsMale(false);
							}
						} else {
							user.setIsMale(true);
						}

						user.setRegistrationChannel("ANDROID-FACEBOOK");

						// The null fragment routes this registration's REGISTER_USER result to the
						// Facebook branch above.
						getInstance().callRegisterUserWS(user, null);
					}

					break;

				case NbsRequestFactory.REQUEST_TYPE_UPDATE_BUSINESS:
					nearbyBusinessesFragmentDetail = NearbyBusinessesFragmentDetail.newInstance();
					if (nbBusinessesFragment != null) {
						nearbyBusinessesFragmentDetail.setSelectedBusinessSearchWord(nbBusinessesFragment.getSelectedBusinessSearchWord());
					}
					FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
					// Pops the edit screen, then refetches the business; the
					// FULL_SINGLE_BUSINESS_DETAILS result opens a new detail screen.
					fragmentManager.popBackStack();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.commit();

					getInstance().callFullSingleBusinessDetailsWS(getInstance().getSelectedBusinessId());

					Toast.makeText(mActivity, R.string.request_successful, Toast.LENGTH_LONG).show();

					break;
				case NbsRequestFactory.REQUEST_TYPE_FULL_SINGLE_BUSINESS_DETAILS:
					// The distance saved from the list is copied onto the wrapper before the
					// detail screen opens.
					if (selectedBusinessWrapper != null) {
						selectedBusinessWrapper.setDistance(selectedBusinessDistance);
					}
					displayBusinesses(3, null);
					break;
				case NbsRequestFactory.REQUEST_TYPE_DELETE_BUSINESS:

					if (resultData != null && resultData.getBoolean("isSuccess")) {
						Toast.makeText(mActivity, R.string.request_successful, Toast.LENGTH_LONG).show();
						// Every business fragment is dropped so the category screen starts again
						// without screens for the deleted business.
						nbBusinessesCategoryFragment = null;
						nbBusinessesFragment = null;
						nearbyBusinessesFragmentDetail = null;
						nearbyBusinessesFragmentFullMap = null;
						displayBusinesses(1, null);
					} else {
						Toast.makeText(mActivity, R.string.request_failed, Toast.LENGTH_LONG).show();
					}

					break;
				case NbsRequestFactory.REQUEST_TYPE_COMMENT_APIs:

					// Notify about the new comment for these feed types
					if (getHomeFeedType() == 5
							|| getHomeFeedType() == 2
							|| getHomeFeedType() == 14
							|| getHomeFeedType() == 15
							|| getHomeFeedType() == 13
							|| getHomeFeedType() == 4) {

						// E.g. feed type 5, feed id 120 and entity id 42 give "5:::120:::42"; the
						// entity id is also the user to notify, and sendGcmMessageProxy skips it
						// when that is the current user.
						String payloadId = getHomeFeedType() + ":::" + getHomeFeedId() + ":::" + getHomeFeedEntityId();

						sendGcmMessageProxy(String.valueOf(getHomeFeedEntityId()), "New Comment",
								payloadId, "feed_comment");
					}


					// A new comments list opens after every comment reply, whatever the feed type.
					FragmentTransaction ft2 = mActivity.getSupportFragmentManager().beginTransaction();

					CommentsListPullToRefreshFragment commentsPullToRefreshFragment3 = CommentsListPullToRefreshFragment.newInstance();
					ft2.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
					ft2.replace(R.id.base_fragment, commentsPullToRefreshFragment3);
					ft2.addToBackStack(null);
					ft2.commit();


					break;

				case NbsRequestFactory.REQUEST_TYPE_BUSINESS_LIST_FOR_REGISTER:

					// registerBusinessFragment must already be set, as screen 11 does, before this
					// result arrives.
					registerBusinessFragment.existingBusinessCheckDone(resultData);
					break;

				case NbsRequestFactory.REQUEST_TYPE_IS_FRIEND:
					if (chatListPullToRefreshFragment != null) {
						if (resultData != null) {
							chatListPullToRefreshFragment.notifyIsFriend(resultData.getBoolean("isFriend"));
						} else {
							chatListPullToRefreshFragment.notifyIsFriend(false);
						}
					}
					break;
				case NbsRequestFactory.REQUEST_TYPE_UPDATE_JOBS:
					if (resultData != null && resultData.getBoolean("isSuccess")) {
						Toast.makeText(mActivity, R.string.request_successful, Toast.LENGTH_LONG).show();
						displayUserProfile(26);
					} else {
						Toast.makeText(mActivity, R.string.request_failed, Toast.LENGTH_LONG).show();
					}
					break;
				case NbsRequestFactory.REQUEST_TYPE_GET_COMMENTS:

					if (commentsListPullToRefreshFragment != null) {


						commentsListPullToRefreshFragment.onRequestFinished();
					}
					break;
				case NbsRequestFactory.REQUEST_TYPE_BUSINESS_LIST:
					if (nbBusinessesFragment != null) {
						nbBusinessesFragment.onRequestFinished();
					}

					break;
				case NbsRequestFactory.REQUEST_TYPE_USER_SUMMARY_LIST:


					// The nearby list takes priority; the menu choices clear both references
					// before one is built, so normally only one is non-null.
					if (nearbyPeoplePullToRefreshFragment != null) {


						nearbyPeoplePullToRefreshFragment.onRequestFinished();


					} else if (popularPeoplePullToRefreshFragment != null) {

						popularPeoplePullToRefreshFragment.onRequestFinished();
					}

					break;
				case NbsRequestFactory.REQUEST_TYPE_FULL_TARGET_USER_DETAILS:
					// Checked after the fetch so a deleted or suspended account shows an error
					// toast instead of a profile screen.
					if (getInstance().getCurrentTargetUserWrapper() != null
							&& getCurrentTargetUserWrapper().getUser() != null
							&& !getCurrentTargetUserWrapper().getUser().getIsDeleted()
							&& !getCurrentTargetUserWrapper().getUser().getIsSuspended()) {
						displayPeople(19, null);
					} else {
						Toast.makeText(mActivity, R.string.get_full_user_detail_error, Toast.LENGTH_LONG).show();
					}
					break;
				case NbsRequestFactory.REQUEST_TYPE_MAKE_FRIEND:
					if (goToPrivateProfile) {
						displayPeople(19, null);
					} else {
						goToPrivateProfile = true;
						Toast.makeText(mActivity, R.string.request_successful, Toast.LENGTH_LONG).show();
					}
					break;
				case NbsRequestFactory.REQUEST_TYPE_LIKE_SOMEONE:
					displayPeople(19, null);
					break;
				case NbsRequestFactory.REQUEST_TYPE_BLOCK_USER:
					displayPeople(19, null);
					break;
				case NbsRequestFactory.REQUEST_TYPE_GET_JOBS:

					if (myJobsListPullToRefreshFragment != null) {
						myJobsListPullToRefreshFragment.onRequestFinished();
					}
					break;
				case NbsRequestFactory.REQUEST_TYPE_HOME_FEED_LIST:

					if (homeFeedPullToRefreshFragment != null) {
						homeFeedPullToRefreshFragment.onRequestFinished();

					}
					break;
				case NbsRequestFactory.REQUEST_TYPE_GET_USER_LAT_LONG:

					// The public profile takes the coordinates unless it has moved on, in which
					// case the user map, if present, gets them; bundles without "latitude" are
					// ignored.
					if (publicUserProfileFragment != null &&
							resultData != null &&
							resultData.containsKey("latitude") &&
							!publicUserProfileFragment.isMovedForward()) {
						publicUserProfileFragment.onRequestFinished(resultData.getDouble("latitude"), resultData.getDouble("longitude"));

					} else if (nearbyUserFragmentFullMap != null &&
							resultData != null &&
							resultData.containsKey("latitude")) {
						nearbyUserFragmentFullMap.onRequestFinished(resultData.getDouble("latitude"), resultData.getDouble("longitude"));
					}
					break;
				default:
					break;

			}

		} catch (Exception myException) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(myException);
			}
		}

	}

	
	/**
	 * Hides the dialog and, for a tracked request, drops it and shows a retry or cancel dialog on
	 * the password screen while that is still open, otherwise on mActivity. The dialog's choices
	 * come back through connectionErrorDialogRetry and connectionErrorDialogCancel.
	 */
	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		try {
			getLoadingDialog().hide(true);
			if( mRequestList.contains(request)) {
				mRequestList.remove(request);
				mRequestManager.removeRequestListener(this, request);
				getLoadingDialog().hide(true);
				if (requestPasswordActivity!= null && !requestPasswordActivity.isFinishing()) {
					ConnectionErrorDialogFragment.show(requestPasswordActivity, request, this);
				}else {
					ConnectionErrorDialogFragment.show(mActivity, request, this);
				}
			}
		} catch (Exception e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			Log.e("StateManager", "Connection Error", e);
		}
		
	}

	/**
	 * A data error only cleans up a tracked request; no message is shown to the user.
	 */
	@Override
	public void onRequestDataError(Request request) {
		try {
			if( mRequestList.contains(request)) {
				getLoadingDialog().hide(true);
				mRequestList.remove(request);
				mRequestManager.removeRequestListener(this, request);
				Log.d("BaseFragment", "onRequestDataError error as happened........");
			}
		} catch (Exception e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
		}
		
	}

	/**
	 * Custom errors are treated like data errors: cleanup only, and resultData is not read.
	 */
	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		try {
			if (mRequestList.contains(request)) {
				getLoadingDialog().hide(true);
				mRequestList.remove(request);
				mRequestManager.removeRequestListener(this, request);
				Log.d("BaseFragment", "onRequestDataError error as happened........");
			}
		} catch (Exception e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
		}
		
	}

	/**
	 * The request was already removed when the connection error dialog was shown, so this cleanup
	 * only acts if the same request was tracked again since.
	 */
	@Override
	public void connectionErrorDialogCancel(Request request) {
		try {
			if( mRequestList.contains(request)) {
				getLoadingDialog().hide(true);
				mRequestList.remove(request);
				mRequestManager.removeRequestListener(this, request);
				Log.d("BaseFragment", "onRequestDataError error as happened........");
			}
		} catch (Exception e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
		}
		
	}

	/**
	 * Only business list and single business detail requests are retried; any other type is
	 * dropped. The list retry rebuilds the request from the current category plus the original
	 * request's search word and popular flag, starting again from lastId 0.
	 */
	@Override
	public void connectionErrorDialogRetry(Request request) {
		switch (request.getRequestType()) {
		
		// business list request
		case NbsRequestFactory.REQUEST_TYPE_BUSINESS_LIST:
				Log.d("BaseFragmentNew"," fetching data from server, categoryTypeId is "+getInstance().getSelectedCategoryTypeId());
				callBusinessListWS(getInstance().getSelectedCategoryTypeId(), 20020, 0, 1, NbsBaseApplication.getInstance().getBusinessListsFetchResultLimit(), true, request.getString(NbsRequestFactory.PARAM_SEARCH_WORD), Boolean.parseBoolean(request.getString(NbsRequestFactory.PARAM_BUSINESS_SHOW_POPULAR)));
			break;

		// full single business details request
		case NbsRequestFactory.REQUEST_TYPE_FULL_SINGLE_BUSINESS_DETAILS:
			Log.d("BaseFragmentNew"," fetching single business from server, businessId is "+getInstance().getSelectedBusinessId());
			callFullSingleBusinessDetailsWS(getInstance().getSelectedBusinessId());
			break;


		default:
			break;
		}
	}
	
	
	
	
				/**
				 * Starts a business list request around the current location. It sends the
				 * application's configured fetch limit, and distanceMeasureType takes the unit
				 * passed in. Results come back as BUSINESS_LIST and go to nbBusinessesFragment.
				 */
				public void callBusinessListWS(int categoryTypeId, int accuracy,int lastId, int distUnitMeasure, int limit, boolean showProgressbar, String searchWord, boolean showPopular ) {
					try {
					if (getLoadingDialog() != null && showProgressbar) {
						getLoadingDialog().show(true);
					}
					int businessListsFetchResultLimit = NbsBaseApplication.getInstance().getBusinessListsFetchResultLimit();
					distanceMeasureType=distUnitMeasure;
					Request request = NbsRequestFactory.getBusinessListRequest( categoryTypeId,  accuracy, lastId,  distUnitMeasure,  getLatitude() , getLongitude(), businessListsFetchResultLimit, searchWord, showPopular);
					mRequestManager.execute(request, this);
					// Created on demand when initStateManager restored no list.
					if( mRequestList == null) {
						mRequestList = new ArrayList<Request>();
					}
					mRequestList.add(request);
					} catch (Exception e) {
						Log.e("SectionManager"," Error",e);
					}
					
				}	
				
				/**
				 * Same pattern for people lists, using the application's user list limit; the
				 * filters pass straight to NbsRequestFactory, and results reach the nearby or
				 * popular people fragment.
				 */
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
				/**
				 * Also stores cpt so GET_COMMENTS results and comment deletion replies notify it.
				 */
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
				/**
				 * Stores mpt so GET_JOBS results reach it.
				 */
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
				
				/**
				 * Home feed list for one feed type; here the limit argument is passed through to
				 * the request.
				 */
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
				
				
	
	
	/**
	 * Same as callBusinessListWS but for the registration check; results go to
	 * registerBusinessFragment.existingBusinessCheckDone.
	 */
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
		// Its FULL_SINGLE_BUSINESS_DETAILS result opens the detail screen; a connection error
		// offers a retry for the same business id.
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
		// The visit notification is skipped when the target is in the signed-in user's blocked
		// list or when no online status is given; a null status is sent as "0".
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
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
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
		// Runs the operation on the caller's thread instead of through the request manager, and
		// returns null after a connection or data error.
		ArrayList<String> result = null;
		Request request = NbsRequestFactory.callBusinessKeywordsSearchSuggestWS(searchKeyword);
		BusinessSuggestSearchKeywordOperation  businessSuggestSearchKeywordOperation = new BusinessSuggestSearchKeywordOperation();
		try {
			
			result = businessSuggestSearchKeywordOperation.execute(mActivity, request).getStringArrayList("searchResult");
			
		} catch (ConnectionException e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			e.printStackTrace();
		} catch (DataException e) {
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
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
		
		// Sends the current coordinates and isFakingLocation with the language.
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
	
	/**
	 * Posts a notification request to the "common/send_message" endpoint on a new thread, so the
	 * caller never waits. Sender name, title and main text are URL-encoded as UTF-8; errors are
	 * printed and, with the debug flag on, reported.
	 */
	public void sendGcmMessage(final String senderName,final  String destUserId,final String senderUserId,final String  destImageUrl,final  String titleText,final  String mainText,final  String notificationType,final  boolean sendEmailOnly,final  boolean destUserIsFullLogout, final String email, final String alternativeEmail){
		Thread t = new Thread(new Runnable() {
			    public void run(){
			    	try {
			    		String nativeCountryId = SharedPrefUtils.getString("nativeCountryId", NbsBaseApplication.getInstance().getNativeCountryId());
			    		// The hash covers destUserId, senderUserId and notificationType
			    		// concatenated, e.g. "7", "3" and "feed_comment" hash the text
			    		// "73feed_comment".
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
			    			
			    		 // Version name and code come from preferences, "-1" when missing; each
			    		 // server call in this class made through makeServerHitWithParams sends
			    		 // both.
			    		 String versionName = SharedPrefUtils.getString("app_version", "-1");
			    		 params.put("app_version", versionName);
			    	
			    		 String versionCode = SharedPrefUtils.getString("app_version_code", "-1");
			    		 params.put("app_version_code", versionCode);
			    		
			    		 CommonUtils.makeServerHitWithParams(NbsBaseApplication.getInstance().getPrimaryServicesRootUrl()+"common/send_message", NbsBaseApplication.getContext(), params );
			    		 
					} catch (Exception e) {
						if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
							CommonUtils.sendCaughtExceptionToAcra(e);
						}
						e.printStackTrace();
					}
			    }
			});
			t.start();
		
	}
	
	
	/**
	 * Sends the new alternative email to "user/update_user_profile" on a background thread; the
	 * hash covers the request id followed by the channel.
	 */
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
						if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
							CommonUtils.sendCaughtExceptionToAcra(e);
						}
						e.printStackTrace();
					}
			    }
			});
			t.start();
		
	}
	
	/**
	 * Sends new coordinates for a business on a background thread; the numbers go out in Java's
	 * default double text, e.g. 2.04 as "2.04".
	 */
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
						if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
							CommonUtils.sendCaughtExceptionToAcra(e);
						}
						e.printStackTrace();
					}
			    }
			});
			t.start();
		
	}
	
	
	/**
	 * Sends a business keyword and its language with is_add_keyword taken from addKeword, on a
	 * background thread.
	 */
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
						if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
							CommonUtils.sendCaughtExceptionToAcra(e);
						}
						e.printStackTrace();
					}
			    }
			});
			t.start();
		
	}
	
	
	/**
	 * Tells the server about a logout only when both a stored email and a session id exist. The
	 * hash covers the email followed by the session id, and is_full_logout is read when the thread
	 * runs, not when this method is called.
	 */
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
					if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
						CommonUtils.sendCaughtExceptionToAcra(e);
					}
					e.printStackTrace();
				}
	        }
		});
		t.start();
         }
	
}




    /**
     * Stores the calling activity so the REQUEST_PASSWORD result and any connection error dialog
     * reach it.
     */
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

            if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(npe);
            }

			Log.e("SectionManager", "callRequestPasswordByEmail Error", npe);
		}
	}

    /**
     * Registers a user at the current location; a null registerFragment marks a Facebook
     * registration. A missing alternative email is filled from the device account, or from the
     * user's main email when the device gives none.
     */
    public void callRegisterUserWS(User user, RegisterFragment registerFragment) {
        this.registerFragment = registerFragment;
        try {
            getLoadingDialog().show(true);

            if (TextUtils.isEmpty(user.getAlternativeEmail())) {
                // Reads the device email through loginActivity, the activity of the last login
                // call.
                String alternativeEmail = CommonUtils.getEmail(loginActivity);

                if (!TextUtils.isEmpty(alternativeEmail)) {
                    user.setAlternativeEmail(alternativeEmail);
                } else {
                    user.setAlternativeEmail(user.getEmail());
                }
            }

            // Resolves a location first when none is set; if it is still null, 0,0 is sent.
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

            if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(npe);
            }

            Log.e("SectionManager", "Userrister Error", npe);
        }
    }

    /**
     * Fetches another user's simple record and returns its wrapper, or null when the call returns
     * nothing, the JSON fails to parse or holds no wrapper. The hash seed is the signed-in user
     * id, "ANDROID" and the target id, e.g. "5ANDROID9". It waits for the server reply, so
     * sendGcmMessageProxy calls it from its worker thread.
     */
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

                if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                    CommonUtils.sendCaughtExceptionToAcra(e);
                }

                e.printStackTrace();
            }

        }


        return userWrapper;

    }
	
	/**
	 * Claims or cancels ownership of a business on a background thread. A reply starting "0"
	 * updates the user's owned set and reopens the detail screen; another non-null reply that does
	 * not start with "-1" shows the owner-exists dialog; "-1" or null does nothing.
	 */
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
		            	
		            	// A null set is replaced by a new one, and the changed set is written back
		            	// to the user wrapper.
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
                                // Pops the current detail screen and pushes a new one, so the
                                // screen shows the changed state while the back stack keeps its
                                // depth.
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
						
                    if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                        CommonUtils.sendCaughtExceptionToAcra(e);
                    }

					e.printStackTrace();
				}
								
			}
		});
		t.start();
		
		
	}
	
	
	/**
	 * Same flow as ownership changes, but success is a reply starting "success", the set changed
	 * is the bookmarked businesses, and any other reply shows nothing.
	 */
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
						
                    if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                        CommonUtils.sendCaughtExceptionToAcra(e);
                    }

					e.printStackTrace();
				}
								
			}
		});
		t.start();
		
		
	}


    /**
     * Runs on the caller's thread and waits for the server; the hash seed is the user id,
     * "ANDROID" and the status, e.g. "5ANDROID1". Any exception, including one from a missing
     * signed-in user, is swallowed.
     */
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
            if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(e);
            }

            Log.e("SectionManager", "Userrister Error", e);
        }
    }

    /**
     * Remembers activity as loginActivity, which decides where the LOGIN result goes and supplies
     * the context for the device email lookup in callRegisterUserWS.
     */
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

            if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
                CommonUtils.sendCaughtExceptionToAcra(npe);
            }

            Log.e("SectionManager", "Userrister Error", npe);
        }
    }

    /**
     * The map's entries go unchanged into NbsRequestFactory's profile update request.
     */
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

            if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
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

            if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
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

            if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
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

            if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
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


    /**
     * Both Facebook login paths call this with the derived email; the CHECK_IF_USER_EXISTS result
     * then logs in or registers.
     */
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

            if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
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

    /**
     * Passing null means find a location: the field is cleared and getLocationAtribs fills it from
     * the best provider or stored coordinates.
     */
    public void setLocation(Location location) {
        if (location == null) {
            this.location = null;
            getLocationAtribs();
        } else {
            this.location = location;
        }
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Sets the action bar title and opens a gallery for the URLs on the UI thread; the user and
     * business galleries below follow the same steps and also pass the editing and origin flags.
     */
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
	
	public void displayPhotoGalleryUser(final List<UserPhotos> photosUrls,final String title,final boolean isEditable ,final boolean fromPrivateProfile)
	{
		if(mActivity!=null)
		{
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
					
					ft.setCustomAnimations(
							R.anim.slide_in_left, R.anim.slide_in_right, 
							R.anim.slide_out_right, R.anim.slide_out_left);
					
					ft.replace(R.id.base_fragment, photoGalleryFragment); 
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
					ft.setCustomAnimations(
							R.anim.slide_in_left, R.anim.slide_in_right, 
							R.anim.slide_out_right, R.anim.slide_out_left);
					
					ft.replace(R.id.base_fragment, photoGalleryFragment); 
					ft.addToBackStack(null);
					ft.commit();
				}
			});
		}
	}
	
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
	 * Sends through ControlActivity with id "0" and returns its result; when the bound activity is
	 * not a ControlActivity nothing is sent and false is returned.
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
	 * Same check as sendChatMessage: false without sending unless the bound activity is a
	 * ControlActivity.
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
	 * Does nothing unless the bound activity is a ControlActivity.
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

	/**
	 * 0 when no location is known, so requests then go out with 0,0 coordinates.
	 */
	public double getLatitude() {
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



	/**
	 * Fills location when it is null and the "is_faking_location" preference is off: first the
	 * last fix of the best enabled provider for fine accuracy, then the stored "latitude" and
	 * "longitude" preferences, each defaulting to "0.0". With faking on, location stays as it is.
	 * A null application or location service ends the method through the NullPointerException
	 * catch.
	 */
	public void getLocationAtribs()
	{
		try{
			
			
					if(!SharedPrefUtils.getBoolean("is_faking_location", false))
					{
						if(location == null){
							LocationManager lm = (LocationManager) getNbsBaseApplication().getSystemService(
									Context.LOCATION_SERVICE);
							Criteria crit = new Criteria();
							crit.setAccuracy(Criteria.ACCURACY_FINE);
							String provider = lm.getBestProvider(crit, true);
							if (provider != null) {
								location = lm.getLastKnownLocation(provider);
							}
						}
		
						if(location == null){
							// The provider name only labels this location built from preferences.
							location = new Location("customerProvider");
							location.setLatitude(Double.valueOf(SharedPrefUtils.getString("latitude", "0.0")));
							location.setLongitude(Double.valueOf(SharedPrefUtils.getString("longitude", "0.0")));
						}
					}

		}
		catch(NullPointerException ex)
		{
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())							
			{
				CommonUtils.sendCaughtExceptionToAcra(ex);
			}
		}
	}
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


	public void callReportUserWS(String reporterId,String accusedId,
			String selected, String commentString) {
		
		try {
			getLoadingDialog().show(true);
			Request request = NbsRequestFactory.callReportUserWS( reporterId, accusedId,
					 selected,  commentString);
			mRequestManager.execute(request, StateManager.this);

			if (mRequestList == null) {
				mRequestList = new ArrayList<Request>();
			}

			mRequestList.add(request);
		} catch (NullPointerException ex) {
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())							
			{
				CommonUtils.sendCaughtExceptionToAcra(ex);
			}
			Log.e("SectionManager", "callCheckIfUserExistsWS Error", ex);

		}

		
	}

	public void callCloseUserAccountWS(String reporterId,String accusedId,
			String selected, String commentString) {
		
		try {
			getLoadingDialog().show(true);
			Request request = NbsRequestFactory.callCloseUserAccountWS( reporterId, accusedId,
					 selected,  commentString);
			mRequestManager.execute(request, StateManager.this);

			if (mRequestList == null) {
				mRequestList = new ArrayList<Request>();
			}

			mRequestList.add(request);
		} catch (NullPointerException ex) {
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())							
			{
				CommonUtils.sendCaughtExceptionToAcra(ex);
			}
			Log.e("SectionManager", "callCheckIfUserExistsWS Error", ex);

		}

		
	}

	

	public void callBlacklistUserDeviceWS(String messageTypeId,
			String deviceId, String commentString) {
		
		try {
			getLoadingDialog().show(true);
			Request request = NbsRequestFactory.callBlacklistUserDeviceWS(messageTypeId,
					 deviceId,  commentString);
			mRequestManager.execute(request, StateManager.this);

			if (mRequestList == null) {
				mRequestList = new ArrayList<Request>();
			}

			mRequestList.add(request);
		} catch (NullPointerException ex) {
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())							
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


public int getIgnoredBlockedMeUsersCountHomeFeed() {
	return ignoredBlockedMeUsersCountHomeFeed;
}


public void setIgnoredBlockedMeUsersCountHomeFeed(
		int ignoredBlockedMeUsersCountHomeFeed) {
	this.ignoredBlockedMeUsersCountHomeFeed = ignoredBlockedMeUsersCountHomeFeed;
}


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


/**
 * Starts a coordinates request without showing the loading dialog; a NullPointerException while
 * starting it is only logged.
 */
public void getUserLatandLogitude(String dataString){
	try {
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
public OnLoginListener getmOnLoginListener() {
	return mOnLoginListener;
}


public void setmOnLoginListener(OnLoginListener mOnLoginListener) {
	this.mOnLoginListener = mOnLoginListener;
}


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

/**
 * Queues one Graph API request per album for that album's photos on the SimpleFacebook session;
 * each reply reaches the listener on its own, as an exception on error or as parsed photos, in the
 * order the replies complete.
 */
public void getPhotos(final OnPhotosRequestListener onPhotosRequestListener,List<Album> albums) {

	Session session = getmSimpleFacebook().getSession();

	// one Graph API request per album, each reported to the listener on its own
	for(int count = 0 ; count<albums.size(); count++){
		com.facebook.Request request = new com.facebook.Request(session, albums.get(count).getId()+"/photos", null, 
				HttpMethod.GET, new com.facebook.Request.Callback() {						
			@Override 
			public void onCompleted(Response response) {
				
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
 * Returns the response's data array as typed graph objects, or null when the response has no
 * multi-result or no data.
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

/**
 * Turns each graph object into a Photo with its id, optional title, link and thumbnail, plus
 * sources chosen from its image list. A JSON error, such as a missing "id" or "images", drops only
 * that photo.
 */
private List<Photo> getPhotosFromAlbum(List<GraphObject> graphObjects){

	List<Photo> photos = new ArrayList<Photo>(graphObjects.size());
	for (GraphObject graphObject : graphObjects) { 
		final JSONObject obj = graphObject.getInnerJSONObject(); 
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

				// Sizes match exactly on either side: a 720 by 480 image becomes the medium
				// source, a 960 by 720 image matches nothing and is skipped, and a later image of
				// the same size overwrites an earlier one.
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
		getLoadingDialog().show(true);
		Request request = NbsRequestFactory.sendFeedback(data);
		mRequestManager.execute(request, StateManager.this);

		if (mRequestList == null) {
			mRequestList = new ArrayList<Request>();
		}

		mRequestList.add(request);
	} catch (NullPointerException ex) {
		if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging())							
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


/**
 * If the Facebook app's package is installed, its login activity is started by explicit class
 * name; if the package lookup throws, the Facebook website is opened in a viewer instead.
 */
public void getOpenFacebookIntent()
{
	Intent intent = null;
	try {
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
	

public int getCurrentlySelectedPhotoEntityId() {
	return currentlySelectedPhotoEntityId;
}


public void setCurrentlySelectedPhotoEntityId(int currentlySelectedPhotoEntityId) {
	this.currentlySelectedPhotoEntityId = currentlySelectedPhotoEntityId;
}
public int getCurrentlySelectedPhotoType() {
	return currentlySelectedPhotoType;
}
	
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
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			Log.e("SectionManager", "callCheckIfUserExistsWS Error", e);
		}
	}
	
	/**
	 * Receives the outcome of the SocialAuth Facebook authorization started after a SimpleFacebook
	 * authorization failure. Success fetches the profile or the albums depending on
	 * fbIsProfileRequest; cancel and error return to SplashActivity, while back only shows a
	 * toast.
	 */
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
	
	/**
	 * Stores the SocialAuth profile for the registration branch and, when it has a usable email,
	 * checks whether the account exists; otherwise the dialog is hidden and a failure toast shown.
	 */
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
	    	} else {
	    		getLoadingDialog().hide(true);
	    		Toast.makeText(mActivity, R.string.request_failed, Toast.LENGTH_LONG).show();
	    	}
	    }
    }
	
	/**
	 * Flattens every album's photos into fbProfilePhotosMasterList, appending to what it already
	 * holds, then opens the album screen on the UI thread for the signed-in user. An error goes
	 * back to ControlActivity rather than SplashActivity.
	 */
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
							// 1 is PHOTO_TYPE_USER; the entity is the signed-in user.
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
	
	/**
	 * Uploads the profile photo during a Facebook registration as a multipart POST to
	 * "user/upload_user_photos", then logs in. Each name and value pair becomes a text part, with
	 * null values sent as empty text, except "image", which becomes a file part under the
	 * generated name.
	 */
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
				// BasicResponseHandler throws for error statuses, which lands in the catch and
				// returns null.
				response = new BasicResponseHandler().handleResponse(resp);
				
				return response;
			} catch (Exception e) {
				if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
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
				if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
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
	
	/**
	 * Plain callback object used by getPhotos, not a SimpleFacebook listener; failures and
	 * exceptions are ignored.
	 */
	class OnPhotosRequestListener {

		public void onThinking() {
			Log.i("SectionManager", "Thinking...");
		}

		public void onFail(String reason) {
		}

		public void onException(Throwable e) {
		}

		/**
		 * Synchronized so overlapping batches append one at a time. Every batch is added to the
		 * master list, but only the first non-empty batch while no album screen exists hides the
		 * dialog and opens the screen, passing it the master list object that later batches keep
		 * growing.
		 */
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
	
	/**
	 * Runs on its own thread because callUserSyncroWS waits for the server, and each
	 * sendGcmMessage call then starts another thread. The email and push checks are independent,
	 * so one call can send both: status -1 with both settings on sends an email flagged as full
	 * logout and a push.
	 */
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
					if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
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
			if (NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()) {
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

	/**
	 * Clears the same four people references as the people menu choices, so list and location
	 * results stop going to screens that were left.
	 */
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

	/**
	 * Opens Facebook's message dialog with the app's post name, caption, description, picture and
	 * link, using the configured image and store address when present. It needs controlActivity
	 * and its UI helper; without them a failure toast appears, and when the dialog cannot be
	 * presented nothing happens.
	 */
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

	/**
	 * Starts a friendship check between the two ids with the loading dialog shown; a
	 * NullPointerException while starting is reported with the debug flag and logged.
	 */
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
			if(NbsBaseApplication.getInstance().isEnableLogLevelAcraDebugging()){
				CommonUtils.sendCaughtExceptionToAcra(e);
			}
			Log.e("SectionManager", "callCheckIfUserExistsWS Error", e);
		}
	}

}

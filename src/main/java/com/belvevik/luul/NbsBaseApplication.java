/*
 * Android Application subclass that holds the app's process-wide settings and shared services. At
 * startup, onCreate reads a bundled properties asset into a map and copies the id and ad-unit
 * entries into fields through setters. It then passes the same map to setAppConfigs, which parses
 * typed settings with per-key fallbacks, and stores the version info in preferences. Last, initApp
 * configures the ad and Facebook SDKs, builds the media station map, sets up the image loader, and
 * registers itself and the device id with StateManager. Other code reaches the single instance
 * through getInstance or getContext, posts work with invokeLater, and keeps an unread-conversation
 * counter in shared preferences through the last three methods.
 */
package com.belvevik.luul;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.belvevik.luul.data.factory.UserJsonFactory;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.MediaStation;
import com.belvevik.luul.utils.CommonUtils;
import com.belvevik.luul.utils.Constants;
import com.belvevik.luul.utils.SharedPrefUtils;
import com.facebook.SessionDefaultAudience;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.millennialmedia.android.MMSDK;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The constructor stores this object in the static instance, so every static accessor depends on
 * the platform having created the application first. Fields hold their declared defaults until
 * onCreate and setAppConfigs overwrite them. Most getters return those fields with no further
 * checks.
 */
public class NbsBaseApplication extends Application {

    /**
     * Created in the constructor with no looper argument, so it binds to the looper of the thread
     * that constructs the application. The platform constructs the Application on the main thread,
     * so every invokeLater runnable runs there.
     */
    private final Handler handler;
    private static final String TAG = "NbsBaseApplication";
    /**
     * Static copy of the ImageLoader singleton, returned by getImageLoaderNew. It stays null until
     * initApp runs verboseImageLoaderSettings.
     */
    private static ImageLoader imageLoader;

    public static boolean debugSendUserId = false;

    /**
     * targetServer chooses the services root inside setAppConfigs: 3 and 2 each pick a fixed host,
     * and any other value, including the default 1, takes primary_services_root_url from the
     * config map. adNetwork stays -1 until setAppConfigs parses ad_network.
     */
    private int targetServer = 1, adNetwork = -1;

    /**
     * Content provider authority strings. A content URI built from one of them reaches only the
     * provider registered under that same authority, so a change here must match the provider's
     * registration.
     */
    public static final String NBS_PROVIDER_AUTHORITY = "com.bengaliapp.app.provider.NbsProvider";

    public static final String CHAT_PROVIDER_AUTHORITY = "com.bengaliapp.app.provider.ChatProvider";

    public static final String GROUP_CHAT_PROVIDER_AUTHORITY = "com.bengaliapp.app.provider.GroupChatProvider";

    public static final String GROUP_NBS_CHAT_PROVIDER_AUTHORITY = "com.bengaliapp.app.provider.GroupNbsUserProvider";

    public static final String GROUP_CHAT_PROVIDER_COMBINED_AUTHORITY = "com.bengaliapp.app.provider.GroupChatProviderCombined";


    public static final String COMMENT_PROVIDER_AUTHORITY = "com.bengaliapp.app.provider.CommentProvider";

    public static final String MY_JOBS_PROVIDER_AUTHORITY = "com.bengaliapp.app.provider.MyJobsProvider";

    public static final String HOME_FEED_PROVIDER_AUTHORITY = "com.bengaliapp.app.provider.NbsHomeProvider";

    public static final String NBS_USER_PROVIDER_AUTHORITY = "com.bengaliapp.app.provider.NbsUserProvider";

    public static final String SUGGESTION_PROVIDER_AUTHORITY = "com.bengaliapp.app.search.NbsSuggestionProvider";

    /**
     * Set by the constructor rather than by onCreate, so getInstance already returns this object
     * while onCreate is still running. It is null only before the platform creates the
     * application.
     */
    private static NbsBaseApplication instance;


    public static int GENERAL_TRACKER = 0;

    /**
     * Keys for getTracker. APP_TRACKER and GLOBAL_TRACKER each select their own XML resource, and
     * ECOMMERCE_TRACKER takes the final else branch with its own resource.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Holds one Tracker per TrackerName. It is read and written only inside the synchronized
     * getTracker, so concurrent first calls cannot build two trackers for the same key.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Feature flags and popup counters with fixed starting values. setAppConfigs keeps the
     * share-popup settings when their keys are missing. It resets several other flags to a fixed
     * default when their keys are missing.
     */
    boolean enableShareOnFacebookPopupDialog = false;
    int showShareOnFacebookPopupAtNumber = 10, showShareOnFacebookPopupUpperLimit = 100;
    boolean enableLogLevelAcraDebugging = false;
    boolean enableAdmob = true;
    boolean enableSecondaryInterstitialAds = false;
    boolean enableTvRadioBannerAds = false;
    boolean showPromptOnLastBackPress = true;
    boolean enableGoogleAnalytics = true;
    int showSuggestUpdatePopupAtNumber = 1;
    int showSuggestUpdatePopupUpperLimit = 20;
    boolean disablePublicUserMapsAllTogether = true;
    boolean suggestLocationSevicesEnabling = false;
    boolean checkServerArchivedMessages = false;

    private boolean configAndMetricsFaked;

    public boolean isWarnComputerTranslation() {
        return warnComputerTranslation;
    }

    public void setWarnComputerTranslation(boolean warnComputerTranslation) {
        this.warnComputerTranslation = warnComputerTranslation;
    }

    /**
     * Set by setAppConfigs from warn_computer_translation. An empty or missing value gives false.
     */
    private boolean warnComputerTranslation;


    public boolean isSupportsSingleLanguage() {
        return supportsSingleLanguage;
    }

    public void setSupportsSingleLanguage(boolean supportsSingleLanguage) {
        this.supportsSingleLanguage = supportsSingleLanguage;
    }

    /**
     * Set by setAppConfigs from supports_single_language. An empty or missing value gives false.
     */
    private boolean supportsSingleLanguage;

    /**
     * Version thresholds kept as text. "-1" holds only until setAppConfigs runs, which copies the
     * raw config values, so after that they are null when the keys are absent.
     */
    String forceUpdateMinVersion = "-1", suggestUpdateMinVersion = "-1";

    public boolean isNativePlaceAnyValue() {
        return nativePlaceAnyValue;
    }

    public void setNativePlaceAnyValue(boolean nativePlaceAnyValue) {
        this.nativePlaceAnyValue = nativePlaceAnyValue;
    }

    /**
     * Set by setAppConfigs from native_place_any_value. An empty or missing value gives false.
     */
    private boolean nativePlaceAnyValue;

    // distanceUnitMeasure: 1 for km, 0 otherwise
    int locationUpdatesIntervalInSeconds = 1 * 60 * 60, serverLocationPollingIntervalInSeconds = 720, distanceUnitMeasure = 1;
    /**
     * Page sizes for user and business list fetches. setAppConfigs replaces both from required
     * numeric config keys.
     */
    int userListsFetchResultLimit = 20,
            businessListsFetchResultLimit = 7;
    /**
     * The primaryServicesRootUrl default stays in effect only while setAppConfigs has not
     * processed a non-empty map. The other strings stay null until their config keys are found.
     */
    String xmppHost, primaryServicesRootUrl = "https://test.backend.example/api/services/", xmppService, gcmSenderId, googleApiBrowserKeyForGeocode,
            termsAndConditionsUrl, privacyAndPolicyUrl,
            sponsors, tvs, radios;
    /**
     * Zero until setAppConfigs runs. After that it is 5222 when xmpp_port is absent, the parsed
     * value when that value is positive, and unchanged when the parsed value is zero or negative.
     */
    int xmppPort;
    /**
     * Public field with accessors. This class assigns it only through setRegistrationIntent.
     */
    public String registrationIntent;


    public String getFacebookPostingImage() {
        return facebookPostingImage;
    }

    public void setFacebookPostingImage(String facebookPostingImage) {
        this.facebookPostingImage = facebookPostingImage;
    }

    /**
     * Copied straight from facebook_posting_image in setAppConfigs, so it becomes null when that
     * key is missing.
     */
    private String facebookPostingImage;

    public String getAppStoreUrlForApp() {
        return appStoreUrlForApp;
    }

    public void setAppStoreUrlForApp(String appStoreUrlForApp) {
        this.appStoreUrlForApp = appStoreUrlForApp;
    }

    /**
     * Copied straight from app_store_url_for_app in setAppConfigs, so it becomes null when that
     * key is missing.
     */
    private String appStoreUrlForApp;


    /**
     * setAppConfigs falls back to these same two values when their keys are missing, so a null
     * theme or language never comes out of a processed map.
     */
    String defaultTheme = "somalia_theme";
    String defaultAppLanguage = "en";

    /**
     * Public, and also settable through setFallbackAdNetwork. setAppConfigs writes it only when
     * fallback_ad_network is present: a positive parse is stored as is, and anything else becomes
     * -1. For example, "2" gives 2 and "0" gives -1.
     */
    public int fallbackAdNetwork;
    /**
     * These are birth years, not ages. setAppConfigs requires the three keys to be numeric and
     * puts these same defaults back when a parsed value is zero or below.
     */
    int minAgeYear = 1998, maxAgeYear = 1943, minAgeDatingYear = 1998;

    /**
     * useCustomOfflineMsgMngt starts from the Constants value. setAppConfigs overwrites it, and
     * showRateMeScreen, unconditionally from their keys.
     */
    boolean useCustomOfflineMsgMngt = Constants.USE_CUSTOM_OFFLINE_MSG_MNGMT, showRateMeScreen = false;
    int beforeShowRateMeScreenLoginCount = 100;
    /**
     * 1 * 60 * 60 * 1000 = 3,600,000 ms, one hour. setAppConfigs never touches it, so only
     * setLocationUpdateIntervalInMilliseconds changes it, unlike the seconds-based
     * locationUpdatesIntervalInSeconds.
     */
    long locationUpdateIntervalInMilliseconds = 1 * 60 * 60 * 1000;

    /**
     * Replaced in setAppConfigs by a required numeric config key.
     */
    int switchOnlineUserOfflineAfterLastSeenExpiryTimeMinutes = 20;
    /**
     * 60 * 250 = 15,000 seconds until setAppConfigs parses
     * network_sleep_time_before_xmpp_reconnect_seconds, which must then be present and numeric.
     */
    long networkSleepTimeBeforeXmppReconnectSeconds = 60 * 250;
    boolean markAllOutgoingMsgsSent = false;

    /**
     * Builds one tracker per name on first use and returns the cached one afterwards. The first
     * call for a name creates the tracker from that name's XML resource through the
     * GoogleAnalytics singleton and caches it. For example, two calls with APP_TRACKER return the
     * same Tracker object, and the second call does not touch GoogleAnalytics at all.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // The level is applied to the shared analytics logger every time a new tracker is
            // built, not stored per tracker.
            analytics.getLogger().setLogLevel(0);
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            // Advertising id collection is switched on for every tracker created here before it
            // enters the cache.
            t.enableAdvertisingIdCollection(true);

            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    public boolean isEnableShareOnFacebookPopupDialog() {
        return enableShareOnFacebookPopupDialog;
    }

    public void setEnableShareOnFacebookPopupDialog(boolean enableShareOnFacebookPopupDialog) {
        this.enableShareOnFacebookPopupDialog = enableShareOnFacebookPopupDialog;
    }

    /**
     * Used together with the upper limit as counters for the share popup. The defaults 10 and 100
     * hold unless setAppConfigs finds non-empty keys for them, which must then parse as integers.
     */
    public int getShowShareOnFacebookPopupAtNumber() {
        return showShareOnFacebookPopupAtNumber;
    }

    public void setShowShareOnFacebookPopupAtNumber(int showShareOnFacebookPopupAtNumber) {
        this.showShareOnFacebookPopupAtNumber = showShareOnFacebookPopupAtNumber;
    }

    public int getShowShareOnFacebookPopupUpperLimit() {
        return showShareOnFacebookPopupUpperLimit;
    }

    public void setShowShareOnFacebookPopupUpperLimit(int showShareOnFacebookPopupUpperLimit) {
        this.showShareOnFacebookPopupUpperLimit = showShareOnFacebookPopupUpperLimit;
    }


    /**
     * Filled lazily by getUserAgent or set directly. initApp calls getUserAgent early, so later
     * callers get the cached string.
     */
    private String userAgent;

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public boolean isEnableSecondaryInterstitialAds() {
        return enableSecondaryInterstitialAds;
    }

    public void setEnableSecondaryInterstitialAds(boolean enableSecondaryInterstitialAds) {
        this.enableSecondaryInterstitialAds = enableSecondaryInterstitialAds;
    }

    public boolean isEnableTvRadioBannerAds() {
        return enableTvRadioBannerAds;
    }

    public void setEnableTvRadioBannerAds(boolean enableTvRadioBannerAds) {
        this.enableTvRadioBannerAds = enableTvRadioBannerAds;
    }

    /**
     * True by default, and setAppConfigs also forces it to true when
     * show_prompt_on_last_back_press is empty or missing.
     */
    public boolean isShowPromptOnLastBackPress() {
        return showPromptOnLastBackPress;
    }

    public void setShowPromptOnLastBackPress(boolean showPromptOnLastBackPress) {
        this.showPromptOnLastBackPress = showPromptOnLastBackPress;
    }

    public boolean isCheckServerArchivedMessages() {
        return checkServerArchivedMessages;
    }

    public void setCheckServerArchivedMessages(boolean checkServerArchivedMessages) {
        this.checkServerArchivedMessages = checkServerArchivedMessages;
    }

    public boolean isSuggestLocationSevicesEnabling() {
        return suggestLocationSevicesEnabling;
    }

    public void setSuggestLocationSevicesEnabling(boolean suggestLocationSevicesEnabling) {
        this.suggestLocationSevicesEnabling = suggestLocationSevicesEnabling;
    }

    /**
     * Suggest-update popup counters, defaults 1 and 20. setAppConfigs replaces them only when
     * their keys are non-empty, and those values must parse as integers.
     */
    public int getShowSuggestUpdatePopupAtNumber() {
        return showSuggestUpdatePopupAtNumber;
    }

    public void setShowSuggestUpdatePopupAtNumber(int showSuggestUpdatePopupAtNumber) {
        this.showSuggestUpdatePopupAtNumber = showSuggestUpdatePopupAtNumber;
    }

    public int getShowSuggestUpdatePopupUpperLimit() {
        return showSuggestUpdatePopupUpperLimit;
    }

    public void setShowSuggestUpdatePopupUpperLimit(int showSuggestUpdatePopupUpperLimit) {
        this.showSuggestUpdatePopupUpperLimit = showSuggestUpdatePopupUpperLimit;
    }

    /**
     * True by default, and setAppConfigs also forces it to true when enable_admob is empty or
     * missing.
     */
    public boolean isEnableAdmob() {
        return enableAdmob;
    }

    public void setEnableAdmob(boolean enableAdmob) {
        this.enableAdmob = enableAdmob;
    }

    /**
     * True by default, and setAppConfigs also forces it to true when enable_g_analytics is empty
     * or missing.
     */
    public boolean isEnableGoogleAnalytics() {
        return enableGoogleAnalytics;
    }

    public void setEnableGoogleAnalytics(boolean enableGoogleAnalytics) {
        this.enableGoogleAnalytics = enableGoogleAnalytics;
    }

    public String getDefaultAppLanguage() {
        return defaultAppLanguage;
    }

    public void setDefaultAppLanguage(String defaultAppLanguage) {
        this.defaultAppLanguage = defaultAppLanguage;
    }

    public int getMinAgeYear() {
        return minAgeYear;
    }

    public void setMinAgeYear(int minAgeYear) {
        this.minAgeYear = minAgeYear;
    }

    public int getMaxAgeYear() {
        return maxAgeYear;
    }

    public void setMaxAgeYear(int maxAgeYear) {
        this.maxAgeYear = maxAgeYear;
    }

    public int getMinAgeDatingYear() {
        return minAgeDatingYear;
    }

    public void setMinAgeDatingYear(int minAgeDatingYear) {
        this.minAgeDatingYear = minAgeDatingYear;
    }

    public String getDefaultTheme() {
        return defaultTheme;
    }

    public void setDefaultTheme(String defaultTheme) {
        this.defaultTheme = defaultTheme;
    }

    /**
     * Raw station-list strings from the config map. initApp parses radios and tvs into
     * mediaStationList once, so setting them after initApp leaves that map unchanged.
     */
    public String getRadios() {
        return radios;
    }

    public void setRadios(String radios) {
        this.radios = radios;
    }

    public String getTvs() {
        return tvs;
    }

    public void setTvs(String tvs) {
        this.tvs = tvs;
    }

    public String getSponsors() {
        return sponsors;
    }

    public void setSponsors(String sponsors) {
        this.sponsors = sponsors;
    }

    /**
     * setAppConfigs keeps the current value when the key is absent, so a later map without the key
     * does not erase an earlier URL.
     */
    public String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }

    public void setTermsAndConditionsUrl(String termsAndConditionsUrl) {
        this.termsAndConditionsUrl = termsAndConditionsUrl;
    }

    public String getPrivacyAndPolicyUrl() {
        return privacyAndPolicyUrl;
    }

    public void setPrivacyAndPolicyUrl(String privacyAndPolicyUrl) {
        this.privacyAndPolicyUrl = privacyAndPolicyUrl;
    }

    public String getMillenMediaSendChatMsgAdBanner() {
        return millenMediaSendChatMsgAdBanner;
    }

    public void setMillenMediaSendChatMsgAdBanner(String millenMediaSendChatMsgAdBanner) {
        this.millenMediaSendChatMsgAdBanner = millenMediaSendChatMsgAdBanner;
    }

    public String getMillenMediaHomeFeedAdBanner() {
        return millenMediaHomeFeedAdBanner;
    }

    public void setMillenMediaHomeFeedAdBanner(String millenMediaHomeFeedAdBanner) {
        this.millenMediaHomeFeedAdBanner = millenMediaHomeFeedAdBanner;
    }

    public String getMillenMediaCommentsListAdBanner() {
        return millenMediaCommentsListAdBanner;
    }

    public void setMillenMediaCommentsListAdBanner(String millenMediaCommentsListAdBanner) {
        this.millenMediaCommentsListAdBanner = millenMediaCommentsListAdBanner;
    }

    public String getMillenMediaGroupChatSendMsgAdBanner() {
        return millenMediaGroupChatSendMsgAdBanner;
    }

    public void setMillenMediaGroupChatSendMsgAdBanner(String millenMediaGroupChatSendMsgAdBanner) {
        this.millenMediaGroupChatSendMsgAdBanner = millenMediaGroupChatSendMsgAdBanner;
    }

    public String getMillenMediaGroupChatroomListAdBanner() {
        return millenMediaGroupChatroomListAdBanner;
    }

    public void setMillenMediaGroupChatroomListAdBanner(String millenMediaGroupChatroomListAdBanner) {
        this.millenMediaGroupChatroomListAdBanner = millenMediaGroupChatroomListAdBanner;
    }

    public String getMillenMediaChatMsgsListAdBanner() {
        return millenMediaChatMsgsListAdBanner;
    }

    public void setMillenMediaChatMsgsListAdBanner(String millenMediaChatMsgsListAdBanner) {
        this.millenMediaChatMsgsListAdBanner = millenMediaChatMsgsListAdBanner;
    }

    public String getMillenMediaBusinessCategoryAdBanner() {
        return millenMediaBusinessCategoryAdBanner;
    }

    public void setMillenMediaBusinessCategoryAdBanner(String millenMediaBusinessCategoryAdBanner) {
        this.millenMediaBusinessCategoryAdBanner = millenMediaBusinessCategoryAdBanner;
    }

    public String getMillenMediaBusinessesListAdBanner() {
        return millenMediaBusinessesListAdBanner;
    }

    public void setMillenMediaBusinessesListAdBanner(String millenMediaBusinessesListAdBanner) {
        this.millenMediaBusinessesListAdBanner = millenMediaBusinessesListAdBanner;
    }

    public String getMillenMediaBusinessesDetailAdBanner() {
        return millenMediaBusinessesDetailAdBanner;
    }

    public void setMillenMediaBusinessesDetailAdBanner(String millenMediaBusinessesDetailAdBanner) {
        this.millenMediaBusinessesDetailAdBanner = millenMediaBusinessesDetailAdBanner;
    }

    public String getMillenMediaNearbyPeopleListAdBanner() {
        return millenMediaNearbyPeopleListAdBanner;
    }

    public void setMillenMediaNearbyPeopleListAdBanner(String millenMediaNearbyPeopleListAdBanner) {
        this.millenMediaNearbyPeopleListAdBanner = millenMediaNearbyPeopleListAdBanner;
    }

    public String getMillenMediaNewsListAdBanner() {
        return millenMediaNewsListAdBanner;
    }

    public void setMillenMediaNewsListAdBanner(String millenMediaNewsListAdBanner) {
        this.millenMediaNewsListAdBanner = millenMediaNewsListAdBanner;
    }

    public String getMillenMediaPopularPeopleListAdBanner() {
        return millenMediaPopularPeopleListAdBanner;
    }

    public void setMillenMediaPopularPeopleListAdBanner(String millenMediaPopularPeopleListAdBanner) {
        this.millenMediaPopularPeopleListAdBanner = millenMediaPopularPeopleListAdBanner;
    }

    public String getMillenMediaPrivateUserProfileAdBanner() {
        return millenMediaPrivateUserProfileAdBanner;
    }

    public void setMillenMediaPrivateUserProfileAdBanner(String millenMediaPrivateUserProfileAdBanner) {
        this.millenMediaPrivateUserProfileAdBanner = millenMediaPrivateUserProfileAdBanner;
    }

    public String getMillenMediaPublicUserProfileAdBanner() {
        return millenMediaPublicUserProfileAdBanner;
    }

    public void setMillenMediaPublicUserProfileAdBanner(String millenMediaPublicUserProfileAdBanner) {
        this.millenMediaPublicUserProfileAdBanner = millenMediaPublicUserProfileAdBanner;
    }

    public String getMillenMediaPublicUserProfileAdBanner2() {
        return millenMediaPublicUserProfileAdBanner2;
    }

    public void setMillenMediaPublicUserProfileAdBanner2(String millenMediaPublicUserProfileAdBanner2) {
        this.millenMediaPublicUserProfileAdBanner2 = millenMediaPublicUserProfileAdBanner2;
    }

    public String getMillenMediaPublicUserProfileAdBanner3() {
        return millenMediaPublicUserProfileAdBanner3;
    }

    public void setMillenMediaPublicUserProfileAdBanner3(String millenMediaPublicUserProfileAdBanner3) {
        this.millenMediaPublicUserProfileAdBanner3 = millenMediaPublicUserProfileAdBanner3;
    }

    public String getMillenMediaTvAdBanner() {
        return millenMediaTvAdBanner;
    }

    public void setMillenMediaTvAdBanner(String millenMediaTvAdBanner) {
        this.millenMediaTvAdBanner = millenMediaTvAdBanner;
    }

    public String getMillenMediaRadioAdBanner() {
        return millenMediaRadioAdBanner;
    }

    public void setMillenMediaRadioAdBanner(String millenMediaRadioAdBanner) {
        this.millenMediaRadioAdBanner = millenMediaRadioAdBanner;
    }

    public String getMillenMediaExitAppInterstitial() {
        return millenMediaExitAppInterstitial;
    }

    public void setMillenMediaExitAppInterstitial(String millenMediaExitAppInterstitial) {
        this.millenMediaExitAppInterstitial = millenMediaExitAppInterstitial;
    }

    /**
     * Millennial Media ad unit ids, one per placement, filled in onCreate from the millen_media_*
     * keys of the properties asset. The second and third public-profile variants are not read
     * there, so they stay null unless their setters are called.
     */
    public String millenMediaSendChatMsgAdBanner;

    public String millenMediaHomeFeedAdBanner;

    public String millenMediaCommentsListAdBanner;

    public String millenMediaGroupChatSendMsgAdBanner;

    public String millenMediaGroupChatroomListAdBanner;

    public String millenMediaChatMsgsListAdBanner;

    public String millenMediaBusinessCategoryAdBanner;

    public String millenMediaBusinessesListAdBanner;

    public String millenMediaBusinessesDetailAdBanner;

    public String millenMediaNearbyPeopleListAdBanner;

    public String millenMediaNewsListAdBanner;

    public String millenMediaPopularPeopleListAdBanner;

    public String millenMediaPrivateUserProfileAdBanner;
    public String millenMediaPublicUserProfileAdBanner;
    public String millenMediaPublicUserProfileAdBanner2;
    public String millenMediaPublicUserProfileAdBanner3;

    public String millenMediaTvAdBanner;

    public String millenMediaRadioAdBanner;

    public String millenMediaExitAppInterstitial;

    public boolean isShowTvsSection() {
        return showTvsSection;
    }

    public void setShowTvsSection(boolean showTvsSection) {
        this.showTvsSection = showTvsSection;
    }

    public boolean isShowRadiosSection() {
        return showRadiosSection;
    }

    public void setShowRadiosSection(boolean showRadiosSection) {
        this.showRadiosSection = showRadiosSection;
    }

    public boolean isShowNewsSection() {
        return showNewsSection;
    }

    public void setShowNewsSection(boolean showNewsSection) {
        this.showNewsSection = showNewsSection;
    }

    public boolean isShowJobsSection() {
        return showJobsSection;
    }

    public void setShowJobsSection(boolean showJobsSection) {
        this.showJobsSection = showJobsSection;
    }

    /**
     * Each section or feature toggle here is true only when setAppConfigs finds a non-empty key
     * that stringToBoolean accepts. An empty or missing key sets it back to false.
     */
    private boolean showTvsSection, showRadiosSection, showNewsSection, showJobsSection, enableFacebookSupport;

    public boolean isEnableFacebookSupport() {
        return enableFacebookSupport;
    }

    public void setEnableFacebookSupport(boolean enableFacebookSupport) {
        this.enableFacebookSupport = enableFacebookSupport;
    }

    public boolean isShowSportsSection() {
        return showSportsSection;
    }

    public void setShowSportsSection(boolean showSportsSection) {
        this.showSportsSection = showSportsSection;
    }

    private boolean showSportsSection;

    /**
     * The field starts as true, but setAppConfigs sets it false when
     * disable_public_user_maps_all_together is empty or missing. So true survives only when no
     * config map is processed or when the key parses as true.
     */
    public boolean isDisablePublicUserMapsAllTogether() {
        return disablePublicUserMapsAllTogether;
    }

    public void setDisablePublicUserMapsAllTogether(boolean disablePublicUserMapsAllTogether) {
        this.disablePublicUserMapsAllTogether = disablePublicUserMapsAllTogether;
    }

    /**
     * Returns the application itself as a Context, which lives as long as the process and does not
     * depend on any activity.
     */
    public static Context getContext() {
        return NbsBaseApplication.getInstance();
    }

    public static NbsBaseApplication getInstance() {
        return instance;
    }

    /**
     * The platform runs this before onCreate, so the static instance and the handler already exist
     * when onCreate, initApp or any other component code asks for them.
     */
    public NbsBaseApplication() {
        instance = this;
        this.handler = new Handler();
        Log.d(TAG, "NbsBaseApplication()");
    }

    private String getNetworkOperatorName() {
        String operator = null;
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            operator = tm.getNetworkOperatorName();
            if (operator == null)
                operator = "UNKNOWN";
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return operator;
    }

    private boolean isInvalidId(String deviceId) {
        if (deviceId == null ||
                deviceId.length() == 0 ||
                deviceId.equals("000000000000000") ||
                deviceId.equals("unknown") ||
                deviceId.equals("0")) {
            return true;
        }
        return false;
    }

    /**
     * The looper of the handler made in the constructor, which is the looper of the thread that
     * constructed the application.
     */
    public Looper getLooper() {
        return this.handler.getLooper();
    }

    public int getFallbackAdNetwork() {
        return fallbackAdNetwork;
    }

    public void setFallbackAdNetwork(int fallbackAdNetwork) {
        this.fallbackAdNetwork = fallbackAdNetwork;
    }

    /**
     * Creates a throwaway WebView once to read its default user agent string, then caches the
     * result. Any Throwable during that step stores "UNKNOWN" instead, and that value is cached
     * too, so the WebView creation is not attempted again.
     */
    public String getUserAgent() {
        if (userAgent == null) {
            try {
                userAgent = (new WebView(this)).getSettings().getUserAgentString();
            } catch (Throwable e) {
                userAgent = "UNKNOWN";
            }
        }

        return userAgent;
    }

    /**
     * Queues r at the end of the handler's message queue and returns at once, without waiting for
     * it to run.
     */
    public void invokeLater(final Runnable r) {
        this.handler.post(r);
    }

    /**
     * Runs r on the handler's looper after at least delayMillis. The delay is counted in uptime,
     * so time the device spends in deep sleep does not count toward it.
     */
    public void invokeLater(final Runnable r, long delayMillis) {
        this.handler.postDelayed(r, delayMillis);
    }

    /**
     * With removeCallbacks true, every pending post of this same Runnable instance is dropped
     * first, so only the newest schedule remains. For example, calling twice with 500 ms runs r
     * once, 500 ms after the second call, instead of twice.
     */
    public void invokeLater(final Runnable r, long delayMillis, boolean removeCallbacks) {
        if (removeCallbacks)
            removeCallbacks(r);
        invokeLater(r, delayMillis);
    }

    /**
     * Reapplies the app's chosen language after super has applied the new configuration, so the
     * resources keep that language rather than the one in newConfig. The saved dropdown position
     * decides the language: 1 gives "bn", 0 gives "en", and any other value falls back to
     * getDefaultAppLanguage. A missing preference reads as 0, which gives "en".
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");

        int lastDropdownPosition = com.belvevik.luul.utils.SharedPrefUtils.getInt("lastSelectedLang", 0);
        String lang = getDefaultAppLanguage();
        if (lastDropdownPosition == 1) {
            lang = "bn";
        } else if (lastDropdownPosition == 0) {
            lang = "en";
        }

        // Setting the JVM default locale too makes code that formats with Locale.getDefault follow
        // the same language.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // The new Configuration carries only the locale. Passing it to updateConfiguration with
        // the current display metrics switches later resource lookups through the base context to
        // that language.
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Startup order matters here. The settings are loaded and applied first, then the version info
     * is written to preferences, and initApp runs last because it reads the Facebook ids and
     * station strings that the setters fill.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");

        // The app's settings ship in assets/luul.properties: the config keys of setAppConfigs plus
        // the ids that nothing else sets. They are applied before initApp reads them.
        Map<String, String> settings = new HashMap<String, String>();
        // If the asset is missing or unreadable, the IOException is logged and settings stays
        // empty. Every setter below then receives null, and setAppConfigs skips its parsing block,
        // so all config-driven fields keep their declared defaults.
        try {
            Properties properties = new Properties();
            InputStream in = getAssets().open("luul.properties");
            // The stream is decoded explicitly as UTF-8, because Properties.load given a bare
            // InputStream would read it as ISO-8859-1.
            properties.load(new InputStreamReader(in, "UTF-8"));
            in.close();
            // Copies the Properties into a plain String map. When the file repeats a key, load has
            // already kept the later value, so only that one arrives here.
            for (String key : properties.stringPropertyNames())
                settings.put(key, properties.getProperty(key));
        } catch (IOException e) {
            Log.e(TAG, "luul.properties", e);
        }
        // A key absent from the file gives null here, so the matching id or ad unit field ends up
        // null rather than empty.
        setAppId(settings.get("appId"));
        setNativeCountryId(settings.get("nativeCountryId"));
        setFaceBookAppId(settings.get("facebook_app_id"));
        setFacebookAppNameSpace(settings.get("facebook_app_namespace"));
        setXmppServiceName(settings.get("xmpp_service_name"));
        setGoogleExitAppInterstitial(settings.get("google_exit_app_interstitial"));
        setExitAppInterstitial(settings.get("exit_app_interstitial"));
        setMillenMediaExitAppInterstitial(settings.get("millen_media_exit_app_interstitial"));
        setGoogleSendChatMsgAdBanner(settings.get("google_send_chat_msg_ad_banner"));
        setSendChatMsgAdBanner(settings.get("send_chat_msg_ad_banner"));
        setMillenMediaSendChatMsgAdBanner(settings.get("millen_media_send_chat_msg_ad_banner"));
        setGoogleHomeFeedAdBanner(settings.get("google_home_feed_ad_banner"));
        setHomeFeedAdBanner(settings.get("home_feed_ad_banner"));
        setMillenMediaHomeFeedAdBanner(settings.get("millen_media_home_feed_ad_banner"));
        setGoogleCommentsListAdBanner(settings.get("google_comments_list_ad_banner"));
        setCommentsListAdBanner(settings.get("comments_list_ad_banner"));
        setMillenMediaCommentsListAdBanner(settings.get("millen_media_comments_list_ad_banner"));
        setGoogleGroupChatSendMsgAdBanner(settings.get("google_group_chat_send_msg_ad_banner"));
        setGroupChatSendMsgAdBanner(settings.get("group_chat_send_msg_ad_banner"));
        setMillenMediaGroupChatSendMsgAdBanner(settings.get("millen_media_group_chat_send_msg_ad_banner"));
        setGoogleGroupChatroomListAdBanner(settings.get("google_group_chatroom_list_ad_banner"));
        setGroupChatroomListAdBanner(settings.get("group_chatroom_list_ad_banner"));
        setMillenMediaGroupChatroomListAdBanner(settings.get("millen_media_group_chatroom_list_ad_banner"));
        setGoogleChatMsgsListAdBanner(settings.get("google_chat_msgs_list_ad_banner"));
        setChatMsgsListAdBanner(settings.get("chat_msgs_list_ad_banner"));
        setMillenMediaChatMsgsListAdBanner(settings.get("millen_media_chat_msgs_list_ad_banner"));
        setGoogleBusinessCategoryAdBanner(settings.get("google_business_category_ad_banner"));
        setBusinessCategoryAdBanner(settings.get("business_category_ad_banner"));
        setMillenMediaBusinessCategoryAdBanner(settings.get("millen_media_business_category_ad_banner"));
        setGoogleBusinessesListAdBanner(settings.get("google_businesses_list_ad_banner"));
        setBusinessesListAdBanner(settings.get("businesses_list_ad_banner"));
        setMillenMediaBusinessesListAdBanner(settings.get("millen_media_businesses_list_ad_banner"));
        setGoogleBusinessesDetailAdBanner(settings.get("google_businesses_detail_ad_banner"));
        setBusinessesDetailAdBanner(settings.get("businesses_detail_ad_banner"));
        setMillenMediaBusinessesDetailAdBanner(settings.get("millen_media_businesses_detail_ad_banner"));
        setGoogleNearbyPeopleListAdBanner(settings.get("google_nearby_people_list_ad_banner"));
        setNearbyPeopleListAdBanner(settings.get("nearby_people_list_ad_banner"));
        setMillenMediaNearbyPeopleListAdBanner(settings.get("millen_media_nearby_people_list_ad_banner"));
        setGoogleNewsListAdBanner(settings.get("google_news_list_ad_banner"));
        setNewsListAdBanner(settings.get("news_list_ad_banner"));
        setMillenMediaNewsListAdBanner(settings.get("millen_media_news_list_ad_banner"));
        setGooglePopularPeopleListAdBanner(settings.get("google_popular_people_list_ad_banner"));
        setPopularPeopleListAdBanner(settings.get("popular_people_list_ad_banner"));
        setMillenMediaPopularPeopleListAdBanner(settings.get("millen_media_popular_people_list_ad_banner"));
        setGooglePrivateUserProfileAdBanner(settings.get("google_private_user_profile_ad_banner"));
        setPrivateUserProfileAdBanner(settings.get("private_user_profile_ad_banner"));
        setMillenMediaPrivateUserProfileAdBanner(settings.get("millen_media_private_user_profile_ad_banner"));
        setGooglePublicUserProfileAdBanner(settings.get("google_public_user_profile_ad_banner"));
        setPublicUserProfileAdBanner(settings.get("public_user_profile_ad_banner"));
        setMillenMediaPublicUserProfileAdBanner(settings.get("millen_media_public_user_profile_ad_banner"));
        setGoogleTvAdBanner(settings.get("google_tv_ad_banner"));
        setTvAdBanner(settings.get("tv_ad_banner"));
        setMillenMediaTvAdBanner(settings.get("millen_media_tv_ad_banner"));
        setGoogleRadioAdBanner(settings.get("google_radio_ad_banner"));
        setRadioAdBanner(settings.get("radio_ad_banner"));
        setMillenMediaRadioAdBanner(settings.get("millen_media_radio_ad_banner"));
        // Receives the whole settings map, ad keys included, and getAppConfigs later returns that
        // same map. When the map is non-empty, its required numeric and text keys must be present,
        // or this call throws before initApp is reached.
        setAppConfigs(settings);

        // Every request sends these two; they are read from the preferences.
        try {
            // Flags 0 fetches only basic package data, which is enough for versionName and
            // versionCode. On NameNotFoundException the error is logged and the preferences keep
            // whatever values they held before.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            SharedPrefUtils.putString("app_version", packageInfo.versionName);
            // versionCode is an int, so it is stored as decimal text next to the version name; for
            // example, 42 is stored as "42".
            SharedPrefUtils.putString("app_version_code", String.valueOf(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package info", e);
        }

        // Runs only after the setters and setAppConfigs, because it reads the Facebook ids and the
        // radios and tvs strings they fill.
        initApp();
    }

    /**
     * onCreate calls this once the settings are applied, so getImageLoaderNew,
     * getMediaStationList and StateManager's application reference are set from then on.
     * getFaceBookAppId and getFacebookAppNameSpace are read here, so their setters run first.
     */
    public void initApp() {
        // Resolves the user agent now, so later getUserAgent calls return the cached value without
        // creating a WebView.
        userAgent = getUserAgent();

        // The Facebook permissions asked for at login. With askForAllPermissionsAtOnce set below,
        // all four are requested together in one request.
        Permission[] permissions = new Permission[]{
                Permission.PUBLIC_PROFILE,
                Permission.EMAIL,
                Permission.USER_PHOTOS,
                Permission.USER_BIRTHDAY
        };

        // Initialises the Millennial Media SDK with the application object, once on each pass
        // through initApp.
        MMSDK.initialize(this);

        // Built from the ids that onCreate copied out of the properties asset. If those keys were
        // missing, the app id and namespace are null here.
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getFaceBookAppId())
                .setNamespace(getFacebookAppNameSpace())
                .setPermissions(permissions)
                .setDefaultAudience(SessionDefaultAudience.EVERYONE)
                .setAskForAllPermissionsAtOnce(true)
                .build();
        SimpleFacebook.setConfiguration(configuration);

        // A new map replaces any earlier one every time initApp runs, so stations from a previous
        // run do not linger.
        mediaStationList = new HashMap<String, MediaStation>();
        // The stations of the "radios" and "tvs" settings, by the long names the station lists show.
        for (String stations : new String[] {getRadios(), getTvs()}) {
            try {
                if (!TextUtils.isEmpty(stations))
                    for (MediaStation station : UserJsonFactory.parseMediaSationsList(stations))
                        mediaStationList.put(station.getLongName(), station);
            } catch (Exception e) {
                Log.e(TAG, "radios/tvs", e);
            }
        }

        // Must run before anything uses getImageLoaderNew, which returns null until this sets the
        // static field.
        verboseImageLoaderSettings();


        // Gives StateManager a reference back to this application and the telephony device id
        // string.
        StateManager stm = StateManager.getInstance();
        stm.setNbsBaseApplication(this);
        stm.setCurrentDeviceID(this.getDeviceId_2());

    }

    /**
     * Only forwards to the platform; nothing in this class is trimmed when memory runs low.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Removes only the pending posts of this exact Runnable instance. A runnable that is already
     * executing is not interrupted.
     */
    public void removeCallbacks(final Runnable r) {
        this.handler.removeCallbacks(r);
    }

    /**
     * "-1" before setAppConfigs. Afterwards it is the raw force_update_min_version text, or null
     * when that key is absent.
     */
    public String getForceUpdateMinVersion() {
        return forceUpdateMinVersion;
    }

    public void setForceUpdateMinVersion(String forceUpdateMinVersion) {
        this.forceUpdateMinVersion = forceUpdateMinVersion;
    }

    /**
     * "-1" before setAppConfigs. Afterwards it is the raw suggest_update_min_version text, or null
     * when that key is absent.
     */
    public String getSuggestUpdateMinVersion() {
        return suggestUpdateMinVersion;
    }

    public void setSuggestUpdateMinVersion(String suggestUpdateMinVersion) {
        this.suggestUpdateMinVersion = suggestUpdateMinVersion;
    }

    /**
     * The only way to change the millisecond interval, because setAppConfigs does not read it.
     */
    public void setLocationUpdateIntervalInMilliseconds(long locationUpdateIntervalInMilliseconds) {
        this.locationUpdateIntervalInMilliseconds = locationUpdateIntervalInMilliseconds;
    }

    /**
     * Returns the very map last passed to setAppConfigs, not a copy, or null before that call.
     */
    public Map<String, String> getAppConfigs() {
        return appConfigs;
    }

    /**
     * Parses a string map into typed fields, applying fallbacks per key, then stores the map
     * itself. A null or empty map skips all parsing and only replaces the stored reference. For a
     * non-empty map, these keys must be present and valid: the ones read with Integer.parseInt or
     * Long.valueOf without a null check, and distance_unit_measure. Otherwise a
     * NumberFormatException or NullPointerException ends the call before the map is stored.
     */
    public void setAppConfigs(final Map<String, String> appConfigs) {


        if (appConfigs != null && appConfigs.size() > 0) {
            this.enableLogLevelAcraDebugging = CommonUtils.stringToBoolean(appConfigs.get("enable_log_level_acre_debugging"));
            // Copied as is, so a missing key replaces the "-1" default with null.
            this.forceUpdateMinVersion = appConfigs.get("force_update_min_version");
            this.suggestUpdateMinVersion = appConfigs.get("suggest_update_min_version");
            // A value of zero or below falls back to 3600 seconds, one hour. For example, "0"
            // gives 3600 and "900" stays 900.
            this.locationUpdatesIntervalInSeconds = Integer.parseInt(appConfigs.get("location_updates_interval_in_seconds"));
            if (locationUpdatesIntervalInSeconds <= 0) {
                locationUpdatesIntervalInSeconds = 1 * 60 * 60;
            }
            // A value of zero or below turns polling off through disableServerLocationPolling and
            // stores 12 * 60 = 720 seconds, so the interval never stays non-positive. A later
            // positive value does not clear that flag, because nothing here sets it back to false.
            this.serverLocationPollingIntervalInSeconds = Integer.parseInt(appConfigs.get("server_location_polling_interval_in_seconds"));
            if (serverLocationPollingIntervalInSeconds <= 0) {
                disableServerLocationPolling = true;
                serverLocationPollingIntervalInSeconds = 12 * 60;
            }

            // Each of the three bounds must parse as an int, and zero or below is replaced by the
            // matching default. For example, "-5" for max_age_year yields 1943.
            minAgeYear = Integer.parseInt(appConfigs.get("min_age_year"));
            if (minAgeYear <= 0)
                minAgeYear = 1998;

            maxAgeYear = Integer.parseInt(appConfigs.get("max_age_year"));
            if (maxAgeYear <= 0)
                maxAgeYear = 1943;

            minAgeDatingYear = Integer.parseInt(appConfigs.get("min_age_dating_year"));
            if (minAgeDatingYear <= 0)
                minAgeDatingYear = 1998;

            // The match ignores case: "KM" or "km" gives 1, and anything else, such as "mi", gives
            // 0.
            if (appConfigs.get("distance_unit_measure").equalsIgnoreCase("km"))
                distanceUnitMeasure = 1;
            else
                distanceUnitMeasure = 0;


            // These three flags default to true when their key is empty or missing, unlike the
            // section flags further down, which default to false.
            String enableAdmobString = appConfigs.get("enable_admob");
            if (TextUtils.isEmpty(enableAdmobString)) {
                enableAdmob = true;
            } else
                enableAdmob = CommonUtils.stringToBoolean(enableAdmobString);

            String showPromptOnLastBackPressString = appConfigs.get("show_prompt_on_last_back_press");
            if (TextUtils.isEmpty(showPromptOnLastBackPressString)) {
                showPromptOnLastBackPress = true;
            } else
                showPromptOnLastBackPress = CommonUtils.stringToBoolean(showPromptOnLastBackPressString);

            String enableGoogleAnalyticsString = appConfigs.get("enable_g_analytics");
            if (TextUtils.isEmpty(enableGoogleAnalyticsString)) {
                enableGoogleAnalytics = true;
            } else
                enableGoogleAnalytics = CommonUtils.stringToBoolean(enableGoogleAnalyticsString);

            // An empty or missing key gives false here, even though the field starts as true.
            String disableMaps = appConfigs.get("disable_public_user_maps_all_together");
            if (TextUtils.isEmpty(disableMaps)) {
                disablePublicUserMapsAllTogether = false;
            } else
                disablePublicUserMapsAllTogether = CommonUtils.stringToBoolean(disableMaps);


            // The keys in this group are optional. When a key is empty or missing, the current
            // value is kept rather than reset. When a key is present, the counters must parse as
            // integers.
            String enableFacebookDialogString = appConfigs.get("enable_share_on_facebook_popup_dialog");
            if (!TextUtils.isEmpty(enableFacebookDialogString))
                this.enableShareOnFacebookPopupDialog = CommonUtils.stringToBoolean(enableFacebookDialogString);

            String counterString = appConfigs.get("show_share_on_facebook_popup_at_number");
            if (!TextUtils.isEmpty(counterString))
                this.showShareOnFacebookPopupAtNumber = Integer.parseInt(counterString);


            String upperLimitString = appConfigs.get("show_share_on_facebook_popup_upper_limit");
            if (!TextUtils.isEmpty(upperLimitString))
                this.showShareOnFacebookPopupUpperLimit = Integer.parseInt(upperLimitString);

            String suggestUpdatecounterString = appConfigs.get("show_suggest_update_popup_at_number");
            if (!TextUtils.isEmpty(suggestUpdatecounterString))
                this.showSuggestUpdatePopupAtNumber = Integer.parseInt(suggestUpdatecounterString);


            String suggestUpdateLimitString = appConfigs.get("show_suggest_update_popup_upper_limit");
            if (!TextUtils.isEmpty(suggestUpdateLimitString))
                showSuggestUpdatePopupUpperLimit = Integer.parseInt(suggestUpdateLimitString);

            // Both keys are required and must be numeric.
            userListsFetchResultLimit = Integer.parseInt(appConfigs.get("user_lists_fetch_result_limit"));
            businessListsFetchResultLimit = Integer.parseInt(appConfigs.get("business_lists_fetch_result_limit"));
            // xmpp_host, the two legal URLs, xmpp_service, the sender id and the geocode key
            // overwrite their fields only when present. Values from an earlier call or a setter
            // survive a map that lacks them.
            if (appConfigs.get("xmpp_host") != null)
                this.xmppHost = appConfigs.get("xmpp_host");


            String privacyAndPolicyUrlLocal = appConfigs.get("privacy_and_policy_url");
            if (privacyAndPolicyUrlLocal != null)
                this.privacyAndPolicyUrl = privacyAndPolicyUrlLocal;


            String termsAndConditionsUrlLocal = appConfigs.get("terms_and_conditions_url");
            if (termsAndConditionsUrlLocal != null)
                this.termsAndConditionsUrl = termsAndConditionsUrlLocal;


            // Absent gives 5222, and "5223" gives 5223. "0" or "-1" leaves the previous port in
            // place, which is 0 on the first call.
            String xmppPortLocalString = appConfigs.get("xmpp_port");
            if (xmppPortLocalString != null) {
                int xmppPortLocal = Integer.parseInt(xmppPortLocalString);
                if (xmppPortLocal > 0)
                    this.xmppPort = xmppPortLocal;
            } else
                xmppPort = 5222;


            // Absent leaves fallbackAdNetwork untouched, a present value of zero or below stores
            // -1, and a non-numeric value throws.
            String fallbackAdNetworkString = appConfigs.get("fallback_ad_network");
            if (fallbackAdNetworkString != null) {
                int fallbackAdNetworkLocal = Integer.parseInt(fallbackAdNetworkString);
                if (fallbackAdNetworkString != null && fallbackAdNetworkLocal > 0)
                    fallbackAdNetwork = fallbackAdNetworkLocal;
                else
                    fallbackAdNetwork = -1;
            }


            if (appConfigs.get("xmpp_service") != null)
                this.xmppService = appConfigs.get("xmpp_service");
            String gcmSenderIdLocal = appConfigs.get("gcm_sender_id");
            if (gcmSenderIdLocal != null)
                gcmSenderId = gcmSenderIdLocal;

            String googleApiBrowserKeyForGeocodeLocal = appConfigs.get("google_api_browser_key_for_geocode");
            if (googleApiBrowserKeyForGeocodeLocal != null)
                googleApiBrowserKeyForGeocode = googleApiBrowserKeyForGeocodeLocal;

            // The root depends on targetServer as it stands at this call. Changing targetServer
            // later has no effect until setAppConfigs runs again.
            if (targetServer == 3)
                this.primaryServicesRootUrl = "http://192.168.43.182:8080/api/services/";
            else if (targetServer == 2) {
                this.primaryServicesRootUrl = "http://203.0.113.24/api/services/";
            } else {
                // For the default target the config value wins, and a missing key falls back to
                // the built-in root.
                this.primaryServicesRootUrl = appConfigs.get("primary_services_root_url");
                if (this.primaryServicesRootUrl == null)
                    this.primaryServicesRootUrl = "https://test.backend.example/api/services/";
            }

            // A missing server_url brings back the built-in server address instead of keeping an
            // earlier value.
            this.serverUrl = appConfigs.get("server_url");
            if (this.serverUrl == null)
                this.serverUrl = "http://test.backend.example";


            this.defaultTheme = appConfigs.get("default_theme");
            if (this.defaultTheme == null)
                this.defaultTheme = "somalia_theme";


            this.defaultAppLanguage = appConfigs.get("default_app_language");
            if (this.defaultAppLanguage == null)
                this.defaultAppLanguage = "en";

            if (!TextUtils.isEmpty(primaryServicesRootUrl) && !primaryServicesRootUrl.startsWith("http://") &&
                    !primaryServicesRootUrl.startsWith("https://"))
                primaryServicesRootUrl = "http://" + primaryServicesRootUrl;
            // These flags are read without a presence check, so a missing key passes null to
            // stringToBoolean rather than keeping the previous value.
            this.useCustomOfflineMsgMngt = CommonUtils.stringToBoolean(appConfigs.get("use_custom_offline_msg_mngt"));
            this.showRateMeScreen = CommonUtils.stringToBoolean(appConfigs.get("show_rate_me_screen"));
            this.suggestLocationSevicesEnabling = CommonUtils.stringToBoolean(appConfigs.get("suggest_location_sevices_enabling"));
            this.checkServerArchivedMessages = CommonUtils.stringToBoolean(appConfigs.get("check_server_archived_messages"));

            // Required numeric keys, each replacing its field default.
            this.beforeShowRateMeScreenLoginCount = Integer.parseInt(appConfigs.get("before_show_rate_me_screen_login_count"));

            this.switchOnlineUserOfflineAfterLastSeenExpiryTimeMinutes = Integer.parseInt(appConfigs.get("switch_online_user_offline_after_last_seen_expiry_time_minutes"));
            // Long.valueOf returns a Long that is unboxed into the long field. A missing or
            // non-numeric key fails to parse.
            this.networkSleepTimeBeforeXmppReconnectSeconds = Long.valueOf(appConfigs.get("network_sleep_time_before_xmpp_reconnect_seconds"));
            this.markAllOutgoingMsgsSent = CommonUtils.stringToBoolean(appConfigs.get("mark_all_outgoing_msgs_sent"));
            // Copied as is, including null for absent keys. initApp later parses tvs and radios
            // into the station map, which is why setAppConfigs must run before initApp.
            this.sponsors = appConfigs.get("sponsors");
            this.tvs = appConfigs.get("tvs");
            this.radios = appConfigs.get("radios");
            this.facebookPostingImage = appConfigs.get("facebook_posting_image");
            this.appStoreUrlForApp = appConfigs.get("app_store_url_for_app");

            // ad_network is required and must be numeric; it replaces the -1 default.
            adNetwork = Integer.parseInt(appConfigs.get("ad_network"));

            // Each flag from here down is true only when its key is non-empty and stringToBoolean
            // accepts it. An empty or missing key resets the flag to false, even if a setter had
            // turned it on earlier.
            String showRadioSectionString = appConfigs.get("show_radio_section");
            if (TextUtils.isEmpty(showRadioSectionString)) {
                showRadiosSection = false;
            } else
                showRadiosSection = CommonUtils.stringToBoolean(showRadioSectionString);

            String showTvsSectionString = appConfigs.get("show_tv_section");
            if (TextUtils.isEmpty(showTvsSectionString)) {
                showTvsSection = false;
            } else
                showTvsSection = CommonUtils.stringToBoolean(showTvsSectionString);

            String showSportsSectionString = appConfigs.get("show_sports_section");
            if (TextUtils.isEmpty(showSportsSectionString)) {
                showSportsSection = false;
            } else
                showSportsSection = CommonUtils.stringToBoolean(showSportsSectionString);


            // The key name differs from the field: news_about_women controls showAboutWomenNews.
            String showAboutWomenNewsSectionString = appConfigs.get("news_about_women");
            if (TextUtils.isEmpty(showAboutWomenNewsSectionString)) {
                showAboutWomenNews = false;
            } else
                showAboutWomenNews = CommonUtils.stringToBoolean(showAboutWomenNewsSectionString);

            String showJobsSectionString = appConfigs.get("show_jobs_section");
            if (TextUtils.isEmpty(showJobsSectionString)) {
                showJobsSection = false;
            } else
                showJobsSection = CommonUtils.stringToBoolean(showJobsSectionString);

            String showNewsSectionString = appConfigs.get("show_news_section");
            if (TextUtils.isEmpty(showNewsSectionString)) {
                showNewsSection = false;
            } else
                showNewsSection = CommonUtils.stringToBoolean(showNewsSectionString);

            String enableFacebookSupportString = appConfigs.get("enable_facebook_support");
            if (TextUtils.isEmpty(enableFacebookSupportString)) {
                enableFacebookSupport = false;
            } else
                enableFacebookSupport = CommonUtils.stringToBoolean(enableFacebookSupportString);


            String enableSecondaryInterstitialAdsString = appConfigs.get("enable_secondary_interstitial_ads");
            if (TextUtils.isEmpty(enableSecondaryInterstitialAdsString)) {
                enableSecondaryInterstitialAds = false;
            } else
                enableSecondaryInterstitialAds = CommonUtils.stringToBoolean(enableSecondaryInterstitialAdsString);

            String enableTvRadioBannerAdsString = appConfigs.get("enable_tv_radio_banner_ads");
            if (TextUtils.isEmpty(enableTvRadioBannerAdsString)) {
                enableTvRadioBannerAds = false;
            } else
                enableTvRadioBannerAds = CommonUtils.stringToBoolean(enableTvRadioBannerAdsString);


            String warnComputerTranslationString = appConfigs.get("warn_computer_translation");
            if (TextUtils.isEmpty(warnComputerTranslationString)) {
                warnComputerTranslation = false;
            } else
                warnComputerTranslation = CommonUtils.stringToBoolean(warnComputerTranslationString);


            String supportsSingleLanguageString = appConfigs.get("supports_single_language");
            if (TextUtils.isEmpty(supportsSingleLanguageString)) {
                supportsSingleLanguage = false;
            } else
                supportsSingleLanguage = CommonUtils.stringToBoolean(supportsSingleLanguageString);


            String nativePlaceAnyValueString = appConfigs.get("native_place_any_value");
            if (TextUtils.isEmpty(nativePlaceAnyValueString)) {
                nativePlaceAnyValue = false;
            } else
                nativePlaceAnyValue = CommonUtils.stringToBoolean(nativePlaceAnyValueString);

        }

        // The map is stored after parsing, and also when it is null or empty, so getAppConfigs
        // always reflects the last call that returned normally.
        this.appConfigs = appConfigs;

    }

    public boolean isEnableLogLevelAcraDebugging() {
        return enableLogLevelAcraDebugging;
    }

    public void setEnableLogLevelAcraDebugging(boolean enableLogLevelAcraDebugging) {
        this.enableLogLevelAcraDebugging = enableLogLevelAcraDebugging;
    }

    /**
     * Positive right after setAppConfigs parses it. The setter below stores any value without that
     * check.
     */
    public int getLocationUpdatesIntervalInSeconds() {
        return locationUpdatesIntervalInSeconds;
    }

    public void setLocationUpdatesIntervalInSeconds(int locationUpdatesIntervalInSeconds) {
        this.locationUpdatesIntervalInSeconds = locationUpdatesIntervalInSeconds;
    }

    /**
     * 1 means kilometres and 0 anything else, as setAppConfigs decides from distance_unit_measure.
     */
    public int getDistanceUnitMeasure() {
        return distanceUnitMeasure;
    }

    public void setDistanceUnitMeasure(int distanceUnitMeasure) {
        this.distanceUnitMeasure = distanceUnitMeasure;
    }

    public int getUserListsFetchResultLimit() {
        return userListsFetchResultLimit;
    }

    public void setUserListsFetchResultLimit(int userListsFetchResultLimit) {
        this.userListsFetchResultLimit = userListsFetchResultLimit;
    }

    public int getBusinessListsFetchResultLimit() {
        return businessListsFetchResultLimit;
    }

    public void setBusinessListsFetchResultLimit(int businessListsFetchResultLimit) {
        this.businessListsFetchResultLimit = businessListsFetchResultLimit;
    }

    public String getXmppHost() {
        return xmppHost;
    }

    public void setXmppHost(String xmppHost) {
        this.xmppHost = xmppHost;
    }

    public int getXmppPort() {
        return xmppPort;
    }

    public void setXmppPort(int xmppPort) {
        this.xmppPort = xmppPort;
    }

    /**
     * Set from the xmpp_service config key. It is separate from xmppServiceName, which comes from
     * xmpp_service_name in the properties asset.
     */
    public String getXmppService() {
        return xmppService;
    }

    public void setXmppService(String xmppService) {
        this.xmppService = xmppService;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public void setGcmSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public String getGoogleApiBrowserKeyForGeocode() {
        return googleApiBrowserKeyForGeocode;
    }

    public void setGoogleApiBrowserKeyForGeocode(String googleApiBrowserKeyForGeocode) {
        this.googleApiBrowserKeyForGeocode = googleApiBrowserKeyForGeocode;
    }

    public boolean isMarkAllOutgoingMsgsSent() {
        return markAllOutgoingMsgsSent;
    }

    public void setMarkAllOutgoingMsgsSent(boolean markAllOutgoingMsgsSent) {
        this.markAllOutgoingMsgsSent = markAllOutgoingMsgsSent;
    }

    public boolean isShowRateMeScreen() {
        return showRateMeScreen;
    }

    public void setShowRateMeScreen(boolean showRateMeScreen) {
        this.showRateMeScreen = showRateMeScreen;
    }

    public int getBeforeShowRateMeScreenLoginCount() {
        return beforeShowRateMeScreenLoginCount;
    }

    public void setBeforeShowRateMeScreenLoginCount(int beforeShowRateMeScreenLoginCount) {
        this.beforeShowRateMeScreenLoginCount = beforeShowRateMeScreenLoginCount;
    }

    /**
     * After setAppConfigs, a non-empty value carries an http or https scheme. This setter stores
     * its argument unchanged and adds no scheme.
     */
    public String getPrimaryServicesRootUrl() {
        return primaryServicesRootUrl;
    }

    public void setPrimaryServicesRootUrl(String primaryServicesRootUrl) {
        this.primaryServicesRootUrl = primaryServicesRootUrl;
    }

    public boolean isUseCustomOfflineMsgMngt() {
        return useCustomOfflineMsgMngt;
    }

    public void setUseCustomOfflineMsgMngt(boolean useCustomOfflineMsgMngt) {
        this.useCustomOfflineMsgMngt = useCustomOfflineMsgMngt;
    }


    public int getSwitchOnlineUserOfflineAfterLastSeenExpiryTimeMinutes() {
        return switchOnlineUserOfflineAfterLastSeenExpiryTimeMinutes;
    }

    public void setSwitchOnlineUserOfflineAfterLastSeenExpiryTimeMinutes(int switchOnlineUserOfflineAfterLastSeenExpiryTimeMinutes) {
        this.switchOnlineUserOfflineAfterLastSeenExpiryTimeMinutes = switchOnlineUserOfflineAfterLastSeenExpiryTimeMinutes;
    }

    public long getNetworkSleepTimeBeforeXmppReconnectSeconds() {
        return networkSleepTimeBeforeXmppReconnectSeconds;
    }

    public void setNetworkSleepTimeBeforeXmppReconnectSeconds(long networkSleepTimeBeforeXmppReconnectSeconds) {
        this.networkSleepTimeBeforeXmppReconnectSeconds = networkSleepTimeBeforeXmppReconnectSeconds;
    }

    public long getLocationUpdateIntervalInMilliseconds() {
        return locationUpdateIntervalInMilliseconds;
    }

    /**
     * Positive right after setAppConfigs parses it. Check isDisableServerLocationPolling to tell
     * whether 720 came from a non-positive config value.
     */
    public int getServerLocationPollingIntervalInSeconds() {
        return serverLocationPollingIntervalInSeconds;
    }

    public void setServerLocationPollingIntervalInSeconds(int serverLocationPollingIntervalInSeconds) {
        this.serverLocationPollingIntervalInSeconds = serverLocationPollingIntervalInSeconds;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Null until initApp builds it; each entry is keyed by the station's long name.
     */
    public Map<String, MediaStation> getMediaStationList() {
        return mediaStationList;
    }

    public void setMediaStationList(Map<String, MediaStation> mediaStationList) {
        this.mediaStationList = mediaStationList;
    }

    /**
     * -1 until setAppConfigs parses ad_network.
     */
    public int getAdNetwork() {
        return adNetwork;
    }

    public void setAdNetwork(int adNetwork) {
        this.adNetwork = adNetwork;
    }

    /**
     * Filled in onCreate from facebook_app_id before initApp uses it to build the Facebook
     * configuration.
     */
    public String getFaceBookAppId() {
        return faceBookAppId;
    }

    public void setFaceBookAppId(String faceBookAppId) {
        this.faceBookAppId = faceBookAppId;
    }

    public String getFacebookAppNameSpace() {
        return facebookAppNameSpace;
    }

    public void setFacebookAppNameSpace(String facebookAppNameSpace) {
        this.facebookAppNameSpace = facebookAppNameSpace;
    }

    /**
     * This class assigns the property id only through its setter, and getTracker builds its
     * trackers from XML resources without reading it.
     */
    public String getGoogleAnalyticsPropertyId() {
        return googleAnalyticsPropertyId;
    }

    public void setGoogleAnalyticsPropertyId(String googleAnalyticsPropertyId) {
        this.googleAnalyticsPropertyId = googleAnalyticsPropertyId;
    }

    public String getRegistrationIntent() {
        return registrationIntent;
    }

    public void setRegistrationIntent(String registrationIntent) {
        this.registrationIntent = registrationIntent;
    }

    /**
     * Concatenating with "" turns a null device id into the four-character text "null" instead of
     * a null reference, so StateManager always receives a String.
     */
    private String getDeviceId_2() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return "" + tm.getDeviceId();
    }

    /**
     * Configures the process-wide ImageLoader singleton. Images are cached on disk and in a
     * weak-reference memory cache, scaled exactly to their target size, and faded in over 300 ms.
     * The contact picture is shown for an empty URI or a failed load, and a loading drawable is
     * shown meanwhile. Loading uses up to 20 threads at maximum priority, taking tasks in FIFO
     * order.
     */
    private void verboseImageLoaderSettings() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300))
                .showImageForEmptyUri(R.drawable.ic_contact_picture)
                .showImageOnFail(R.drawable.ic_contact_picture)
                .showImageOnLoading(R.drawable.image_loading)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPriority(Thread.MAX_PRIORITY)
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.FIFO).defaultDisplayImageOptions(defaultOptions)
                .threadPoolSize(20).build();

        // init must come before any display call on the singleton. The same instance is then kept
        // in the static field for getImageLoaderNew.
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Static, so callers need no application reference. It returns null until initApp has run.
     */
    public static ImageLoader getImageLoaderNew() {
        return imageLoader;
    }

    int notificationId;

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Filled in onCreate from xmpp_service_name in the properties asset.
     */
    public String getXmppServiceName() {
        return xmppServiceName;
    }

    public void setXmppServiceName(String xmppServiceName) {
        this.xmppServiceName = xmppServiceName;
    }

    public String xmppServiceName;

    /**
     * The default that setAppConfigs puts back whenever server_url is missing.
     */
    String serverUrl = "http://test.backend.example";

    /**
     * Built by initApp from the radios and tvs strings, and replaceable through
     * setMediaStationList.
     */
    private Map<String, MediaStation> mediaStationList;

    public String faceBookAppId;

    public String facebookAppNameSpace;

    public String googleAnalyticsPropertyId;

    /**
     * Ad unit ids for the family without a network prefix, filled in onCreate from the keys
     * without a prefix.
     */
    public String sendChatMsgAdBanner;

    public String homeFeedAdBanner;

    public String commentsListAdBanner;

    public String groupChatSendMsgAdBanner;

    public String groupChatroomListAdBanner;

    public String chatMsgsListAdBanner;

    public String businessCategoryAdBanner;

    public String businessesListAdBanner;

    public String businessesDetailAdBanner;

    public String nearbyPeopleListAdBanner;

    public String newsListAdBanner;

    public String popularPeopleListAdBanner;

    public String privateUserProfileAdBanner;

    public String publicUserProfileAdBanner;
    /**
     * onCreate does not read the second and third public-profile variants of any family, so they
     * stay null unless set directly.
     */
    public String publicUserProfileAdBanner2;
    public String publicUserProfileAdBanner3;

    public String tvAdBanner;

    public String radioAdBanner;

    public String getSendChatMsgAdBanner() {
        return sendChatMsgAdBanner;
    }

    public void setSendChatMsgAdBanner(String sendChatMsgAdBanner) {
        this.sendChatMsgAdBanner = sendChatMsgAdBanner;
    }

    public String getHomeFeedAdBanner() {
        return homeFeedAdBanner;
    }

    public void setHomeFeedAdBanner(String homeFeedAdBanner) {
        this.homeFeedAdBanner = homeFeedAdBanner;
    }

    public String getCommentsListAdBanner() {
        return commentsListAdBanner;
    }

    public void setCommentsListAdBanner(String commentsListAdBanner) {
        this.commentsListAdBanner = commentsListAdBanner;
    }

    public String getGroupChatSendMsgAdBanner() {
        return groupChatSendMsgAdBanner;
    }

    public void setGroupChatSendMsgAdBanner(String groupChatSendMsgAdBanner) {
        this.groupChatSendMsgAdBanner = groupChatSendMsgAdBanner;
    }

    public String getGroupChatroomListAdBanner() {
        return groupChatroomListAdBanner;
    }

    public void setGroupChatroomListAdBanner(String groupChatroomListAdBanner) {
        this.groupChatroomListAdBanner = groupChatroomListAdBanner;
    }

    public String getChatMsgsListAdBanner() {
        return chatMsgsListAdBanner;
    }

    public void setChatMsgsListAdBanner(String chatMsgsListAdBanner) {
        this.chatMsgsListAdBanner = chatMsgsListAdBanner;
    }

    public String getBusinessCategoryAdBanner() {
        return businessCategoryAdBanner;
    }

    public void setBusinessCategoryAdBanner(String businessCategoryAdBanner) {
        this.businessCategoryAdBanner = businessCategoryAdBanner;
    }

    public String getBusinessesListAdBanner() {
        return businessesListAdBanner;
    }

    public void setBusinessesListAdBanner(String businessesListAdBanner) {
        this.businessesListAdBanner = businessesListAdBanner;
    }

    public String getBusinessesDetailAdBanner() {
        return businessesDetailAdBanner;
    }

    public void setBusinessesDetailAdBanner(String businessesDetailAdBanner) {
        this.businessesDetailAdBanner = businessesDetailAdBanner;
    }

    public String getNearbyPeopleListAdBanner() {
        return nearbyPeopleListAdBanner;
    }

    public void setNearbyPeopleListAdBanner(String nearbyPeopleListAdBanner) {
        this.nearbyPeopleListAdBanner = nearbyPeopleListAdBanner;
    }

    public String getNewsListAdBanner() {
        return newsListAdBanner;
    }

    public void setNewsListAdBanner(String newsListAdBanner) {
        this.newsListAdBanner = newsListAdBanner;
    }

    public String getPopularPeopleListAdBanner() {
        return popularPeopleListAdBanner;
    }

    public void setPopularPeopleListAdBanner(String popularPeopleListAdBanner) {
        this.popularPeopleListAdBanner = popularPeopleListAdBanner;
    }

    public String getPrivateUserProfileAdBanner() {
        return privateUserProfileAdBanner;
    }

    public void setPrivateUserProfileAdBanner(String privateUserProfileAdBanner) {
        this.privateUserProfileAdBanner = privateUserProfileAdBanner;
    }

    public String getPublicUserProfileAdBanner() {
        return publicUserProfileAdBanner;
    }

    public void setPublicUserProfileAdBanner(String publicUserProfileAdBanner) {
        this.publicUserProfileAdBanner = publicUserProfileAdBanner;
    }

    public String getPublicUserProfileAdBanner2() {
        return publicUserProfileAdBanner2;
    }

    public void setPublicUserProfileAdBanner2(String publicUserProfileAdBanner2) {
        this.publicUserProfileAdBanner2 = publicUserProfileAdBanner2;
    }

    public String getPublicUserProfileAdBanner3() {
        return publicUserProfileAdBanner3;
    }

    public void setPublicUserProfileAdBanner3(String publicUserProfileAdBanner3) {
        this.publicUserProfileAdBanner3 = publicUserProfileAdBanner3;
    }

    public String getTvAdBanner() {
        return tvAdBanner;
    }

    public void setTvAdBanner(String tvAdBanner) {
        this.tvAdBanner = tvAdBanner;
    }

    public String getRadioAdBanner() {
        return radioAdBanner;
    }

    public void setRadioAdBanner(String radioAdBanner) {
        this.radioAdBanner = radioAdBanner;
    }

    public String getExitAppInterstitial() {
        return exitAppInterstitial;
    }

    public void setExitAppInterstitial(String exitAppInterstitial) {
        this.exitAppInterstitial = exitAppInterstitial;
    }

    /**
     * Filled in onCreate from exit_app_interstitial.
     */
    public String exitAppInterstitial;

    /**
     * Ad unit ids for the google_* family, filled in onCreate from the google_-prefixed keys of
     * the properties asset.
     */
    public String googleSendChatMsgAdBanner;

    public String googleHomeFeedAdBanner;

    public String googleCommentsListAdBanner;

    public String googleGroupChatSendMsgAdBanner;

    public String googleGroupChatroomListAdBanner;

    public String googleChatMsgsListAdBanner;

    public String googleBusinessCategoryAdBanner;

    public String googleBusinessesListAdBanner;

    public String googleBusinessesDetailAdBanner;

    public String googleNearbyPeopleListAdBanner;

    public String googleNewsListAdBanner;

    public String googlePopularPeopleListAdBanner;

    public String googlePrivateUserProfileAdBanner;

    public String googlePublicUserProfileAdBanner;
    public String googlePublicUserProfileAdBanner2;
    public String googlePublicUserProfileAdBanner3;

    public String googleTvAdBanner;

    public String googleRadioAdBanner;

    public String googleExitAppInterstitial;

    public String getGoogleSendChatMsgAdBanner() {
        return googleSendChatMsgAdBanner;
    }

    public void setGoogleSendChatMsgAdBanner(String googleSendChatMsgAdBanner) {
        this.googleSendChatMsgAdBanner = googleSendChatMsgAdBanner;
    }

    public String getGoogleHomeFeedAdBanner() {
        return googleHomeFeedAdBanner;
    }

    public void setGoogleHomeFeedAdBanner(String googleHomeFeedAdBanner) {
        this.googleHomeFeedAdBanner = googleHomeFeedAdBanner;
    }

    public String getGoogleCommentsListAdBanner() {
        return googleCommentsListAdBanner;
    }

    public void setGoogleCommentsListAdBanner(String googleCommentsListAdBanner) {
        this.googleCommentsListAdBanner = googleCommentsListAdBanner;
    }

    public String getGoogleGroupChatSendMsgAdBanner() {
        return googleGroupChatSendMsgAdBanner;
    }

    public void setGoogleGroupChatSendMsgAdBanner(String googleGroupChatSendMsgAdBanner) {
        this.googleGroupChatSendMsgAdBanner = googleGroupChatSendMsgAdBanner;
    }

    public String getGoogleGroupChatroomListAdBanner() {
        return googleGroupChatroomListAdBanner;
    }

    public void setGoogleGroupChatroomListAdBanner(String googleGroupChatroomListAdBanner) {
        this.googleGroupChatroomListAdBanner = googleGroupChatroomListAdBanner;
    }

    public String getGoogleChatMsgsListAdBanner() {
        return googleChatMsgsListAdBanner;
    }

    public void setGoogleChatMsgsListAdBanner(String googleChatMsgsListAdBanner) {
        this.googleChatMsgsListAdBanner = googleChatMsgsListAdBanner;
    }

    public String getGoogleBusinessCategoryAdBanner() {
        return googleBusinessCategoryAdBanner;
    }

    public void setGoogleBusinessCategoryAdBanner(String googleBusinessCategoryAdBanner) {
        this.googleBusinessCategoryAdBanner = googleBusinessCategoryAdBanner;
    }

    public String getGoogleBusinessesListAdBanner() {
        return googleBusinessesListAdBanner;
    }

    public void setGoogleBusinessesListAdBanner(String googleBusinessesListAdBanner) {
        this.googleBusinessesListAdBanner = googleBusinessesListAdBanner;
    }

    public String getGoogleBusinessesDetailAdBanner() {
        return googleBusinessesDetailAdBanner;
    }

    public void setGoogleBusinessesDetailAdBanner(String googleBusinessesDetailAdBanner) {
        this.googleBusinessesDetailAdBanner = googleBusinessesDetailAdBanner;
    }

    public String getGoogleNearbyPeopleListAdBanner() {
        return googleNearbyPeopleListAdBanner;
    }

    public void setGoogleNearbyPeopleListAdBanner(String googleNearbyPeopleListAdBanner) {
        this.googleNearbyPeopleListAdBanner = googleNearbyPeopleListAdBanner;
    }

    public String getGoogleNewsListAdBanner() {
        return googleNewsListAdBanner;
    }

    public void setGoogleNewsListAdBanner(String googleNewsListAdBanner) {
        this.googleNewsListAdBanner = googleNewsListAdBanner;
    }

    public String getGooglePopularPeopleListAdBanner() {
        return googlePopularPeopleListAdBanner;
    }

    public void setGooglePopularPeopleListAdBanner(String googlePopularPeopleListAdBanner) {
        this.googlePopularPeopleListAdBanner = googlePopularPeopleListAdBanner;
    }

    public String getGooglePrivateUserProfileAdBanner() {
        return googlePrivateUserProfileAdBanner;
    }

    public void setGooglePrivateUserProfileAdBanner(String googlePrivateUserProfileAdBanner) {
        this.googlePrivateUserProfileAdBanner = googlePrivateUserProfileAdBanner;
    }

    public String getGooglePublicUserProfileAdBanner() {
        return googlePublicUserProfileAdBanner;
    }

    public void setGooglePublicUserProfileAdBanner(String googlePublicUserProfileAdBanner) {
        this.googlePublicUserProfileAdBanner = googlePublicUserProfileAdBanner;
    }

    public String getGooglePublicUserProfileAdBanner2() {
        return googlePublicUserProfileAdBanner2;
    }

    public void setGooglePublicUserProfileAdBanner2(String googlePublicUserProfileAdBanner2) {
        this.googlePublicUserProfileAdBanner2 = googlePublicUserProfileAdBanner2;
    }

    public String getGooglePublicUserProfileAdBanner3() {
        return googlePublicUserProfileAdBanner3;
    }

    public void setGooglePublicUserProfileAdBanner3(String googlePublicUserProfileAdBanner3) {
        this.googlePublicUserProfileAdBanner3 = googlePublicUserProfileAdBanner3;
    }

    public String getGoogleTvAdBanner() {
        return googleTvAdBanner;
    }

    public void setGoogleTvAdBanner(String googleTvAdBanner) {
        this.googleTvAdBanner = googleTvAdBanner;
    }

    public String getGoogleRadioAdBanner() {
        return googleRadioAdBanner;
    }

    public void setGoogleRadioAdBanner(String googleRadioAdBanner) {
        this.googleRadioAdBanner = googleRadioAdBanner;
    }

    public String getGoogleExitAppInterstitial() {
        return googleExitAppInterstitial;
    }

    public void setGoogleExitAppInterstitial(String googleExitAppInterstitial) {
        this.googleExitAppInterstitial = googleExitAppInterstitial;
    }

    /**
     * Filled in onCreate from nativeCountryId in the properties asset; null when the key is
     * missing.
     */
    public String getNativeCountryId() {
        return nativeCountryId;
    }

    public void setNativeCountryId(String nativeCountryId) {
        this.nativeCountryId = nativeCountryId;
    }

    public String nativeCountryId;

    /**
     * Filled in onCreate from appId in the properties asset; null when the key is missing.
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appID) {
        this.appId = appID;
    }

    public String appId;

    /**
     * Within this class, only its setter or direct field access assigns it.
     */
    public String getXmppServicePwd() {
        return xmppServicePwd;
    }

    public void setXmppServicePwd(String xmppServicePwd) {
        this.xmppServicePwd = xmppServicePwd;
    }

    public String xmppServicePwd;

    public boolean isShowAboutWomenNews() {
        return showAboutWomenNews;
    }

    public void setShowAboutWomenNews(boolean showAboutWomenNews) {
        this.showAboutWomenNews = showAboutWomenNews;
    }

    /**
     * Set by setAppConfigs from the news_about_women key; false when that key is empty or missing.
     */
    private boolean showAboutWomenNews;

    /**
     * 1 by default, and read only by setAppConfigs when it picks the services root.
     */
    public int getTargetServer() {
        return targetServer;
    }

    public void setTargetServer(int targetServer) {
        this.targetServer = targetServer;
    }

    /**
     * Set to true by setAppConfigs when the polling interval parses to zero or below. Only this
     * setter sets it back to false.
     */
    public boolean isDisableServerLocationPolling() {
        return disableServerLocationPolling;
    }

    public void setDisableServerLocationPolling(boolean disableServerLocationPolling) {
        this.disableServerLocationPolling = disableServerLocationPolling;
    }

    private boolean disableServerLocationPolling;

    private Map<String, String> appConfigs;

    /**
     * In-memory copy of the count kept in shared preferences under num_of_unread_conversations as
     * decimal text. The preference is what counts, and each method below rereads it before use.
     */
    private int numOfUnreadConversations;

    /**
     * Rereads the stored text, parses it, and repairs a negative value. A stored "-2" becomes 0
     * and "0" is written back, so later reads need no repair. Non-numeric text makes
     * Integer.valueOf throw.
     */
    public int getNumOfUnreadConversations() {

        String num = SharedPrefUtils.getString("num_of_unread_conversations", "0");
        this.numOfUnreadConversations = Integer.valueOf(num);
        if (this.numOfUnreadConversations < 0) {
            this.numOfUnreadConversations = 0;
            SharedPrefUtils.putString("num_of_unread_conversations", String.valueOf(this.numOfUnreadConversations));
        }
        return numOfUnreadConversations;
    }

    /**
     * Adds the argument to the stored count rather than replacing it: with "3" stored, passing 2
     * writes "5", and a negative argument lowers the count.
     */
    public void setNumOfUnreadConversations(int numOfUnreadConversations) {

        String num = SharedPrefUtils.getString("num_of_unread_conversations", "0");
        this.numOfUnreadConversations = Integer.valueOf(num) + numOfUnreadConversations;
        SharedPrefUtils.putString("num_of_unread_conversations", String.valueOf(this.numOfUnreadConversations));

    }

    /**
     * Subtracts with no floor, so with "1" stored, removing 3 writes "-2". The next
     * getNumOfUnreadConversations call clamps that to 0 and stores 0.
     */
    public void removeNumOfUnreadConversations(int numOfMsgs) {
        String num = SharedPrefUtils.getString("num_of_unread_conversations", "0");
        this.numOfUnreadConversations = Integer.valueOf(num) - numOfMsgs;
        SharedPrefUtils.putString("num_of_unread_conversations", String.valueOf(this.numOfUnreadConversations));
    }
}

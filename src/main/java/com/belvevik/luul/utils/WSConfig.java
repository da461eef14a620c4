/*
 * Holds the relative endpoint paths of the app's web service as string constants in a final class
 * that cannot be instantiated. Each path is a resource prefix ("user/", "business/" or "common/")
 * followed by an action name, with no host or leading slash, so code that uses them has to join
 * them to a base address itself.
 */
package com.belvevik.luul.utils;

public final class WSConfig {
    /**
     * The private constructor makes this a constants-only holder, with the fields read only
     * through static access.
     */
    private WSConfig(){
    }
    // Ws URL
    public static final String WS_BUSINESS_LIST_URL_JSON = "business/get_businesses";
    /**
     * Paths starting with "business/" cover listings, articles, single business details, jobs,
     * bookmarks, categories, keywords, ownership and coordinates.
     */
    public static final String WS_NEWS_ARTICLES_URL_JSON = "business/get_articles";
    /**
     * Paths starting with "user/" cover registration, login, logout, profiles, friends,
     * coordinates, feeds, comments, chat history, reporting, blocking and closing accounts.
     */
    public static final String WS_REGISTER_USER_URL = "user/register_user";
    public static final String WS_LOGIN_URL = "user/login";
    public static final String WS_GET_USER_SUMMARY_SIMPLE_URL = "user/get_user_sum_simple";
    public static final String WS_GET_TARGET_USER_FULL_DETAILS_URL = "user/get_target_user_full";
    public static final String WS_LIKE_SOMEONE_URL = "user/like_someone";
    public static final String WS_BUSINESS_FULL_DETAIL_URL_JSON = "business/get_single_business";
    public static final String WS_GET_USERS_URL = "user/get_users";
    public static final String WS_MAKE_FRIEND_URL = "user/make_friend";
    /**
     * Queried as a relative path like the others; the short action name is used exactly as the
     * server expects it.
     */
    public static final String WS_IS_FRIEND = "user/is_fr";
    public static final String WS_RECORD_USER_COORDS_URL = "user/record_coords";
    public static final String WS_GET_USER_LAT_LONG_URL = "user/get_user_lat_long";
    public static final String WS_GET_TARGET_USER_SIMPLE_DETAILS_URL = "user/get_target_user_simple";
    public static final String WS_REQUEST_PASSWORD_URL = "user/request_pwd";
    public static final String WS_LOGOUT_URL = "user/logout";
    /**
     * The "common/" paths handle sending push messages and registering or unregistering a device
     * user for them.
     */
    public static final String WS_SEND_GCM_MESSAGE_URL = "common/send_message";
    public static final String WS_UNREGISTER_GCM_USER = "common/unregister_user";
    public static final String WS_REGISTER_GCM_USER = "common/register_user";
    public static final String WS_GET_HOME_FEEDS_URL = "user/get_home_feeds";
    public static final String WS_CHECK_IF_USER_EXISTS_URL = "user/check_user_existance";
    public static final String WS_UPLOAD_USER_PHOTOS_URL = "user/upload_user_photos";
    /**
     * A general user endpoint whose action is decided by the request parameters the caller sends,
     * not by the path.
     */
    public static final String WS_COMMON_API_URL = "user/common_api";
    public static final String WS_DELETE_BUSINESS_URL = "business/dl_business";
    public static final String WS_UPDATE_BUSINESS_URL = "business/update_business";
    public static final String WS_REGISTER_BUSINESS_URL = "business/register_business";
    public static final String WS_BUSINESS_SUGGEST_URL_JSON = "business/get_suggest_business_keywords";
    public static final String WS_UPDATE_USER_PROFILE_URL = "user/update_user_profile";
    public static final String WS_CHECK_CHAT_HISTORY_URL = "user/check_chat_history";
    public static final String WS_LOAD_CHAT_HISTORY_URL = "user/load_chat_history";
    public static final String WS_UPDATE_USER_ONLINE_STATUS_URL = "user/update_user_online_status";
    public static final String WS_BLACKLIST_USER_DEVICE_USER_URL = "user/bl_user_devices";
    public static final String WS_GET_JOBS_URL = "business/get_mob_busi_job_list";
    public static final String WS_UPDATE_JOB_URL = "business/update_mob_busi_job";
    public static final String WS_GET_COMMENTS_URL = "user/get_comments";
    /**
     * Lacks the WS_ prefix but has the same relative form as the other constants.
     */
    public static final String RECORD_FEED_COMMENT_URL = "user/record_feed_comment";
    public static final String WS_BOOKMARK_BUSINESS_URL = "business/bookmark_business";
    public static final String WS_REGISTER_BUSINESS_CATEGORY_URL = "business/register_business_category";
    public static final String WS_ADD_BUSINESS_KEYWORD_URL = "business/add_business_keyword";
    public static final String WS_SEND_FEEDBACK = "user/send_feedback";
    public static final String WS_REPORT_USER_URL = "user/report_user";
    public static final String WS_BLOCK_USER_URL = "user/block_user";
    public static final String WS_CLOSE_USER_ACCOUNT_URL = "user/dl_user";
    public static final String WS_ALTER_BUS_OWNERSHIP_URL = "business/alter_bus_ownership";
    /**
     * Last business path; the values must match the server routes exactly, since they are used
     * verbatim.
     */
    public static final String WS_UPDATE_BUSINESS_COORDINATES = "business/update_bus_coords";
}

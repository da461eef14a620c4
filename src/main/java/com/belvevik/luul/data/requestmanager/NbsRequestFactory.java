package com.belvevik.luul.data.requestmanager;

import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.User;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;

/**
 * The factory that creates requests.
 */
public final class NbsRequestFactory {

    // Request types
    public final static int REQUEST_TYPE_BUSINESS_LIST = 0;
    /**
     * Request type codes passed to Request. Each one must stay distinct; the value 2 is not
     * assigned.
     */
    public final static int REQUEST_TYPE_FULL_SINGLE_BUSINESS_DETAILS = 1;
    public final static int REQUEST_TYPE_BUSINESS_LIST_FOR_REGISTER = 3;
    public final static int REQUEST_TYPE_FETCH_NEWS_ARTICLES = 4;
    public final static int REQUEST_TYPE_REGISTER_USER = 5;
    public final static int REQUEST_TYPE_LOGIN = 6;
    public final static int REQUEST_TYPE_LOGOUT = 7;
    public final static int REQUEST_TYPE_REQUEST_PASSWORD = 8;
    public final static int REQUEST_TYPE_UPDATE_USER_PROFILE = 9;
    public final static int REQUEST_TYPE_USER_SUMMARY_LIST = 10;
    public final static int REQUEST_TYPE_FULL_TARGET_USER_DETAILS = 11;
    public final static int REQUEST_TYPE_MAKE_FRIEND = 12;
    public final static int REQUEST_TYPE_LIKE_SOMEONE = 13;
    public final static int REQUEST_TYPE_CHECK_IF_USER_EXISTS = 14;
    public final static int REQUEST_TYPE_BLOCK_USER = 15;
    public final static int REQUEST_TYPE_REPORT_USER = 16;
    public static final int REQUEST_TYPE_HOME_FEED_LIST = 17;
    public static final int REQUEST_TYPE_GET_USER_LAT_LONG = 18;
    public static final int REQUEST_TYPE_BLACKLIST_USER = 19;
    public static final int REQUEST_TYPE_CLOSE_USER_ACCOUNT = 20;
    public static final int REQUEST_TYPE_SEND_FEEDBACK = 21;
    public static final int REQUEST_TYPE_COMMON_APIs = 22;
    public static final int REQUEST_TYPE_DELETE_BUSINESS = 23;
    public static final int REQUEST_TYPE_UPDATE_BUSINESS = 24;
    public final static int REQUEST_TYPE_COMMENT_APIs = 25;
    public static final int REQUEST_TYPE_GET_COMMENTS = 26;
    public static final int REQUEST_TYPE_GET_JOBS = 27;
    public static final int REQUEST_TYPE_UPDATE_JOBS = 28;
    public final static int REQUEST_TYPE_IS_FRIEND = 29;


    /**
     * Pagination cursor: the id of the last item on the previous page, or 0 for the first page.
     */
    public static final String PARAM_LAST_ID = "com.belvevik.luul.extra.lastId";

    // Params
    public static final String PARAM_CATEGORY_TYPE_ID = "com.belvevik.luul.extra.categoryTypeId";
    /**
     * Business lists send their page size under this key. Comment, job, user summary and home feed
     * lists use PARAM_USER_SUMMARY_FETCH_LIST_LIMIT instead.
     */
    public static final String PARAM_BUSINESS_LIST_LIMIT = "com.belvevik.luul.extra.limit";
    public static final String PARAM_LATITUDE = "com.belvevik.luul.extra.latitude";
    public static final String PARAM_LONGITUDE = "com.belvevik.luul.extra.longitude";
    public static final String PARAM_NEWS_ARTICLE_LANGUAGE = "com.belvevik.luul.extra.language";
    public static final String PARAM_REGISTER_USER_FIRST_NAME = "com.belvevik.luul.extra.firstName";
    public static final String PARAM_REGISTER_USER_LAST_NAME = "com.belvevik.luul.extra.lastName";
    public static final String PARAM_REGISTER_USER_EMAIL = "com.belvevik.luul.extra.email";
    public static final String PARAM_REGISTER_USER_PURPOSE = "com.belvevik.luul.extra.purpose";
    public static final String PARAM_REGISTER_USER_DATE_OF_BIRTH = "com.belvevik.luul.extra.dateOfBirth";
    public static final String PARAM_REGISTER_USER_GENDER = "com.belvevik.luul.extra.isMale";
    public static final String PARAM_REGISTER_USER_ALTERNATIVE_EMAIL = "com.belvevik.luul.extra.alternative_email";
    public static final String PARAM_REGISTER_USER_REGISTRATION_CHANNEL = "com.belvevik.luul.extra.registrationChannel";
    public static final String PARAM_LOGIN_WITH_PIN = "com.belvevik.luul.extra.loggedWithPin";
    public static final String PARAM_LOGIN_AUTOMATIC = "com.belvevik.luul.extra.automaticLogin";
    public static final String PARAM_LOGIN_PASSWORD = "com.belvevik.luul.extra.password";
    public static final String PARAM_ACCURANCY = "com.belvevik.luul.extra.accurancey";
    public static final String PARAM_DIST_UNIT_MEASURE = "com.belvevik.luul.extra.distUnitMeasure";
    public static final String PARAM_USER_ID = "com.belvevik.luul.extra.userId";
    public static final String PARAM_USER_TARGET_USER_ID = "com.belvevik.luul.extra.targetUserId";
    public static final String PARAM_USER_SUMMARY_FETCH_LIST_LIMIT = "com.belvevik.luul.extra.userSummaryFetchlimit";
    public static final String PARAM_SEARCH_TOWN_OF_RESIDENCE = "com.belvevik.luul.extra.searchTownOfResidence";
    public static final String PARAM_SEARCH_COUNTRY_OF_RESIDENCE = "com.belvevik.luul.extra.searchCountryOfResidence";
    public static final String PARAM_SEARCH_NATIVE_PLACE = "com.belvevik.luul.extra.searchNativePlace";
    public static final String PARAM_SEARCH_PURPOSE = "com.belvevik.luul.extra.searchPurpose";
    public static final String PARAM_SEARCH_LANGUAGE = "com.belvevik.luul.extra.searchLanguage";
    public static final String PARAM_GENDER_TYPE_ID = "com.belvevik.luul.extra.genderTypeId";
    public static final String PARAM_USER_IS_MAKE_FRIEND = "com.belvevik.luul.extra.userIsMakeFriend";
    public static final String PARAM_USER_IS_LIKE_SOMEONE = "com.belvevik.luul.extra.userIsLikeSomeone";
    public static final String PARAM_BUSINESS_ID = "com.belvevik.luul.extra.businessId";
    public static final String PARAM_BUSINESS_SHOW_POPULAR = "com.belvevik.luul.extra.show_popular";
    public static final String PARAM_USER_BLOCK_USER = "com.belvevik.luul.extra.blockUser";
    public static final String PARAM_USER_REPORT_CATEGORY = "com.belvevik.luul.extra.reportCategory";
    public static final String PARAM_USER_REPORT_COMMENT = "com.belvevik.luul.extra.reportComment";
    public static final String PARAM_SEARCH_WORD = "com.belvevik.luul.extra.searchWord";
    public static final String PARAM_USER_DISPLAY_ACTION = "com.belvevik.luul.extra.displayAction";
    public static final String PARAM_SEARCH_ONLINE_STATUS = "com.belvevik.luul.extra.onlineStatus";
    public static final String PARAM_BUSINESS_SUGEST_SEARCH_KEYWORD = "com.belvevik.luul.extra.suggestSearchWord";
    /**
     * This has the same key string as PARAM_SEARCH_ONLINE_STATUS. A request that sets both holds a
     * single value under that key.
     */
    public static final String PARAM_REGISTER_USER_ONLINE_STATUS = "com.belvevik.luul.extra.onlineStatus";
    public static final String PARAM_SESSION_ID = "com.belvevik.luul.extra.session_id";
    public static final String PARAM_SEARCH_SOMALI_APP_CODE = "com.belvevik.luul.extra.somaliAppCode";
    public static final String PARAM_USER_SEND_IS_VISTED_NOTIFICATION = "com.belvevik.luul.extra.sendIsVistedNotification";
    public static final String PARAM_SEARCH_AGE_RANGE = "com.belvevik.luul.extra.searchAgeRange";
    public static final String PARAM_USER_SELECTED_HOME_FEED_TYPE = "com.belvevik.luul.extra.selectedHomeFeedType";
    public static final String PARAM_FAKING_LOCATION = "com.belvevik.luul.extra.fakingLocation";
    public static final String PARAM_GROUP_CHAT_REQUEST = "com.belvevik.luul.extra.isGroupChatRequest";


    // This class is not supposed to be instantiated
    private NbsRequestFactory() {
    }

    /**
     * Creates a request to get a list of businesses.
     *
     * @param categoryTypeId  the type of business you wish to search for
     * @param accuracy        the level of accuracy requested for the result
     * @param lastId          if you are doing a pagination the last Id is the id of the last item on the previous list.
     *                        set this to 0 for the initial request.
     * @param distUnitMeasure the distance unit to search in
     * @param latitude        the latitude of your location
     * @param longitude       the longitude of your location
     * @param limit           The number of businesses to retrieve in your list.
     * @param searchWord      the word to search for
     * @param showPopularOnly whether to show popular businesses
     * @return the request for this method.
     */
    public static Request getBusinessListRequest(final int categoryTypeId,
                                                 final int accuracy,
                                                 final int lastId,
                                                 int distUnitMeasure,
                                                 double latitude,
                                                 double longitude,
                                                 int limit,
                                                 String searchWord,
                                                 boolean showPopularOnly) {


        Request request = new Request(REQUEST_TYPE_BUSINESS_LIST);
        // Every numeric argument is stored as its decimal string. For example, a categoryTypeId of
        // 7 becomes "7".
        request.put(PARAM_CATEGORY_TYPE_ID, String.valueOf(categoryTypeId));
        request.put(PARAM_ACCURANCY, String.valueOf(accuracy));
        request.put(PARAM_LAST_ID, String.valueOf(lastId));
        request.put(PARAM_DIST_UNIT_MEASURE, String.valueOf(distUnitMeasure));
        request.put(PARAM_FAKING_LOCATION, String.valueOf(StateManager.getInstance().isFakingLocation()));
        // The id is read from StateManager when the request is built. The request therefore
        // carries whoever is logged on at build time, not at send time.
        request.put(PARAM_USER_ID, String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
        request.put(PARAM_BUSINESS_LIST_LIMIT, String.valueOf(limit));
        // String.valueOf(double) switches to exponent form for small magnitudes. For example,
        // 0.0005 becomes "5.0E-4" and 51.5 stays "51.5".
        request.put(PARAM_LATITUDE, String.valueOf(latitude));
        request.put(PARAM_LONGITUDE, String.valueOf(longitude));
        // The search word is stored as given, without URL encoding, unlike the values in the
        // map-based builders.
        request.put(PARAM_SEARCH_WORD, searchWord);
        // Stored as "true" or "false".
        request.put(PARAM_BUSINESS_SHOW_POPULAR, String.valueOf(showPopularOnly));
        return request;
    }


    /**
     * Creates a request for one page of comments on a home feed item.
     */
    public static Request getUserCommentsListRequest(final int homeFeedId,
                                                     final int lastId,
                                                     final int limit) {

        // Needs a logged-on user, because the current user's id is read at build time.
        Request request = new Request(REQUEST_TYPE_GET_COMMENTS);
        request.put(PARAM_LAST_ID, String.valueOf(lastId));
        // This key is a plain literal, not one of the namespaced PARAM_ constants.
        request.put("home_feed_id", String.valueOf(homeFeedId));
        request.put(PARAM_USER_ID, String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
        request.put(PARAM_USER_SUMMARY_FETCH_LIST_LIMIT, String.valueOf(limit));


        return request;
    }

    /**
     * Creates a request for one page of jobs for an agent.
     */
    public static Request getUserJobsListRequest(final int agentId,
                                                 final int lastId,
                                                 final int limit) {

        // Needs a logged-on user, because the current user's id is read at build time.
        Request request = new Request(REQUEST_TYPE_GET_JOBS);
        request.put(PARAM_LAST_ID, String.valueOf(lastId));
        // This key is a plain literal, not one of the namespaced PARAM_ constants.
        request.put("agent_id", String.valueOf(agentId));
        request.put(PARAM_USER_ID, String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
        request.put(PARAM_USER_SUMMARY_FETCH_LIST_LIMIT, String.valueOf(limit));


        return request;
    }

    /**
     * Creates a request to get a list of user summaries.
     *
     * @param genderTypeId             Gender to query
     * @param accuracy                 The level of accuracy requested for the result
     * @param lastId                   If you are doing a pagination the last Id is the id of the last item on the previous list.
     *                                 set this to 0 for the initial request.
     * @param distUnitMeasure          The distance unit to search in
     * @param latitude                 The latitude of your location
     * @param longitude                The longitude of your location
     * @param limit                    The number of users to retrieve in your list.
     * @param countryOfResidence       The country of residence WS parameter
     * @param townOfResidence          The townOfResidence WS parameter
     * @param nativePlace              The nativePlace WS parameter
     * @param purpose                  The purpose WS parameter
     * @param language                 The language WS parameter
     * @param requestIntentAction      The requestIntentAction WS parameter
     * @param onlineStatus             The onlineStatus WS parameter
     * @param somaliAppCode            The somaliAppCode WS parameter
     * @param search_word_username     The first name WS parameter
     * @param search_last_name         The last name WS parameter
     * @param isGroupChatSingleRequest whether this is a group chat request
     * @return The Request
     */
    public static Request getUserSummaryListRequest(final int genderTypeId,
                                                    final int accuracy,
                                                    final int lastId,
                                                    int distUnitMeasure,
                                                    double latitude,
                                                    double longitude,
                                                    int limit,
                                                    String countryOfResidence,
                                                    String townOfResidence,
                                                    String nativePlace,
                                                    String purpose,
                                                    String language,
                                                    String requestIntentAction,
                                                    String onlineStatus,
                                                    String somaliAppCode,
                                                    String search_word_username, String search_last_name, boolean isGroupChatSingleRequest) {

        // User summary pages use PARAM_USER_SUMMARY_FETCH_LIST_LIMIT for the page size, not the
        // business limit key.
        Request request = new Request(REQUEST_TYPE_USER_SUMMARY_LIST);
        request.put(PARAM_GENDER_TYPE_ID, String.valueOf(genderTypeId));
        request.put(PARAM_ACCURANCY, String.valueOf(accuracy));
        request.put(PARAM_LAST_ID, String.valueOf(lastId));
        request.put(PARAM_DIST_UNIT_MEASURE, String.valueOf(distUnitMeasure));
        request.put(PARAM_FAKING_LOCATION, String.valueOf(StateManager.getInstance().isFakingLocation()));
        request.put(PARAM_USER_ID, String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
        request.put(PARAM_USER_SUMMARY_FETCH_LIST_LIMIT, String.valueOf(limit));
        request.put(PARAM_LATITUDE, String.valueOf(latitude));
        request.put(PARAM_LONGITUDE, String.valueOf(longitude));
        request.put(PARAM_SEARCH_TOWN_OF_RESIDENCE, townOfResidence);
        request.put(PARAM_SEARCH_COUNTRY_OF_RESIDENCE, countryOfResidence);
        request.put(PARAM_SEARCH_NATIVE_PLACE, nativePlace);
        request.put(PARAM_SEARCH_PURPOSE, purpose);
        request.put(PARAM_SEARCH_LANGUAGE, language);
        request.put(PARAM_USER_DISPLAY_ACTION, requestIntentAction);
        // Shares its key string with PARAM_REGISTER_USER_ONLINE_STATUS.
        request.put(PARAM_SEARCH_ONLINE_STATUS, onlineStatus);
        request.put(PARAM_SEARCH_SOMALI_APP_CODE, somaliAppCode);
        // The search names travel under the register first and last name keys.
        request.put(PARAM_REGISTER_USER_FIRST_NAME, search_word_username);
        request.put(PARAM_REGISTER_USER_LAST_NAME, search_last_name);
        // Stored as "true" or "false".
        request.put(PARAM_GROUP_CHAT_REQUEST, String.valueOf(isGroupChatSingleRequest));
        return request;
    }

    /**
     * Creates a request to get a list of businesses for the register page
     *
     * @param categoryTypeId  the type of business you wish to search for
     * @param accuracy        the level of accuracy requested for the result
     * @param lastId          if you are doing a pagination the last Id is the id of the last item on the previous list.
     *                        set this to 0 for the initial request.
     * @param distUnitMeasure the distance unit to search in
     * @param latitude        the latitude of your location
     * @param longitude       the longitude of your location
     * @param limit           The number of businesses to retrieve in your list.
     * @param searchWord      the word to search for
     * @return the request for this method.
     */
    public static Request getBusinessListRequestForRegister(final int categoryTypeId,
                                                            final int accuracy,
                                                            final int lastId,
                                                            int distUnitMeasure,
                                                            double latitude,
                                                            double longitude,
                                                            int limit,
                                                            String searchWord) {


        // This uses its own request type, but the same keys as getBusinessListRequest.
        Request request = new Request(REQUEST_TYPE_BUSINESS_LIST_FOR_REGISTER);
        request.put(PARAM_CATEGORY_TYPE_ID, String.valueOf(categoryTypeId));
        request.put(PARAM_ACCURANCY, String.valueOf(accuracy));
        request.put(PARAM_LAST_ID, String.valueOf(lastId));
        request.put(PARAM_DIST_UNIT_MEASURE, String.valueOf(distUnitMeasure));
        request.put(PARAM_FAKING_LOCATION, String.valueOf(StateManager.getInstance().isFakingLocation()));
        request.put(PARAM_USER_ID, String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
        request.put(PARAM_BUSINESS_LIST_LIMIT, String.valueOf(limit));
        request.put(PARAM_LATITUDE, String.valueOf(latitude));
        request.put(PARAM_LONGITUDE, String.valueOf(longitude));
        request.put(PARAM_SEARCH_WORD, searchWord);
        // Fixed to "false", so the list built for the register page is never limited to popular
        // businesses.
        request.put(PARAM_BUSINESS_SHOW_POPULAR, "false");
        return request;
    }


    /**
     * Creates a request to get full details of a business
     *
     * @param businessId the id of the business you wish to see
     * @return the request for this method.
     */
    public static Request callFullSingleBusinessDetailsWS(final int businessId) {

        // The faking-location flag is stored as "true" or "false", taken from StateManager at
        // build time.
        Request request = new Request(REQUEST_TYPE_FULL_SINGLE_BUSINESS_DETAILS);
        request.put(PARAM_BUSINESS_ID, String.valueOf(businessId));
        request.put(PARAM_FAKING_LOCATION, String.valueOf(StateManager.getInstance().isFakingLocation()));
        request.put(PARAM_USER_ID, String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
        return request;
    }


    /**
     * Creates a request to get business search suggestions for a keyword
     *
     * @param searchKeyword the keyword to get suggestions for
     * @return the request for this method.
     */
    public static Request callBusinessKeywordsSearchSuggestWS(String searchKeyword) {

        Request request = new Request(REQUEST_TYPE_FULL_SINGLE_BUSINESS_DETAILS);
        request.put(PARAM_BUSINESS_SUGEST_SEARCH_KEYWORD, String.valueOf(searchKeyword));
        request.put(PARAM_FAKING_LOCATION, String.valueOf(StateManager.getInstance().isFakingLocation()));
        request.put(PARAM_USER_ID, String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
        return request;
    }

    /**
     * Creates a request to get latest news articles
     *
     * @param newsLanguage     the language in which you want the news.
     * @param latitude         the user's current latitude location
     * @param longitude        the user's current longitude location
     * @param userId           the user whose news articles you want to get
     * @param isFakingLocation whether the location is faked
     * @return the request for this method.
     */
    public static Request getFetchNewsArticlesRequest(String newsLanguage, double latitude, double longitude, String userId, boolean isFakingLocation) {

        Request request = new Request(REQUEST_TYPE_FETCH_NEWS_ARTICLES);
        request.put(PARAM_FAKING_LOCATION, String.valueOf(isFakingLocation));
        request.put(PARAM_USER_ID, userId);
        request.put(PARAM_LATITUDE, String.valueOf(latitude));
        request.put(PARAM_LONGITUDE, String.valueOf(longitude));
        request.put(PARAM_NEWS_ARTICLE_LANGUAGE, newsLanguage);
        return request;
    }


    /**
     * Creates a request to register a user.
     *
     * @param user      the user to register
     * @param latitude  the user's current latitude location
     * @param logitude  the user's current longitude location
     * @return the request for this method.
     */
    public static Request getRegisterUserRequest(User user, double latitude, double logitude) {
        // The gender is stored as the string form of getIsMale().
        Request request = new Request(REQUEST_TYPE_REGISTER_USER);
        request.put(PARAM_REGISTER_USER_FIRST_NAME, user.getFirstName());
        request.put(PARAM_REGISTER_USER_LAST_NAME, user.getLastName());
        request.put(PARAM_REGISTER_USER_EMAIL, user.getEmail());
        request.put(PARAM_REGISTER_USER_PURPOSE, user.getPurpose());
        request.put(PARAM_REGISTER_USER_GENDER, String.valueOf(user.getIsMale()));
        request.put(PARAM_REGISTER_USER_GENDER, String.valueOf(user.getIsMale()));
        request.put(PARAM_REGISTER_USER_ALTERNATIVE_EMAIL, user.getAlternativeEmail());
        // A new SimpleDateFormat is created on each call because the class is not thread-safe. It
        // uses the default time zone, so a date of 5 March 1990 formats as "1990-03-05" in that
        // zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(user.getDateOfBirth());
        request.put(PARAM_REGISTER_USER_DATE_OF_BIRTH, formattedDate);
        request.put(PARAM_REGISTER_USER_REGISTRATION_CHANNEL, user.getRegistrationChannel());
        request.put(PARAM_LATITUDE, String.valueOf(latitude));
        request.put(PARAM_LONGITUDE, String.valueOf(logitude));
        return request;
    }


    /**
     * Creates a request to make a login.
     *
     * @param email      the user's email
     * @param password   the users password
     * @param isPinLogin is this a login with a pin.
     * @param automatic  is this an automatic login.
     * @return the request for this method.
     */
    public static Request getLoginRequest(String email, String password, String isPinLogin, String automatic) {
        // All four values are stored as given. The pin and automatic flags are strings chosen by
        // the caller.
        Request request = new Request(REQUEST_TYPE_LOGIN);
        request.put(PARAM_REGISTER_USER_EMAIL, email);
        request.put(PARAM_LOGIN_PASSWORD, password);
        request.put(PARAM_LOGIN_WITH_PIN, isPinLogin);
        request.put(PARAM_LOGIN_AUTOMATIC, automatic);
        return request;
    }

    /**
     * Creates a request to make a request Password.
     *
     * @param email the user's email
     * @return the request for this method.
     */
    public static Request getRequestPassWord(String email) {
        // Only the email is sent; no user id is read from StateManager.
        Request request = new Request(REQUEST_TYPE_REQUEST_PASSWORD);
        request.put(PARAM_REGISTER_USER_EMAIL, email);
        return request;
    }


    /**
     * Creates a request to make a update User Profile. The given map is emptied.
     *
     * @param updatedData the data that is required to be updated
     * @return the request for this method.
     */
    public static Request getUpdateUserProfileRequest(Map<String, String> updatedData) {
        Request request = new Request(REQUEST_TYPE_UPDATE_USER_PROFILE);
        // Each entry is copied into the request and then removed through the iterator, so the
        // caller's map is always empty afterwards. A map whose iterator does not support remove,
        // such as an unmodifiable one, throws UnsupportedOperationException after the first entry
        // has already been copied.
        Iterator i = updatedData.entrySet().iterator();  // Get an iterator
        while (i.hasNext()) {
            Map.Entry pairs = (Map.Entry) i.next();
            try {
                // Values are URL-encoded as UTF-8 but keys are not, so "a b&c" is stored as
                // "a+b%26c". A null value makes URLEncoder throw; the catch below skips that
                // entry, and it is still removed from the map.
                request.put((String) pairs.getKey(), URLEncoder.encode((String) pairs.getValue(), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            i.remove();
        }

        return request;
    }


    /**
     * Creates a request to update a business. The given map is emptied.
     *
     * @param updatedData the data that is required to be updated
     * @return the request for this method.
     */
    public static Request getUpdateBusinessRequest(Map<String, String> updatedData) {
        // The given map is emptied. An entry whose value fails to encode is skipped but still
        // removed.
        Request request = new Request(REQUEST_TYPE_UPDATE_BUSINESS);
        Iterator i = updatedData.entrySet().iterator();  // Get an iterator
        while (i.hasNext()) {
            Map.Entry pairs = (Map.Entry) i.next();
            try {
                request.put((String) pairs.getKey(), URLEncoder.encode((String) pairs.getValue(), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            i.remove();
        }

        return request;
    }

    /**
     * Builds a common-API request from arbitrary key/value pairs and empties the given map.
     */
    public static Request callCommonApisWS(Map<String, String> updatedData) {
        Request request = new Request(REQUEST_TYPE_COMMON_APIs);
        Iterator i = updatedData.entrySet().iterator();  // Get an iterator
        while (i.hasNext()) {
            Map.Entry pairs = (Map.Entry) i.next();
            // Unlike the other map-based builders, values are put as given, without URL encoding.
            // The map is still emptied entry by entry.
            request.put((String) pairs.getKey(), (String) pairs.getValue());
            i.remove();
        }

        return request;
    }

    /**
     * Builds a comment request from the given pairs and URL-encodes each value. The given map is
     * emptied.
     */
    public static Request callRecordCommentWS(Map<String, String> updatedData) {
        Request request = new Request(REQUEST_TYPE_COMMENT_APIs);
        Iterator i = updatedData.entrySet().iterator();  // Get an iterator
        while (i.hasNext()) {
            Map.Entry pairs = (Map.Entry) i.next();
            try {
                // Only UnsupportedEncodingException is caught here, so a null value propagates out
                // of the loop. The request is then lost and the map is left partly drained.
                request.put((String) pairs.getKey(), URLEncoder.encode((String) pairs.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            i.remove();
        }

        return request;
    }

    /**
     * Creates a request to get full details of a target users' profile
     *
     * @param selectedTargetUserId2    the id of the target user you wish to see
     * @param onlineStatus             The current user status, sent only when not null
     * @param sendIsVistedNotification whether to send a visited notification
     * @return the request for this method.
     */
    public static Request getFullTargetUserDetailsRequest(int selectedTargetUserId2, String onlineStatus, boolean sendIsVistedNotification) {

        Request request = new Request(REQUEST_TYPE_FULL_TARGET_USER_DETAILS);
        // In this request PARAM_USER_ID carries the target user's id, not the logged-on user's id.
        request.put(PARAM_USER_ID, String.valueOf(selectedTargetUserId2));
        // When onlineStatus is null the key is left out entirely, rather than being sent as the
        // text "null".
        if (onlineStatus != null) {
            request.put(PARAM_REGISTER_USER_ONLINE_STATUS, String.valueOf(onlineStatus));
        }
        // Stored as "true" or "false".
        request.put(PARAM_USER_SEND_IS_VISTED_NOTIFICATION, String.valueOf(sendIsVistedNotification));
        return request;
    }


    /**
     * Creates a request to make or unmake a friend
     *
     * @param makeFriend            if the user you are requesting is to be made a friend or not
     * @param currentLoggedOnUserId the user that is making the request to be a friend
     * @param guestUserId           the guest user that will be made a friend
     * @return the request for this method.
     */
    public static Request makeFriendRequest(boolean makeFriend, int currentLoggedOnUserId, int guestUserId) {

        Request request = new Request(REQUEST_TYPE_MAKE_FRIEND);
        // The friend flag is stored as "true" or "false". The same builder both makes and removes
        // a friendship.
        request.put(PARAM_USER_ID, String.valueOf(currentLoggedOnUserId));
        request.put(PARAM_USER_IS_MAKE_FRIEND, String.valueOf(makeFriend));
        request.put(PARAM_USER_TARGET_USER_ID, String.valueOf(guestUserId));
        return request;
    }


    /**
     * Creates a request to like or unlike someone
     *
     * @param likeFriend            if the user likes someone
     * @param currentLoggedOnUserId the current logged in user id
     * @param guestUserId           the user selected by the logged on user
     * @return the request for this method.
     */
    public static Request likeSomeoneRequest(boolean likeFriend, int currentLoggedOnUserId, int guestUserId) {

        // Stored as "true" or "false"; false sends an unlike through the same request type.
        Request request = new Request(REQUEST_TYPE_LIKE_SOMEONE);
        request.put(PARAM_USER_ID, String.valueOf(currentLoggedOnUserId));
        request.put(PARAM_USER_IS_LIKE_SOMEONE, String.valueOf(likeFriend));
        request.put(PARAM_USER_TARGET_USER_ID, String.valueOf(guestUserId));
        return request;
    }


    /**
     * Creates a request to block or unblock a user
     *
     * @param blockUser             if user wants to block someone
     * @param currentLoggedOnUserId the connecting user id
     * @param guestUserId           the selected user id
     * @return the request for this method.
     */
    public static Request blockUserRequest(boolean blockUser, int currentLoggedOnUserId, int guestUserId) {
        // Stored as "true" or "false"; false sends an unblock through the same request type.
        Request request = new Request(REQUEST_TYPE_BLOCK_USER);
        request.put(PARAM_USER_ID, String.valueOf(currentLoggedOnUserId));
        request.put(PARAM_USER_BLOCK_USER, String.valueOf(blockUser));
        request.put(PARAM_USER_TARGET_USER_ID, String.valueOf(guestUserId));
        return request;
    }


    /**
     * Creates a request to check if the user exists
     *
     * @param forAcknowledgement the email to check
     * @return the request
     */
    public static Request checkIfUserExistsRequest(String forAcknowledgement) {
        // Only the email is sent, under the register email key.
        Request request = new Request(REQUEST_TYPE_CHECK_IF_USER_EXISTS);
        request.put(PARAM_REGISTER_USER_EMAIL, forAcknowledgement);
        return request;
    }

    /**
     * Creates a request reporting one user to another. The category and comment are stored as
     * given.
     */
    public static Request callReportUserWS(String reporterId, String accusedId, String selected, String commentString) {
        Request request = new Request(REQUEST_TYPE_REPORT_USER);
        request.put(PARAM_USER_ID, reporterId);
        request.put(PARAM_USER_TARGET_USER_ID, accusedId);
        request.put(PARAM_USER_REPORT_CATEGORY, selected);
        request.put(PARAM_USER_REPORT_COMMENT, commentString);
        return request;
    }

    /**
     * Creates a close-account request. It reuses the report category and comment keys for the
     * chosen option and the comment.
     */
    public static Request callCloseUserAccountWS(String reporterId, String accusedId, String selected, String commentString) {
        Request request = new Request(REQUEST_TYPE_CLOSE_USER_ACCOUNT);
        request.put(PARAM_USER_ID, reporterId);
        request.put(PARAM_USER_TARGET_USER_ID, accusedId);
        request.put(PARAM_USER_REPORT_CATEGORY, selected);
        request.put(PARAM_USER_REPORT_COMMENT, commentString);
        return request;
    }

    /**
     * Creates a delete-business request. It reuses the report category and comment keys for the
     * chosen option and the comment.
     */
    public static Request callDeleteBusinessWS(String userId, String businessId, String selectedOption, String commentString) {
        Request request = new Request(REQUEST_TYPE_DELETE_BUSINESS);
        request.put(PARAM_BUSINESS_ID, businessId);
        request.put(PARAM_USER_ID, userId);
        request.put(PARAM_USER_REPORT_CATEGORY, selectedOption);
        request.put(PARAM_USER_REPORT_COMMENT, commentString);
        return request;
    }

    /**
     * Creates a blacklist request for the accused user. It carries only the two ids and the
     * comment.
     */
    public static Request callBlacklistUserDeviceWS(String reporterId, String accusedId, String commentString) {
        Request request = new Request(REQUEST_TYPE_BLACKLIST_USER);
        request.put(PARAM_USER_ID, reporterId);
        request.put(PARAM_USER_TARGET_USER_ID, accusedId);
        request.put(PARAM_USER_REPORT_COMMENT, commentString);
        return request;
    }

    /**
     * Creates a request to get a home feed list
     *
     * @param currentlySelectedFeedType the selected feed type
     * @param accuracy                  the level of accuracy requested for the result
     * @param lastId                    if you are doing a pagination the last Id is the id of the last item on the previous list.
     *                                  set this to 0 for the initial request.
     * @param distUnitMeasure           the distance unit to search in
     * @param latitude                  the latitude of your location
     * @param longitude                 the longitude of your location
     * @param limit                     The number of items to retrieve in your list.
     * @return the request for this method.
     */
    public static Request getHomeFeedListRequest(int currentlySelectedFeedType, int accuracy, int lastId, int distUnitMeasure, double latitude, double longitude, int limit) {

        // Home feed pages use PARAM_USER_SUMMARY_FETCH_LIST_LIMIT for the page size.
        Request request = new Request(REQUEST_TYPE_HOME_FEED_LIST);
        // If any step throws, the request is still returned with only the parameters put before
        // that step. Callers can receive a request without a user id, limit or location.
        try {
            request.put(PARAM_USER_SELECTED_HOME_FEED_TYPE, String.valueOf(currentlySelectedFeedType));
            request.put(PARAM_ACCURANCY, String.valueOf(accuracy));
            request.put(PARAM_LAST_ID, String.valueOf(lastId));
            request.put(PARAM_DIST_UNIT_MEASURE, String.valueOf(distUnitMeasure));
            request.put(PARAM_USER_ID, String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
            request.put(PARAM_USER_SUMMARY_FETCH_LIST_LIMIT, String.valueOf(limit));
            request.put(PARAM_LATITUDE, String.valueOf(latitude));
            request.put(PARAM_LONGITUDE, String.valueOf(longitude));
        } catch (Exception e) {

        }

        return request;
    }

    /**
     * Creates a request for the stored location of the given user.
     */
    public static Request getUserLatandLogitude(String userId) {
        Request request = new Request(REQUEST_TYPE_GET_USER_LAT_LONG);
        request.put(PARAM_USER_ID, userId);
        return request;
    }

    /**
     * Builds a feedback request from the given pairs and URL-encodes each value as UTF-8. The
     * given map is emptied, and an entry whose encoding throws is skipped but still removed.
     */
    public static Request sendFeedback(Map<String, String> feedbackMapData) {
        Request request = new Request(REQUEST_TYPE_SEND_FEEDBACK);
        Iterator i = feedbackMapData.entrySet().iterator();  // Get an iterator
        while (i.hasNext()) {
            Map.Entry pairs = (Map.Entry) i.next();
            try {
                request.put((String) pairs.getKey(), URLEncoder.encode((String) pairs.getValue(), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            i.remove();
        }

        return request;

    }

    /**
     * Builds a job update request from the given pairs, URL-encoding each value. The given map is
     * emptied.
     */
    public static Request getUpdateJobRequest(Map<String, String> updatedData) {
        Request request = new Request(REQUEST_TYPE_UPDATE_JOBS);
        Iterator i = updatedData.entrySet().iterator();  // Get an iterator
        while (i.hasNext()) {
            Map.Entry pairs = (Map.Entry) i.next();
            try {
                request.put((String) pairs.getKey(), URLEncoder.encode((String) pairs.getValue(), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            i.remove();
        }

        return request;
    }

    /**
     * Creates a request asking whether the two given users are friends.
     */
    public static Request isFriend(String userId, String friendId) {
        Request request = new Request(REQUEST_TYPE_IS_FRIEND);
        request.put(PARAM_USER_ID, userId);
        // Here PARAM_USER_IS_MAKE_FRIEND carries the friend's id. In makeFriendRequest the same
        // key carries "true" or "false".
        request.put(PARAM_USER_IS_MAKE_FRIEND, friendId);
        return request;
    }
}

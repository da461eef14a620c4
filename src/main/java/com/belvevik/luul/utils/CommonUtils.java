package com.belvevik.luul.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvevik.luul.NbsBaseApplication;
import com.belvevik.luul.R;
import com.belvevik.luul.activities.ControlActivity;
import com.belvevik.luul.data.factory.UserJsonFactory;
import com.belvevik.luul.data.model.FeedCommentExtended;
import com.belvevik.luul.data.provider.CommentContent;
import com.belvevik.luul.data.provider.MyJobsContent;
import com.belvevik.luul.fragments.TvFragment;
import com.belvevik.luul.managers.StateManager;
import com.belvevik.luul.model.MediaStation;
import com.belvevik.luul.model.MobileBusiJob;
import com.belvevik.luul.receivers.AppAlarmReceiver;
import com.belvevik.luul.ui.theme.SkinSelector;
import com.foxykeep.datadroid.exception.DataException;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole app: analytics, error logging, request hashing, HTTP calls,
 * the shared Gson, dialog headers and station lists, pick-list labels, Places URLs, the location
 * alarm, bitmaps and provider rows.
 */
public final class CommonUtils {

    private static final String TAG = "CommonUtils";

    /** Date pattern of every date in the JSON replies, always in UTC. */
    private static final String UTC_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /** Pattern of the date columns of the comment and job tables, as their screens parse them. */
    private static final String DB_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Base of the Places and Directions URLs when the setting google_maps_api_root_url is absent. */
    private static final String DEFAULT_GOOGLE_MAPS_API_ROOT_URL = "https://maps.googleapis.com/maps/api/";

    private static final int HTTP_TIMEOUT_MILLIS = 30000;

    private static final String RANDOM_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final Gson UTC_GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new UtcDateTypeAdapter())
            .create();

    private CommonUtils() {
    }

    // ------------------------------------------------------------------ analytics and errors

    /**
     * Sends an analytics event through the app tracker, when analytics is enabled. The label may
     * be null.
     */
    public static void sendEventGAnalytics(String category, String action, String label) {
        NbsBaseApplication app = NbsBaseApplication.getInstance();
        if (app == null || !app.isEnableGoogleAnalytics()) {
            return;
        }
        try {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action);
            if (label != null) {
                builder.setLabel(label);
            }
            app.getTracker(NbsBaseApplication.TrackerName.APP_TRACKER).send(builder.build());
        } catch (Exception e) {
            Log.w(TAG, "Analytics event not sent: " + category + "/" + action, e);
        }
    }

    /**
     * Sends an analytics screen view through the app tracker, when analytics is enabled.
     */
    public static void recordScreenViewGAnalytics(String screenName) {
        NbsBaseApplication app = NbsBaseApplication.getInstance();
        if (app == null || !app.isEnableGoogleAnalytics()) {
            return;
        }
        try {
            Tracker tracker = app.getTracker(NbsBaseApplication.TrackerName.APP_TRACKER);
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Log.w(TAG, "Analytics screen view not sent: " + screenName, e);
        }
    }

    /**
     * Records a handled exception. No crash-report library is set up, so it goes to the log.
     */
    public static void sendCaughtExceptionToAcra(Exception e) {
        Log.e(TAG, "Caught exception", e);
    }

    // ------------------------------------------------------------------ requests

    /**
     * Lower-case hex digest of data followed directly by salt (data + salt), e.g.
     * getHash("abc", "", "MD5") = "900150983cd24fb0d6963f7d28e17f72". A null data is taken as
     * "null". Returns "" if the algorithm is unknown.
     */
    public static String getHash(String data, String salt, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] hash = digest.digest((String.valueOf(data) + (salt == null ? "" : salt)).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (int i = 0; i < hash.length; i++) {
                hex.append(String.format(Locale.US, "%02x", hash[i] & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            sendCaughtExceptionToAcra(e);
            return "";
        }
    }

    /**
     * Synchronous POST of params as application/x-www-form-urlencoded (a null value is sent
     * empty). Returns the reply body, or null when the request fails or the reply status is not
     * 2xx. Call it off the UI thread.
     */
    public static String makeServerHitWithParams(String url, Context context, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    body.append('=');
                    body.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            }
            byte[] bytes = body.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(HTTP_TIMEOUT_MILLIS);
            connection.setReadTimeout(HTTP_TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                Log.w(TAG, "HTTP " + status + " from " + url);
                return null;
            }
            return readBody(connection.getInputStream());
        } catch (Exception e) {
            Log.w(TAG, "Request to " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * GET of the URL, returning the reply body. Throws when the request fails or the reply status
     * is not 2xx. Call it off the UI thread.
     */
    public static String downloadUrl(String strUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
        try {
            connection.setConnectTimeout(HTTP_TIMEOUT_MILLIS);
            connection.setReadTimeout(HTTP_TIMEOUT_MILLIS);
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " from " + strUrl);
            }
            return readBody(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The Gson every JSON factory uses. Dates are read and written as yyyy-MM-dd'T'HH:mm:ss'Z'
     * in UTC, whatever the device's zone.
     */
    public static Gson getUtcGson() {
        return UTC_GSON;
    }

    /**
     * Date adapter of getUtcGson: the UTC pattern above, JSON null for a null date.
     */
    static final class UtcDateTypeAdapter extends TypeAdapter<Date> {

        private SimpleDateFormat newFormat() {
            SimpleDateFormat format = new SimpleDateFormat(UTC_DATE_PATTERN, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(newFormat().format(value));
            }
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String text = in.nextString();
            try {
                return newFormat().parse(text);
            } catch (ParseException e) {
                throw new JsonSyntaxException("Date not in " + UTC_DATE_PATTERN + ": " + text, e);
            }
        }
    }

    /**
     * true for "true" or "1" in any letter case (surrounding blanks ignored); false for anything
     * else, including null.
     */
    public static boolean stringToBoolean(String value) {
        if (value == null) {
            return false;
        }
        String trimmed = value.trim();
        return "true".equalsIgnoreCase(trimmed) || "1".equals(trimmed);
    }

    // ------------------------------------------------------------------ screen and dialogs

    /**
     * True when the screen is at least widthDp density-independent pixels wide.
     */
    public static boolean canFit(int widthDp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (metrics.widthPixels / metrics.density) >= widthDp;
    }

    /**
     * Custom dialog title: a row with the dark gradient background holding the title, 18dp,
     * centred, with 5dp margins.
     */
    @SuppressWarnings("deprecation")
    public static LinearLayout getHeader(String titleText, Context context) {
        LinearLayout headerLayout = new LinearLayout(context);
        // setBackground exists only from JELLY_BEAN on; older versions need setBackgroundDrawable.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            headerLayout.setBackgroundDrawable(Constants.THREE_POINT_DARK_GRADIENT);
        } else {
            headerLayout.setBackground(Constants.THREE_POINT_DARK_GRADIENT);
        }
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        int margin = dpToPx(5, context);
        TextView txtDialog = new TextView(context);
        txtDialog.setGravity(Gravity.CENTER);
        txtDialog.setText(titleText);
        txtDialog.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // light text, readable on the dark gradient
        txtDialog.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams pText = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        pText.setMargins(margin, margin, margin, margin);
        pText.gravity = Gravity.CENTER_VERTICAL;
        headerLayout.addView(txtDialog, 0, pText);
        return headerLayout;
    }

    private static int dpToPx(final int dp, Context context) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) Math.ceil(px);
    }

    /**
     * A dialog with a message and one button that closes it.
     */
    public static void showAlertDialog(Context context, String title, String message, String okText) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, null)
                .show();
    }

    /**
     * Asks before closing the halal dating account. Yes sends the account back to type 1 (free)
     * through the profile update; No closes the dialog.
     */
    public static void showCloseHalalDatingAccountWarningDialog(Context context) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.close_halal_dating_account)
                .setMessage(R.string.utils_close_halal_dating_account_warning_body)
                .setPositiveButton(R.string.yes, new CloseHalalDatingAccountListener())
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Yes button of showCloseHalalDatingAccountWarningDialog.
     */
    static final class CloseHalalDatingAccountListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            sendEventGAnalytics("USER_ACCOUNT", "MARRIAGE_DATING_ACCOUNT_CLOSED", null);
            Map<String, String> updatedData = new HashMap<String, String>();
            updatedData.put("user_summary_account_type", String.valueOf(1));
            updatedData.put("user_id", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getId()));
            updatedData.put("email", String.valueOf(StateManager.getInstance().getCurrentLoggedOnUserWrapper().getUser().getEmail()));
            StateManager.getInstance().callUpdateUserProfileWS(updatedData);
        }
    }

    // ------------------------------------------------------------------ radio and TV

    /**
     * Dialog listing the radio stations (see getStationNames), titled with header; a tap is
     * handled by RadioStationClickListener.
     */
    public static void showRadioList(ControlActivity activity, LinearLayout header, String themeName) {
        String[] listArray = getStationNames(NbsBaseApplication.getInstance().getRadios());
        ListView listView = newStationListView(activity, listArray, themeName);
        AlertDialog dialogDetails = newStationDialog(activity, header, listView);
        listView.setOnItemClickListener(new RadioStationClickListener(dialogDetails, listArray, activity));
        dialogDetails.show();
    }

    /**
     * Dialog listing the TV stations (see getStationNames), titled with header; a tap is handled
     * by TvStationClickListener, which ignores entries starting with "...".
     */
    public static void showTVsList(ControlActivity activity, LinearLayout header, String themeName) {
        String[] listArray = getStationNames(NbsBaseApplication.getInstance().getTvs());
        ListView listView = newStationListView(activity, listArray, themeName);
        AlertDialog dialogDetails = newStationDialog(activity, header, listView);
        listView.setOnItemClickListener(new TvStationClickListener(listArray, dialogDetails, activity));
        dialogDetails.show();
    }

    /**
     * The long names of the config list (the "radios" or "tvs" setting, a JSON array of
     * MediaStation; headers start with "..."), in order.
     */
    private static String[] getStationNames(String configList) {
        List<String> names = new ArrayList<String>();
        try {
            List<MediaStation> stations = UserJsonFactory.parseMediaSationsList(configList);
            if (stations != null) {
                for (int i = 0; i < stations.size(); i++) {
                    names.add(stations.get(i).getLongName());
                }
            }
        } catch (DataException e) {
            sendCaughtExceptionToAcra(e);
        }
        return names.toArray(new String[names.size()]);
    }

    private static ListView newStationListView(Context context, String[] listArray, String themeName) {
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, listArray));
        SkinSelector.applyViewBackground(themeName, null, listView);
        return listView;
    }

    private static AlertDialog newStationDialog(Context context, LinearLayout header, ListView listView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCustomTitle(header);
        builder.setView(listView);
        return builder.create();
    }

    /**
     * Plays a TV station: in an outside player when its instruction is "play_native" (any letter
     * case), otherwise in TvFragment, which replaces R.id.base_fragment. station may be null
     * (then TvFragment). afterParse is true when called once the stream URL was parsed in the
     * background; the transaction is then committed even if the activity's state was saved
     * meanwhile.
     */
    public static void launchTvPlayer(MediaStation station, String name, ControlActivity activity, boolean afterParse) {
        if (station != null && station.getInstruction() != null && station.getInstruction().equalsIgnoreCase("play_native")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(station.getStreamingUrl()), "video/*");
                activity.startActivity(intent);
                return;
            } catch (Exception e) {
                // no player for the stream: the in-app player below plays it
                Log.w(TAG, "No player for " + name, e);
            }
        }
        {
            FragmentTransaction ft = StateManager.getInstance().getmActivity().getSupportFragmentManager().beginTransaction();
            TvFragment tvFragment = TvFragment.newInstance(name);
            ft.setCustomAnimations(
                    R.anim.slide_in_left,  // enter
                    R.anim.slide_out_right, // exit
                    R.anim.slide_in_right,   // popEnter
                    R.anim.slide_out_left  // popExit
            );
            ft.replace(R.id.base_fragment, tvFragment);
            ft.addToBackStack(null);
            if (afterParse) {
                ft.commitAllowingStateLoss();
            } else {
                ft.commit();
            }
        }
    }

    /**
     * Downloads a station's web page and returns the first stream address in it: an rtmp or
     * rtsp URL, or an http(s) URL to an .m3u8, .mp4 or .flv file. Null when the page cannot be
     * read or has none. Runs on a background thread.
     */
    public static String getParsedTV(String stationLongName, String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return null;
        }
        try {
            String page = downloadUrl(pageUrl);
            Matcher matcher = STREAM_URL_PATTERN.matcher(page);
            if (matcher.find()) {
                return matcher.group(1).replace("\\/", "/");
            }
            Log.w(TAG, "No stream address in the page of " + stationLongName);
        } catch (Exception e) {
            Log.w(TAG, "Cannot read the page of " + stationLongName, e);
        }
        return null;
    }

    private static final Pattern STREAM_URL_PATTERN = Pattern.compile(
            "((?:rtmpe?|rtsp)://[^\\s\"'<>]+|https?:(?:\\\\?/){2}[^\\s\"'<>]+?\\.(?:m3u8|mp4|flv)(?:\\?[^\\s\"'<>]*)?)(?=[\\s\"'<>]|$)",
            Pattern.CASE_INSENSITIVE);

    // ------------------------------------------------------------------ label and value lists

    public static String[] getCountryList(Context context) {
        return context.getResources().getStringArray(R.array.countries_array);
    }

    public static String[] getOriginDistrictList(Context context) {
        return context.getResources().getStringArray(R.array.origin_districts_array);
    }

    /** Labels of the language picker, in the order of R.array.languages_list_array. */
    public static String[] getLanguages(Context context) {
        return context.getResources().getStringArray(R.array.utils_languages_labels);
    }

    /** The preferred-language values, R.array.languages_list_array. */
    public static String[] getLanguageList(Context context) {
        return context.getResources().getStringArray(R.array.languages_list_array);
    }

    /** 0 = male, 1 = female, like R.array.gender_array_values. */
    public static String[] getGenderList(Context context) {
        return context.getResources().getStringArray(R.array.gender_array_label);
    }

    public static String[] getEducationLevel(Context context) {
        return context.getResources().getStringArray(R.array.utils_education_level_labels);
    }

    public static String[] getEducationLevelValues(Context context) {
        return context.getResources().getStringArray(R.array.education_level_array_values);
    }

    public static String[] getMarriageHistoryList(Context context) {
        return context.getResources().getStringArray(R.array.utils_marriage_history_labels);
    }

    public static String[] getMarriageHistoryValues(Context context) {
        return context.getResources().getStringArray(R.array.marriage_history_array_values);
    }

    /** Indexed by the stored religion number. */
    public static String[] getReligionList(Context context) {
        return context.getResources().getStringArray(R.array.utils_religion_labels);
    }

    /** Indexed by the stored religiousness number. */
    public static String[] getReligiousnessList(Context context) {
        return context.getResources().getStringArray(R.array.utils_religiousness_labels);
    }

    /** 0 = no, 1 = yes. */
    public static String[] getSmokingList(Context context) {
        return context.getResources().getStringArray(R.array.utils_smoking_labels);
    }

    /** 0 = no, 1 = yes. */
    public static String[] getConductSalahList(Context context) {
        return context.getResources().getStringArray(R.array.utils_conduct_salah_labels);
    }

    /** 0 = no, 1 = yes. */
    public static String[] getAlreadyHaveChildrenList(Context context) {
        return context.getResources().getStringArray(R.array.utils_already_have_children_labels);
    }

    public static String[] gettMapLocationSelectList(Context context) {
        return context.getResources().getStringArray(R.array.utils_map_location_select_labels);
    }

    public static String[] getMapLocationSelectValuesList(Context context) {
        return context.getResources().getStringArray(R.array.map_location_select_array_values);
    }

    /** In the order of the state actions ACCEPTED, CANCELLED, FINISH_WITH_SUCCESS, FINISH_WITH_FAILURE. */
    public static String[] gettJobStateSelectList(Context context) {
        return context.getResources().getStringArray(R.array.utils_job_state_select_labels);
    }

    public static String[] getJobStateSelectValuesList(Context context) {
        return context.getResources().getStringArray(R.array.utils_job_state_select_values);
    }

    /** 0 = no, 1 = yes, as booleanToInt gives them. */
    public static String[] getIsMobileBusinessList(Context context) {
        return context.getResources().getStringArray(R.array.utils_is_mobile_business_labels);
    }

    public static String[] getIsMobileBusinessValues(Context context) {
        return context.getResources().getStringArray(R.array.is_mobile_business_values);
    }

    /** Choices offered for a public photo; the values are R.array.public_photo_array_values. */
    public static String[] getMakePhotoPublicteList(Context context) {
        return context.getResources().getStringArray(R.array.utils_public_photo_labels);
    }

    /** Choices offered for a private photo; the values are R.array.private_photo_array_values. */
    public static String[] getMakePhotoPrivateList(Context context) {
        return context.getResources().getStringArray(R.array.utils_private_photo_labels);
    }

    /**
     * String resource of a business category's name. Ids as in NearbyBusinessCategoryFragment:
     * 1 to 24 (no 18) and 25 for all businesses; any other id gives "other businesses".
     */
    public static int getCategoryResourceIdFromCategoryId(int categoryId) {
        switch (categoryId) {
            case 1: return R.string.busi_category_money_transfer;
            case 2: return R.string.busi_category_somali_restaurants;
            case 3: return R.string.busi_category_somali_hotels;
            case 4: return R.string.busi_category_somali_food_butchers;
            case 5: return R.string.busi_category_somali_taxi_drivers;
            case 6: return R.string.busi_category_somali_clothes_jewellery;
            case 7: return R.string.busi_category_health_centres;
            case 8: return R.string.busi_category_somali_community_centres;
            case 9: return R.string.busi_category_events_and_weddings;
            case 10: return R.string.busi_category_somali_mechanics;
            case 11: return R.string.busi_category_somali_skilled_workers;
            case 12: return R.string.busi_category_electronic_firms;
            case 13: return R.string.busi_category_government_agencies;
            case 14: return R.string.busi_category_shipping_and_moving;
            case 15: return R.string.busi_category_estate_agencies;
            case 16: return R.string.busi_category_lawyers_and_solicitors;
            case 17: return R.string.busi_category_somali_bookshops;
            case 19: return R.string.busi_category_wholesaler_businesses;
            case 20: return R.string.busi_category_quranic_schools;
            case 21: return R.string.busi_category_tuition_schools;
            case 22: return R.string.busi_category_media;
            case 23: return R.string.busi_category_hair_beauty;
            case 24: return R.string.busi_category_other_businesses;
            case 25: return R.string.busi_category_all_businesses;
            default: return R.string.busi_category_other_businesses;
        }
    }

    /**
     * Drawable of a sponsor's logo: the drawable named after the sponsor (lower case, each run of
     * other characters than letters and digits as "_"), else the generic category picture.
     */
    public static int getCompanyImageResourceId(String sponsorName) {
        if (!TextUtils.isEmpty(sponsorName)) {
            String resourceName = sponsorName.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
            NbsBaseApplication app = NbsBaseApplication.getInstance();
            int id = app.getResources().getIdentifier(resourceName, "drawable", app.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return R.drawable.category;
    }

    /**
     * Localised title of a group chat room (the names GroupChatRoomFragment knows); any other
     * name is returned as it is.
     */
    public static String getGroupChatRoomTitle(String roomName, Context context) {
        if (roomName == null) {
            return null;
        }
        String name = roomName.trim();
        if (name.equalsIgnoreCase("Africa")) {
            return context.getString(R.string.africa);
        } else if (name.equalsIgnoreCase("Europe")) {
            return context.getString(R.string.europe);
        } else if (name.equalsIgnoreCase("Australia")) {
            return context.getString(R.string.australia);
        } else if (name.equalsIgnoreCase("Asia")) {
            return context.getString(R.string.asia);
        } else if (name.equalsIgnoreCase("North America")) {
            return context.getString(R.string.north_america);
        } else if (name.equalsIgnoreCase("South America")) {
            return context.getString(R.string.south_america);
        } else if (name.equalsIgnoreCase("Under 18s")) {
            return context.getString(R.string.under_18s);
        }
        return roomName;
    }

    // ------------------------------------------------------------------ small conversions

    /** true = 1, false = 0, null = -1. */
    public static int booleanToInt(Boolean value) {
        if (value == null) {
            return -1;
        }
        return value.booleanValue() ? 1 : 0;
    }

    /**
     * The date as yyyy-MM-dd (the format registration sends), from day, month (1-based) and year,
     * e.g. ("5", "3", "1990") gives "1990-03-05".
     */
    public static String getFormattedDate(String day, String month, String year) {
        return String.format(Locale.US, "%04d-%02d-%02d",
                Integer.parseInt(year.trim()), Integer.parseInt(month.trim()), Integer.parseInt(day.trim()));
    }

    /**
     * First letter of each word in upper case, the rest in lower case: "aHMED ali" gives
     * "Ahmed Ali". Null stays null.
     */
    public static String toTitleCase(String input) {
        if (input == null) {
            return null;
        }
        StringBuilder titleCase = new StringBuilder(input.length());
        boolean nextTitleCase = true;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isWhitespace(c)) {
                nextTitleCase = true;
                titleCase.append(c);
            } else if (nextTitleCase) {
                titleCase.append(Character.toTitleCase(c));
                nextTitleCase = false;
            } else {
                titleCase.append(Character.toLowerCase(c));
            }
        }
        return titleCase.toString();
    }

    /**
     * The pattern with each 'R' replaced by a random letter or digit; other characters stay.
     */
    public static String generateRandomCharacters(String pattern) {
        StringBuilder result = new StringBuilder(pattern.length());
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == 'R') {
                result.append(RANDOM_CHARACTERS.charAt(RANDOM.nextInt(RANDOM_CHARACTERS.length())));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    // ------------------------------------------------------------------ device

    /**
     * The e-mail addresses among the device's account names, in account order.
     */
    public static Set<String> getAllAccounts(Context context) {
        Set<String> emails = new LinkedHashSet<String>();
        try {
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (int i = 0; i < accounts.length; i++) {
                if (accounts[i].name != null && Patterns.EMAIL_ADDRESS.matcher(accounts[i].name).matches()) {
                    emails.add(accounts[i].name);
                }
            }
        } catch (Exception e) {
            sendCaughtExceptionToAcra(e);
        }
        return emails;
    }

    /**
     * The device's account e-mail: the first Google account's address, else the first address
     * among all accounts, else null.
     */
    public static String getEmail(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            for (int i = 0; i < accounts.length; i++) {
                if (accounts[i].name != null && Patterns.EMAIL_ADDRESS.matcher(accounts[i].name).matches()) {
                    return accounts[i].name;
                }
            }
        } catch (Exception e) {
            sendCaughtExceptionToAcra(e);
        }
        Set<String> all = getAllAccounts(context);
        return all.isEmpty() ? null : all.iterator().next();
    }

    public static boolean appInstalledOrNot(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Intent that brings the running instance of the activity class to the front.
     */
    public static Intent reorder(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    /**
     * Deletes the app's local data: databases, files and cache, and with includePreferences also
     * the shared preferences. Callers exit the process afterwards.
     */
    public static void clearApplicationData(Context context, boolean includePreferences) {
        String[] databases = context.databaseList();
        for (int i = 0; i < databases.length; i++) {
            context.deleteDatabase(databases[i]);
        }
        deleteDirContents(context.getFilesDir());
        deleteDirContents(context.getCacheDir());
        if (includePreferences) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
            deleteDirContents(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
        }
    }

    private static void deleteDirContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.length; i++) {
            if (children[i].isDirectory()) {
                deleteDirContents(children[i]);
            }
            if (!children[i].delete()) {
                Log.w(TAG, "Cannot delete " + children[i]);
            }
        }
    }

    // ------------------------------------------------------------------ location alarm

    /**
     * (Re)starts the repeating alarm that broadcasts to AppAlarmReceiver, which starts
     * UpdatingService. It first fires one interval from now, then every
     * NbsBaseApplication.getLocationUpdateIntervalInMilliseconds().
     */
    public static void scheduleAlarmManager(Context context) {
        long interval = NbsBaseApplication.getInstance().getLocationUpdateIntervalInMilliseconds();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval, getAlarmIntent(context));
    }

    /**
     * Stops the alarm set by scheduleAlarmManager.
     */
    public static void cancelAlarmManager(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context));
    }

    private static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, AppAlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // ------------------------------------------------------------------ Places URLs

    /**
     * Base URL of the Places and Directions services: the setting google_maps_api_root_url (with
     * a trailing "/"), else the public service.
     */
    public static String getGoogleMapsApiRootUrl() {
        Map<String, String> configs = NbsBaseApplication.getInstance().getAppConfigs();
        String root = configs == null ? null : configs.get("google_maps_api_root_url");
        if (TextUtils.isEmpty(root)) {
            return DEFAULT_GOOGLE_MAPS_API_ROOT_URL;
        }
        return root.endsWith("/") ? root : root + "/";
    }

    /**
     * Autocomplete request for the typed text: place/autocomplete/json?input=…&types=…&key=…
     * (key only when set).
     */
    public static String getPlacesAutoCompleteUrl(String input, String types) {
        return getGoogleMapsApiRootUrl() + "place/autocomplete/json?input=" + encode(input)
                + "&types=" + encode(types) + getKeyParameter();
    }

    /**
     * Details request for a reference from the autocomplete reply:
     * place/details/json?reference=…&key=… (key only when set).
     */
    public static String getPlaceDetailsUrl(String reference) {
        return getGoogleMapsApiRootUrl() + "place/details/json?reference=" + encode(reference) + getKeyParameter();
    }

    /**
     * "&key=…" with the setting google_api_browser_key_for_geocode, "" when it is not set.
     */
    public static String getKeyParameter() {
        String key = NbsBaseApplication.getInstance().getGoogleApiBrowserKeyForGeocode();
        return TextUtils.isEmpty(key) ? "" : "&key=" + encode(key);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // ------------------------------------------------------------------ bitmaps

    /**
     * The bitmap scaled so that neither side exceeds maxSize, keeping its proportions; a bitmap
     * already small enough is returned as it is.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return image;
        }
        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = Math.max(1, Math.round(width / bitmapRatio));
        } else {
            height = maxSize;
            width = Math.max(1, Math.round(height * bitmapRatio));
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /** Largest side new_decode aims at, the same limit the photo upload resizes to. */
    private static final int DECODE_REQUIRED_SIZE = 920;

    /**
     * Decodes an image file subsampled by a power of two, so that it is no more than about twice
     * DECODE_REQUIRED_SIZE on its larger side. Null when the file cannot be decoded.
     */
    public static Bitmap new_decode(File f) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(boundsStream, null, bounds);
            } finally {
                boundsStream.close();
            }
            int scale = 1;
            while (bounds.outWidth / (scale * 2) >= DECODE_REQUIRED_SIZE || bounds.outHeight / (scale * 2) >= DECODE_REQUIRED_SIZE) {
                scale *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            FileInputStream stream = new FileInputStream(f);
            try {
                return BitmapFactory.decodeStream(stream, null, options);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            sendCaughtExceptionToAcra(e);
            return null;
        }
    }

    // ------------------------------------------------------------------ provider rows

    /**
     * Row of CommentContent.CommentMessage for a comment (no _id: the table numbers its rows).
     * The feed date is stored as yyyy-MM-dd HH:mm:ss, the form the comments list reads.
     */
    public static ContentValues getContentValuesFromFeedCommentExtended(FeedCommentExtended comment) {
        ContentValues cv = new ContentValues();
        cv.put(CommentContent.CommentMessage.Columns.COMMENT.getName(), comment.getComment());
        cv.put(CommentContent.CommentMessage.Columns.FEED_DATE.getName(), formatDbDate(comment.getFeedDate()));
        cv.put(CommentContent.CommentMessage.Columns.COMMENTER_ID.getName(), String.valueOf(comment.getCommenterId()));
        cv.put(CommentContent.CommentMessage.Columns.HOME_FEED_TYPE.getName(), toStringOrNull(comment.getHomeFeedType()));
        cv.put(CommentContent.CommentMessage.Columns.HOME_FEED_ID.getName(), toStringOrNull(comment.getHomeFeedId()));
        cv.put(CommentContent.CommentMessage.Columns.COMMENTER_PROFILE_PHOTO_URL.getName(), comment.getCommenterProfilePhotoUrl());
        cv.put(CommentContent.CommentMessage.Columns.COMMENTER_NAME.getName(), comment.getCommenterName());
        cv.put(CommentContent.CommentMessage.Columns.COMMENT_ID.getName(), toStringOrNull(comment.getId()));
        return cv;
    }

    /**
     * Row of MyJobsContent.Job for a job (no _id). Dates are stored as yyyy-MM-dd HH:mm:ss, the
     * form the jobs list reads; job_id is the job's id.
     */
    public static ContentValues getContentValuesFromMobileBusinessJob(MobileBusiJob job) {
        ContentValues cv = new ContentValues();
        cv.put(MyJobsContent.Job.Columns.JOB_ID.getName(), toStringOrNull(job.getId()));
        cv.put(MyJobsContent.Job.Columns.DESCRIPTION.getName(), job.getDescription());
        cv.put(MyJobsContent.Job.Columns.PICK_UP_ADDRESS.getName(), job.getPickUpAddress());
        cv.put(MyJobsContent.Job.Columns.DROP_OFF_ADDRESS.getName(), job.getDropOffAddress());
        cv.put(MyJobsContent.Job.Columns.ASSIGNED_BY.getName(), job.getAssignedBy());
        cv.put(MyJobsContent.Job.Columns.ASSIGNED_TO.getName(), toStringOrNull(job.getAssignedTo()));
        cv.put(MyJobsContent.Job.Columns.SPECIAL_INSTRUCTION.getName(), job.getSpecialInstruction());
        cv.put(MyJobsContent.Job.Columns.DATE.getName(), formatDbDate(job.getDate()));
        cv.put(MyJobsContent.Job.Columns.JOB_STATE.getName(), job.getJobState());
        cv.put(MyJobsContent.Job.Columns.DRIVER_NOTES.getName(), job.getDriverNotes());
        cv.put(MyJobsContent.Job.Columns.JOB_SOURCE.getName(), toStringOrNull(job.getJobSource()));
        cv.put(MyJobsContent.Job.Columns.CLIENT_IDENTIFIER.getName(), job.getClientIdentifier());
        cv.put(MyJobsContent.Job.Columns.CLIENT_NAME.getName(), job.getClientName());
        cv.put(MyJobsContent.Job.Columns.JOB_ACCEPTED_DATE.getName(), formatDbDate(job.getJobAcceptedDate()));
        cv.put(MyJobsContent.Job.Columns.JOB_FINISHED_DATE.getName(), formatDbDate(job.getJobFinishedDate()));
        cv.put(MyJobsContent.Job.Columns.AGENT_ID.getName(), String.valueOf(job.getAgentId()));
        return cv;
    }

    private static String formatDbDate(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(DB_DATE_PATTERN, Locale.US).format(date);
    }

    private static String toStringOrNull(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}

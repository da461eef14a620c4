/*
 * Replacement of the app's backend for this machine (not the product's server): the data of the
 * small server in BackendServer.java, kept in memory, and the work behind each path under
 * /api/services/. Every reply is built from what is stored here: users, sessions, profiles and
 * settings, photos, votes, friends, blocks, reports, profile visits, home-feed items and comments,
 * businesses (categories, keywords, bookmarks, owners, photos), jobs, news articles (from
 * articles.json beside this file), feedback, recorded locations, archived chat messages, the
 * pushes and e-mails the product's server would have sent (kept in lists a test can read).
 * JSON field names are the Java field names of the app's models; dates are ISO-8601 UTC.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {

    // ---------------------------------------------------------------- records (Gson field names)

    /** model.User fields; transient fields are the server's own and never sent. */
    public static final class User {
        public Integer id;
        public String firstName;
        public String lastName;
        public boolean isMale;
        public Date dateOfBirth;
        public String countryOfResidence;
        public String townOfResidence;
        public String nativePlace;
        public String motto;
        public String purpose;
        public Date memberSince;
        public String profilePhotoUrl;
        public Date lastSeen;
        public String career;
        public String education;
        public String email;
        public String alternativeEmail;
        public String phone;
        public Integer mobileBusinessId;
        public Integer regPercentageCompleted;
        public Boolean isSuperAdmin = Boolean.FALSE;
        public Boolean isBusinessAdmin = Boolean.FALSE;
        public Boolean isEventsAdmin = Boolean.FALSE;
        public Integer onlineStatus = 0;
        public boolean isEmailVerified;
        public Date emailVerificationDate;
        public boolean isDeleted;
        public Integer userAccountType = 1;
        public Date lastLoginTime;
        public Date lastLogoutTime;
        public String registrationChannel;
        public String password;
        public boolean isSuspended;
        public String facebookProfilePhotoUrl;
        public String mapDistanceViewer;
        public boolean halalDatingAccountActive;
        public int appId;
        public int nativeCountryId;
        public int browsingLevel = 1;

        public transient Settings settings;
        public transient Dating dating;
        public transient Album album;
        public transient List<Photo> photos = new ArrayList<Photo>();
        public transient Set<String> languages = new LinkedHashSet<String>();
        /** users this one added as friend; a friendship is two such edges */
        public transient Set<Integer> friends = new LinkedHashSet<Integer>();
        public transient Set<Integer> blocked = new LinkedHashSet<Integer>();
        public transient Set<Integer> votedFor = new LinkedHashSet<Integer>();
        public transient Set<String> agents = new LinkedHashSet<String>();
        public transient Set<Integer> bookmarks = new LinkedHashSet<Integer>();
        public transient Set<String> devices = new LinkedHashSet<String>();
        public transient Double latitude;
        public transient Double longitude;
        public transient Date coordsTime;
        public transient boolean fakingLocation;
        public transient String verificationCode;
        public transient String gcmRegistrationId;
    }

    /** model.UserSettings */
    public static final class Settings {
        public Integer id;
        public int userId;
        public boolean showMyAge = true;
        public boolean receiveNotifWhenLiked = true;
        public boolean receiveNotifWhenMyProfileVisited = true;
        public boolean receiveNotifWheniGetNewMsg = true;
        public boolean showMyLocationAndDistance = true;
        public boolean showMyLastSeenDate = true;
        public boolean letOthersSeeThatIVisitedTheirProfile = true;
        public boolean notifyMeMyMsgsByEmailLngPeriod = true;
    }

    /** model.DatingInfo */
    public static final class Dating {
        public Integer id;
        public int userId;
        public String aboutMe;
        public Boolean conductSalah;
        public Integer ageRageFrom;
        public Integer ageRangeTo;
        public Boolean smoking;
        public Boolean chewKat;
        public Integer religiousness;
        public String lookingForInfo;
        public String myPreferredLanguage;
        public Boolean alreadyHaveChildren;
        public String maritalHistory;
        public Date createdDate;
        public Integer progressStatus;
        public Date progressStatusChangeDate;
        public String approvedBy;
        public boolean datingToggleIs0n;
        public Integer religion;
    }

    /** model.Album */
    public static final class Album {
        public Integer id;
        public String name;
        public Boolean isAccessable = Boolean.TRUE;
        public Integer numOfPhotos = 0;
        public int userId;
        public Boolean noModerationRequired = Boolean.TRUE;
    }

    /** model.UserPhotos; the full address is photoBaseUrl + photoRelativeUrl */
    public static final class Photo {
        public Integer id;
        public Album albumId;
        public String photoBaseUrl;
        public String photoRelativeUrl;
        public Boolean isShowing = Boolean.TRUE;
        public String photoDescription;
        public transient Date date;
        public transient String filePath;

        public String url() {
            return photoBaseUrl + photoRelativeUrl;
        }
    }

    /** data.model.BusinessWrapper; transient fields are the server's own (the list adds addressId and addressLastUpdated) */
    public static final class Business {
        public Integer id;
        public String businessName;
        public String profilePhotoUrl;
        public transient String addressId;
        public String addressLine1;
        public String addressLine2;
        public String addressLine3;
        public String town;
        public String country;
        public String postalCode;
        public transient Date addressLastUpdated;
        public Double latitude;
        public Double longitude;
        public String telephone;
        public String mobile;
        public String email;
        public String website;
        public String openingTime;
        public String closingTime;
        public String specialDirectionNoteEng;
        public transient String specialDirectionNoteSom;
        public transient String serviceDescriptionNoteEng;
        public String serviceDescriptionNoteSom;
        public List<String> businessCategories = new ArrayList<String>();
        public List<String> images = new ArrayList<String>();
        public Boolean isMobileBusiness = Boolean.FALSE;
        public Integer lastestOwnerId;
        public double distance = -1;
        /** keyword -> language */
        public transient Map<String, String> keywords = new LinkedHashMap<String, String>();
        public transient boolean deleted;
        public transient Integer createdBy;
    }

    /** one home-feed item; the reply adds the entity's current data (see feedJson) */
    public static final class Feed {
        public int feedId;
        public int entityId;
        public int feedType;
        public Date dateCreated;
        public int priority;
        public String titleSom;
        public String titleEng;
        public String descriptionSom;
        public String descriptionEng;
        public Date startDate;
        public Date endDate;
        public String pictureUrl;
        public String internetUrl;
        /** only this user sees the item (votes and visits I received); null = everyone */
        public Integer recipientId;
        public Double latitude;
        public Double longitude;
    }

    public static final class Comment {
        public int id;
        public int homeFeedId;
        public int homeFeedType;
        public int commenterId;
        public String comment;
        public Date date;
    }

    /** model.MobileBusiJob */
    public static final class Job {
        public Integer id;
        public String description;
        public String pickUpAddress;
        public String dropOffAddress;
        public String assignedBy;
        public Integer assignedTo;
        public String specialInstruction;
        public Date date;
        public String jobState;
        public String driverNotes;
        public Integer jobSource = 1;
        public String clientIdentifier;
        public String clientName;
        public Date jobAcceptedDate;
        public Date jobFinishedDate;
        public int agentId;
        public int appId;
        public int nativeCountryId;
    }

    /** model.Article */
    public static final class Article {
        public String title;
        public String summary;
        public String imageUrl;
        public String articleDate;
        public Date publishedDate;
        public String auther;
        public String fullSummaryUrl;
        public transient int id;
        public transient String section;
    }

    /** an archived chat message (model.ArchivedChatMessage; see archiveReply) */
    public static final class ChatMessage {
        public int id;
        public int senderId;
        public int receiverId;
        public String body;
        public String photoUrl;
        public Date date;
        public boolean delivered;
    }

    /** what common/send_message would have pushed (extras exactly as the push carries them) */
    public static final class Push {
        public final Map<String, String> extras = new LinkedHashMap<String, String>();
        public Integer destUserId;
        public Integer senderId;
        public String notificationType;
        /** the recipient's push registration id, null when sent as e-mail only */
        public String registrationId;
        public boolean viaEmail;
        public String emailTo;
        public Date date;
    }

    /** an e-mail the product's server would have sent (password, verification code, push text) */
    public static final class Mail {
        public String to;
        public String subject;
        public String body;
        public Date date;
    }

    // ---------------------------------------------------------------- state

    static final String EXTRA_PREFIX = "com.belvevik.luul.extra.";

    private final Gson gson;
    private final SecureRandom random = new SecureRandom();
    private String serverUrl;

    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private final Set<String> blacklistedDevices = new HashSet<String>();
    /** target -> (visitor -> last visit) */
    private final Map<Integer, LinkedHashMap<Integer, Date>> visits = new HashMap<Integer, LinkedHashMap<Integer, Date>>();
    private final Map<Integer, Business> businesses = new LinkedHashMap<Integer, Business>();
    private final List<Feed> feeds = new ArrayList<Feed>();
    private final List<Comment> comments = new ArrayList<Comment>();
    private final Map<Integer, Job> jobs = new LinkedHashMap<Integer, Job>();
    private final List<Article> articles = new ArrayList<Article>();
    private final List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
    private final List<Push> pushes = new ArrayList<Push>();
    private final List<Mail> mails = new ArrayList<Mail>();
    private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
    private final Map<Integer, Date> facebookPosts = new HashMap<Integer, Date>();
    private final Map<String, Boolean> stationMessageLines = new HashMap<String, Boolean>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    private int nextUserId = 1;
    private int nextPhotoId = 1;
    private int nextBusinessId = 1;
    private int nextFeedId = 1;
    private int nextCommentId = 1;
    private int nextJobId = 1;
    private int nextChatId = 1;

    private BackendServer.ChatAccounts chatAccounts = BackendServer.ChatAccounts.NONE;

    Store(String serverUrl) {
        this.serverUrl = serverUrl;
        this.gson = utcGson();
    }

    static Gson utcGson() {
        return new GsonBuilder().disableHtmlEscaping()
                .registerTypeAdapter(Date.class, new UtcDates()).create();
    }

    /** ISO-8601 UTC dates, as the app's Gson reads them */
    static final class UtcDates implements JsonSerializer<Date>, JsonDeserializer<Date> {
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(iso(src));
        }

        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                return isoFormat().parse(json.getAsString());
            } catch (ParseException e) {
                throw new JsonParseException(e);
            }
        }
    }

    static SimpleDateFormat isoFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static String iso(Date d) {
        return isoFormat().format(d);
    }

    synchronized void setChatAccounts(BackendServer.ChatAccounts hook) {
        chatAccounts = hook == null ? BackendServer.ChatAccounts.NONE : hook;
    }

    synchronized String getServerUrl() {
        return serverUrl;
    }

    Gson gson() {
        return gson;
    }

    // ---------------------------------------------------------------- seeding and reading (tests)

    /** Registers a user as user/register_user would; returns the id. The password is given. */
    public synchronized int addUser(String email, String password, String firstName, String lastName,
                                    boolean isMale, String dateOfBirth, double latitude, double longitude) {
        User u = createUser(email, firstName, lastName, isMale, parseDate(dateOfBirth), "ANDROID",
                latitude, longitude, null, 0, 0);
        setPassword(u, password);
        return u.id;
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized User userByEmail(String email) {
        return findByEmail(email);
    }

    public synchronized void setLocation(int userId, double latitude, double longitude) {
        User u = users.get(userId);
        if (u != null) {
            setCoords(u, latitude, longitude);
        }
    }

    /** Makes the user an agent of the mobile-business jobs board for agentId. */
    public synchronized void addAgent(int userId, String agentId) {
        users.get(userId).agents.add(agentId);
    }

    public synchronized int addBusiness(String name, double latitude, double longitude, int categoryId, String... keywords) {
        Business b = createBusiness(name, null);
        b.latitude = latitude;
        b.longitude = longitude;
        b.businessCategories.add(String.valueOf(categoryId));
        for (String k : keywords) {
            b.keywords.put(k, "English");
        }
        addFeed(9, b.id, null, b.businessName, null, null, null, null, latitude, longitude);
        return b.id;
    }

    public synchronized Business business(int id) {
        return businesses.get(id);
    }

    public synchronized int addJob(int agentId, String description, String pickUpAddress, String dropOffAddress,
                                   String clientName) {
        Job j = new Job();
        j.id = nextJobId++;
        j.agentId = agentId;
        j.description = description;
        j.pickUpAddress = pickUpAddress;
        j.dropOffAddress = dropOffAddress;
        j.clientName = clientName;
        j.clientIdentifier = "client-" + j.id;
        j.assignedBy = "dispatcher";
        j.jobState = "ASSIGNED";
        j.date = new Date();
        jobs.put(j.id, j);
        return j.id;
    }

    public synchronized Job job(int id) {
        return jobs.get(id);
    }

    /** Adds a feed item seen by everyone (e.g. type 11 sponsored promotion, 12 public notification). */
    public synchronized int addNotification(int feedType, String titleEng, String titleSom, String descriptionEng,
                                            String descriptionSom, String internetUrl) {
        Feed f = addFeed(feedType, 0, null, null, null, null, null, null, null, null);
        f.titleEng = titleEng;
        f.titleSom = titleSom;
        f.descriptionEng = descriptionEng;
        f.descriptionSom = descriptionSom;
        f.internetUrl = internetUrl;
        return f.feedId;
    }

    /** Records a comment on a feed item as user/record_feed_comment does; returns its id. */
    public synchronized int addComment(int feedId, int commenterId, String text) {
        Feed f = feed(feedId);
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.homeFeedId = feedId;
        c.homeFeedType = f.feedType;
        c.commenterId = commenterId;
        c.comment = text;
        c.date = new Date();
        comments.add(c);
        return c.id;
    }

    /** Keeps a chat message for user/check_chat_history and user/load_chat_history. */
    public synchronized int archiveChatMessage(int senderId, int receiverId, String body, String photoUrl) {
        ChatMessage m = new ChatMessage();
        m.id = nextChatId++;
        m.senderId = senderId;
        m.receiverId = receiverId;
        m.body = body;
        m.photoUrl = photoUrl;
        m.date = new Date();
        chatMessages.add(m);
        return m.id;
    }

    public synchronized List<Push> pushes() {
        return new ArrayList<Push>(pushes);
    }

    public synchronized List<Mail> mails() {
        return new ArrayList<Mail>(mails);
    }

    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<Map<String, String>>(reports);
    }

    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<Map<String, String>>(feedback);
    }

    public synchronized List<Feed> feeds() {
        return new ArrayList<Feed>(feeds);
    }

    public synchronized List<Comment> comments() {
        return new ArrayList<Comment>(comments);
    }

    public synchronized Boolean stationMessageLine(String mediaStationId) {
        return stationMessageLines.get(mediaStationId);
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    synchronized void addArticle(Article a) {
        a.id = articles.size() + 1;
        articles.add(a);
    }

    synchronized List<Article> articles() {
        return new ArrayList<Article>(articles);
    }

    // ---------------------------------------------------------------- replies

    String reply(String status, Map<String, String> data, JsonObject userWrapper) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        JsonObject rd = new JsonObject();
        if (data != null) {
            for (Map.Entry<String, String> e : data.entrySet()) {
                rd.addProperty(e.getKey(), e.getValue());
            }
        }
        o.add("responseData", rd);
        if (userWrapper != null) {
            o.add("userWrapper", userWrapper);
        }
        return gson.toJson(o);
    }

    String ok(JsonObject wrapper, String... keyValues) {
        return reply("success", map(keyValues), wrapper);
    }

    String error(String errorEntry) {
        return reply("failed", map("error_entry", errorEntry), null);
    }

    static Map<String, String> map(String... keyValues) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put(keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    // ---------------------------------------------------------------- users and session

    synchronized String registerUser(BackendServer.Params p) {
        String email = trimLower(p.get("email"));
        String device = p.get("deviceId");
        if (device != null && blacklistedDevices.contains(device)) {
            return error("device_blacklisted_error");
        }
        if (email == null || email.indexOf('@') < 1) {
            return error("unable_to_register");
        }
        if (findByEmail(email) != null) {
            return error("email_already_exists");
        }
        Date dob = parseDate(p.get("dateOfBirth"));
        String first = p.get("firstName");
        if (dob == null || first == null) {
            return error("unable_to_register");
        }
        User u = createUser(email, first, p.get("lastName"), p.bool("isMale", false), dob,
                p.get("registrationChannel") == null ? "ANDROID" : p.get("registrationChannel"),
                p.dbl("latitude", 0), p.dbl("longitude", 0), device, p.integer("appId", 0),
                p.integer("nativeCountryId", 0));
        u.alternativeEmail = p.get("alternative_email");
        u.purpose = p.get("purpose");
        setPassword(u, generatePassword());
        mail(u.email, "Your password", "Your password is " + u.password + "\nYour e-mail verification code is "
                + u.verificationCode);
        return ok(null, "email", u.email, "pwd", u.password, "user_id", String.valueOf(u.id));
    }

    private User createUser(String email, String firstName, String lastName, boolean isMale, Date dob, String channel,
                            double lat, double lng, String device, int appId, int nativeCountryId) {
        User u = new User();
        u.id = nextUserId++;
        u.email = trimLower(email);
        u.firstName = firstName;
        u.lastName = lastName;
        u.isMale = isMale;
        u.dateOfBirth = dob;
        u.registrationChannel = channel;
        u.memberSince = new Date();
        u.lastSeen = u.memberSince;
        u.appId = appId;
        u.nativeCountryId = nativeCountryId;
        u.verificationCode = String.valueOf(100000 + random.nextInt(900000));
        if (device != null) {
            u.devices.add(device);
        }
        u.settings = new Settings();
        u.settings.id = u.id;
        u.settings.userId = u.id;
        u.album = new Album();
        u.album.id = u.id;
        u.album.userId = u.id;
        u.album.name = "profile";
        users.put(u.id, u);
        setCoords(u, lat, lng);
        addFeed(2, u.id, null, null, null, null, null, null, u.latitude, u.longitude);
        return u;
    }

    private void setPassword(User u, String password) {
        u.password = password;
        chatAccounts.onUserRegistered(u.id, password);
    }

    private String generatePassword() {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    synchronized String login(BackendServer.Params p) {
        User u = findByEmail(p.get("email"));
        String pwd = p.get("pwd");
        String device = p.get("device_id", "deviceId");
        if (device != null && blacklistedDevices.contains(device)) {
            return error("device_blacklisted_error");
        }
        boolean facebook = u != null && u.registrationChannel != null
                && u.registrationChannel.toUpperCase(Locale.US).contains("FACEBOOK") && ".".equals(pwd);
        if (u == null || pwd == null || !(pwd.equals(u.password) || facebook)) {
            return error("invalid_user_name_or_pwd");
        }
        if (u.isDeleted) {
            return error("user_account_deleted");
        }
        if (u.isSuspended) {
            return error("user_account_suspended");
        }
        if (device != null) {
            u.devices.add(device);
        }
        String session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(session, u.id);
        u.lastLoginTime = new Date();
        u.lastSeen = u.lastLoginTime;
        u.onlineStatus = 2;
        return ok(wrapper(u, u), "session_id", session);
    }

    synchronized String logout(BackendServer.Params p) {
        Integer id = sessions.remove(p.get("session_id"));
        User u = id != null ? users.get(id) : findByEmail(p.get("email"));
        if (u == null) {
            return error("invalid_request");
        }
        u.lastLogoutTime = new Date();
        u.onlineStatus = p.bool("is_full_logout", false) ? -1 : 0;
        return ok(null);
    }

    synchronized String checkUserExists(BackendServer.Params p) {
        User u = findByEmail(p.get("email"));
        if (u == null || u.isDeleted) {
            return error("user_does_not_exist");
        }
        return ok(null, "user_id", String.valueOf(u.id));
    }

    synchronized String requestPassword(BackendServer.Params p) {
        User u = findByEmail(p.get("email"));
        if (u == null || u.isDeleted) {
            return error("email_does_not_exist_in_somaliapp");
        }
        mail(u.email, "Your password", "Your password is " + u.password);
        return ok(null);
    }

    synchronized String closeAccount(BackendServer.Params p) {
        User actor = users.get(p.integer("user_id", -1));
        User target = users.get(p.integer("target_user_id", -1));
        if (actor == null || target == null || (actor != target && !isTrue(actor.isSuperAdmin))) {
            return error("invalid_request");
        }
        if ("delete_account_level_temp".equals(p.get("close_account_level"))) {
            target.isSuspended = true;
        } else {
            target.isDeleted = true;
        }
        target.onlineStatus = -1;
        sessions.values().removeAll(Collections.singleton(target.id));
        return ok(null);
    }

    synchronized String blacklistDevices(BackendServer.Params p) {
        User actor = users.get(p.integer("user_id", -1));
        User target = users.get(p.integer("target_user_id", -1));
        if (actor == null || target == null || !isTrue(actor.isSuperAdmin)) {
            return error("invalid_request");
        }
        blacklistedDevices.addAll(target.devices);
        return ok(null, "blacklisted_devices", String.valueOf(target.devices.size()));
    }

    synchronized String updateOnlineStatus(BackendServer.Params p) {
        User u = users.get(p.integer("user_id", -1));
        if (u == null) {
            return error("invalid_request");
        }
        u.onlineStatus = p.integer("online_status", 0);
        u.lastSeen = new Date();
        return ok(null);
    }

    synchronized String updateProfile(BackendServer.Params p) {
        User u = users.get(p.integer("user_id", -1));
        if (u == null) {
            u = findByEmail(p.get("email"));
        }
        if (u == null) {
            return error("invalid_request");
        }
        String v;
        if ((v = p.get("user_summary_first_name")) != null) u.firstName = v;
        if ((v = p.get("user_summary_last_name")) != null) u.lastName = v;
        if ((v = p.get("user_summary_map_distance_viewer")) != null) u.mapDistanceViewer = v;
        if ((v = p.get("user_summary_date_of_birth")) != null && parseDate(v) != null) u.dateOfBirth = parseDate(v);
        if ((v = p.get("user_summary_gender")) != null) u.isMale = isMaleValue(v);
        if ((v = p.get("user_summary_country_of_residence")) != null) u.countryOfResidence = v;
        if ((v = p.get("user_summary_town_of_residence")) != null) u.townOfResidence = v;
        if ((v = p.get("user_summary_place_of_origin")) != null) u.nativePlace = v;
        if ((v = p.get("user_summary_purpose")) != null) u.purpose = v;
        if ((v = p.get("user_summary_career")) != null) u.career = v;
        if ((v = p.get("user_summary_education")) != null) u.education = v;
        if ((v = p.get("alternative_email")) != null) u.alternativeEmail = v;
        if ((v = p.get("user_browsing_level")) != null) u.browsingLevel = p.integer("user_browsing_level", u.browsingLevel);
        if ((v = p.get("user_summary_my_motto")) != null) {
            if (v.trim().length() > 0 && !v.equals(u.motto)) {
                Feed f = addFeed(4, u.id, null, null, null, null, null, null, u.latitude, u.longitude);
                f.descriptionEng = v;
                f.descriptionSom = v;
            }
            u.motto = v;
        }
        if ((v = p.get("user_summary_languages")) != null) {
            u.languages.clear();
            for (String lang : v.split(",")) {
                if (lang.trim().length() > 0) {
                    u.languages.add(lang.trim());
                }
            }
        }
        if ((v = p.get("pwd")) != null && v.length() > 0 && !v.equals(u.password)) {
            u.password = v;
            chatAccounts.onPasswordChanged(u.id, v);
        }
        if ((v = p.get("email_verification")) != null) {
            if (!v.trim().equals(u.verificationCode)) {
                return reply("failed", map("error_entry", "invalid_email_verification_code"), wrapper(u, u));
            }
            u.isEmailVerified = true;
            u.emailVerificationDate = new Date();
        }
        if (p.bool("user_setting_delete_account", false)) {
            u.isDeleted = true;
        }
        Settings s = u.settings;
        if ((v = p.get("user_setting_pref_rec_liked_notify")) != null) s.receiveNotifWhenLiked = isTrue(v);
        if ((v = p.get("user_setting_pref_rec_profile_visit_notify")) != null) s.receiveNotifWhenMyProfileVisited = isTrue(v);
        if ((v = p.get("user_setting_pref_rec_new_message_notify")) != null) s.receiveNotifWheniGetNewMsg = isTrue(v);
        if ((v = p.get("user_setting_pref_show_my_location_and_distance")) != null) s.showMyLocationAndDistance = isTrue(v);
        if ((v = p.get("user_setting_pref_show_my_last_seen_date")) != null) s.showMyLastSeenDate = isTrue(v);
        if ((v = p.get("user_setting_pref_show_my_age")) != null) s.showMyAge = isTrue(v);
        if ((v = p.get("user_setting_pref_let_others_see_that_i_visited_their_profile")) != null) s.letOthersSeeThatIVisitedTheirProfile = isTrue(v);
        if ((v = p.get("user_setting_pref_notify_me_my_msg_after_lng_offline")) != null) s.notifyMeMyMsgsByEmailLngPeriod = isTrue(v);
        updateDating(u, p);
        if ((v = p.get("user_summary_account_type")) != null) {
            u.userAccountType = p.integer("user_summary_account_type", 1);
            u.halalDatingAccountActive = u.userAccountType.intValue() == 3;
            if (u.userAccountType.intValue() == 3 || u.dating != null) {
                Dating d = dating(u);
                d.progressStatus = u.halalDatingAccountActive ? 5 : 4;
                d.progressStatusChangeDate = new Date();
                d.approvedBy = u.halalDatingAccountActive ? "server" : d.approvedBy;
            }
        }
        Photo photo = photo(u, p.integer("user_photo_id", -1));
        String action = p.get("user_action");
        if (photo != null && "user_action_delete_photo".equals(action)) {
            deletePhoto(u, photo);
        } else if (photo != null && "user_action_set_profile_photo".equals(action)) {
            setProfilePhoto(u, photo.url());
        }
        if (photo != null && (v = p.get("private_to_public_photo_change_action")) != null && !isNegative(v)) {
            photo.isShowing = Boolean.TRUE;
        }
        if (photo != null && (v = p.get("public_to_private_photo_change_action")) != null && !isNegative(v)) {
            photo.isShowing = Boolean.FALSE;
        }
        return ok(wrapper(u, u), "user_updated", "true");
    }

    private void updateDating(User u, BackendServer.Params p) {
        String v;
        if (p.get("halal_dating_reg_religion") == null && p.get("halal_dating_reg_religiousness") == null
                && p.get("halal_dating_reg_hide_show") == null && p.get("halal_dating_reg_conduct_salah") == null
                && p.get("halal_dating_reg_smoking") == null && p.get("halal_dating_reg_chew_kat") == null
                && p.get("halal_dating_reg_marriage_history") == null
                && p.get("halal_dating_reg_already_have_children") == null
                && p.get("halal_dating_reg_prefered_language") == null && p.get("halal_dating_reg_about_me") == null
                && p.get("halal_dating_reg_what_am_i_looking_for") == null
                && p.get("halal_dating_reg_age_range_interrested_from") == null) {
            return;
        }
        Dating d = dating(u);
        if ((v = p.get("halal_dating_reg_religion")) != null) d.religion = p.integer("halal_dating_reg_religion", 0);
        if ((v = p.get("halal_dating_reg_religiousness")) != null) d.religiousness = p.integer("halal_dating_reg_religiousness", 0);
        if ((v = p.get("halal_dating_reg_hide_show")) != null) d.datingToggleIs0n = isTrue(v);
        if ((v = p.get("halal_dating_reg_conduct_salah")) != null) d.conductSalah = isTrue(v);
        if ((v = p.get("halal_dating_reg_smoking")) != null) d.smoking = isTrue(v);
        if ((v = p.get("halal_dating_reg_chew_kat")) != null) d.chewKat = isTrue(v);
        if ((v = p.get("halal_dating_reg_marriage_history")) != null) d.maritalHistory = v;
        if ((v = p.get("halal_dating_reg_already_have_children")) != null) d.alreadyHaveChildren = isTrue(v);
        if ((v = p.get("halal_dating_reg_prefered_language")) != null) d.myPreferredLanguage = v;
        if ((v = p.get("halal_dating_reg_about_me")) != null) d.aboutMe = v;
        if ((v = p.get("halal_dating_reg_what_am_i_looking_for")) != null) d.lookingForInfo = v;
        if (p.get("halal_dating_reg_age_range_interrested_from") != null) {
            d.ageRageFrom = p.integer("halal_dating_reg_age_range_interrested_from", 18);
            d.ageRangeTo = p.integer("halal_dating_reg_age_range_interrested_to", 99);
        }
    }

    private Dating dating(User u) {
        if (u.dating == null) {
            u.dating = new Dating();
            u.dating.id = u.id;
            u.dating.userId = u.id;
            u.dating.createdDate = new Date();
        }
        return u.dating;
    }

    synchronized String targetUser(BackendServer.Params p, boolean recordVisit) {
        User target = users.get(p.integer("target_user_id", p.integer("user_id", -1)));
        User viewer = users.get(p.integer("user_id", -1));
        if (target == null) {
            return error("user_not_found");
        }
        if (recordVisit && viewer != null && viewer != target
                && p.bool("user_let_others_know_that_i_visited_their_profile", true)) {
            LinkedHashMap<Integer, Date> v = visits.get(target.id);
            if (v == null) {
                v = new LinkedHashMap<Integer, Date>();
                visits.put(target.id, v);
            }
            v.remove(viewer.id);
            v.put(viewer.id, new Date());
            Feed existing = null;
            for (Feed f : feeds) {
                if (f.feedType == 3 && f.entityId == viewer.id && target.id.equals(f.recipientId)) {
                    existing = f;
                }
            }
            if (existing != null) {
                existing.dateCreated = new Date();
            } else {
                addFeed(3, viewer.id, target.id, null, null, null, null, null, viewer.latitude, viewer.longitude);
            }
            if (p.bool("sendIsVistedNotification", false) && target.settings.receiveNotifWhenMyProfileVisited) {
                String name = p.get("users_name") == null ? fullName(viewer) : p.get("users_name");
                Push push = new Push();
                push.extras.put("main_text", BackendServer.encode(name + " has viewed your profile"));
                push.extras.put("title_text", BackendServer.encode("You got a visit"));
                push.extras.put("sender_name", BackendServer.encode(name));
                push.extras.put("dest_image_url", p.get("users_profile_image") == null ? "" : p.get("users_profile_image"));
                push.extras.put("sender_id", String.valueOf(viewer.id));
                push.extras.put("dest_user_id", String.valueOf(target.id));
                push.extras.put("notification_type", "profile_visit");
                deliver(push, target, null, false);
            }
        }
        return ok(wrapper(target, viewer));
    }

    synchronized String getUserLatLong(BackendServer.Params p) {
        User u = users.get(p.integer("user_id", -1));
        if (u == null || u.latitude == null) {
            return error("no_location");
        }
        return ok(null, "latitude", String.valueOf(u.latitude), "longitude", String.valueOf(u.longitude));
    }

    synchronized String recordCoords(BackendServer.Params p) {
        User u = users.get(p.integer("user_id", -1));
        if (u == null) {
            u = findByEmail(p.get("email"));
        }
        if (u == null || u.isDeleted) {
            return "CANCEL";
        }
        setCoords(u, p.dbl("latitude", 0), p.dbl("longitude", 0));
        u.fakingLocation = p.bool("is_faking_location", false);
        u.lastSeen = new Date();
        Business b = businesses.get(p.integer("business_id", -1));
        if (b != null && u.id.equals(b.lastestOwnerId) && isTrue(b.isMobileBusiness) && u.latitude != null) {
            b.latitude = u.latitude;
            b.longitude = u.longitude;
        }
        return "success";
    }

    // ---------------------------------------------------------------- relations

    synchronized String makeFriend(BackendServer.Params p) {
        User me = users.get(p.integer("user_id", -1));
        User other = users.get(p.integer("target_user_id", -1));
        if (me == null || other == null || me == other) {
            return error("invalid_request");
        }
        if (p.bool("is_make_friend", true)) {
            // adding someone who had asked first accepts their request: they are told
            if (me.friends.add(other.id) && areFriends(me, other)) {
                Push push = new Push();
                push.extras.put("main_text", BackendServer.encode(fullName(me) + " accepted your friend request"));
                push.extras.put("title_text", BackendServer.encode("Friend request accepted"));
                push.extras.put("sender_name", BackendServer.encode(fullName(me)));
                push.extras.put("dest_image_url", me.profilePhotoUrl == null ? "" : me.profilePhotoUrl);
                push.extras.put("sender_id", String.valueOf(me.id));
                push.extras.put("dest_user_id", String.valueOf(other.id));
                push.extras.put("notification_type", "friend_request_accepted");
                deliver(push, other, null, false);
            }
        } else {
            me.friends.remove(other.id);
            other.friends.remove(me.id);
        }
        return ok(null, "is_friend", String.valueOf(areFriends(me, other)));
    }

    /** Friends are two users who each added the other (a one-sided add is a friend request). */
    synchronized String isFriend(BackendServer.Params p) {
        User me = users.get(p.integer("user_id", -1));
        User other = users.get(p.integer("target_user_id", -1));
        if (me == null || other == null) {
            return error("invalid_request");
        }
        return ok(null, "is_friend", String.valueOf(areFriends(me, other)));
    }

    private static boolean areFriends(User a, User b) {
        return a.friends.contains(b.id) && b.friends.contains(a.id);
    }

    synchronized String like(BackendServer.Params p) {
        User me = users.get(p.integer("user_id", -1));
        User target = users.get(p.integer("target_user_id", -1));
        if (me == null || target == null || me == target) {
            return error("invalid_request");
        }
        boolean like = p.bool("is_like_someone", true);
        if (like && me.votedFor.add(target.id)) {
            addFeed(1, me.id, target.id, null, null, null, null, null, me.latitude, me.longitude);
            addFeed(16, target.id, null, null, null, null, null, null, target.latitude, target.longitude);
        } else if (!like) {
            me.votedFor.remove(target.id);
        }
        return ok(null, "is_liked", String.valueOf(me.votedFor.contains(target.id)),
                "likes_count", String.valueOf(likes(target)));
    }

    synchronized String block(BackendServer.Params p) {
        User me = users.get(p.integer("user_id", -1));
        User other = users.get(p.integer("target_user_id", -1));
        if (me == null || other == null || me == other) {
            return error("invalid_request");
        }
        if (p.bool("is_block_user", true)) {
            me.blocked.add(other.id);
        } else {
            me.blocked.remove(other.id);
        }
        return ok(null);
    }

    synchronized String report(BackendServer.Params p) {
        if (users.get(p.integer("user_id", -1)) == null || users.get(p.integer("target_user_id", -1)) == null) {
            return error("invalid_request");
        }
        reports.add(map("user_id", p.get("user_id"), "target_user_id", p.get("target_user_id"),
                "report_category", p.get("report_category"), "report_comment", p.get("report_comment"),
                "date", iso(new Date())));
        return ok(null);
    }

    synchronized String sendFeedback(BackendServer.Params p) {
        Map<String, String> f = new LinkedHashMap<String, String>(p.all());
        f.remove("hs");
        f.put("date", iso(new Date()));
        feedback.add(f);
        return ok(null);
    }

    // ---------------------------------------------------------------- user lists

    synchronized String users(BackendServer.Params p) {
        final User me = users.get(p.integer("user_id", -1));
        double lat = p.dbl("latitude", 0);
        double lng = p.dbl("longitude", 0);
        if (lat == 0 && lng == 0 && me != null && me.latitude != null) {
            lat = me.latitude;
            lng = me.longitude;
        }
        int gender = p.integer("genderTypeId", -1);
        double radius = p.dbl("accuracy", 20020);
        boolean km = p.integer("distUnitMeasure", 1) == 1;
        String action = p.get("displayAction");
        action = action == null ? "" : action;
        String online = p.get("onlineStatus");
        Integer code = p.get("somaliAppCode") == null ? null : p.integer("somaliAppCode", -1);
        String first = lower(p.get("firstName"));
        String last = lower(p.get("lastName"));
        String town = lower(p.get("searchTownOfResidence"));
        String country = lower(p.get("searchCountryOfResidence"));
        String nativePlace = lower(p.get("searchNativePlace"));
        String purpose = lower(p.get("searchPurpose"));
        String language = lower(p.get("searchLanguage"));

        Set<Integer> only = null;
        if (me != null && action.endsWith("_friends_list")) {
            only = me.friends;
        } else if (me != null && action.endsWith("_blocked_list")) {
            only = me.blocked;
        } else if (me != null && action.endsWith("_admirer_list")) {
            only = votersOf(me);
        } else if (me != null && action.endsWith("_visiters_list")) {
            only = visits.containsKey(me.id) ? visits.get(me.id).keySet() : new HashSet<Integer>();
        }
        final List<Object[]> rows = new ArrayList<Object[]>();
        for (User u : users.values()) {
            if (u == me || u.isDeleted || u.isSuspended || (only != null && !only.contains(u.id))) {
                continue;
            }
            if (me != null && !action.endsWith("_blocked_list") && (me.blocked.contains(u.id) || u.blocked.contains(me.id))) {
                continue;
            }
            if ((gender == 0 && u.isMale) || (gender == 1 && !u.isMale)) continue;
            if (action.endsWith("_halal_dating_list") && !(u.halalDatingAccountActive && u.dating != null
                    && u.dating.progressStatus != null && u.dating.progressStatus.intValue() == 5 && u.dating.datingToggleIs0n)) {
                continue;
            }
            if (online != null && !"-1".equals(online) && !online.equals(String.valueOf(u.onlineStatus))) continue;
            if (code != null && !u.id.equals(code)) continue;
            if (first != null && !contains(u.firstName, first)) continue;
            if (last != null && !contains(u.lastName, last)) continue;
            if (town != null && !contains(u.townOfResidence, town)) continue;
            if (country != null && !contains(u.countryOfResidence, country)) continue;
            if (nativePlace != null && !contains(u.nativePlace, nativePlace)) continue;
            if (purpose != null && !contains(u.purpose, purpose)) continue;
            if (language != null && !containsIgnoreCase(u.languages, language)) continue;
            double km1 = distanceKm(lat, lng, u.latitude, u.longitude);
            if (km1 >= 0 && km1 > radius) continue;
            rows.add(new Object[]{u, km1});
        }
        final boolean popular = action.endsWith("_popular_list");
        final LinkedHashMap<Integer, Date> myVisits = me != null && visits.containsKey(me.id) ? visits.get(me.id) : null;
        final boolean visitors = action.endsWith("_visiters_list");
        Collections.sort(rows, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                User ua = (User) a[0];
                User ub = (User) b[0];
                if (popular && likes(ua) != likes(ub)) {
                    return likes(ub) - likes(ua);
                }
                if (visitors && myVisits != null) {
                    return myVisits.get(ub.id).compareTo(myVisits.get(ua.id));
                }
                return compareDistance((Double) a[1], (Double) b[1]);
            }
        });
        JsonArray out = new JsonArray();
        for (Object[] row : page(rows, p.integer("lastId", 0), p.integer("limit", 20))) {
            User u = (User) row[0];
            JsonObject o = new JsonObject();
            o.addProperty("userId", u.id);
            o.addProperty("name", fullName(u));
            boolean showDistance = u.settings.showMyLocationAndDistance && (Double) row[1] >= 0;
            o.addProperty("distance", showDistance ? unit((Double) row[1], km) : -1);
            o.addProperty("profilePhotoUrl", u.profilePhotoUrl);
            // the people list hides the distance of a row whose photo count is -1
            o.addProperty("numOfPhotos", showDistance ? publicPhotos(u).size() : -1);
            o.addProperty("onlineStatus", u.onlineStatus);
            o.addProperty("accountType", u.userAccountType);
            if (u.dateOfBirth != null) {
                o.addProperty("dateOfBirth", iso(u.dateOfBirth));
            }
            o.addProperty("nativePlace", u.nativePlace);
            o.addProperty("purpose", u.purpose);
            o.addProperty("motto", u.motto);
            o.addProperty("isMale", u.isMale);
            o.addProperty("likesCount", likes(u));
            out.add(o);
        }
        return gson.toJson(out);
    }

    // ---------------------------------------------------------------- home feed and comments

    private Feed addFeed(int type, int entityId, Integer recipientId, String name, String titleSom, String descEng,
                         String descSom, String pictureUrl, Double lat, Double lng) {
        Feed f = new Feed();
        f.feedId = nextFeedId++;
        f.feedType = type;
        f.entityId = entityId;
        f.recipientId = recipientId;
        f.titleEng = name;
        f.titleSom = titleSom;
        f.descriptionEng = descEng;
        f.descriptionSom = descSom;
        f.pictureUrl = pictureUrl;
        f.latitude = lat;
        f.longitude = lng;
        f.dateCreated = new Date();
        feeds.add(f);
        return f;
    }

    synchronized String homeFeeds(BackendServer.Params p) {
        User me = users.get(p.integer("user_id", -1));
        int type = p.integer("selectedHomeFeedType", -1);
        double lat = p.dbl("latitude", 0);
        double lng = p.dbl("longitude", 0);
        if (lat == 0 && lng == 0 && me != null && me.latitude != null) {
            lat = me.latitude;
            lng = me.longitude;
        }
        double radius = p.dbl("accuracy", 20020);
        boolean km = p.integer("distUnitMeasure", 1) == 1;
        List<Object[]> rows = new ArrayList<Object[]>();
        for (int i = feeds.size() - 1; i >= 0; i--) {
            Feed f = feeds.get(i);
            if (type != -1 && f.feedType != type) continue;
            if (f.recipientId != null && (me == null || !f.recipientId.equals(me.id))) continue;
            boolean business = f.feedType >= 6 && f.feedType <= 10;
            User entityUser = !business && f.entityId > 0 ? users.get(f.entityId) : null;
            Business entityBusiness = business ? businesses.get(f.entityId) : null;
            if (entityUser != null && (entityUser.isDeleted || entityUser.isSuspended)) continue;
            if (entityUser != null && me != null && (me.blocked.contains(entityUser.id) || entityUser.blocked.contains(me.id))) continue;
            if (business && (entityBusiness == null || entityBusiness.deleted)) continue;
            Double flat = entityBusiness != null ? entityBusiness.latitude : f.latitude;
            Double flng = entityBusiness != null ? entityBusiness.longitude : f.longitude;
            double d = distanceKm(lat, lng, flat, flng);
            if (d >= 0 && d > radius) continue;
            rows.add(new Object[]{f, entityUser, entityBusiness, d});
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return ((Feed) b[0]).dateCreated.compareTo(((Feed) a[0]).dateCreated);
            }
        });
        JsonArray out = new JsonArray();
        for (Object[] row : page(rows, p.integer("lastId", 0), p.integer("limit", 10))) {
            out.add(feedJson((Feed) row[0], (User) row[1], (Business) row[2], (Double) row[3], km));
        }
        return gson.toJson(out);
    }

    private JsonObject feedJson(Feed f, User u, Business b, double km1, boolean km) {
        JsonObject o = gson.toJsonTree(f).getAsJsonObject();
        o.remove("recipientId");
        o.remove("latitude");
        o.remove("longitude");
        String picture = f.pictureUrl;
        if (u != null) {
            o.addProperty("name", fullName(u));
            if (u.dateOfBirth != null) {
                o.addProperty("dateOfBirth", iso(u.dateOfBirth));
            }
            o.addProperty("isMale", u.isMale);
            o.addProperty("likesCount", likes(u));
            o.addProperty("motto", u.motto);
            if (picture == null) {
                picture = u.profilePhotoUrl;
            }
            if (!u.settings.showMyLocationAndDistance) {
                km1 = -1;
            }
        } else if (b != null) {
            o.addProperty("name", b.businessName);
            o.addProperty("addressId", b.addressId);
            o.addProperty("addressLine1", b.addressLine1);
            o.addProperty("addressLine2", b.addressLine2);
            o.addProperty("addressLine3", b.addressLine3);
            if (picture == null) {
                picture = b.profilePhotoUrl;
            }
        } else {
            o.addProperty("name", f.titleEng);
        }
        // the feed screen shows "purpose" as the item's comment count
        int count = 0;
        for (Comment c : comments) {
            if (c.homeFeedId == f.feedId) count++;
        }
        o.addProperty("purpose", String.valueOf(count));
        o.addProperty("pictureUrl", picture);
        o.addProperty("mediumPhotoUrl", picture);
        o.addProperty("distance", km1 >= 0 ? unit(km1, km) : -1);
        return o;
    }

    synchronized String recordComment(BackendServer.Params p) {
        User u = users.get(p.integer("user_id", -1));
        Feed f = feed(p.integer("home_feed_id", -1));
        String text = p.get("comment");
        if (u == null || f == null || text == null || text.trim().length() == 0) {
            return reply("failed", map("error_entry", "invalid_request", "feed_comment_recorded", "false"), null);
        }
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.homeFeedId = f.feedId;
        c.homeFeedType = p.integer("home_feed_type", f.feedType);
        c.commenterId = u.id;
        c.comment = text;
        c.date = new Date();
        comments.add(c);
        return ok(null, "feed_comment_recorded", "true", "comment_id", String.valueOf(c.id));
    }

    synchronized String getComments(BackendServer.Params p) {
        int feedId = p.integer("home_feed_id", -1);
        List<Comment> list = new ArrayList<Comment>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).homeFeedId == feedId) {
                list.add(comments.get(i));
            }
        }
        JsonArray out = new JsonArray();
        for (Comment c : page(list, p.integer("lastId", 0), p.integer("fetch_limit", 10))) {
            User u = users.get(c.commenterId);
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("comment", c.comment);
            o.addProperty("feedDate", iso(c.date));
            o.addProperty("commenterId", c.commenterId);
            o.addProperty("homeFeedType", c.homeFeedType);
            o.addProperty("homeFeedId", c.homeFeedId);
            o.addProperty("commenterProfilePhotoUrl", u == null ? null : u.profilePhotoUrl);
            o.addProperty("commenterName", u == null ? null : fullName(u));
            out.add(o);
        }
        return gson.toJson(out);
    }

    synchronized String commonApi(BackendServer.Params p) {
        String action = p.get("user_action");
        User u = users.get(p.integer("user_id", -1));
        if (u == null) {
            u = findByEmail(p.get("email"));
        }
        if ("check_fb_recently_posted_feed".equals(action)) {
            Date last = u == null ? null : facebookPosts.get(u.id);
            boolean recent = last != null && System.currentTimeMillis() - last.getTime() < 7L * 24 * 3600 * 1000;
            return ok(null, "is_cancel_publish_suggested", String.valueOf(recent));
        } else if ("record_fb_recently_posted_feed".equals(action)) {
            if (u == null) {
                return error("invalid_request");
            }
            facebookPosts.put(u.id, new Date());
            return ok(null, "facebook_publish_feed_recorded", "true");
        } else if ("delete_home_feed_comment".equals(action)) {
            int id = p.integer("home_feed_comment_id", -1);
            for (Iterator<Comment> it = comments.iterator(); it.hasNext(); ) {
                Comment c = it.next();
                Feed f = feed(c.homeFeedId);
                if (c.id == id && u != null && (c.commenterId == u.id || isTrue(u.isSuperAdmin)
                        || (f != null && f.entityId == u.id && f.feedType < 6))) {
                    it.remove();
                    return ok(null, "home_feed_comment_deleted", "true");
                }
            }
            return ok(null, "home_feed_comment_deleted", "false");
        } else if ("update_media_station_message_on_off".equals(action)) {
            String station = p.get("media_station_id");
            if (station == null || p.get("message_line_opened") == null) {
                return ok(null, "media_station_updated", "false");
            }
            stationMessageLines.put(station, p.bool("message_line_opened", false));
            return ok(null, "media_station_updated", "true");
        }
        return error("invalid_request");
    }

    // ---------------------------------------------------------------- photos

    /**
     * user/upload_user_photos (multipart). A direct_download_link (any photo_type) is fetched when
     * it points at this machine, else kept as the photo's address; the fetch runs outside the
     * lock, as the link may be an image this server holds.
     */
    String uploadPhoto(BackendServer.Params p) {
        byte[] image = p.file("image");
        String link = p.get("direct_download_link");
        String url = null;
        if (link != null) {
            byte[] fetched = fetchLocal(link);
            if (fetched != null) {
                image = fetched;
            } else {
                url = link;
            }
        }
        return storePhoto(p, image, url);
    }

    private synchronized String storePhoto(BackendServer.Params p, byte[] image, String url) {
        int type = p.integer("photo_type", 1);
        int entityId = p.integer("entity_id", p.integer("user_id", -1));
        String name = safeName(p.fileName("image"));
        String dir = type == 2 ? "businessimages" : type == 3 ? "eventimages" : "userimages";
        if (url == null && (image == null || image.length == 0)) {
            return "failed: no image";
        }
        Business b = type == 2 ? businesses.get(entityId) : null;
        User u = type != 2 && type != 3 ? users.get(entityId) : null;
        if (type == 2 ? b == null : type != 3 && u == null) {
            return "failed: no such " + (type == 2 ? "business" : "user");
        }
        if (name == null) {
            name = "_" + entityId + "_" + Long.toHexString(random.nextLong()) + ".jpg";
        }
        String relative = entityId + "/" + nextPhotoId + name;
        if (url == null) {
            files.put("/nbsimages/" + dir + "/" + relative, image);
        }
        boolean profile = p.bool("is_profile_photo", false);
        if (type == 2) {
            String full = url != null ? url : serverUrl + "/nbsimages/" + dir + "/" + relative;
            b.images.add(full);
            if (profile || b.profilePhotoUrl == null) {
                b.profilePhotoUrl = full;
            }
            nextPhotoId++;
            return "success";
        } else if (type == 3) {
            nextPhotoId++;
            return "success";
        }
        Photo ph = new Photo();
        ph.id = nextPhotoId++;
        ph.albumId = u.album;
        ph.date = new Date();
        if (url != null) {
            ph.photoBaseUrl = url;
            ph.photoRelativeUrl = "";
            u.facebookProfilePhotoUrl = url;
        } else {
            ph.photoBaseUrl = serverUrl + "/nbsimages/" + dir + "/";
            ph.photoRelativeUrl = relative;
            ph.filePath = "/nbsimages/" + dir + "/" + relative;
        }
        u.photos.add(ph);
        u.album.numOfPhotos = u.photos.size();
        if (profile || u.profilePhotoUrl == null) {
            setProfilePhoto(u, ph.url());
        }
        return "success";
    }

    private void setProfilePhoto(User u, String url) {
        u.profilePhotoUrl = url;
        addFeed(5, u.id, null, null, null, null, null, url, u.latitude, u.longitude);
    }

    private void deletePhoto(User u, Photo ph) {
        u.photos.remove(ph);
        u.album.numOfPhotos = u.photos.size();
        if (ph.filePath != null) {
            files.remove(ph.filePath);
        }
        if (ph.url().equals(u.profilePhotoUrl)) {
            u.profilePhotoUrl = u.photos.isEmpty() ? null : u.photos.get(0).url();
        }
    }

    private static Photo photo(User u, int id) {
        for (Photo ph : u.photos) {
            if (ph.id == id) {
                return ph;
            }
        }
        return null;
    }

    /** Fetches a picture link only when it points at this machine; other links are kept as links. */
    private static byte[] fetchLocal(String link) {
        try {
            URL url = new URL(link);
            String host = url.getHost();
            if (!("127.0.0.1".equals(host) || "localhost".equals(host) || "[::1]".equals(host))) {
                return null;
            }
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            if (c.getResponseCode() != 200) {
                return null;
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- businesses

    private Business createBusiness(String name, Integer createdBy) {
        Business b = new Business();
        b.id = nextBusinessId++;
        b.businessName = name;
        b.addressId = String.valueOf(b.id);
        b.addressLastUpdated = new Date();
        b.createdBy = createdBy;
        businesses.put(b.id, b);
        return b;
    }

    synchronized String businesses(BackendServer.Params p) {
        User me = users.get(p.integer("user_id", -1));
        int category = p.integer("categoryTypeId", 25);
        double lat = p.dbl("latitude", 0);
        double lng = p.dbl("longitude", 0);
        double radius = p.dbl("accuracy", 20020);
        boolean km = p.integer("distUnitMeasure", 1) == 1;
        boolean saved = p.bool("showPopular", false);
        String word = lower(p.get("searchWord"));
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Business b : businesses.values()) {
            if (b.deleted) continue;
            if (saved && (me == null || !me.bookmarks.contains(b.id))) continue;
            // a keyword search and the saved places span all categories: the app sends whichever
            // category was picked last, while those lists are opened apart from the categories
            if (!saved && word == null && category != 25 && category > 0
                    && !b.businessCategories.contains(String.valueOf(category))) continue;
            if (word != null && !matches(b, word)) continue;
            double d = distanceKm(lat, lng, b.latitude, b.longitude);
            if (d >= 0 && d > radius) continue;
            rows.add(new Object[]{b, d});
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return compareDistance((Double) a[1], (Double) b[1]);
            }
        });
        JsonArray out = new JsonArray();
        for (Object[] row : page(rows, p.integer("lastId", 0), p.integer("limit", 20))) {
            Business b = (Business) row[0];
            double d = (Double) row[1];
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("distance", d >= 0 ? unit(d, km) : -1);
            o.addProperty("businessName", b.businessName);
            o.addProperty("profilePhotoUrl", b.profilePhotoUrl);
            o.addProperty("addressId", b.addressId);
            o.addProperty("addressLine1", b.addressLine1);
            o.addProperty("addressLine2", b.addressLine2);
            o.addProperty("addressLine3", b.addressLine3);
            o.addProperty("town", b.town);
            o.addProperty("country", b.country);
            o.addProperty("postalCode", b.postalCode);
            o.addProperty("addressLastUpdated", iso(b.addressLastUpdated));
            out.add(o);
        }
        return gson.toJson(out);
    }

    private static boolean matches(Business b, String word) {
        if (contains(b.businessName, word) || contains(b.town, word) || contains(b.serviceDescriptionNoteEng, word)
                || contains(b.serviceDescriptionNoteSom, word)) {
            return true;
        }
        return containsIgnoreCase(b.keywords.keySet(), word);
    }

    synchronized String business(BackendServer.Params p) {
        Business b = businesses.get(p.integer("businessId", -1));
        if (b == null || b.deleted) {
            return "null";
        }
        User viewer = users.get(p.integer("userId", -1));
        double d = viewer == null || viewer.latitude == null ? -1
                : distanceKm(viewer.latitude, viewer.longitude, b.latitude, b.longitude);
        b.distance = d;
        return gson.toJson(b);
    }

    synchronized String suggestKeywords(BackendServer.Params p) {
        String word = lower(p.get("suggestSearchWord"));
        TreeSet<String> found = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        if (word != null) {
            for (Business b : businesses.values()) {
                if (b.deleted) continue;
                for (String k : b.keywords.keySet()) {
                    if (contains(k, word)) found.add(k);
                }
                if (contains(b.businessName, word)) found.add(b.businessName);
            }
        }
        List<String> list = new ArrayList<String>(found);
        return gson.toJson(list.size() > 10 ? list.subList(0, 10) : list);
    }

    synchronized String registerBusiness(BackendServer.Params p) {
        User u = users.get(p.integer("user_id", -1));
        String name = p.get("business_name");
        if (u == null || name == null || name.trim().length() == 0) {
            return error("invalid_request");
        }
        Business b = createBusiness(name.trim(), u.id);
        b.addressLine1 = p.get("address1");
        b.addressLine2 = p.get("address2");
        b.addressLine3 = p.get("address3");
        b.town = p.get("town");
        b.country = p.get("country");
        b.postalCode = p.get("postcode");
        b.mobile = p.get("mobile");
        b.telephone = p.get("telephone");
        b.email = p.get("email");
        b.website = p.get("website");
        b.openingTime = p.get("opening_hours");
        b.closingTime = p.get("closing_hours");
        b.specialDirectionNoteEng = p.get("special_direct");
        b.specialDirectionNoteSom = p.get("special_direct_som");
        b.serviceDescriptionNoteSom = p.get("service_desc");
        b.serviceDescriptionNoteEng = b.serviceDescriptionNoteSom;
        if (p.dbl("latitude", 0) != 0 || p.dbl("longitude", 0) != 0) {
            b.latitude = p.dbl("latitude", 0);
            b.longitude = p.dbl("longitude", 0);
        } else {
            b.latitude = u.latitude;
            b.longitude = u.longitude;
        }
        addCategory(b, p);
        addFeed(9, b.id, null, b.businessName, null, null, null, null, b.latitude, b.longitude);
        return ok(null, "business_id", String.valueOf(b.id));
    }

    synchronized String registerBusinessCategory(BackendServer.Params p) {
        Business b = businesses.get(p.integer("business_id", -1));
        if (b == null || b.deleted || users.get(p.integer("user_id", -1)) == null) {
            return error("invalid_request");
        }
        addCategory(b, p);
        return ok(null, "business_id", String.valueOf(b.id));
    }

    private static void addCategory(Business b, BackendServer.Params p) {
        String category = p.get("select_category_id");
        if (category != null && !b.businessCategories.contains(category)) {
            b.businessCategories.add(category);
        }
        String language = "2".equals(p.get("selected_language")) ? "Somali" : "English";
        for (String k : splitList(p.get("keywords"))) {
            b.keywords.put(k, language);
        }
    }

    synchronized String updateBusiness(BackendServer.Params p) {
        Business b = businesses.get(p.integer("business_id", -1));
        User u = users.get(p.integer("user_id", -1));
        if (b == null || b.deleted || u == null) {
            return error("invalid_request");
        }
        String v;
        boolean somali = "2".equals(p.get("selected_language"));
        if ("dl_category".equals(p.get("user_action"))) {
            b.businessCategories.remove(p.get("select_category_id"));
            for (String k : splitList(p.get("keywords_to_dl"))) {
                b.keywords.remove(k);
            }
            return ok(null);
        }
        if ((v = p.get("business_name")) != null) b.businessName = v;
        if ((v = p.get("bus_photo_url")) != null) b.profilePhotoUrl = v;
        if ((v = p.get("opening_hours")) != null) b.openingTime = v;
        if ((v = p.get("closing_hours")) != null) b.closingTime = v;
        if ((v = p.get("telephone")) != null) b.telephone = v;
        if ((v = p.get("mobile")) != null) b.mobile = v;
        if ((v = p.get("email")) != null) b.email = v;
        if ((v = p.get("website")) != null) b.website = v;
        if ((v = p.get("is_mobile_business")) != null) b.isMobileBusiness = isTrue(v);
        if ((v = p.get("latest_owner_id")) != null && users.containsKey(p.integer("latest_owner_id", -1))) {
            b.lastestOwnerId = p.integer("latest_owner_id", -1);
        }
        if ((v = p.get("is_owned")) != null && !isTrue(v) && b.lastestOwnerId != null && b.lastestOwnerId.equals(u.id)) {
            b.lastestOwnerId = null;
        }
        if ((v = p.get("select_category_id")) != null && !b.businessCategories.contains(v)) {
            b.businessCategories.add(v);
        }
        if ((v = p.get("special_direct")) != null) {
            if (somali || b.specialDirectionNoteEng == null) b.specialDirectionNoteSom = v;
            if (!somali || b.specialDirectionNoteSom == null) b.specialDirectionNoteEng = v;
        }
        if ((v = p.get("service_desc")) != null) {
            if (somali || b.serviceDescriptionNoteEng == null) b.serviceDescriptionNoteSom = v;
            if (!somali || b.serviceDescriptionNoteSom == null) b.serviceDescriptionNoteEng = v;
        }
        boolean address = false;
        if ((v = p.get("address1")) != null) { b.addressLine1 = v; address = true; }
        if ((v = p.get("address2")) != null) { b.addressLine2 = v; address = true; }
        if ((v = p.get("address3")) != null) { b.addressLine3 = v; address = true; }
        if ((v = p.get("town")) != null) { b.town = v; address = true; }
        if ((v = p.get("country")) != null) { b.country = v; address = true; }
        if ((v = p.get("postcode")) != null) { b.postalCode = v; address = true; }
        if (address) {
            b.addressLastUpdated = new Date();
        }
        return ok(null);
    }

    synchronized String deleteBusiness(BackendServer.Params p) {
        Business b = businesses.get(p.integer("businessId", -1));
        User u = users.get(p.integer("user_id", -1));
        if (b == null || b.deleted || u == null || !(u.id.equals(b.lastestOwnerId) || u.id.equals(b.createdBy)
                || isTrue(u.isSuperAdmin) || isTrue(u.isBusinessAdmin))) {
            return error("invalid_request");
        }
        b.deleted = true;
        return ok(null);
    }

    synchronized String bookmark(BackendServer.Params p) {
        User u = users.get(p.integer("user_id", -1));
        Business b = businesses.get(p.integer("business_id", -1));
        if (u == null || b == null || b.deleted) {
            return "failed";
        }
        if (p.bool("remove_bookmark", false)) {
            u.bookmarks.remove(b.id);
        } else {
            u.bookmarks.add(b.id);
        }
        return "success";
    }

    /** "0" done, "-1" nothing to do, otherwise the id of the business's other owner */
    synchronized String alterOwnership(BackendServer.Params p) {
        User u = users.get(p.integer("user_id", -1));
        Business b = businesses.get(p.integer("business_id", -1));
        if (u == null || b == null || b.deleted) {
            return "-1";
        }
        if (p.bool("cancel_ownership", false)) {
            if (!u.id.equals(b.lastestOwnerId)) {
                return "-1";
            }
            b.lastestOwnerId = null;
            return "0";
        }
        if (b.lastestOwnerId != null && !b.lastestOwnerId.equals(u.id)) {
            return "owner " + b.lastestOwnerId;
        }
        b.lastestOwnerId = u.id;
        return "0";
    }

    synchronized String addKeyword(BackendServer.Params p) {
        Business b = businesses.get(p.integer("business_id", -1));
        String keyword = p.get("keyword");
        if (b == null || b.deleted || keyword == null || keyword.trim().length() == 0) {
            return "failed";
        }
        if (p.bool("is_add_keyword", true)) {
            b.keywords.put(keyword.trim(), p.get("language"));
        } else {
            b.keywords.remove(keyword.trim());
        }
        return "success";
    }

    synchronized String updateBusinessCoords(BackendServer.Params p) {
        Business b = businesses.get(p.integer("business_id", -1));
        if (b == null || b.deleted || p.get("latitude") == null || p.get("longitude") == null) {
            return "failed";
        }
        b.latitude = p.dbl("latitude", 0);
        b.longitude = p.dbl("longitude", 0);
        return "success";
    }

    // ---------------------------------------------------------------- jobs

    synchronized String jobs(BackendServer.Params p) {
        String agent = p.get("agent_id");
        List<Job> list = new ArrayList<Job>();
        for (Job j : jobs.values()) {
            if (agent != null && agent.equals(String.valueOf(j.agentId))) {
                list.add(j);
            }
        }
        Collections.sort(list, new Comparator<Job>() {
            public int compare(Job a, Job b) {
                return b.date.compareTo(a.date) != 0 ? b.date.compareTo(a.date) : b.id - a.id;
            }
        });
        return gson.toJson(page(list, p.integer("lastId", 0), p.integer("limit", 10)));
    }

    synchronized String updateJob(BackendServer.Params p) {
        Job j = jobs.get(p.integer("job_id", -1));
        if (j == null) {
            return "failed: no such job";
        }
        String state = p.get("state_action");
        if (state != null && !"NONE".equals(state)) {
            j.jobState = state;
            if ("ACCEPTED".equals(state)) {
                j.jobAcceptedDate = new Date();
            } else if (state.startsWith("FINISH")) {
                j.jobFinishedDate = new Date();
            }
        }
        if (p.get("driver_note") != null) {
            j.driverNotes = p.get("driver_note");
        }
        if (p.get("job_source") != null) {
            j.jobSource = p.integer("job_source", 1);
        }
        return "success";
    }

    // ---------------------------------------------------------------- news

    synchronized String articles(BackendServer.Params p) {
        String section = p.get("language");
        List<Article> list = new ArrayList<Article>();
        for (Article a : articles) {
            if (section == null || section.equalsIgnoreCase(a.section)) {
                list.add(a);
            }
        }
        Collections.sort(list, new Comparator<Article>() {
            public int compare(Article a, Article b) {
                return b.publishedDate.compareTo(a.publishedDate);
            }
        });
        return gson.toJson(list);
    }

    // ---------------------------------------------------------------- chat archive and push

    synchronized String chatHistory(BackendServer.Params p, boolean load) {
        User me = users.get(p.integer("user_id", -1));
        if (me == null) {
            return archiveReply("failed", map("error_entry", "invalid_request"), null);
        }
        int remote = p.integer("remote_user_id", -1);
        List<ChatMessage> waiting = new ArrayList<ChatMessage>();
        List<ChatMessage> history = new ArrayList<ChatMessage>();
        for (ChatMessage m : chatMessages) {
            if (m.receiverId == me.id && !m.delivered && (remote < 0 || m.senderId == remote)) {
                waiting.add(m);
            }
            if (remote >= 0 && ((m.senderId == me.id && m.receiverId == remote) || (m.senderId == remote && m.receiverId == me.id))) {
                history.add(m);
            }
        }
        Map<String, String> data = map("count", String.valueOf(waiting.size()),
                "has_messages", String.valueOf(!waiting.isEmpty()));
        if (!load) {
            return archiveReply("success", data, new ArrayList<ChatMessage>());
        }
        List<ChatMessage> out = remote >= 0 ? history : waiting;
        for (ChatMessage m : waiting) {
            m.delivered = true;
        }
        return archiveReply("success", data, out);
    }

    private String archiveReply(String status, Map<String, String> data, List<ChatMessage> messages) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add("responseData", gson.toJsonTree(data));
        JsonArray arr = new JsonArray();
        if (messages != null) {
            for (ChatMessage m : messages) {
                User s = users.get(m.senderId);
                JsonObject j = new JsonObject();
                j.addProperty("id", m.id);
                j.addProperty("senderId", m.senderId);
                j.addProperty("receiverId", m.receiverId);
                j.addProperty("senderName", s == null ? null : s.firstName);
                j.addProperty("body", m.body);
                j.addProperty("sentDate", iso(m.date));
                j.addProperty("photoUrl", m.photoUrl);
                arr.add(j);
            }
        }
        o.add("archivedChatMessageResponseData", arr);
        return gson.toJson(o);
    }

    synchronized String sendMessage(BackendServer.Params p) {
        Push push = new Push();
        for (String k : new String[]{"main_text", "title_text", "sender_name", "dest_image_url", "sender_id",
                "dest_user_id", "notification_type", "show_dialog"}) {
            if (p.get(k) != null) {
                push.extras.put(k, p.get(k));
            }
        }
        User dest = users.get(p.integer("dest_user_id", -1));
        if (dest == null && p.get("email") == null) {
            return "failed: no recipient";
        }
        if (dest != null && "who_likes_me".equals(p.get("notification_type")) && !dest.settings.receiveNotifWhenLiked) {
            return "success: not wanted";
        }
        deliver(push, dest, p.get("email"), p.bool("send_em_only", false) || p.bool("is_full_logout", false));
        return "success";
    }

    /** to the recipient's push registration, else (or when asked) as an e-mail */
    private void deliver(Push push, User dest, String email, boolean emailOnly) {
        push.destUserId = dest == null ? null : dest.id;
        String sender = push.extras.get("sender_id");
        push.senderId = sender != null && sender.matches("\\d+") ? Integer.valueOf(sender) : null;
        push.notificationType = push.extras.get("notification_type");
        push.date = new Date();
        if (!emailOnly && dest != null) {
            push.registrationId = dest.gcmRegistrationId;
        }
        if (push.registrationId == null) {
            push.viaEmail = true;
            push.emailTo = email != null ? email : dest.email;
            mail(push.emailTo, BackendServer.decode(push.extras.get("title_text")), BackendServer.decode(push.extras.get("main_text")));
        }
        pushes.add(push);
    }

    synchronized String registerPush(BackendServer.Params p, boolean register) {
        User u = users.get(p.integer("user_id", p.integer("userId", -1)));
        if (u == null) {
            u = findByEmail(p.get("email"));
        }
        if (u == null) {
            return "failed";
        }
        u.gcmRegistrationId = register ? p.get("reg_id", "regId", "registration_id", "gcm_reg_id", "gcm_registration_id") : null;
        return "success";
    }

    // ---------------------------------------------------------------- the user wrapper

    JsonObject wrapper(User u, User viewer) {
        u.regPercentageCompleted = completeness(u);
        JsonObject w = new JsonObject();
        JsonObject user = gson.toJsonTree(u).getAsJsonObject();
        if (viewer != u) {
            user.remove("password");
        }
        w.add("user", user);
        w.add("userSettings", gson.toJsonTree(u.settings));
        w.add("friends", ids(u.friends));
        w.add("blockedUsers", ids(u.blocked));
        w.add("usersWhoBlockedMe", ids(blockersOf(u)));
        Set<Integer> owned = new LinkedHashSet<Integer>();
        for (Business b : businesses.values()) {
            if (!b.deleted && u.id.equals(b.lastestOwnerId)) {
                owned.add(b.id);
            }
        }
        w.add("userOwnedBusinesses", ids(owned));
        w.add("bookmarkedBusinesses", ids(u.bookmarks));
        w.add("userAgents", gson.toJsonTree(u.agents));
        w.add("userLanguages", gson.toJsonTree(u.languages));
        w.add("usersIVotedFor", ids(u.votedFor));
        w.add("usersVotedForMe", ids(votersOf(u)));
        if (u.dating != null) {
            w.add("datingInfo", gson.toJsonTree(u.dating));
        }
        w.add("userPhotos", gson.toJsonTree(viewer == u ? u.photos : publicPhotos(u)));
        w.addProperty("age", age(u.dateOfBirth));
        w.addProperty("latitude", u.latitude == null ? 0.0 : u.latitude);
        w.addProperty("longitude", u.longitude == null ? 0.0 : u.longitude);
        return w;
    }

    private static JsonArray ids(Set<?> ids) {
        JsonArray a = new JsonArray();
        for (Object id : ids) {
            a.add(String.valueOf(id));
        }
        return a;
    }

    private Set<Integer> blockersOf(User u) {
        Set<Integer> s = new LinkedHashSet<Integer>();
        for (User o : users.values()) {
            if (o.blocked.contains(u.id)) s.add(o.id);
        }
        return s;
    }

    private Set<Integer> votersOf(User u) {
        Set<Integer> s = new LinkedHashSet<Integer>();
        for (User o : users.values()) {
            if (o.votedFor.contains(u.id) && !o.isDeleted) s.add(o.id);
        }
        return s;
    }

    private int likes(User u) {
        return votersOf(u).size();
    }

    private static List<Photo> publicPhotos(User u) {
        List<Photo> l = new ArrayList<Photo>();
        for (Photo ph : u.photos) {
            if (isTrue(ph.isShowing)) l.add(ph);
        }
        return l;
    }

    private static int completeness(User u) {
        Object[] fields = {u.firstName, u.lastName, u.dateOfBirth, u.countryOfResidence, u.townOfResidence,
                u.nativePlace, u.motto, u.career, u.education, u.profilePhotoUrl,
                u.languages.isEmpty() ? null : u.languages};
        int filled = 0;
        for (Object f : fields) {
            if (f != null && !"".equals(f)) filled++;
        }
        return filled * 100 / fields.length;
    }

    static int age(Date dob) {
        if (dob == null) {
            return 0;
        }
        Calendar b = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        b.setTime(dob);
        Calendar n = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int age = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (n.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) age--;
        return age;
    }

    // ---------------------------------------------------------------- helpers

    private User findByEmail(String email) {
        String e = trimLower(email);
        if (e == null) return null;
        for (User u : users.values()) {
            if (e.equals(u.email)) return u;
        }
        return null;
    }

    private Feed feed(int id) {
        for (Feed f : feeds) {
            if (f.feedId == id) return f;
        }
        return null;
    }

    private void setCoords(User u, double lat, double lng) {
        if (lat == 0 && lng == 0) {
            return;
        }
        u.latitude = lat;
        u.longitude = lng;
        u.coordsTime = new Date();
    }

    private void mail(String to, String subject, String body) {
        Mail m = new Mail();
        m.to = to;
        m.subject = subject;
        m.body = body;
        m.date = new Date();
        mails.add(m);
    }

    static <T> List<T> page(List<T> all, int offset, int limit) {
        if (offset < 0) offset = 0;
        if (limit <= 0) limit = 20;
        if (offset >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList(offset, Math.min(all.size(), offset + limit)));
    }

    /** great-circle distance in km (haversine); -1 when either place is unknown (0,0 or null) */
    static double distanceKm(double lat1, double lng1, Double lat2, Double lng2) {
        if ((lat1 == 0 && lng1 == 0) || lat2 == null || lng2 == null) {
            return -1;
        }
        return haversineKm(lat1, lng1, lat2, lng2);
    }

    static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double unit(double km, boolean inKm) {
        return inKm ? km : km / 1.609344;
    }

    private static int compareDistance(double a, double b) {
        if (a < 0 && b < 0) return 0;
        if (a < 0) return 1;
        if (b < 0) return -1;
        return Double.compare(a, b);
    }

    private static String fullName(User u) {
        return ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
    }

    static boolean isTrue(Object v) {
        if (v instanceof Boolean) return (Boolean) v;
        if (v == null) return false;
        String s = v.toString().trim().toLowerCase(Locale.US);
        return s.equals("true") || s.equals("1") || s.equals("yes") || s.equals("y") || s.equals("on");
    }

    private static boolean isNegative(String v) {
        String s = v.trim().toLowerCase(Locale.US);
        return s.length() == 0 || s.equals("false") || s.equals("0") || s.equals("no") || s.equals("none")
                || s.equals("cancel") || s.startsWith("keep");
    }

    private static boolean isMaleValue(String v) {
        String s = v.trim().toLowerCase(Locale.US);
        return s.equals("m") || s.equals("male") || s.equals("true") || s.equals("1");
    }

    private static String trimLower(String s) {
        return s == null || s.trim().length() == 0 ? null : s.trim().toLowerCase(Locale.US);
    }

    private static String lower(String s) {
        return trimLower(s);
    }

    private static boolean contains(String text, String lowerWord) {
        return text != null && text.toLowerCase(Locale.US).contains(lowerWord);
    }

    private static boolean containsIgnoreCase(Iterable<String> texts, String lowerWord) {
        for (String t : texts) {
            if (contains(t, lowerWord)) return true;
        }
        return false;
    }

    /** the app's quoted list "\"a\",\"b\"" (a plain "a,b" also works) */
    private static List<String> splitList(String v) {
        List<String> l = new ArrayList<String>();
        if (v != null) {
            v = v.trim();
            boolean quoted = v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"");
            for (String s : quoted ? v.substring(1, v.length() - 1).split("\"\\s*,\\s*\"") : v.split(",")) {
                s = s.trim();
                if (s.length() > 0) l.add(s);
            }
        }
        return l;
    }

    private static String safeName(String name) {
        if (name == null) return null;
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).replaceAll("[^A-Za-z0-9._-]", "");
        return name.length() == 0 || name.startsWith(".") ? null : name;
    }

    private static final Pattern YMD = Pattern.compile("(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2}).*");
    private static final Pattern DMY = Pattern.compile("(\\d{1,2})[-/.](\\d{1,2})[-/.](\\d{4}).*");

    /** yyyy-MM-dd or dd-MM-yyyy (also / or .), kept at noon UTC so no time zone moves the day */
    static Date parseDate(String s) {
        if (s == null) return null;
        s = s.trim();
        int y, m, d;
        Matcher a = YMD.matcher(s);
        Matcher b = DMY.matcher(s);
        if (a.matches()) {
            y = Integer.parseInt(a.group(1)); m = Integer.parseInt(a.group(2)); d = Integer.parseInt(a.group(3));
        } else if (b.matches()) {
            d = Integer.parseInt(b.group(1)); m = Integer.parseInt(b.group(2)); y = Integer.parseInt(b.group(3));
        } else {
            return null;
        }
        if (m < 1 || m > 12 || d < 1 || d > 31) return null;
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(y, m - 1, d, 12, 0, 0);
        return c.getTime();
    }
}

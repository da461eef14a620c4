/*
 * Replacement of the app's backend for this machine (not the product's server): the data of the
 * small server in BackendServer.java, kept in memory, and the work behind each path under
 * /api/services/. Every reply is built from what is stored here: users, profiles and settings,
 * photos, votes, friends, blocks, reports, profile visits, home-feed items and comments,
 * businesses (categories, keywords, bookmarks, owners, photos), jobs, news articles (read from
 * articles.json by BackendServer), feedback, recorded locations, archived chat messages, the
 * pushes and e-mails the product's server would have sent (kept in lists a test can read), and
 * the seeding methods the tests use.
 * JSON field names are the Java field names of the app's models; dates are ISO-8601 UTC.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.security.SecureRandom;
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

/**
 * Holds all server state in maps, lists and counters that hand out ids, and answers each request
 * through a synchronized method that reads BackendServer.Params and returns either a JSON string
 * built by ok or error or a bare status text; the private helpers hold no lock of their own and
 * run under that caller's lock. User actions also append home-feed items as a side effect:
 * registration, a new motto, a profile visit, a like, a new profile photo and a new business each
 * add one, and homeFeeds later joins each item with its person or business as they are now. Lists
 * are filtered, sorted and then cut by page, which treats lastId as an offset into the sorted
 * rows. A place at 0,0 or a missing one counts as unknown, so its distance is -1 and it sorts
 * last. Setting and changing a password also calls the ChatAccounts hook given through
 * setChatAccounts.
 */
public final class Store {

    // ---------------------------------------------------------------- records (Gson field names)

    /** model.User fields the app reads; transient fields are the server's own and never sent. */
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
        public Integer regPercentageCompleted;
        public boolean isSuperAdmin;
        public boolean isBusinessAdmin;
        public Integer onlineStatus = 0;
        public boolean isEmailVerified;
        public boolean isDeleted;
        public Integer userAccountType = 1;
        public Date lastLoginTime;
        public Date lastLogoutTime;
        public String registrationChannel;
        public String password;
        public boolean isSuspended;
        public String mapDistanceViewer;
        public boolean halalDatingAccountActive;
        public int browsingLevel = 1;

        public transient Settings settings = new Settings();
        public transient Dating dating;
        public transient Album album = new Album();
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
        public transient boolean fakingLocation;
        public transient String verificationCode;
    }

    /** model.UserSettings */
    public static final class Settings {
        public boolean showMyAge = true;
        public boolean receiveNotifWhenLiked = true;
        public boolean receiveNotifWhenMyProfileVisited = true;
        public boolean receiveNotifWheniGetNewMsg = true;
        public boolean showMyLocationAndDistance = true;
        public boolean showMyLastSeenDate = true;
        public boolean letOthersSeeThatIVisitedTheirProfile = true;
        public boolean notifyMeMyMsgsByEmailLngPeriod = true;
    }

    /** model.DatingInfo fields the app reads */
    public static final class Dating {
        public String aboutMe;
        public Boolean smoking;
        public Integer religiousness;
        public String lookingForInfo;
        public String myPreferredLanguage;
        public Boolean alreadyHaveChildren;
        public String maritalHistory;
        public Integer progressStatus;
        public boolean datingToggleIs0n;
        public Integer religion;
    }

    /** model.Album: the app reads the owner of a photo's album */
    public static final class Album {
        public int userId;
    }

    /** model.UserPhotos; the full address is photoBaseUrl + photoRelativeUrl */
    public static final class Photo {
        public Integer id;
        public Album albumId;
        public String photoBaseUrl;
        public String photoRelativeUrl;
        public boolean isShowing = true;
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
        public String serviceDescriptionNoteSom;
        public List<String> businessCategories = new ArrayList<String>();
        public List<String> images = new ArrayList<String>();
        public boolean isMobileBusiness;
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
        public String pictureUrl;
        public String internetUrl;
        public Date startDate;
        public Date endDate;
        /** only this user sees the item (votes and visits I received); null = everyone */
        public transient Integer recipientId;
        public transient Double latitude;
        public transient Double longitude;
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
        public Date date;
        public String jobState;
        public String driverNotes;
        public Integer jobSource = 1;
        public String clientIdentifier;
        public String clientName;
        public Date jobAcceptedDate;
        public Date jobFinishedDate;
        public int agentId;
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

    /** an archived chat message (model.ArchivedChatMessage; see chatHistory) */
    public static final class ChatMessage {
        public int id;
        public int senderId;
        public int receiverId;
        public String body;
        public String photoUrl;
        public Date date;
        public boolean delivered;
    }

    /** what the product's server pushed (extras exactly as the push carries them) */
    public static final class Push {
        public final Map<String, String> extras = new LinkedHashMap<String, String>();
        public Integer destUserId;
        public String notificationType;
    }

    /** an e-mail the product's server would have sent (password, verification code, message) */
    public static final class Mail {
        public String to;
        public String subject;
        public String body;
    }

    // ---------------------------------------------------------------- state

    private final Gson gson = new GsonBuilder().disableHtmlEscaping()
            .registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
                public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                    return new JsonPrimitive(iso(src));
                }
            }).create();
    private final SecureRandom random = new SecureRandom();
    private final String serverUrl;

    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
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
    }

    static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    synchronized void setChatAccounts(BackendServer.ChatAccounts hook) {
        chatAccounts = hook == null ? BackendServer.ChatAccounts.NONE : hook;
    }

    // ---------------------------------------------------------------- seeding and reading (tests)

    /** Registers a user as user/register_user would; returns the id. The password is given. */
    public synchronized int addUser(String email, String password, String firstName, String lastName,
                                    boolean isMale, String dateOfBirth, double latitude, double longitude) {
        User u = createUser(email, firstName, lastName, isMale, parseDate(dateOfBirth), "ANDROID", latitude, longitude, null);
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
        setCoords(users.get(userId), latitude, longitude);
    }

    /** Makes the user an agent of the mobile-business jobs board for agentId. */
    public synchronized void addAgent(int userId, String agentId) {
        users.get(userId).agents.add(agentId);
    }

    public synchronized int addBusiness(String name, double latitude, double longitude, int categoryId, String... keywords) {
        Business b = createBusiness(name, null, latitude, longitude);
        b.businessCategories.add(String.valueOf(categoryId));
        for (String k : keywords) {
            b.keywords.put(k, "English");
        }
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
        Feed f = addFeed(feedType, 0, null, null);
        f.titleEng = titleEng;
        f.titleSom = titleSom;
        f.descriptionEng = descriptionEng;
        f.descriptionSom = descriptionSom;
        f.internetUrl = internetUrl;
        return f.feedId;
    }

    /** Adds a business's offer (feed type 10) running from start to end. */
    public synchronized void addOffer(int businessId, Date start, Date end) {
        Feed f = addFeed(10, businessId, null, null);
        f.startDate = start;
        f.endDate = end;
    }

    /** Records a comment on a feed item as user/record_feed_comment does; returns its id. */
    public synchronized int addComment(int feedId, int commenterId, String text) {
        Feed f = feed(feedId);
        return addComment(f, f.feedType, commenterId, text).id;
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

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    synchronized void addArticle(Article a) {
        a.id = articles.size() + 1;
        articles.add(a);
    }

    synchronized Article article(String id) {
        for (Article a : articles) {
            if (String.valueOf(a.id).equals(id)) return a;
        }
        return null;
    }

    // ---------------------------------------------------------------- replies

    /** {"status": …, "responseData": {key: value, …}, "userWrapper": …} */
    private String reply(String status, JsonObject userWrapper, String... keyValues) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add("responseData", gson.toJsonTree(map(keyValues)));
        if (userWrapper != null) {
            o.add("userWrapper", userWrapper);
        }
        return gson.toJson(o);
    }

    private String ok(JsonObject wrapper, String... keyValues) {
        return reply("success", wrapper, keyValues);
    }

    String error(String errorEntry) {
        return reply("failed", null, "error_entry", errorEntry);
    }

    private static Map<String, String> map(String... keyValues) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put(keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private User user(BackendServer.Params p, String name) {
        return users.get(p.integer(name, -1));
    }

    /** the business of this parameter; null when there is none or it was deleted */
    private Business liveBusiness(BackendServer.Params p, String name) {
        Business b = businesses.get(p.integer(name, -1));
        return b == null || b.deleted ? null : b;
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
                p.dbl("latitude", 0), p.dbl("longitude", 0), device);
        u.alternativeEmail = p.get("alternative_email");
        u.purpose = p.get("purpose");
        setPassword(u, generatePassword());
        mail(u.email, "Your password", "Your password is " + u.password + "\nYour e-mail verification code is "
                + u.verificationCode);
        return ok(null, "email", u.email, "pwd", u.password, "user_id", String.valueOf(u.id));
    }

    private User createUser(String email, String firstName, String lastName, boolean isMale, Date dob, String channel,
                            double lat, double lng, String device) {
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
        u.verificationCode = String.valueOf(100000 + random.nextInt(900000));
        if (device != null) {
            u.devices.add(device);
        }
        u.album.userId = u.id;
        users.put(u.id, u);
        setCoords(u, lat, lng);
        addFeed(2, u.id, null, u);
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
        // accounts made through Facebook log in with "." (the app does no other proof)
        boolean facebook = u != null && u.registrationChannel.toUpperCase(Locale.US).contains("FACEBOOK") && ".".equals(pwd);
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
        u.lastLoginTime = new Date();
        u.lastSeen = u.lastLoginTime;
        u.onlineStatus = 2;
        return ok(wrapper(u, u), "session_id", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
    }

    synchronized String logout(BackendServer.Params p) {
        User u = findByEmail(p.get("email"));
        if (u == null) {
            return error("invalid_request");
        }
        u.lastLogoutTime = new Date();
        u.onlineStatus = p.bool("is_full_logout", false) ? -1 : 0;
        return ok(null);
    }

    synchronized String checkUserExists(BackendServer.Params p) {
        User u = findByEmail(p.get("email"));
        return u == null || u.isDeleted ? error("user_does_not_exist") : ok(null);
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
        User actor = user(p, "user_id");
        User target = user(p, "target_user_id");
        if (actor == null || target == null || (actor != target && !actor.isSuperAdmin)) {
            return error("invalid_request");
        }
        if ("delete_account_level_temp".equals(p.get("close_account_level"))) {
            target.isSuspended = true;
        } else {
            target.isDeleted = true;
        }
        target.onlineStatus = -1;
        return ok(null);
    }

    synchronized String blacklistDevices(BackendServer.Params p) {
        User actor = user(p, "user_id");
        User target = user(p, "target_user_id");
        if (actor == null || target == null || !actor.isSuperAdmin) {
            return error("invalid_request");
        }
        blacklistedDevices.addAll(target.devices);
        return ok(null);
    }

    synchronized String updateOnlineStatus(BackendServer.Params p) {
        User u = user(p, "user_id");
        if (u == null) {
            return error("invalid_request");
        }
        u.onlineStatus = p.integer("online_status", 0);
        u.lastSeen = new Date();
        return ok(null);
    }

    synchronized String updateProfile(BackendServer.Params p) {
        User u = user(p, "user_id");
        if (u == null) {
            return error("invalid_request");
        }
        String v;
        if ((v = p.get("user_summary_first_name")) != null) u.firstName = v;
        if ((v = p.get("user_summary_last_name")) != null) u.lastName = v;
        if ((v = p.get("user_summary_map_distance_viewer")) != null) u.mapDistanceViewer = v;
        if ((v = p.get("user_summary_date_of_birth")) != null && parseDate(v) != null) u.dateOfBirth = parseDate(v);
        if ((v = p.get("user_summary_gender")) != null) u.isMale = v.equalsIgnoreCase("M");
        if ((v = p.get("user_summary_country_of_residence")) != null) u.countryOfResidence = v;
        if ((v = p.get("user_summary_town_of_residence")) != null) u.townOfResidence = v;
        if ((v = p.get("user_summary_place_of_origin")) != null) u.nativePlace = v;
        if ((v = p.get("user_summary_career")) != null) u.career = v;
        if ((v = p.get("user_summary_education")) != null) u.education = v;
        if ((v = p.get("alternative_email")) != null) u.alternativeEmail = v;
        u.browsingLevel = p.integer("user_browsing_level", u.browsingLevel);
        if ((v = p.get("user_summary_my_motto")) != null) {
            if (v.trim().length() > 0 && !v.equals(u.motto)) {
                Feed f = addFeed(4, u.id, null, u);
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
        if ((v = p.get("pwd")) != null && !v.equals(u.password)) {
            u.password = v;
            chatAccounts.onPasswordChanged(u.id, v);
        }
        if ((v = p.get("email_verification")) != null) {
            if (!v.trim().equals(u.verificationCode)) {
                return error("invalid_email_verification_code");
            }
            u.isEmailVerified = true;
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
        if (p.get("user_summary_account_type") != null) {
            u.userAccountType = p.integer("user_summary_account_type", 1);
            u.halalDatingAccountActive = u.userAccountType.intValue() == 3;
            if (u.halalDatingAccountActive || u.dating != null) {
                dating(u).progressStatus = u.halalDatingAccountActive ? 5 : 4;
            }
        }
        Photo photo = photo(u, p.integer("user_photo_id", -1));
        String action = p.get("user_action");
        if (photo != null && "user_action_delete_photo".equals(action)) {
            deletePhoto(u, photo);
        } else if (photo != null && "user_action_set_profile_photo".equals(action)) {
            setProfilePhoto(u, photo.url());
        }
        if (photo != null && p.get("private_to_public_photo_change_action") != null) {
            photo.isShowing = true;
        }
        if (photo != null && p.get("public_to_private_photo_change_action") != null) {
            photo.isShowing = false;
        }
        return ok(null);
    }

    /** the halal_dating_reg_* values; the dating profile is made by the first of them */
    private void updateDating(User u, BackendServer.Params p) {
        boolean any = false;
        for (String k : p.all().keySet()) {
            any |= k.startsWith("halal_dating_reg_") && p.get(k) != null;
        }
        if (!any) {
            return;
        }
        Dating d = dating(u);
        String v;
        if (p.get("halal_dating_reg_religion") != null) d.religion = p.integer("halal_dating_reg_religion", 0);
        if (p.get("halal_dating_reg_religiousness") != null) d.religiousness = p.integer("halal_dating_reg_religiousness", 0);
        if ((v = p.get("halal_dating_reg_hide_show")) != null) d.datingToggleIs0n = isTrue(v);
        if ((v = p.get("halal_dating_reg_smoking")) != null) d.smoking = isTrue(v);
        if ((v = p.get("halal_dating_reg_marriage_history")) != null) d.maritalHistory = v;
        if ((v = p.get("halal_dating_reg_already_have_children")) != null) d.alreadyHaveChildren = isTrue(v);
        if ((v = p.get("halal_dating_reg_prefered_language")) != null) d.myPreferredLanguage = v;
        if ((v = p.get("halal_dating_reg_about_me")) != null) d.aboutMe = v;
        if ((v = p.get("halal_dating_reg_what_am_i_looking_for")) != null) d.lookingForInfo = v;
    }

    private static Dating dating(User u) {
        if (u.dating == null) {
            u.dating = new Dating();
        }
        return u.dating;
    }

    synchronized String targetUser(BackendServer.Params p, boolean recordVisit) {
        User target = user(p, "target_user_id");
        User viewer = user(p, "user_id");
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
                addFeed(3, viewer.id, target.id, viewer);
            }
            if (p.bool("sendIsVistedNotification", false) && target.settings.receiveNotifWhenMyProfileVisited) {
                push(target, viewer, p.get("users_name"), p.get("users_profile_image"), "profile_visit",
                        "You got a visit", p.get("users_name") + " has viewed your profile");
            }
        }
        return ok(wrapper(target, viewer));
    }

    synchronized String getUserLatLong(BackendServer.Params p) {
        User u = user(p, "user_id");
        if (u == null || u.latitude == null) {
            return error("no_location");
        }
        return ok(null, "latitude", String.valueOf(u.latitude), "longitude", String.valueOf(u.longitude));
    }

    synchronized String recordCoords(BackendServer.Params p) {
        User u = user(p, "user_id");
        if (u == null || u.isDeleted) {
            return "CANCEL";
        }
        setCoords(u, p.dbl("latitude", 0), p.dbl("longitude", 0));
        u.fakingLocation = p.bool("is_faking_location", false);
        u.lastSeen = new Date();
        return "success";
    }

    // ---------------------------------------------------------------- relations

    synchronized String makeFriend(BackendServer.Params p) {
        User me = user(p, "user_id");
        User other = user(p, "target_user_id");
        if (me == null || other == null || me == other) {
            return error("invalid_request");
        }
        if (p.bool("is_make_friend", true)) {
            // adding someone who had asked first accepts their request: they are told
            if (me.friends.add(other.id) && areFriends(me, other)) {
                push(other, me, fullName(me), me.profilePhotoUrl, "friend_request_accepted",
                        "Friend request accepted", fullName(me) + " accepted your friend request");
            }
        } else {
            me.friends.remove(other.id);
            other.friends.remove(me.id);
        }
        return ok(null, "is_friend", String.valueOf(areFriends(me, other)));
    }

    /** Friends are two users who each added the other (a one-sided add is a friend request). */
    synchronized String isFriend(BackendServer.Params p) {
        User me = user(p, "user_id");
        User other = user(p, "target_user_id");
        if (me == null || other == null) {
            return error("invalid_request");
        }
        return ok(null, "is_friend", String.valueOf(areFriends(me, other)));
    }

    private static boolean areFriends(User a, User b) {
        return a.friends.contains(b.id) && b.friends.contains(a.id);
    }

    synchronized String like(BackendServer.Params p) {
        User me = user(p, "user_id");
        User target = user(p, "target_user_id");
        if (me == null || target == null || me == target) {
            return error("invalid_request");
        }
        boolean like = p.bool("is_like_someone", true);
        if (like && me.votedFor.add(target.id)) {
            addFeed(1, me.id, target.id, me);
            addFeed(16, target.id, null, target);
        } else if (!like) {
            me.votedFor.remove(target.id);
        }
        return ok(null);
    }

    synchronized String block(BackendServer.Params p) {
        User me = user(p, "user_id");
        User other = user(p, "target_user_id");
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
        if (user(p, "user_id") == null || user(p, "target_user_id") == null) {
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
        final User me = user(p, "user_id");
        double[] origin = origin(p, me);
        int gender = p.integer("genderTypeId", -1);
        double radius = p.dbl("accuracy", 20020);
        boolean km = p.integer("distUnitMeasure", 1) == 1;
        String action = p.get("displayAction");
        action = action == null ? "" : action;
        String online = p.get("onlineStatus");
        Integer code = p.get("somaliAppCode") == null ? null : p.integer("somaliAppCode", -1);
        String language = trimLower(p.get("searchLanguage"));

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
            if (!matches(p, "firstName", u.firstName) || !matches(p, "lastName", u.lastName)
                    || !matches(p, "searchTownOfResidence", u.townOfResidence)
                    || !matches(p, "searchCountryOfResidence", u.countryOfResidence)
                    || !matches(p, "searchNativePlace", u.nativePlace) || !matches(p, "searchPurpose", u.purpose)) continue;
            if (language != null && !containsIgnoreCase(u.languages, language)) continue;
            double km1 = distanceKm(origin[0], origin[1], u.latitude, u.longitude);
            if (km1 > radius) continue;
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
            boolean showDistance = u.settings.showMyLocationAndDistance && (Double) row[1] >= 0;
            o.addProperty("distance", showDistance ? unit((Double) row[1], km) : -1);
            o.addProperty("profilePhotoUrl", u.profilePhotoUrl);
            // the people list hides the distance of a row whose photo count is -1
            o.addProperty("numOfPhotos", showDistance ? publicPhotos(u).size() : -1);
            o.addProperty("onlineStatus", u.onlineStatus);
            o.addProperty("accountType", u.userAccountType);
            o.addProperty("nativePlace", u.nativePlace);
            o.addProperty("purpose", u.purpose);
            addPerson(o, u);
            out.add(o);
        }
        return gson.toJson(out);
    }

    /** the search value of this name, if given, is part of the text */
    private static boolean matches(BackendServer.Params p, String name, String text) {
        String word = trimLower(p.get(name));
        return word == null || contains(text, word);
    }

    /** the person's fields that a people row and a home-feed item both carry */
    private void addPerson(JsonObject o, User u) {
        o.addProperty("name", fullName(u));
        if (u.dateOfBirth != null) {
            o.addProperty("dateOfBirth", iso(u.dateOfBirth));
        }
        o.addProperty("motto", u.motto);
        o.addProperty("isMale", u.isMale);
        o.addProperty("likesCount", likes(u));
    }

    /** where the list is measured from: the given place, else the user's stored one */
    private static double[] origin(BackendServer.Params p, User me) {
        double lat = p.dbl("latitude", 0);
        double lng = p.dbl("longitude", 0);
        if (lat == 0 && lng == 0 && me != null && me.latitude != null) {
            return new double[]{me.latitude, me.longitude};
        }
        return new double[]{lat, lng};
    }

    // ---------------------------------------------------------------- home feed and comments

    /** a feed item; a person's item keeps where the person was */
    private Feed addFeed(int type, int entityId, Integer recipientId, User at) {
        Feed f = new Feed();
        f.feedId = nextFeedId++;
        f.feedType = type;
        f.entityId = entityId;
        f.recipientId = recipientId;
        f.latitude = at == null ? null : at.latitude;
        f.longitude = at == null ? null : at.longitude;
        f.dateCreated = new Date();
        feeds.add(f);
        return f;
    }

    synchronized String homeFeeds(BackendServer.Params p) {
        User me = user(p, "user_id");
        int type = p.integer("selectedHomeFeedType", -1);
        double[] origin = origin(p, me);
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
            double d = distanceKm(origin[0], origin[1], flat, flng);
            if (d > radius) continue;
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
        String picture = f.pictureUrl;
        if (u != null) {
            addPerson(o, u);
            if (picture == null) {
                picture = u.profilePhotoUrl;
            }
            if (!u.settings.showMyLocationAndDistance) {
                km1 = -1;
            }
        } else if (b != null) {
            o.addProperty("name", b.businessName);
            addAddress(o, b);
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
        o.addProperty("distance", unit(km1, km));
        return o;
    }

    private Comment addComment(Feed f, int feedType, int commenterId, String text) {
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.homeFeedId = f.feedId;
        c.homeFeedType = feedType;
        c.commenterId = commenterId;
        c.comment = text;
        c.date = new Date();
        comments.add(c);
        return c;
    }

    synchronized String recordComment(BackendServer.Params p) {
        User u = user(p, "user_id");
        Feed f = feed(p.integer("home_feed_id", -1));
        String text = p.get("comment");
        if (u == null || f == null || text == null || text.trim().length() == 0) {
            return error("invalid_request");
        }
        addComment(f, p.integer("home_feed_type", f.feedType), u.id, text);
        return ok(null, "feed_comment_recorded", "true");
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
            o.addProperty("commenterProfilePhotoUrl", u.profilePhotoUrl);
            o.addProperty("commenterName", fullName(u));
            out.add(o);
        }
        return gson.toJson(out);
    }

    synchronized String commonApi(BackendServer.Params p) {
        String action = p.get("user_action");
        User u = user(p, "user_id");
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
                // the writer, a super admin, or the owner of the person's item it is on
                if (c.id == id && u != null && (c.commenterId == u.id || u.isSuperAdmin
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
     * user/upload_user_photos (multipart): the uploaded image, stored here, or a
     * direct_download_link (a Facebook picture), kept as the photo's address.
     */
    synchronized String uploadPhoto(BackendServer.Params p) {
        boolean business = p.integer("photo_type", 1) == 2;
        int entityId = p.integer("entity_id", p.integer("user_id", -1));
        Business b = business ? businesses.get(entityId) : null;
        User u = business ? null : users.get(entityId);
        if (b == null && u == null) {
            return "failed: no such " + (business ? "business" : "user");
        }
        String base = p.get("direct_download_link");
        String relative = "";
        String path = null;
        if (base == null) {
            byte[] image = p.file("image");
            if (image == null || image.length == 0) {
                return "failed: no image";
            }
            base = serverUrl + "/nbsimages/" + (business ? "businessimages/" : "userimages/");
            relative = entityId + "/" + nextPhotoId + ".jpg";
            path = base.substring(serverUrl.length()) + relative;
            files.put(path, image);
        }
        boolean profile = p.bool("is_profile_photo", false);
        if (business) {
            nextPhotoId++;
            b.images.add(base + relative);
            if (profile || b.profilePhotoUrl == null) {
                b.profilePhotoUrl = base + relative;
            }
            return "success";
        }
        Photo ph = new Photo();
        ph.id = nextPhotoId++;
        ph.albumId = u.album;
        ph.photoBaseUrl = base;
        ph.photoRelativeUrl = relative;
        ph.filePath = path;
        u.photos.add(ph);
        if (profile || u.profilePhotoUrl == null) {
            setProfilePhoto(u, ph.url());
        }
        return "success";
    }

    private void setProfilePhoto(User u, String url) {
        u.profilePhotoUrl = url;
        addFeed(5, u.id, null, u).pictureUrl = url;
    }

    private void deletePhoto(User u, Photo ph) {
        u.photos.remove(ph);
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

    // ---------------------------------------------------------------- businesses

    /** a new business where given, announced in the home feed */
    private Business createBusiness(String name, Integer createdBy, Double latitude, Double longitude) {
        Business b = new Business();
        b.id = nextBusinessId++;
        b.businessName = name;
        b.addressId = String.valueOf(b.id);
        b.addressLastUpdated = new Date();
        b.createdBy = createdBy;
        b.latitude = latitude;
        b.longitude = longitude;
        businesses.put(b.id, b);
        addFeed(9, b.id, null, null).titleEng = name;
        return b;
    }

    synchronized String businesses(BackendServer.Params p) {
        User me = user(p, "user_id");
        int category = p.integer("categoryTypeId", 25);
        double lat = p.dbl("latitude", 0);
        double lng = p.dbl("longitude", 0);
        double radius = p.dbl("accuracy", 20020);
        boolean km = p.integer("distUnitMeasure", 1) == 1;
        boolean saved = p.bool("showPopular", false);
        String word = trimLower(p.get("searchWord"));
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Business b : businesses.values()) {
            if (b.deleted) continue;
            if (saved && (me == null || !me.bookmarks.contains(b.id))) continue;
            // a keyword search and the saved places span all categories: the app sends whichever
            // category was picked last, while those lists are opened apart from the categories
            if (!saved && word == null && category != 25 && category > 0
                    && !b.businessCategories.contains(String.valueOf(category))) continue;
            if (word != null && !contains(b.businessName, word) && !contains(b.town, word)
                    && !contains(b.serviceDescriptionNoteSom, word) && !containsIgnoreCase(b.keywords.keySet(), word)) continue;
            double d = distanceKm(lat, lng, b.latitude, b.longitude);
            if (d > radius) continue;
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
            JsonObject o = new JsonObject();
            o.addProperty("id", b.id);
            o.addProperty("distance", unit((Double) row[1], km));
            o.addProperty("businessName", b.businessName);
            o.addProperty("profilePhotoUrl", b.profilePhotoUrl);
            addAddress(o, b);
            o.addProperty("town", b.town);
            o.addProperty("country", b.country);
            o.addProperty("postalCode", b.postalCode);
            o.addProperty("addressLastUpdated", iso(b.addressLastUpdated));
            out.add(o);
        }
        return gson.toJson(out);
    }

    /** the address fields that a business row and a home-feed item both carry */
    private static void addAddress(JsonObject o, Business b) {
        o.addProperty("addressId", b.addressId);
        o.addProperty("addressLine1", b.addressLine1);
        o.addProperty("addressLine2", b.addressLine2);
        o.addProperty("addressLine3", b.addressLine3);
    }

    synchronized String business(BackendServer.Params p) {
        Business b = liveBusiness(p, "businessId");
        if (b == null) {
            return "null";
        }
        User viewer = user(p, "userId");
        b.distance = viewer == null || viewer.latitude == null ? -1
                : distanceKm(viewer.latitude, viewer.longitude, b.latitude, b.longitude);
        return gson.toJson(b);
    }

    synchronized String suggestKeywords(BackendServer.Params p) {
        String word = trimLower(p.get("suggestSearchWord"));
        TreeSet<String> found = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (Business b : businesses.values()) {
            if (b.deleted || word == null) continue;
            for (String k : b.keywords.keySet()) {
                if (contains(k, word)) found.add(k);
            }
            if (contains(b.businessName, word)) found.add(b.businessName);
        }
        List<String> list = new ArrayList<String>(found);
        return gson.toJson(list.size() > 10 ? list.subList(0, 10) : list);
    }

    synchronized String registerBusiness(BackendServer.Params p) {
        User u = user(p, "user_id");
        String name = p.get("business_name");
        if (u == null || name == null || name.trim().length() == 0) {
            return error("invalid_request");
        }
        boolean placed = p.dbl("latitude", 0) != 0 || p.dbl("longitude", 0) != 0;
        Business b = createBusiness(name.trim(), u.id, placed ? p.dbl("latitude", 0) : u.latitude,
                placed ? p.dbl("longitude", 0) : u.longitude);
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
        b.serviceDescriptionNoteSom = p.get("service_desc");
        addCategory(b, p);
        return ok(null, "business_id", String.valueOf(b.id));
    }

    synchronized String registerBusinessCategory(BackendServer.Params p) {
        Business b = liveBusiness(p, "business_id");
        if (b == null || user(p, "user_id") == null) {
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
        Business b = liveBusiness(p, "business_id");
        if (b == null || user(p, "user_id") == null) {
            return error("invalid_request");
        }
        String v;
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
        if ((v = p.get("special_direct")) != null) b.specialDirectionNoteEng = v;
        if ((v = p.get("service_desc")) != null) b.serviceDescriptionNoteSom = v;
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
        Business b = liveBusiness(p, "businessId");
        User u = user(p, "user_id");
        if (b == null || u == null || !(u.id.equals(b.lastestOwnerId) || u.id.equals(b.createdBy)
                || u.isSuperAdmin || u.isBusinessAdmin)) {
            return error("invalid_request");
        }
        b.deleted = true;
        return ok(null);
    }

    synchronized String bookmark(BackendServer.Params p) {
        User u = user(p, "user_id");
        Business b = liveBusiness(p, "business_id");
        if (u == null || b == null) {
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
        User u = user(p, "user_id");
        Business b = liveBusiness(p, "business_id");
        if (u == null || b == null) {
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
        Business b = liveBusiness(p, "business_id");
        String keyword = p.get("keyword");
        if (b == null || keyword == null || keyword.trim().length() == 0) {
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
        Business b = liveBusiness(p, "business_id");
        if (b == null || p.get("latitude") == null || p.get("longitude") == null) {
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
            if (String.valueOf(j.agentId).equals(agent)) {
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
        j.jobSource = p.integer("job_source", j.jobSource);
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

    /**
     * check: whether messages wait for the user; load: those messages (marked delivered), or the
     * whole conversation with remote_user_id when given.
     */
    synchronized String chatHistory(BackendServer.Params p, boolean load) {
        User me = user(p, "user_id");
        if (me == null) {
            return error("invalid_request");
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
        if (!load) {
            return ok(null, "has_messages", String.valueOf(!waiting.isEmpty()));
        }
        JsonArray arr = new JsonArray();
        for (ChatMessage m : remote >= 0 ? history : waiting) {
            JsonObject j = new JsonObject();
            j.addProperty("id", m.id);
            j.addProperty("senderId", m.senderId);
            j.addProperty("receiverId", m.receiverId);
            j.addProperty("senderName", users.get(m.senderId).firstName);
            j.addProperty("body", m.body);
            j.addProperty("sentDate", iso(m.date));
            j.addProperty("photoUrl", m.photoUrl);
            arr.add(j);
        }
        for (ChatMessage m : waiting) {
            m.delivered = true;
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("archivedChatMessageResponseData", arr);
        return gson.toJson(o);
    }

    /** common/send_message: a push to the user, and an e-mail when the app asks for one */
    synchronized String sendMessage(BackendServer.Params p) {
        User dest = user(p, "dest_user_id");
        if (dest == null) {
            return "failed: no recipient";
        }
        if ("who_likes_me".equals(p.get("notification_type")) && !dest.settings.receiveNotifWhenLiked) {
            return "success: not wanted";
        }
        Push push = new Push();
        for (String k : new String[]{"main_text", "title_text", "sender_name", "dest_image_url", "sender_id",
                "dest_user_id", "notification_type"}) {
            if (p.get(k) != null) {
                push.extras.put(k, p.get(k));
            }
        }
        if (!p.bool("send_em_only", false)) {
            deliver(push, dest);
        }
        if (p.bool("send_em_only", false) || p.bool("is_full_logout", false)) {
            mail(dest.email, BackendServer.decode(push.extras.get("title_text")), BackendServer.decode(push.extras.get("main_text")));
        }
        return "success";
    }

    /** a push the server sends by itself (a profile visit, an accepted friend request) */
    private void push(User dest, User sender, String senderName, String image, String type, String title, String text) {
        Push push = new Push();
        push.extras.put("main_text", BackendServer.encode(text));
        push.extras.put("title_text", BackendServer.encode(title));
        push.extras.put("sender_name", BackendServer.encode(senderName));
        push.extras.put("dest_image_url", image == null ? "" : image);
        push.extras.put("sender_id", String.valueOf(sender.id));
        push.extras.put("dest_user_id", String.valueOf(dest.id));
        push.extras.put("notification_type", type);
        deliver(push, dest);
    }

    private void deliver(Push push, User dest) {
        push.destUserId = dest.id;
        push.notificationType = push.extras.get("notification_type");
        pushes.add(push);
    }

    // ---------------------------------------------------------------- the user wrapper

    /** data.model.UserWrapper of u as the viewer sees it (the password and private photos only for u) */
    private JsonObject wrapper(User u, User viewer) {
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
        Set<Integer> blockers = new LinkedHashSet<Integer>();
        for (User o : users.values()) {
            if (o.blocked.contains(u.id)) blockers.add(o.id);
        }
        w.add("usersWhoBlockedMe", ids(blockers));
        Set<Integer> owned = new LinkedHashSet<Integer>();
        for (Business b : businesses.values()) {
            if (!b.deleted && u.id.equals(b.lastestOwnerId)) {
                owned.add(b.id);
            }
        }
        w.add("userOwnedBusinesses", ids(owned));
        w.add("bookmarkedBusinesses", ids(u.bookmarks));
        w.add("userAgents", ids(u.agents));
        w.add("userLanguages", ids(u.languages));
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

    /** a set as the app's set of strings */
    private static JsonArray ids(Set<?> ids) {
        JsonArray a = new JsonArray();
        for (Object id : ids) {
            a.add(String.valueOf(id));
        }
        return a;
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
            if (ph.isShowing) l.add(ph);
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

    private static int age(Date dob) {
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
        for (User u : users.values()) {
            if (u.email.equals(e)) return u;
        }
        return null;
    }

    private Feed feed(int id) {
        for (Feed f : feeds) {
            if (f.feedId == id) return f;
        }
        return null;
    }

    /** 0,0 is no place: the stored one stays */
    private static void setCoords(User u, double lat, double lng) {
        if (lat != 0 || lng != 0) {
            u.latitude = lat;
            u.longitude = lng;
        }
    }

    private void mail(String to, String subject, String body) {
        Mail m = new Mail();
        m.to = to;
        m.subject = subject;
        m.body = body;
        mails.add(m);
    }

    private static <T> List<T> page(List<T> all, int offset, int limit) {
        if (offset < 0) offset = 0;
        if (limit <= 0) limit = 20;
        if (offset >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList(offset, Math.min(all.size(), offset + limit)));
    }

    /** great-circle distance in km; -1 when either place is unknown (0,0 or null) */
    private static double distanceKm(double lat1, double lng1, Double lat2, Double lng2) {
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

    /** km or miles; -1 (unknown) stays -1 */
    private static double unit(double km, boolean inKm) {
        return km < 0 ? -1 : inKm ? km : km / 1.609344;
    }

    /** nearest first, unknown distances last */
    private static int compareDistance(double a, double b) {
        if (a < 0 && b < 0) return 0;
        if (a < 0) return 1;
        if (b < 0) return -1;
        return Double.compare(a, b);
    }

    private static String fullName(User u) {
        return ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
    }

    /** the app's booleans: "true"/"false", or "1"/"0" */
    static boolean isTrue(String v) {
        return v.trim().equalsIgnoreCase("true") || v.trim().equals("1");
    }

    private static String trimLower(String s) {
        return s == null || s.trim().length() == 0 ? null : s.trim().toLowerCase(Locale.US);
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

    /** the app's quoted list "\"a\",\"b\"" */
    private static List<String> splitList(String v) {
        List<String> l = new ArrayList<String>();
        for (String s : v == null ? new String[0] : v.split("\"\\s*,\\s*\"")) {
            s = s.replace("\"", "").trim();
            if (s.length() > 0) l.add(s);
        }
        return l;
    }

    private static final Pattern YMD = Pattern.compile("(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2}).*");
    private static final Pattern DMY = Pattern.compile("(\\d{1,2})[-/.](\\d{1,2})[-/.](\\d{4}).*");

    /** yyyy-MM-dd or dd-MM-yyyy (also / or .), kept at noon UTC so no time zone moves the day */
    private static Date parseDate(String s) {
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

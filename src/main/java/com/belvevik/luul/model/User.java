/*
 * Holds one account's profile, contact details, role flags, status fields and login timestamps as
 * a serializable bean. Each field moves through a plain getter and setter with no validation or
 * derived values, so keeping related fields consistent is left to callers. Primitive fields
 * default to false or 0, while Integer, Boolean, String and Date fields default to null; the
 * thirteen-argument constructor fills many of the nullable wrapper fields. Equality falls back to
 * Object identity, as no equals or hashCode is declared here.
 */
package com.belvevik.luul.model;

import java.io.Serializable;
import java.util.Date;

public class User implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer id;
    private String firstName;
    private String lastName;
    /**
     * Primitive, so a user built by the no-arg or id-only constructor returns false from
     * getIsMale(); there is no separate unknown value.
     */
    private boolean isMale;
    /**
     * No constructor sets this or the other Date fields, so each reads null until its setter runs.
     */
    private Date dateOfBirth;
    private String countryOfResidence;
    private String townOfResidence;
    private String nativePlace;
    private String motto;
    private String purpose;
    private Date memberSince;
    private String profilePhotoUrl;
    private Date lastSeen;
    private String career;
    private String education;
    private String email;
    private String alternativeEmail;
    private String phone;
    /**
     * Never set by a constructor, so it stays null until setMobileBusinessId runs.
     */
    private Integer mobileBusinessId;
    /**
     * Integer and nullable; the full constructor autoboxes its int argument, so it is non-null
     * after that constructor and null after the other two.
     */
    private Integer regPercentageCompleted;
    /**
     * The three admin flags are Boolean: null after the no-arg and id-only constructors, and
     * unboxing that null, as in if (user.getIsSuperAdmin()), throws NullPointerException.
     */
    private Boolean isSuperAdmin;
    private Boolean isBusinessAdmin;
    private Boolean isEventsAdmin;
    private Integer onlineStatus;
    /**
     * Independent of emailVerificationDate: setIsEmailVerified(true) leaves the date as it was, so
     * callers set both.
     */
    private boolean isEmailVerified;
    private Date emailVerificationDate;
    private boolean isDeleted;
    private Integer userAccountType;
    /**
     * Set independently of lastLogoutTime, with no check that one comes after the other.
     */
    private Date lastLoginTime;
    private Date lastLogoutTime;
    private String registrationChannel;
    /**
     * Stored and returned exactly as given; nothing in this class transforms the value.
     */
    private String password;
    private boolean isSuspended;
    private String facebookProfilePhotoUrl;
    private String mapDistanceViewer;
    /**
     * Primitive, set by the full constructor or its setter and false otherwise.
     */
    private boolean halalDatingAccountActive;
    /**
     * appId, nativeCountryId and browsingLevel are primitives that no constructor sets, so they
     * read 0 until their setters run.
     */
    private int appId;
    private int nativeCountryId;
    private int browsingLevel;

    public User() {
    }

    /**
     * Sets only id; every wrapper and reference field stays null, and every primitive stays false
     * or 0.
     */
    public User(Integer id) {
        this.id = id;
    }

    /**
     * Boxes each primitive argument into its field, so isSuperAdmin, isBusinessAdmin,
     * isEventsAdmin, onlineStatus, regPercentageCompleted and userAccountType are non-null
     * afterwards, while names, dates, URLs, phone, password and mobileBusinessId stay null.
     */
    public User(Integer id, boolean isMale, String email, int regPercentageCompleted, boolean isSuperAdmin,
                boolean isBusinessAdmin, boolean isEventsAdmin, int onlineStatus, boolean isEmailVerified,
                boolean isDeleted, int userAccountType, boolean isSuspended, boolean halalDatingAccountActive) {
        this.id = id;
        this.isMale = isMale;
        this.email = email;
        this.regPercentageCompleted = regPercentageCompleted;
        this.isSuperAdmin = isSuperAdmin;
        this.isBusinessAdmin = isBusinessAdmin;
        this.isEventsAdmin = isEventsAdmin;
        this.onlineStatus = onlineStatus;
        this.isEmailVerified = isEmailVerified;
        this.isDeleted = isDeleted;
        this.userAccountType = userAccountType;
        this.isSuspended = isSuspended;
        this.halalDatingAccountActive = halalDatingAccountActive;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public boolean getIsMale() {
        return isMale;
    }

    public void setIsMale(boolean isMale) {
        this.isMale = isMale;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getCountryOfResidence() {
        return countryOfResidence;
    }

    public void setCountryOfResidence(String countryOfResidence) {
        this.countryOfResidence = countryOfResidence;
    }

    public String getTownOfResidence() {
        return townOfResidence;
    }

    public void setTownOfResidence(String townOfResidence) {
        this.townOfResidence = townOfResidence;
    }

    public String getNativePlace() {
        return nativePlace;
    }

    public void setNativePlace(String nativePlace) {
        this.nativePlace = nativePlace;
    }

    public Date getMemberSince() {
        return memberSince;
    }

    public void setMemberSince(Date memberSince) {
        this.memberSince = memberSince;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMotto() {
        return motto;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    /**
     * Date is mutable and this getter returns the stored instance, so altering it alters the user;
     * every Date getter in this class works the same way.
     */
    public Date getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

    public void setProfilePhotoUrl(String profilePhotoUrl) {
        this.profilePhotoUrl = profilePhotoUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getMobileBusinessId() {
        return mobileBusinessId;
    }

    public void setMobileBusinessId(Integer mobileBusinessId) {
        this.mobileBusinessId = mobileBusinessId;
    }

    public Integer getRegPercentageCompleted() {
        return regPercentageCompleted;
    }

    public void setRegPercentageCompleted(Integer regPercentageCompleted) {
        this.regPercentageCompleted = regPercentageCompleted;
    }

    public Boolean getIsSuperAdmin() {
        return isSuperAdmin;
    }

    public void setIsSuperAdmin(Boolean isSuperAdmin) {
        this.isSuperAdmin = isSuperAdmin;
    }

    public Boolean getIsBusinessAdmin() {
        return isBusinessAdmin;
    }

    public void setIsBusinessAdmin(Boolean isBusinessAdmin) {
        this.isBusinessAdmin = isBusinessAdmin;
    }

    public Boolean getIsEventsAdmin() {
        return isEventsAdmin;
    }

    public void setIsEventsAdmin(Boolean isEventsAdmin) {
        this.isEventsAdmin = isEventsAdmin;
    }

    /**
     * Holds the boxed int argument after the full constructor and null after the other
     * constructors.
     */
    public Integer getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(Integer onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    /**
     * Primitive like isDeleted and isSuspended: false after the no-arg constructor and taken from
     * the argument in the full constructor.
     */
    public boolean getIsEmailVerified() {
        return isEmailVerified;
    }

    public void setIsEmailVerified(boolean isEmailVerified) {
        this.isEmailVerified = isEmailVerified;
    }

    public Date getEmailVerificationDate() {
        return emailVerificationDate;
    }

    public void setEmailVerificationDate(Date emailVerificationDate) {
        this.emailVerificationDate = emailVerificationDate;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Integer getUserAccountType() {
        return userAccountType;
    }

    public void setUserAccountType(Integer userAccountType) {
        this.userAccountType = userAccountType;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public Date getLastLogoutTime() {
        return lastLogoutTime;
    }

    public void setLastLogoutTime(Date lastLogoutTime) {
        this.lastLogoutTime = lastLogoutTime;
    }

    public String getRegistrationChannel() {
        return registrationChannel;
    }

    public void setRegistrationChannel(String registrationChannel) {
        this.registrationChannel = registrationChannel;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getIsSuspended() {
        return isSuspended;
    }

    public void setIsSuspended(boolean isSuspended) {
        this.isSuspended = isSuspended;
    }

    public String getFacebookProfilePhotoUrl() {
        return facebookProfilePhotoUrl;
    }

    /**
     * The parameter shares its name with the profilePhotoUrl field, but only
     * facebookProfilePhotoUrl is assigned; profilePhotoUrl changes only through
     * setProfilePhotoUrl.
     */
    public void setFacebookProfilePhotoUrl(String profilePhotoUrl) {
        this.facebookProfilePhotoUrl = profilePhotoUrl;
    }

    @Override
    public String toString() {
        // Prints only id, for example "[ id=15 ]", so two users with the same id but different
        // names print the same text.
        return "com.ameerasoftware.nearbysom.entity.User[ id=" + id + " ]";
    }

    public String getMapDistanceViewer() {
        return mapDistanceViewer;
    }

    public void setMapDistanceViewer(String mapDistanceViewer) {
        this.mapDistanceViewer = mapDistanceViewer;
    }

    public boolean getHalalDatingAccountActive() {
        return halalDatingAccountActive;
    }

    public void setHalalDatingAccountActive(boolean halalDatingAccountActive) {
        this.halalDatingAccountActive = halalDatingAccountActive;
    }

    public String getAlternativeEmail() {
        return alternativeEmail;
    }

    public void setAlternativeEmail(String alternativeEmail) {
        this.alternativeEmail = alternativeEmail;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getNativeCountryId() {
        return nativeCountryId;
    }

    public void setNativeCountryId(int nativeCountryId) {
        this.nativeCountryId = nativeCountryId;
    }

    public int getBrowsingLevel() {
        return browsingLevel;
    }

    public void setBrowsingLevel(int browsingLevel) {
        this.browsingLevel = browsingLevel;
    }
}

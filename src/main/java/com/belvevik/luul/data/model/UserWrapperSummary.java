/*
 * Holds one people list row as Gson reads it, with getters only. The boxed Integer fields are null
 * when a key is missing, while distance and isMale fall back to 0.0 and false.
 */
package com.belvevik.luul.data.model;

import java.util.Date;

/**
 * One row of a people list (user/get_users), read with Gson by field name; its fields fill the
 * columns of NbsUserContent.DbUserSummaryWrapper.
 */
public class UserWrapperSummary {

    private Integer userId;
    private double distance;
    private String name;
    private String profilePhotoUrl;
    /**
     * -1 hides the distance in the lists.
     */
    private Integer numOfPhotos;
    /**
     * onlineStatus and accountType are codes kept exactly as received; nothing here maps them to
     * meanings.
     */
    private Integer onlineStatus;
    private Integer accountType;
    private Date dateOfBirth;
    private String nativePlace;
    private String purpose;
    private String motto;
    /**
     * Primitive, so a row without the key reads as not male; the getter is getIsMale, not isMale.
     */
    private boolean isMale;
    private Integer likesCount;

    public Integer getUserId() {
        return userId;
    }

    public double getDistance() {
        return distance;
    }

    public String getName() {
        return name;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

    public Integer getNumOfPhotos() {
        return numOfPhotos;
    }

    public Integer getOnlineStatus() {
        return onlineStatus;
    }

    public Integer getAccountType() {
        return accountType;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public String getNativePlace() {
        return nativePlace;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getMotto() {
        return motto;
    }

    public boolean getIsMale() {
        return isMale;
    }

    public Integer getLikesCount() {
        return likesCount;
    }
}

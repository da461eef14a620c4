/*
 * Holds one home feed item as Gson reads it, with getters only. One shape serves every feed type,
 * and feedType tells which one an item is. Fields that the reply omits stay null, or 0.0 and false
 * for the primitive ones. HomeFeedsListOperation copies every field into a provider row, turning
 * the dates into UTC text and isMale into 1 or 0.
 */
package com.belvevik.luul.data.model;

import java.util.Date;

/**
 * One item of the home feed (user/get_home_feeds), read with Gson by field name; its fields fill
 * the columns of NbsHomeContent.HomeFeedSummary. entityId is the user or business the item is
 * about; purpose carries the item's comment count.
 */
public class UserHomeFeedSummary {

    /**
     * feedId identifies the feed item itself and gets its own column next to entityId, which names
     * what the item shows.
     */
    private Integer feedId;
    private Integer entityId;
    private Integer feedType;
    private Date dateCreated;
    private Integer priority;
    /**
     * Both title variants and both description variants are stored side by side; picking one is
     * left to whoever reads the row.
     */
    private String titleSom;
    private String titleEng;
    private String descriptionSom;
    private String descriptionEng;
    private Date startDate;
    private Date endDate;
    private String pictureUrl;
    private String mediumPhotoUrl;
    private String internetUrl;
    private String name;
    private Date dateOfBirth;
    /**
     * Kept as a String, so the count it carries must be parsed before any arithmetic.
     */
    private String purpose;
    /**
     * Primitive: an item without the key reads as false, which is stored as 0.
     */
    private boolean isMale;
    private Integer likesCount;
    private String addressId;
    private String addressLine1;
    private String addressLine2;
    private String addressLine3;
    /**
     * Primitive; reads 0.0 when the reply has no distance.
     */
    private double distance;
    private String motto;

    public Integer getFeedId() {
        return feedId;
    }

    public Integer getEntityId() {
        return entityId;
    }

    public Integer getFeedType() {
        return feedType;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Integer getPriority() {
        return priority;
    }

    public String getTitleSom() {
        return titleSom;
    }

    public String getTitleEng() {
        return titleEng;
    }

    public String getDescriptionSom() {
        return descriptionSom;
    }

    public String getDescriptionEng() {
        return descriptionEng;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getMediumPhotoUrl() {
        return mediumPhotoUrl;
    }

    public String getInternetUrl() {
        return internetUrl;
    }

    public String getName() {
        return name;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public String getPurpose() {
        return purpose;
    }

    public boolean getIsMale() {
        return isMale;
    }

    public Integer getLikesCount() {
        return likesCount;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getAddressLine3() {
        return addressLine3;
    }

    public double getDistance() {
        return distance;
    }

    public String getMotto() {
        return motto;
    }
}

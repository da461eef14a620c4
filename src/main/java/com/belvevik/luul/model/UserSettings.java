/*
 * Holds one user's privacy and notification choices as boolean flags, plus the record id and the
 * owning user's id, in a Serializable bean. Every member is a plain getter or setter with no
 * checks, so whichever constructor is used, the flags stay false and userId stays 0 until they are
 * set.
 */
package com.belvevik.luul.model;

import java.io.Serializable;

public class UserSettings implements Serializable {

    /**
     * Fixed so that Java serialization uses this value instead of computing one from the class
     * shape; changing it makes previously serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed so it can be null, which is what the no-argument constructor leaves it as; userId is a
     * primitive and cannot be null.
     */
    private Integer id;

    /**
     * Ties these settings to a user by numeric id; it reads 0 until setUserId is called.
     */
    private int userId;

    private boolean showMyAge;

    private boolean receiveNotifWhenLiked;

    private boolean receiveNotifWhenMyProfileVisited;

    private boolean receiveNotifWheniGetNewMsg;

    private boolean showMyLocationAndDistance;

    private boolean showMyLastSeenDate;

    private boolean letOthersSeeThatIVisitedTheirProfile;

    private boolean notifyMeMyMsgsByEmailLngPeriod;

    public UserSettings() {
    }


    /**
     * Sets only id; every other field keeps its default.
     */
    public UserSettings(Integer id) {
        this.id = id;
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean getReceiveNotifWhenLiked() {
        return receiveNotifWhenLiked;
    }

    public void setReceiveNotifWhenLiked(boolean receiveNotifWhenLiked) {
        this.receiveNotifWhenLiked = receiveNotifWhenLiked;
    }

    public boolean getReceiveNotifWhenMyProfileVisited() {
        return receiveNotifWhenMyProfileVisited;
    }

    public void setReceiveNotifWhenMyProfileVisited(boolean receiveNotifWhenMyProfileVisited) {
        this.receiveNotifWhenMyProfileVisited = receiveNotifWhenMyProfileVisited;
    }

    public boolean getReceiveNotifWheniGetNewMsg() {
        return receiveNotifWheniGetNewMsg;
    }

    public void setReceiveNotifWheniGetNewMsg(boolean receiveNotifWheniGetNewMsg) {
        this.receiveNotifWheniGetNewMsg = receiveNotifWheniGetNewMsg;
    }

    public boolean getShowMyLocationAndDistance() {
        return showMyLocationAndDistance;
    }

    public void setShowMyLocationAndDistance(boolean showMyLocationAndDistance) {
        this.showMyLocationAndDistance = showMyLocationAndDistance;
    }

    public boolean getShowMyLastSeenDate() {
        return showMyLastSeenDate;
    }

    public void setShowMyLastSeenDate(boolean showMyLastSeenDate) {
        this.showMyLastSeenDate = showMyLastSeenDate;
    }

    public boolean getLetOthersSeeThatIVisitedTheirProfile() {
        return letOthersSeeThatIVisitedTheirProfile;
    }

    public void setLetOthersSeeThatIVisitedTheirProfile(boolean letOthersSeeThatIVisitedTheirProfile) {
        this.letOthersSeeThatIVisitedTheirProfile = letOthersSeeThatIVisitedTheirProfile;
    }

    /**
     * Only id appears in the text, so two settings objects with different flags print the same
     * when their ids match.
     */
    @Override
    public String toString() {
        return "com.ameerasoftware.nearbysom.entity.UserSettings[ id=" + id + " ]";
    }

    public boolean getShowMyAge() {
        return showMyAge;
    }

    public void setShowMyAge(boolean showMyAge) {
        this.showMyAge = showMyAge;
    }

    public boolean getNotifyMeMyMsgsByEmailLngPeriod() {
        return notifyMeMyMsgsByEmailLngPeriod;
    }

    public void setNotifyMeMyMsgsByEmailLngPeriod(boolean notifyMeMyMsgsByEmailLngPeriod) {
        this.notifyMeMyMsgsByEmailLngPeriod = notifyMeMyMsgsByEmailLngPeriod;
    }

}

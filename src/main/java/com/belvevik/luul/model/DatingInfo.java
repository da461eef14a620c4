/*
 * Holds one user's dating profile as a serializable bean: preference and habit fields, free-text
 * background, a progress status with its change date, and an on/off toggle. Every field moves
 * through a plain getter and setter with no range or consistency checks. equals and hashCode rest
 * on id alone, so two profiles with equal ids compare equal whatever their other fields hold, and
 * two with null ids do too.
 */
package com.belvevik.luul.model;

import java.io.Serializable;
import java.util.Date;

public class DatingInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer id;
    /**
     * Primitive, so it reads 0 until set, while the Integer, Boolean, String and Date fields start
     * as null.
     */
    private int userId;
    private String aboutMe;
    private Boolean conductSalah;
    /**
     * Read and written separately from ageRangeTo; nothing here keeps the two in order.
     */
    private Integer ageRageFrom;
    private Integer ageRangeTo;
    private Boolean smoking;
    private Boolean chewKat;
    private Integer religiousness;
    private String lookingForInfo;
    private String myPreferredLanguage;
    private Boolean alreadyHaveChildren;
    private String maritalHistory;
    private Date createdDate;
    private Integer progressStatus;
    private Date progressStatusChangeDate;
    private String approvedBy;
    /**
     * Primitive, so the no-arg and id-only constructors leave it false; only the three-argument
     * constructor or the setter can turn it on.
     */
    private boolean datingToggleIs0n;
    private Integer religion;

    public DatingInfo() {
    }

    public DatingInfo(Integer id) {
        this.id = id;
    }

    /**
     * Sets id, userId and the toggle; every other field stays null, so getSmoking() returns null
     * here, not false.
     */
    public DatingInfo(Integer id, int userId, boolean datingToggleIs0n) {
        this.id = id;
        this.userId = userId;
        this.datingToggleIs0n = datingToggleIs0n;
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

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public Boolean getConductSalah() {
        return conductSalah;
    }

    public void setConductSalah(Boolean conductSalah) {
        this.conductSalah = conductSalah;
    }

    public Integer getAgeRageFrom() {
        return ageRageFrom;
    }

    public void setAgeRageFrom(Integer ageRageFrom) {
        this.ageRageFrom = ageRageFrom;
    }

    public Integer getAgeRangeTo() {
        return ageRangeTo;
    }

    public void setAgeRangeTo(Integer ageRangeTo) {
        this.ageRangeTo = ageRangeTo;
    }

    public Boolean getSmoking() {
        return smoking;
    }

    public void setSmoking(Boolean smoking) {
        this.smoking = smoking;
    }

    public Boolean getChewKat() {
        return chewKat;
    }

    public void setChewKat(Boolean chewKat) {
        this.chewKat = chewKat;
    }

    public Integer getReligiousness() {
        return religiousness;
    }

    public void setReligiousness(Integer religiousness) {
        this.religiousness = religiousness;
    }

    public String getLookingForInfo() {
        return lookingForInfo;
    }

    public void setLookingForInfo(String lookingForInfo) {
        this.lookingForInfo = lookingForInfo;
    }

    public String getMyPreferredLanguage() {
        return myPreferredLanguage;
    }

    public void setMyPreferredLanguage(String myPreferredLanguage) {
        this.myPreferredLanguage = myPreferredLanguage;
    }

    public Boolean getAlreadyHaveChildren() {
        return alreadyHaveChildren;
    }

    public void setAlreadyHaveChildren(Boolean alreadyHaveChildren) {
        this.alreadyHaveChildren = alreadyHaveChildren;
    }

    public String getMaritalHistory() {
        return maritalHistory;
    }

    public void setMaritalHistory(String maritalHistory) {
        this.maritalHistory = maritalHistory;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Integer getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(Integer progressStatus) {
        this.progressStatus = progressStatus;
    }

    public Date getProgressStatusChangeDate() {
        return progressStatusChangeDate;
    }

    public void setProgressStatusChangeDate(Date progressStatusChangeDate) {
        this.progressStatusChangeDate = progressStatusChangeDate;
    }

    public String getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(String approvedBy) {
        this.approvedBy = approvedBy;
    }

    public boolean getDatingToggleIs0n() {
        return datingToggleIs0n;
    }

    public void setDatingToggleIs0n(boolean datingToggleIs0n) {
        this.datingToggleIs0n = datingToggleIs0n;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Integer.hashCode is the int value itself, so id 42 hashes to 42 and a null id to 0;
        // changing id after the object sits in a HashSet or HashMap leaves it filed under the old
        // hash.
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;

        // instanceof is false for null and for unrelated classes, so those return false; a
        // subclass instance passes.
        if (object instanceof DatingInfo) {
            DatingInfo other = (DatingInfo) object;
            // Ids 5 and 5 pass both clauses; null here against 7 there fails the first; 7 against
            // null fails the second because Integer.equals(null) is false; null against null
            // passes both.
            if ((this.id != null || other.id == null) && (this.id == null || this.id.equals(other.id))) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "com.belvevik.luul.entity.DatingInfo[ id=" + id + " ]";
    }

    public Integer getReligion() {
        return religion;
    }

    public void setReligion(Integer religion) {
        this.religion = religion;
    }
}

/*
 * Holds one media station's data as a serializable bean: two names, a streaming URL and a logo
 * URL, a protocol string, owner and scope ids, and two on/off flags. Fields move through plain
 * getters and setters, and equals and hashCode depend only on id.
 */
package com.belvevik.luul.model;

import java.io.Serializable;

public class MediaStation implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer id;
    private String longName;
    private String shortName;
    private String streamingUrl;
    private String protocal;
    private boolean messageLineOpened;
    /**
     * Integer here, so an unset owner reads null, unlike the primitive appId and nativeCountryId,
     * which read 0.
     */
    private Integer userId;
    private String instruction;
    private String logoUrl;
    /**
     * Defaults to false with the no-arg and id-only constructors, so getEnabled() returns false
     * until setEnabled(true) runs; messageLineOpened defaults the same way.
     */
    private boolean enabled;
    private int mediaStationType;
    private int appId;
    private int nativeCountryId;

    public MediaStation() {
    }

    public MediaStation(Integer id) {
        this.id = id;
    }

    /**
     * Fills every primitive field plus the two names and the streaming URL; protocal, userId,
     * instruction and logoUrl stay null until their setters run.
     */
    public MediaStation(Integer id, String longName, String shortName, String streamingUrl, boolean messageLineOpened,
                        boolean enabled, int mediaStationType, int appId, int nativeCountryId) {
        this.id = id;
        this.longName = longName;
        this.shortName = shortName;
        this.streamingUrl = streamingUrl;
        this.messageLineOpened = messageLineOpened;
        this.enabled = enabled;
        this.mediaStationType = mediaStationType;
        this.appId = appId;
        this.nativeCountryId = nativeCountryId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getStreamingUrl() {
        return streamingUrl;
    }

    public void setStreamingUrl(String streamingUrl) {
        this.streamingUrl = streamingUrl;
    }

    public String getProtocal() {
        return protocal;
    }

    public void setProtocal(String protocal) {
        this.protocal = protocal;
    }

    public boolean getMessageLineOpened() {
        return messageLineOpened;
    }

    public void setMessageLineOpened(boolean messageLineOpened) {
        this.messageLineOpened = messageLineOpened;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getMediaStationType() {
        return mediaStationType;
    }

    public void setMediaStationType(int mediaStationType) {
        this.mediaStationType = mediaStationType;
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

    @Override
    public int hashCode() {
        int hash = 0;
        // Equal ids give equal hashes, as equals requires: id 12 hashes to 12, a null id to 0.
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        // A subclass instance passes this test, so it can equal a plain MediaStation with the same
        // id.
        if (object instanceof MediaStation) {
            MediaStation other = (MediaStation) object;
            // Two null ids count as equal; one null and one non-null never match; otherwise
            // Integer.equals compares values, so ids 3 and 3 match and 3 and 4 do not.
            if ((this.id != null || other.id == null) && (this.id == null || this.id.equals(other.id))) {
                result = true;
            }
        }
        return result;
    }
}

package com.belvevik.luul.model;

import java.io.Serializable;

/**
 * One photo of a user, in an album. Its address is photoBaseUrl followed by photoRelativeUrl;
 * isShowing is true for a public photo, false for a private one.
 */
public class UserPhotos implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private Album albumId;
    private String photoBaseUrl;
    private String photoRelativeUrl;
    private boolean isShowing;
    private String photoDescription;

    public Integer getId() {
        return id;
    }

    public Album getAlbumId() {
        return albumId;
    }

    public String getPhotoBaseUrl() {
        return photoBaseUrl;
    }

    public String getPhotoRelativeUrl() {
        return photoRelativeUrl;
    }

    public boolean getIsShowing() {
        return isShowing;
    }

    public String getPhotoDescription() {
        return photoDescription;
    }
}

/*
 * Holds one album's data as a serializable bean, with a name, a photo count, an owning user id and
 * two nullable flags, each moved through a plain getter and setter. Equality falls back to Object
 * identity, so two albums with the same id stay distinct in sets and maps.
 */
package com.belvevik.luul.model;

import java.io.Serializable;

public class Album implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer id;
    private String name;
    /**
     * Boolean rather than boolean, so it is null until set; unboxing that null in a condition
     * throws NullPointerException, and noModerationRequired behaves the same way.
     */
    private Boolean isAccessable;
    private Integer numOfPhotos;
    /**
     * Primitive, so an album built without it reports user 0 rather than null.
     */
    private int userId;
    private Boolean noModerationRequired;

    public Album() {
    }

    public Album(Integer id) {
        this.id = id;
    }

    public Album(Integer id, int userId) {
        this.id = id;
        this.userId = userId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getIsAccessable() {
        return isAccessable;
    }

    public void setIsAccessable(Boolean isAccessable) {
        this.isAccessable = isAccessable;
    }

    public Integer getNumOfPhotos() {
        return numOfPhotos;
    }

    public void setNumOfPhotos(Integer numOfPhotos) {
        this.numOfPhotos = numOfPhotos;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Boolean getNoModerationRequired() {
        return noModerationRequired;
    }

    public void setNoModerationRequired(Boolean noModerationRequired) {
        this.noModerationRequired = noModerationRequired;
    }

    @Override
    public String toString() {
        // The text depends only on id: id 7 ends in "[ id=7 ]", and a null id prints "id=null".
        return "com.ameerasoftware.nearbysom.entity.Album[ id=" + id + " ]";
    }

}

/*
 * Holds the full record of one business as Gson fills it from the server reply: identity, postal
 * address, coordinates, contacts, hours, notes, category and photo lists, and the owner id. Most
 * fields are read-only once parsed. Coordinates, contact fields, hours, notes and distance have
 * setters, so other code can change or fill them later. The class is declared Serializable, but a
 * whole instance serializes only if the list implementations Gson put in the fields serialize as
 * well.
 */
package com.belvevik.luul.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * Full details of one business (business/get_single_business), read with Gson by field name.
 * businessCategories holds category ids as strings, images the photo URLs; lastestOwnerId is the
 * owner the chat goes to. distance is set by the client.
 */
public class BusinessWrapper implements Serializable {

    /**
     * Kept at 1 so that a serialized instance still reads back after a rebuild, as long as the
     * field set stays compatible; an incompatible field change needs a new value.
     */
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String businessName;
    private String profilePhotoUrl;
    private String addressLine1;
    private String addressLine2;
    private String addressLine3;
    private String town;
    private String country;
    private String postalCode;
    /**
     * Boxed Double, so a reply without coordinates leaves null rather than 0.0; unboxing an absent
     * latitude or longitude throws NullPointerException.
     */
    private Double latitude;
    private Double longitude;
    private String telephone;
    private String mobile;
    private String email;
    private String website;
    /**
     * Opening and closing times stay as the server's strings; nothing here parses or checks them.
     */
    private String openingTime;
    private String closingTime;
    private String specialDirectionNoteEng;
    private String serviceDescriptionNoteSom;
    /**
     * Category ids are strings, so a numeric id must go through String.valueOf before a contains
     * check. The list is null when the reply lacks the key.
     */
    private List<String> businessCategories;
    private List<String> images;
    /**
     * Boxed Boolean: null when absent, so an unguarded if on getIsMobileBusiness() can throw
     * NullPointerException.
     */
    private Boolean isMobileBusiness;
    /**
     * The field name must match the JSON key exactly, because Gson maps by field name; renaming
     * the field leaves it null.
     */
    private Integer lastestOwnerId;
    /**
     * Primitive double, so it reads 0.0 until setDistance is called. Gson also fills it if the
     * reply carries a distance key.
     */
    private double distance;

    public Integer getId() {
        return id;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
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

    public String getTown() {
        return town;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public void setOpeningTime(String openingTime) {
        this.openingTime = openingTime;
    }

    public String getClosingTime() {
        return closingTime;
    }

    public void setClosingTime(String closingTime) {
        this.closingTime = closingTime;
    }

    public String getSpecialDirectionNoteEng() {
        return specialDirectionNoteEng;
    }

    public void setSpecialDirectionNoteEng(String specialDirectionNoteEng) {
        this.specialDirectionNoteEng = specialDirectionNoteEng;
    }

    public String getServiceDescriptionNoteSom() {
        return serviceDescriptionNoteSom;
    }

    public void setServiceDescriptionNoteSom(String serviceDescriptionNoteSom) {
        this.serviceDescriptionNoteSom = serviceDescriptionNoteSom;
    }

    public List<String> getBusinessCategories() {
        return businessCategories;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Returns the boxed value unchanged, which may be null.
     */
    public Boolean getIsMobileBusiness() {
        return isMobileBusiness;
    }

    public Integer getLastestOwnerId() {
        return lastestOwnerId;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}

/*
 * Holds one business list row as Gson reads it: id, distance, name, photo URL, and the address
 * with its id and last-update time. Every field has only a getter, so a row is filled solely by
 * parsing.
 */
package com.belvevik.luul.data.model;

import java.util.Date;

/**
 * One row of a business list (business/get_businesses), read with Gson by field name; its fields
 * fill the columns of NbsContent.DbBusinessWrapper.
 */
public class BusinessWrapperSummary {

    private Integer id;
    /**
     * Primitive double: a row without a distance reads as 0.0, not null.
     */
    private double distance;
    private String businessName;
    private String profilePhotoUrl;
    private String addressId;
    private String addressLine1;
    private String addressLine2;
    private String addressLine3;
    private String town;
    private String country;
    private String postalCode;
    /**
     * Turned into a Date by whatever Gson instance reads the reply; null when the key is absent.
     */
    private Date addressLastUpdated;

    public Integer getId() {
        return id;
    }

    public double getDistance() {
        return distance;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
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

    public String getTown() {
        return town;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public Date getAddressLastUpdated() {
        return addressLastUpdated;
    }
}

/*
 * Stand-in for Simple Facebook's Album (com.sromku.simple.fb.entities), which no registry serves:
 * a photo album of the signed-in user, known by its id.
 */
package com.sromku.simple.fb.entities;

public class Album {

    private final String mId;

    public Album(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}

/*
 * Stand-in for Simple Facebook's Permission (com.sromku.simple.fb), which no registry serves: the
 * Facebook permissions the app asks for, and the kinds of permission. The sign-in stand-in grants
 * all of them.
 */
package com.sromku.simple.fb;

public enum Permission {

    PUBLIC_PROFILE,
    EMAIL,
    USER_PHOTOS,
    USER_BIRTHDAY;

    public enum Type {
        READ,
        PUBLISH
    }
}

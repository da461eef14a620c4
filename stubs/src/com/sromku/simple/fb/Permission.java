/*
 * Stand-in for Simple Facebook's Permission (com.sromku.simple.fb), which no registry serves: the
 * Facebook permissions the app asks for, and the kind of permission a refusal is about (the
 * sign-in stand-in grants all of them, so it names none).
 */
package com.sromku.simple.fb;

public enum Permission {

    PUBLIC_PROFILE,
    EMAIL,
    USER_PHOTOS,
    USER_BIRTHDAY;

    public enum Type {
    }
}

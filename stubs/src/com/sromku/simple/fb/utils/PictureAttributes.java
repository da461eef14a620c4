/*
 * Stand-in for Simple Facebook's PictureAttributes (com.sromku.simple.fb.utils), which no registry
 * serves: the size and shape asked for the profile picture. The sign-in stand-in hands back the
 * picture URL of its identity file as it is.
 */
package com.sromku.simple.fb.utils;

public class PictureAttributes extends Attributes {

    public enum PictureType {
        SQUARE
    }

    private int mHeight;
    private int mWidth;
    private PictureType mType;

    PictureAttributes() {
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setType(PictureType type) {
        mType = type;
    }
}

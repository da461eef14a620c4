/*
 * Stand-in for Simple Facebook's PictureAttributes (com.sromku.simple.fb.utils), which no registry
 * serves: the size and shape asked for the profile picture. The sign-in stand-in hands back the
 * picture URL of its identity file as it is, so none of them is kept.
 */
package com.sromku.simple.fb.utils;

public class PictureAttributes extends Attributes {

    public enum PictureType {
        SQUARE
    }

    PictureAttributes() {
    }

    public void setHeight(int height) {
    }

    public void setWidth(int width) {
    }

    public void setType(PictureType type) {
    }
}

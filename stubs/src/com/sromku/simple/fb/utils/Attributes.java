/*
 * Stand-in for Simple Facebook's Attributes (com.sromku.simple.fb.utils), which no registry serves:
 * extra settings of a requested profile property; createPictureAttributes() makes those of the
 * "picture" property.
 */
package com.sromku.simple.fb.utils;

public class Attributes {

    Attributes() {
    }

    public static PictureAttributes createPictureAttributes() {
        return new PictureAttributes();
    }
}

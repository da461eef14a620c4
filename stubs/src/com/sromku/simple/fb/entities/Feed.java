/*
 * Stand-in for Simple Facebook's Feed (com.sromku.simple.fb.entities), which no registry serves:
 * a post to publish on the user's wall (message, name, caption, description, picture, link).
 */
package com.sromku.simple.fb.entities;

public class Feed {

    private final String mMessage;
    private final String mName;
    private final String mCaption;
    private final String mDescription;
    private final String mPicture;
    private final String mLink;

    private Feed(Builder builder) {
        mMessage = builder.mMessage;
        mName = builder.mName;
        mCaption = builder.mCaption;
        mDescription = builder.mDescription;
        mPicture = builder.mPicture;
        mLink = builder.mLink;
    }

    public static class Builder {

        private String mMessage;
        private String mName;
        private String mCaption;
        private String mDescription;
        private String mPicture;
        private String mLink;

        public Builder() {
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setCaption(String caption) {
            mCaption = caption;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setPicture(String picture) {
            mPicture = picture;
            return this;
        }

        public Builder setLink(String link) {
            mLink = link;
            return this;
        }

        public Feed build() {
            return new Feed(this);
        }
    }
}

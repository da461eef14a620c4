/*
 * Stand-in for Simple Facebook's Feed (com.sromku.simple.fb.entities), which no registry serves:
 * a post to publish on the user's wall (message, name, caption, description, picture, link). The
 * sign-in stand-in publishes nowhere, so none of them is kept.
 */
package com.sromku.simple.fb.entities;

public class Feed {

    private Feed() {
    }

    public static class Builder {

        public Builder setMessage(String message) {
            return this;
        }

        public Builder setName(String name) {
            return this;
        }

        public Builder setCaption(String caption) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setPicture(String picture) {
            return this;
        }

        public Builder setLink(String link) {
            return this;
        }

        public Feed build() {
            return new Feed();
        }
    }
}

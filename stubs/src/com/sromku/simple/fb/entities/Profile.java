/*
 * Stand-in for Simple Facebook's Profile (com.sromku.simple.fb.entities), which no registry serves:
 * a Facebook user's profile as the Graph API names its fields (first_name, last_name, name,
 * username, email, birthday as MM/dd/yyyy, gender, picture as a URL). Properties says which fields
 * to fetch (their attributes are not looked at); fields not asked for, or not known, are null.
 */
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.Attributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Profile {

    private final Map<String, String> mFields;

    /**
     * @param fields Graph field name to value
     */
    public Profile(Map<String, String> fields) {
        mFields = new HashMap<String, String>(fields);
    }

    public String getFirstName() {
        return mFields.get("first_name");
    }

    public String getLastName() {
        return mFields.get("last_name");
    }

    public String getName() {
        return mFields.get("name");
    }

    public String getUsername() {
        return mFields.get("username");
    }

    public String getEmail() {
        return mFields.get("email");
    }

    public String getBirthday() {
        return mFields.get("birthday");
    }

    public String getGender() {
        return mFields.get("gender");
    }

    public String getPicture() {
        return mFields.get("picture");
    }

    /**
     * The profile fields to fetch.
     */
    public static class Properties {

        private final List<String> mProperties;

        private Properties(List<String> properties) {
            mProperties = properties;
        }

        public List<String> getProperties() {
            return mProperties;
        }

        public static class Builder {

            private final List<String> mProperties = new ArrayList<String>();

            public Builder add(String property) {
                mProperties.add(property);
                return this;
            }

            public Builder add(String property, Attributes attributes) {
                return add(property);
            }

            public Properties build() {
                return new Properties(mProperties);
            }
        }
    }
}

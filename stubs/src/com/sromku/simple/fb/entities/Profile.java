/*
 * Stand-in for Simple Facebook's Profile (com.sromku.simple.fb.entities), which no registry serves:
 * a Facebook user's profile as the Graph API names its fields (first_name, last_name, name,
 * username, email, birthday as MM/dd/yyyy, gender, picture as a URL). Properties says which fields
 * to fetch; fields not asked for, or not known, are null.
 */
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.Attributes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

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
     * The profile fields to fetch, each with optional attributes.
     */
    public static class Properties {

        private final Map<String, Attributes> mProperties;

        private Properties(Map<String, Attributes> properties) {
            mProperties = properties;
        }

        public Set<String> getProperties() {
            return mProperties.keySet();
        }

        public static class Builder {

            private final Map<String, Attributes> mProperties = new LinkedHashMap<String, Attributes>();

            public Builder() {
            }

            public Builder add(String property) {
                mProperties.put(property, null);
                return this;
            }

            public Builder add(String property, Attributes attributes) {
                mProperties.put(property, attributes);
                return this;
            }

            public Properties build() {
                return new Properties(mProperties);
            }
        }
    }
}

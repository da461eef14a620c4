/*
 * Extends the base server response with a single user wrapper field, read and written through a
 * plain getter and setter.
 */
package com.belvevik.luul.model;

import com.belvevik.luul.data.model.UserWrapper;

public class UserSimpleServerResponse extends SimpleServerResponse {

    private UserWrapper userWrapper;

    public UserWrapper getUserWrapper() {
        return userWrapper;
    }

    public void setUserWrapper(UserWrapper userWrapper) {
        this.userWrapper = userWrapper;
    }

}

package com.belvevik.luul.model;

import java.util.Map;

/**
 * The common shape of the server's replies: a status ("success" when the call worked) and a map of
 * named string values, such as session_id or error_entry.
 */
public class SimpleServerResponse {

    private String status;
    private Map<String, String> responseData;

    public String getStatus() {
        return status;
    }

    public Map<String, String> getResponseData() {
        return responseData;
    }
}

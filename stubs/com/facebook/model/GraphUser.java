package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3 graph user: the fields of a user's JSON object.
 */
public class GraphUser {
    private final JSONObject json;

    public GraphUser(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return json.optString("id", null);
    }

    public String getFirstName() {
        return json.optString("first_name", null);
    }

    public String getLastName() {
        return json.optString("last_name", null);
    }

    public String getBirthday() {
        return json.optString("birthday", null);
    }

    public Object getProperty(String propertyName) {
        return json.opt(propertyName);
    }
}

package com.alvovan.lib.repository.model;

/**
 * A signed-in user: the user's pk and the token the server handed out for later requests.
 */
public class Account {
    private int user_pk;
    private String token;

    public int getUser_pk() {
        return user_pk;
    }

    public String getToken() {
        return token;
    }
}

package com.alvovan.lib.server.entities;

import java.util.ArrayList;

/**
 * The signed-in user's profile as the server sends it.
 */
public class Profile {
    public int user_pk;
    public String username;
    public ArrayList<String> liked_albums;
}

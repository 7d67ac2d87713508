package com.alvovan.lib.repository.model;

/**
 * The album a game belongs to.
 */
public class Album {
    private final String mName;

    public Album(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}

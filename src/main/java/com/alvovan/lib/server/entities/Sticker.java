package com.alvovan.lib.server.entities;

/**
 * A sticker of a pack: thumbnail and full-size sprite URLs, and its type (0 goes on top of the
 * drawing, 1 and 3 become the background).
 */
public class Sticker {
    private String thumbnail;
    private String sprite;
    private int type;

    public String getThumbnail() {
        return thumbnail;
    }

    public String getSprite() {
        return sprite;
    }

    public int getType() {
        return type;
    }
}

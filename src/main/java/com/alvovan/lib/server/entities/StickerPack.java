package com.alvovan.lib.server.entities;

import java.util.ArrayList;

/**
 * A pack of stickers offered by the server, with its thumbnail URL.
 */
public class StickerPack {
    private int pk;
    private String thumbnail;
    private ArrayList<Sticker> stickers;

    public int getPk() {
        return pk;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public ArrayList<Sticker> getStickerList() {
        return stickers;
    }
}

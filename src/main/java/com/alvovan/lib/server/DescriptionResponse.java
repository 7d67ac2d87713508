package com.alvovan.lib.server;

/**
 * The server's answer about an album: its full description and whether ads are shown.
 */
public class DescriptionResponse {
    private String description;
    public Data data;

    public String description() {
        return description;
    }

    public static class Data {
        public boolean show_fullscreen_ads;
        public boolean show_in_game_ads;
    }
}

/*
 * Reads a game from its folder: the whole game.json text is decoded twice with Gson, once into the
 * game's own fields and once into its store data, then the folder's absolute path is attached. The
 * cover bitmap and the album are built on demand from the path and the album name.
 */
package com.alvovan.lib.repository.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A game: a folder holding game.json (its name, album and store data) and cover.png.
 */
public class Game {
    public static final String DATA_FILE = "game.json";
    public static final String COVER_FILE = "cover.png";

    public GameMetaInfo metaInfo;
    private String name;
    private String albumName;
    /**
     * Gson skips transient fields, so path and full description never come from game.json; path is
     * set only by read.
     */
    private transient String path;
    private transient String fullDescription;

    /**
     * Reads the game in the folder.
     */
    public static Game read(File folder) throws IOException {
        StringBuilder text = new StringBuilder();
        // A folder without game.json throws FileNotFoundException, an IOException; the reader is
        // closed in the finally even when reading fails.
        Reader reader = new InputStreamReader(new FileInputStream(new File(folder, DATA_FILE)), "UTF-8");
        try {
            char[] buffer = new char[8192];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
        } finally {
            reader.close();
        }
        String json = text.toString();
        Gson gson = new Gson();
        Game game = gson.fromJson(json, Game.class);
        // The same JSON fills both objects, so store fields sit at the top level of game.json
        // beside name and albumName; this overwrites anything Gson read from a nested metaInfo
        // key.
        game.metaInfo = gson.fromJson(json, GameMetaInfo.class);
        game.path = folder.getAbsolutePath();
        return game;
    }

    public String getName() {
        return name;
    }

    public Album getAlbum() {
        return new Album(albumName);
    }

    public String getPath() {
        return path;
    }

    public Bitmap coverImage() {
        // Decodes the cover again on every call; BitmapFactory gives null when cover.png is
        // missing or not an image.
        return BitmapFactory.decodeFile(new File(path, COVER_FILE).getPath());
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }
}

package com.alvovan.lib.repository;

import android.content.Context;
import android.util.Log;

import com.alvovan.lib.repository.model.Game;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The games the app knows: bundled, downloaded and made in the game creator. Downloaded games live
 * in the games folder, read again on init.
 */
public class Repository {
    private static final String LOG_TAG = Repository.class.getSimpleName();
    private static Repository msInstance;

    private final List<Game> mGames = new ArrayList<Game>();
    private File mGamesDir;

    public static synchronized Repository getInstance() {
        if (msInstance == null) {
            msInstance = new Repository();
        }
        return msInstance;
    }

    /**
     * Sets the games folder, filesDir/games, and reads the games in it.
     */
    public static synchronized void init(Context context) {
        File dir = new File(context.getFilesDir(), "games");
        Repository repository = getInstance();
        if (!dir.equals(repository.mGamesDir)) {
            repository.mGamesDir = dir;
            repository.mGames.clear();
            File[] folders = dir.listFiles();
            if (folders != null) {
                for (File folder : folders) {
                    repository.addGame(folder);
                }
            }
        }
    }

    public File getGamesDir() {
        return mGamesDir;
    }

    public synchronized Game getItemByStorePK(String storePk) {
        for (Game game : mGames) {
            if (storePk != null && storePk.equals(game.metaInfo.storePk)) {
                return game;
            }
        }
        return null;
    }

    /**
     * Reads the game in the folder and keeps it, in place of any game kept from that folder.
     * Returns null when the folder holds no readable game.
     */
    public synchronized Game addGame(File folder) {
        Game game;
        try {
            game = Game.read(folder);
        } catch (IOException | RuntimeException e) {
            Log.e(LOG_TAG, "No game in " + folder + ": " + e);
            return null;
        }
        Game old = find(game.getPath());
        if (old != null) {
            mGames.remove(old);
        }
        mGames.add(game);
        return game;
    }

    /**
     * The known game at the folder path, else the game read from that folder.
     */
    public synchronized Game gameAt(String path) {
        Game game = find(new File(path).getAbsolutePath());
        return game != null ? game : addGame(new File(path));
    }

    private Game find(String path) {
        for (Game game : mGames) {
            if (game.getPath().equals(path)) {
                return game;
            }
        }
        return null;
    }
}

/*
 * Downloads a game's zip from the server by its store pk and unpacks it on a new thread into a
 * folder named after the pk, inside the Repository's games folder. The Repository then reads and
 * keeps the game. Repository.init must have run first, since the games folder comes from it. An
 * I/O failure is only logged, and no caller is told.
 */
package com.alvovan.lib.repository.model;

import android.util.Log;

import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A game's store data: its pk on the server, the share subject and body it overrides and its author.
 */
public class GameMetaInfo {
    private static final String LOG_TAG = GameMetaInfo.class.getSimpleName();

    public String storePk;
    public String overridenSubject;
    public String overridenBody;
    public String authorId;

    public GameMetaInfo(String storePk) {
        this.storePk = storePk;
    }

    /**
     * Downloads the game from the server into a folder of the Repository's games folder, in the
     * background, and adds it to the Repository.
     */
    public void initiateDownload() {
        // The folder is fixed on the calling thread before the thread starts; with a null games
        // folder it becomes a relative path named by the pk.
        final File folder = new File(Repository.getInstance().getGamesDir(), storePk);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(folder);
                    // Runs on the download thread; addGame is synchronized on the Repository, like
                    // its lookups, and returns null after logging when the unpacked folder holds
                    // no readable game.
                    Repository.getInstance().addGame(folder);
                } catch (IOException e) {
                    // Only IOException is caught; any other exception ends the thread uncaught.
                    Log.e(LOG_TAG, "Can't download game " + storePk + ": " + e);
                }
            }
        }).start();
    }

    private void download(File folder) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ConnectionManager.getServerUrl() + "/games/download/" + storePk).openConnection();
        try {
            ZipInputStream zip = new ZipInputStream(connection.getInputStream());
            try {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    // The entry name is joined to the folder as a relative path, so an entry such
                    // as a/b.png lands in the subfolder a.
                    File file = new File(folder, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // Parents are made for every file because a zip need not list directory
                    // entries before the files inside them.
                    file.getParentFile().mkdirs();
                    Utils.copyToFile(zip, file);
                }
            } finally {
                zip.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}

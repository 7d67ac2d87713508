package com.facebook;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the Facebook SDK 3 "me" request: the signed-in user is read from the data file
 * stubs/facebook-me.json (relative to the working directory), keeping the email and birthday only
 * when the session was granted "email" and "user_birthday". The callback runs on the main thread.
 */
public class Request {
    static final File ME_FILE = new File("stubs/facebook-me.json");

    private final Session session;
    private final GraphUserCallback callback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphUser user = readMe();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(user, new Response());
                    }
                });
            }
        }).start();
    }

    private GraphUser readMe() {
        if (!session.isOpened()) {
            return null;
        }
        try {
            JSONObject me = new JSONObject(new String(Files.readAllBytes(ME_FILE.toPath()), StandardCharsets.UTF_8));
            if (!session.getPermissions().contains("email")) {
                me.remove("email");
            }
            if (!session.getPermissions().contains("user_birthday")) {
                me.remove("birthday");
            }
            return new GraphUser(me);
        } catch (Exception e) {
            Log.e("Request", "Cannot read " + ME_FILE.getAbsolutePath(), e);
            return null;
        }
    }
}

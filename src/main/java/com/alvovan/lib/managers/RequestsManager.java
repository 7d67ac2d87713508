/*
 * Builds each call as a Volley StringRequest with form parameters, queues it through
 * RequestsQueueManager and parses the answer body as JSON. Each public method gives send a URL,
 * its parameters and an Answer. The Answer turns a successful body into the object passed to
 * onRequestSucceed, and often also stores that object in LoginManager or ContentManager.
 * getInstance returns null until init has run.
 */
package com.alvovan.lib.managers;

import android.content.Context;

import com.alvovan.lib.R;
import com.alvovan.lib.common.ServerErrors;
import com.alvovan.lib.repository.model.Account;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.server.common.RequestsQueueManager;
import com.alvovan.lib.server.entities.Profile;
import com.alvovan.lib.server.entities.StickerPack;
import com.alvovan.lib.server.listeners.RequestListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's requests to the server. An answer with a "reason" is a refusal (a code of
 * ServerErrors) and reaches onRequestFailed with its message; a transport failure reaches
 * onRequestGetsVolleyError.
 */
public class RequestsManager {
    /**
     * Used to read the localized error messages.
     */
    private final Context mContext;
    private static RequestsManager msInstance;
    private final Gson mGson = new Gson();

    private RequestsManager(final Context context) {
        mContext = context;
    }

    /**
     * The first context passed in is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static RequestsManager init(final Context context) {
        if (msInstance == null) {
            msInstance = new RequestsManager(context);
        }
        return msInstance;
    }

    public static RequestsManager getInstance() {
        return msInstance;
    }

    public void login(String userName, String password, RequestListener requestListener) {
        // The credentials go as POST form fields; a success logs the account in through loggedIn.
        send(Request.Method.POST, ConnectionManager.getServerUrl() + "/users/login",
                params("username", userName, "password", password), requestListener, new Answer() {
                    @Override
                    public Object read(JsonObject json) {
                        return loggedIn(json);
                    }
                });
    }

    public void facebookConnectRequest(String userEmail, String userFbId, String fbToken, String fbFirstName,
            String fbLastName, String fbGender, String fbBirthDate, RequestListener requestListener) {
        // params drops null values, so a profile field that is missing is not sent at all.
        send(Request.Method.POST, ConnectionManager.getServerUrl() + "/users/facebook_connect",
                params("email", userEmail, "facebook_id", userFbId, "facebook_token", fbToken, "first_name", fbFirstName,
                        "last_name", fbLastName, "gender", fbGender, "birthdate", fbBirthDate), requestListener, new Answer() {
                    @Override
                    public Object read(JsonObject json) {
                        return loggedIn(json);
                    }
                });
    }

    public void logoutRequest(RequestListener requestListener) {
        // The URL goes through tokenizeURL, as do the other calls made for the signed-in user.
        send(Request.Method.POST, ConnectionManager.tokenizeURL(ConnectionManager.getServerUrl() + "/users/logout"),
                params(), requestListener, new Answer() {
                    @Override
                    public Object read(JsonObject json) {
                        // The account is cleared before listeners hear LOGGED_OUT, so they already
                        // see no account; a refusal leaves the account as it was.
                        LoginManager.getInstance().setCurrentAccount(null);
                        LoginManager.getInstance().notifyListeners(LoginManager.LoginStatusEnum.LOGGED_OUT);
                        return null;
                    }
                });
    }

    public void getStickersPackRequest(RequestListener requestListener) {
        send(Request.Method.GET, ConnectionManager.getServerUrl() + "/stickers/packs", params(), requestListener, new Answer() {
            @Override
            public Object read(JsonObject json) {
                // Reads the answer's packs array into StickerPack objects and stores the list in
                // ContentManager before returning it.
                ArrayList<StickerPack> stickerPacks = mGson.fromJson(json.get("packs"), new TypeToken<ArrayList<StickerPack>>() { }.getType());
                ContentManager.getInstance().setStickerPackList(stickerPacks);
                return stickerPacks;
            }
        });
    }

    public void getProfileRequest(RequestListener requestListener) {
        send(Request.Method.GET, ConnectionManager.tokenizeURL(ConnectionManager.getServerUrl() + "/users/profile"),
                params(), requestListener, new Answer() {
                    @Override
                    public Object read(JsonObject json) {
                        // The whole answer body maps onto the profile.
                        Profile profile = mGson.fromJson(json, Profile.class);
                        ContentManager.getInstance().setProfile(profile);
                        return profile;
                    }
                });
    }

    public void likeAlbumRequest(RequestListener requestListener, String albumPublicKey) {
        // The album key is appended to the path, which ends in a slash.
        likeRequest("/albums/like/", requestListener, albumPublicKey);
    }

    public void unlikeAlbumRequest(RequestListener requestListener, String albumPublicKey) {
        likeRequest("/albums/unlike/", requestListener, albumPublicKey);
    }

    /** Succeeds with the album's number of likes. */
    private void likeRequest(String path, RequestListener requestListener, String albumPublicKey) {
        send(Request.Method.POST, ConnectionManager.tokenizeURL(ConnectionManager.getServerUrl() + path + albumPublicKey),
                params(), requestListener, new Answer() {
                    @Override
                    public Object read(JsonObject json) {
                        return json.get("likes").getAsInt();
                    }
                });
    }

    private Account loggedIn(JsonObject json) {
        Account account = mGson.fromJson(json, Account.class);
        // The account is stored before listeners are told, so a listener reacting to LOGGED_IN can
        // already read it.
        LoginManager.getInstance().setCurrentAccount(account);
        LoginManager.getInstance().notifyListeners(LoginManager.LoginStatusEnum.LOGGED_IN);
        return account;
    }

    private void send(int method, String url, final Map<String, String> params, final RequestListener requestListener,
            final Answer answer) {
        RequestsQueueManager.getInstance().add(new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Every answer body is parsed as a JSON object; the presence of a reason field
                // alone decides between refusal and success.
                JsonObject json = JsonParser.parseString(response).getAsJsonObject();
                if (json.has("reason")) {
                    requestListener.onRequestFailed(errorMessage(json.get("reason").getAsInt()));
                } else {
                    requestListener.onRequestSucceed(answer.read(json));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures and HTTP error statuses reach the listener as they are,
                // without being parsed.
                requestListener.onRequestGetsVolleyError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form body of POST requests; GET requests carry no
                // body.
                return params;
            }
        });
    }

    private String errorMessage(int reason) {
        // Only the three login refusals have messages of their own; any other code gets the
        // general message.
        switch (reason) {
            case ServerErrors.LOGIN_FAILED_REASON_EMAIL_OR_USERNAME_DOESNT_EXIST:
                return mContext.getString(R.string.server_error_no_such_user);
            case ServerErrors.LOGIN_FAILED_REASON_PASSWORD_DONT_MATCH:
                return mContext.getString(R.string.server_error_wrong_password);
            case ServerErrors.LOGIN_FAILED_REASON_FACEBOOK_REGISTERED_USER:
                return mContext.getString(R.string.server_error_facebook_user);
            default:
                return mContext.getString(R.string.server_error_general);
        }
    }

    /** Name and value pairs; a missing value is left out. */
    private static Map<String, String> params(String... namesAndValues) {
        Map<String, String> params = new HashMap<String, String>();
        // Reads the arguments two at a time, names at even positions and values at odd ones. For
        // example, ("username", "x", "password", null) yields only username=x.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                params.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        }
        return params;
    }

    /**
     * Turns a successful answer body into the result for onRequestSucceed and does any storing
     * that goes with it.
     */
    private interface Answer {
        Object read(JsonObject json);
    }
}

/*
 * Builds the server's URLs and asks it for an album's description. Every URL starts from
 * getServerUrl; addNecesaryParamsToURL adds the bundle id and version held in the static fields,
 * and tokenizeURL adds the signed-in user's token. requestAlbumDescription queues a Volley string
 * request and hands the Gson-decoded answer, or the failure, to the listener, so
 * RequestsQueueManager.init must have run before it.
 */
package com.alvovan.lib.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.repository.model.Account;
import com.alvovan.lib.server.common.RequestsQueueManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

public class ConnectionManager {
    /**
     * Written from outside this class and read by addNecesaryParamsToURL, together with VERSION.
     */
    public static String BUNDLE_ID;
    public static String VERSION;

    /**
     * The server's base URL: the system property alvovan.server, or the app's own host.
     */
    public static String getServerUrl() {
        // Read on every call, so setting the property changes every URL built after that.
        return System.getProperty("alvovan.server", "http://www.app.example");
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String addNecesaryParamsToURL(String url) {
        return Uri.parse(url).buildUpon().appendQueryParameter("bundle_id", BUNDLE_ID)
                .appendQueryParameter("version", VERSION).build().toString();
    }

    /**
     * Adds the signed-in account's token, when there is one. A URL that ends in an empty token
     * parameter, as the store page's does, gets the token as that parameter's value.
     */
    public static String tokenizeURL(String url) {
        Account account = LoginManager.getInstance().getCurrentAccount();
        if (account == null) {
            return url;
        } else if (url.endsWith("token=")) {
            return url + Uri.encode(account.getToken());
        }
        // Otherwise the token goes in as a new query parameter after any existing ones.
        return Uri.parse(url).buildUpon().appendQueryParameter("token", account.getToken()).build().toString();
    }

    public static String getRegisterUrl() {
        return getServerUrl() + "/users/register";
    }

    public static String getPasswordRecoverUrl() {
        return getServerUrl() + "/users/password_recover";
    }

    public static void requestAlbumDescription(String storePk, final OnDescriptionListener listener) {
        RequestsQueueManager.getInstance().add(new StringRequest(getServerUrl() + "/albums/description/" + storePk,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers this on the main thread; Gson returns null for an empty
                        // body, so the listener can receive null.
                        listener.descriptionReceived(new Gson().fromJson(response, DescriptionResponse.class));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.descriptionNotReceived();
                    }
                }));
    }

    public interface OnDescriptionListener {
        void descriptionReceived(DescriptionResponse descriptionResponse);

        void descriptionNotReceived();
    }
}

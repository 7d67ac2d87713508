/*
 * Turns incoming URL strings into screen actions. handleLink records the calling activity, then
 * either parses an app deep link and dispatches on its action, opens a browser for a
 * safari-prefixed link, or reports the link as unhandled. Handlers start the main destination
 * activity with extras in a Bundle, show a web popup on the current activity, or show a
 * coming-soon toast. The stored activity is shared by all handlers, so it is always the one passed
 * in the latest handleLink call. init must run once before getInstance is usable.
 */
package com.alvovan.lib.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alvovan.lib.R;
import com.alvovan.lib.activities.BaseMainActivity;
import com.alvovan.lib.activities.MarketActivity;
import com.alvovan.lib.activities.NewsActivity;
import com.alvovan.lib.enums.DeepLinkTypeEnum;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.GameMetaInfo;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.server.listeners.RequestListener;
import com.alvovan.lib.utils.DeepLink;

public class DeepLinksManager {
    public static final String LOG_TAG = DeepLinksManager.class.getSimpleName();

    private final  Context mContext;
    private static DeepLinksManager msInstance;
    /**
     * Last parsed deep link; each handler still receives it as an argument.
     */
    private DeepLink mDeepLink;
    /**
     * Replaced on every handleLink call; handlers start activities from it or cast it to a
     * specific screen.
     */
    private FragmentActivity mActivity;

    private DeepLinksManager(final Context context){
        mContext = context;
    }

    public static DeepLinksManager init(final Context context){
        if(msInstance == null){
            msInstance = new DeepLinksManager(context);
        }
        return msInstance;
    }

    public static DeepLinksManager getInstance(){
        return msInstance;
    }

    /**
     * Returns true for a deep link, even one answered only with a coming-soon toast, and for an
     * outer link; false otherwise, so the caller can handle the URL itself.
     */
    public boolean handleLink(FragmentActivity activity, String url){

        boolean handled = true;

        Log.d(LOG_TAG, "handleLink: " + url);

        Uri uri = Uri.parse(url);
        // Stored before dispatch because every handler, including the outer-link one, starts
        // activities from mActivity.
        mActivity = activity;
        if (isDeepLink(uri)) {
            mDeepLink = DeepLink.parse(uri);

            Log.d(LOG_TAG, "New deep link url: " + uri.toString());
            // CREATION_PACK and WEB_SEARCH share one handler; any action without a case falls to
            // the coming-soon toast.
            switch (mDeepLink.getAction()) {
                case PLAY:
                    handlePlayDeepLink(mDeepLink);
                    break;
                case ALBUM:
                    handleAlbumDeepLink(mDeepLink);
                    break;
                case PROFILE:
                    handleProfileDeepLink(mDeepLink);
                    break;
                case LOGIN:
                    handleLoginDeepLink();
                    break;
                case LOGOUT:
                    handleLogoutDeepLink();
                    break;
                case MARKET_SEARCH:
                    handleMarketDeepLink(mDeepLink);
                    break;
                case CREATION_PACK:
                    handleCreationPackOrArtistWebSearch(mDeepLink);
                    break;
                case WEB_SEARCH:
                    handleCreationPackOrArtistWebSearch(mDeepLink);
                    break;
                case NEWS:
                    handleNewsDeepLink(mDeepLink);
                    break;
                case APPSTORE_POPUP:
                    handleAppStorePopupLink(mDeepLink);
                    break;
                default:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.coming_soon), Toast.LENGTH_LONG).show();
                    break;
            }
        } else if (isOuterLink(url)) {
            handleOuterLink(url);
        } else {
            handled = false;
        }

        return handled;
    }

    private void handleAppStorePopupLink(DeepLink deepLink) {
        // The prefix is cut by its length only, not compared, and the remainder is opened as a
        // plain view intent; a link with nothing after the prefix yields an empty string.
        String playUrl = deepLink.getUri().toString().substring("app.example://appstore_popup/".length(), deepLink.getUri().toString().length());
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playUrl)));
    }

    private void handleMarketDeepLink(DeepLink deepLink) {
        // Only the main screen opens the market; elsewhere, as for an album, it is coming soon.
        if (mActivity instanceof BaseMainActivity) {
            ((BaseMainActivity) mActivity).openMarket(deepLink.getUri().getLastPathSegment());
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleNewsDeepLink(DeepLink deepLink) {
        // Same length-based cut as the app store popup; the remainder goes to the main activity as
        // news_url together with the flag that opens the news popover.
        String newsUrl = deepLink.getUri().toString().substring("app.example://news/".length(), deepLink.getUri().toString().length());
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_news_popover", true);
        bundle.putString("news_url", newsUrl);
        launchMainActivity(bundle);
    }


    private void handleCreationPackOrArtistWebSearch(DeepLink deepLink) {
        // Below API 14 only an informational dialog is shown and the creator activity is never
        // started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
            dialog.setCancelable(true);
            dialog.setMessage("Sorry, Game creator allowed only for Android 4.0+");
            dialog.setPositiveButton("Ok", null);
            dialog.create().show();
        } else {
            try{
                // Both actions open the class named by CREATION_PACK's destination, with the
                // parsed link as an extra, which putExtra accepts only because DeepLink is
                // Serializable or Parcelable. A missing class or failed start is only logged.
                Class cls = Class.forName(DeepLinkTypeEnum.CREATION_PACK.getDestinationClass());
                Intent intent = new Intent(mActivity, cls);
                intent.putExtra("newGame", true);
                intent.putExtra("deeplink",deepLink);
                mActivity.startActivity(intent);
            }catch(Exception ex){
                Log.e(LOG_TAG,"Error: "+ex.getMessage());
            }

        }
    }

    private void handleOuterLink(String uri) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.replace("safari://", "http://")));
        mActivity.startActivity(browserIntent);
    }

    private void handleLoginDeepLink() {
        Bundle bundle = new Bundle();
        // Only sets a flag for the main activity; no login request is made here.
        bundle.putBoolean("open_login_popover", true);
        launchMainActivity(bundle);
    }

    private void handleLogoutDeepLink() {
        // When not logged in, LoginManager shows an already-logged-out toast and sends no request,
        // so none of these callbacks run.
        LoginManager.getInstance().logout(new RequestListener() {
            @Override
            public void onRequestSucceed(Object object) {
                // On success other screens learn of the logout through a broadcast with this
                // action string; failures are only logged.
                Intent intent = new Intent("logout_broadcast_key");
                mActivity.sendBroadcast(intent);
            }

            @Override
            public void onRequestFailed(String errorMessage) {
                Log.e(LOG_TAG, mContext.getResources().getString(R.string.logoutError) +
                        " " + errorMessage);
            }

            @Override
            public void onRequestGetsVolleyError(VolleyError error) {
                Log.e(LOG_TAG, mContext.getResources().getString(R.string.connectionLayerError) +
                        " " + error.toString());
            }
        });
    }

    private void handleAlbumDeepLink(DeepLink deepLink) {
        // Any exception from the first attempt, not only a failed cast, leads to the market
        // attempt, and a failure there ends in the toast.
        try {
            // The album URL is built from the link's id and passed through tokenizeURL before it
            // is shown.
            String url = ConnectionManager.tokenizeURL("https://www.app.example/games/albumStore/" + deepLink.getId());
            ((NewsActivity) mActivity).showWebViewPopup(url, mActivity, mContext.getResources().getString(R.string.album));
            Log.d(LOG_TAG, "Show popup with album data");

        } catch (Exception e) {
            // Not a NewsActivity: try showing the popup from the market instead
            try{
                String url = ConnectionManager.tokenizeURL("https://www.app.example/games/albumStore/" + deepLink.getId());
                ((MarketActivity) mActivity).showWebViewPopup(url, mActivity, mContext.getResources().getString(R.string.album));
                Log.d(LOG_TAG, "Show popup with album data");

            }catch(Exception ex){
                Toast.makeText(mContext, mContext.getResources().getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void handleProfileDeepLink(DeepLink deepLink) {
        // mActivity must be a NewsActivity or a MarketActivity: with no catch here, any other
        // activity makes the cast throw ClassCastException out of handleLink.
        String url = ConnectionManager.tokenizeURL("https://www.app.example/games/profile/" + deepLink.getId());
        // The market screen is no NewsActivity; it shows the popup itself, as for an album.
        if (mActivity instanceof NewsActivity) {
            ((NewsActivity) mActivity).showWebViewPopup(url, mActivity, mContext.getResources().getString(R.string.profile));
        } else {
            ((MarketActivity) mActivity).showWebViewPopup(url, mActivity, mContext.getResources().getString(R.string.profile));
        }
        Log.d(LOG_TAG, "Show popup with profile data");
    }

    private void handlePlayDeepLink(DeepLink deepLink) {
        // Looks up a locally stored game by the link's id. If it is absent, a download starts and
        // the main activity opens with no extras; if it is present, its path is passed as
        // game_app_path.
        Game game = Repository.getInstance().getItemByStorePK(deepLink.getId());
        if (game == null) {
            Log.d(LOG_TAG, "Game doesn't exist, downloading game: " + deepLink.getId());
            GameMetaInfo info = new GameMetaInfo(deepLink.getId());
            info.initiateDownload();
            Bundle bundle = new Bundle();
            launchMainActivity(bundle);
        } else {
            Log.d(LOG_TAG, "Game named: " + game.getName() + " exist, open game for playing");
            Bundle bundle = new Bundle();
            bundle.putString("game_app_path", game.getPath());
            launchMainActivity(bundle);
        }

    }

    private boolean isOuterLink(String uri) {
        // Checked only after isDeepLink has failed, and matches any string beginning with safari.
        return uri != null && uri.startsWith("safari");
    }


    /**
     * Accepts two forms: the app's own scheme in any letter case, or the app's web host
     * (case-insensitive) with a path starting with /application. Only the prefix is compared, so a
     * path such as /applications/x also matches.
     */
    public boolean isDeepLink(Uri uri) {
        boolean result = false;

        if (uri != null){
            // A relative link has no scheme, and a mail link no host or path; neither is a deep link.
            if ("app.example".equalsIgnoreCase(uri.getScheme())) {
                result = true;
            } else {
                // String.valueOf turns a null path into the text "null", so startsWith cannot
                // throw.
                String path = String.valueOf(uri.getPath());
                Log.d("isDeepLink", path);
                Log.d("isDeepLink", uri.getHost() + " " + "www.app.example".equalsIgnoreCase(uri.getHost()) + " " + path.startsWith("/application"));
                if ("www.app.example".equalsIgnoreCase(uri.getHost()) && path.startsWith("/application")) {
                    result = true;
                } else {
                    Log.d("isDeepLink", "no");
                }
            }
        }

        return result;
    }

    private void launchMainActivity(Bundle bundle){
        try {
            // Every main-screen launch resolves its target from PLAY's destination class name at
            // run time; a missing class only prints a stack trace and nothing opens.
            Class cls = Class.forName(DeepLinkTypeEnum.PLAY.getDestinationClass());
            Intent intent = new Intent(mContext, cls);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
            Log.d(LOG_TAG, "Open a new activity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}

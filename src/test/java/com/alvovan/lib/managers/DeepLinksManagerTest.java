/*
 * Drives DeepLinksManager.handleLink against a Robolectric BaseMainActivity and checks where each
 * link ends up: the next started intent and its extras, a popup added to the activity's parent
 * view, a toast, or a broadcast. The helper follow asserts that a link was handled and returns the
 * intent it started, or null when the link acted in place. Tests that reach the server use
 * ServerRule's await, which idles the main looper until the expected state appears. Login state
 * lives in the LoginManager singleton, so the popup test sets an account and clears it again at
 * its end.
 */
package com.alvovan.lib.managers;

import static com.alvovan.lib.testing.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvovan.lib.R;
import com.alvovan.lib.activities.BaseActivity;
import com.alvovan.lib.activities.BaseMainActivity;
import com.alvovan.lib.activities.MarketActivity;
import com.alvovan.lib.enums.DeepLinkTypeEnum;
import com.alvovan.lib.listeners.LoginListener;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.Account;
import com.alvovan.lib.testing.ServerRule;
import com.alvovan.lib.utils.DeepLink;
import com.alvovan.lib.utils.ShareUtils;
import com.alvovan.lib.views.popups.NewsPopup;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import it.alvovan.attsa.notlost.AlvoVanPlayer;
import it.alvovan.attsa.notlost.PlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeepLinksManagerTest {
    /**
     * Links that land on the app's main player screen are checked against this class name.
     */
    private static final String LAUNCHER = PlayerActivity.class.getName();

    /**
     * Before each test the rule starts a server, points the system property alvovan.server at its
     * base URL, and stops it afterwards.
     */
    @Rule
    public ServerRule serverRule = new ServerRule();

    private Application app;
    private BaseMainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so it can start activities
        // and host popups when links arrive.
        main = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees a started intent
     * once; a null result means the handled link started nothing.
     */
    private Intent follow(FragmentActivity activity, String link) {
        assertTrue(DeepLinksManager.getInstance().handleLink(activity, link));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachActionEndsOnItsScreen() {
        // Everything after "news/" is kept as the news URL, query string included, and delivered
        // unchanged in news_url.
        Intent news = follow(main, "app.example://news/http://news.example/today?x=1");
        assertEquals(LAUNCHER, news.getComponent().getClassName());
        assertTrue(news.getBooleanExtra("show_news_popover", false));
        assertEquals("http://news.example/today?x=1", news.getStringExtra("news_url"));

        // The login page on the web host is handled as an app link and asks the launcher to open
        // its login popover.
        assertTrue(follow(main, "http://www.app.example/application/login").getBooleanExtra("open_login_popover", false));

        // The id from the path travels inside a parcelled DeepLink, and the destination class
        // comes from the enum entry for the link type.
        Intent artist = follow(main, "app.example://creation_pack/2");
        assertEquals(DeepLinkTypeEnum.CREATION_PACK.getDestinationClass(), artist.getComponent().getClassName());
        assertEquals("2", ((DeepLink) artist.getParcelableExtra("deeplink")).getId());

        // The safari scheme is rewritten to http and opened with ACTION_VIEW, so the link leaves
        // the app.
        Intent outer = follow(main, "safari://host.example/path");
        assertEquals(Intent.ACTION_VIEW, outer.getAction());
        assertEquals("http://host.example/path", outer.getDataString());
        // The store URL after "appstore_popup/" keeps its https scheme and query untouched.
        assertEquals("https://store.example/app?id=1", follow(main, "app.example://appstore_popup/https://store.example/app?id=1").getDataString());

        // This type is accepted, so handleLink returns true, but it starts nothing and only shows
        // the coming soon toast.
        assertNull(follow(main, "app.example://dance/1"));
        assertEquals(app.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());

        // An unknown path on the web host, a different scheme and text with no scheme are all
        // refused.
        assertFalse(DeepLinksManager.getInstance().handleLink(main, "http://www.app.example/games/1"));
        assertFalse(DeepLinksManager.getInstance().handleLink(main, "mailto:someone@example.com"));
        assertFalse(DeepLinksManager.getInstance().handleLink(main, "games/1"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void playDownloadsAnUnknownGameThenPlaysIt() throws Exception {
        // The first play of id 102, not yet stored, opens the launcher without a game path while
        // the download continues in the background.
        Intent first = follow(main, "app.example://play/102");
        assertEquals(LAUNCHER, first.getComponent().getClassName());
        assertFalse(first.hasExtra("game_app_path"));
        // The download finishes asynchronously; await polls the repository until the game is
        // saved.
        await(() -> Repository.getInstance().getItemByStorePK("102") != null);
        Game game = Repository.getInstance().getItemByStorePK("102");
        assertEquals("Space Trip", game.getName());
        // The game is stored in its own folder under filesDir/games, with its cover.png inside.
        assertEquals(new File(app.getFilesDir(), "games"), new File(game.getPath()).getParentFile());
        assertTrue(new File(game.getPath(), "cover.png").isFile());

        // Now that the game is stored, the same link carries its local path.
        Intent play = follow(main, "app.example://play/102");
        assertEquals(game.getPath(), play.getStringExtra("game_app_path"));
        // Starting the player with that intent loads the game into the AlvoVanPlayer singleton.
        Robolectric.buildActivity(PlayerActivity.class, play).setup();
        assertEquals("Space Trip", AlvoVanPlayer.getInstance().getGame().getName());
    }

    @Test
    public void logoutLinkLogsOutAndBroadcasts() throws Exception {
        LoginManager login = LoginManager.getInstance();
        // Clearing the account first means isLoggedIn turns true only through this login; the
        // listener ignores the result because the test waits on isLoggedIn instead.
        login.setCurrentAccount(null);
        login.login("alice", "alice123", new LoginListener() {
            @Override public void onRequestSucceed(Object object) { }
            @Override public void onRequestFailed(String errorMessage) { }
            @Override public void onRequestGetsVolleyError(VolleyError error) { }
        });
        await(login::isLoggedIn);
        // Logout starts no activity; the broadcast arrives later, hence the await before checking
        // its action.
        assertNull(follow(main, "app.example://logout"));
        await(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals("logout_broadcast_key", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertNull(login.getCurrentAccount());
    }

    @Test
    public void popupsAndTheMarketShowTokenizedPages() {
        // The token "tok" from this account is appended to every page URL checked below.
        LoginManager.getInstance().setCurrentAccount(new Gson().fromJson("{\"user_pk\":2,\"token\":\"tok\"}", Account.class));
        // An album link opens a NewsPopup on the activity instead of starting one.
        assertNull(follow(main, "app.example://album/101"));
        WebView album = assertPopup(main, "https://www.app.example/games/albumStore/101?token=tok", R.string.album);
        // The popup's WebView intercepts app links, returning true, and a profile link opens the
        // profile popup.
        assertTrue(shadowOf(album).getWebViewClient().shouldOverrideUrlLoading(album, "app.example://profile/2"));
        assertPopup(main, "https://www.app.example/games/profile/2?token=tok", R.string.profile);
        // After two popups the parent still holds one child, so the second popup did not stack a
        // new view beside the first.
        assertEquals(1, main.parentView().getChildCount());

        // A market search opens MarketActivity, whose first child WebView loads the search over
        // http with the key and the token.
        Intent market = follow(main, "app.example://market_search/cats");
        assertEquals(MarketActivity.class.getName(), market.getComponent().getClassName());
        MarketActivity store = Robolectric.buildActivity(MarketActivity.class, market).setup().get();
        WebView page = (WebView) store.parentView().getChildAt(0);
        assertEquals("http://www.app.example/games/search?key=cats&token=tok", shadowOf(page).getLastLoadedUrl());
        // App links inside the market page open popups on the market activity itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app.example://album/102"));
        assertPopup(store, "https://www.app.example/games/albumStore/102?token=tok", R.string.album);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app.example://profile/3"));
        assertPopup(store, "https://www.app.example/games/profile/3?token=tok", R.string.profile);
        // A plain web link returns false, so the WebView loads it itself.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.app.example/games/2"));
        // A nested market search is intercepted but only shows the coming soon toast.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app.example://market_search/dogs"));
        assertEquals(app.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());

        // Visiting the market without a search loads the store's root page with the token.
        ShareUtils.visitMarket(main, MarketActivity.class);
        MarketActivity visited = Robolectric.buildActivity(MarketActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String storeUrl = shadowOf((WebView) visited.parentView().getChildAt(0)).getLastLoadedUrl();
        assertEquals("http://www.app.example/games?token=tok", storeUrl);
        // Clearing the account keeps later tests from inheriting this login.
        LoginManager.getInstance().setCurrentAccount(null);

        // A popup built with null as its second argument, added by hand, still becomes visible
        // when shown.
        NewsPopup unprepared = new NewsPopup(main, null);
        main.parentView().addView(unprepared);
        unprepared.showWithURL("http://www.app.example/news", main);
        assertEquals(View.VISIBLE, unprepared.getVisibility());
    }

    /**
     * Idles the main looper for one second so delayed popup work runs, then takes the parent's
     * last child as the newest popup and checks that it is visible, its heading text and the URL
     * its WebView loaded; the WebView is returned so callers can test links inside it.
     */
    private WebView assertPopup(BaseActivity activity, String page, int heading) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup parent = activity.parentView();
        NewsPopup popup = (NewsPopup) parent.getChildAt(parent.getChildCount() - 1);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(app.getString(heading), ((TextView) popup.findViewById(R.id.newsTextView)).getText().toString());
        WebView web = popup.findViewById(R.id.news_web_view);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        return web;
    }
}

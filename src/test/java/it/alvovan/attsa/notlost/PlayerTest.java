/*
 * Robolectric tests of the player app. PlayerActivity is started plain, with a game path, or with
 * news, login and deep-link extras. Further tests cover the banner WebView's link handling and
 * offline reload, and ShareUtils sharing games by login state and by author. The test itself is
 * the ShareListener: each callback appends one word to events, so a whole sequence of callbacks
 * can be compared as one string. makeGame writes a game folder with a JSON data file and an 8x8
 * cover and registers it with the Repository, and sent unwraps a chooser intent.
 */
package it.alvovan.attsa.notlost;

import static com.alvovan.lib.testing.ServerRule.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovan.lib.R;
import com.alvovan.lib.dialogs.ShareDialog;
import com.alvovan.lib.listeners.ShareListener;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.Account;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.testing.ServerRule;
import com.alvovan.lib.utils.ShareUtils;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest implements ShareListener {
    /**
     * The banner page's base address. URLs that start with it stay inside the banner, and the
     * launcher loads it with bundle_id and version appended.
     */
    private static final String BANNER = "http://www.banners.example/store/albums/list/android/";
    /**
     * The description expected from the test server; both the launcher and the share path must end
     * up with it.
     */
    private static final String FARM = "Find the animals hiding on the farm.";

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The player is a singleton shared across tests, so its ad flags and current game carry over
     * unless something resets them.
     */
    private final AlvoVanPlayer player = AlvoVanPlayer.getInstance();
    private final StringBuilder events = new StringBuilder();

    @Test
    public void launcherPlaysTheBundledGameSharesAndRates() throws Exception {
        // Both ad flags are set to the opposite of what the end of this block expects, so the
        // later assertions show that starting the launcher changed both.
        player.shouldShowFullScreenAd = false;
        player.shouldShowInGameAd = true;
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity activity = controller.get();
        assertEquals("Farm Friends", ((TextView) activity.findViewById(R.id.playerGameName)).getText().toString());
        assertEquals(96, ((ImageView) activity.findViewById(R.id.playerCover)).getDrawable().getIntrinsicWidth());
        assertEquals(9, ((ListView) activity.findViewById(R.id.playerList)).getCount());
        WebView banner = player.getBannerWebView();
        // The banner WebView comes from the player, not from the activity, so the test checks that
        // it was attached under the activity's banner container.
        assertSame(activity.findViewById(R.id.playerBanner), banner.getParent());
        assertEquals(BANNER + "?bundle_id=it.alvovan.attsa.notlost&version=1.0", shadowOf(banner).getLastLoadedUrl());
        // The full description arrives asynchronously, so await polls until it is set before
        // comparing it.
        await(() -> player.getGame().getFullDescription() != null);
        assertEquals(FARM, player.getGame().getFullDescription());
        assertTrue(player.shouldShowFullScreenAd);
        assertFalse(player.shouldShowInGameAd);

        activity.findViewById(R.id.shareButton).performClick();
        // The share button's chooser wraps a send intent whose subject and text come from the
        // game's name and loaded description.
        Intent send = sent(activity);
        assertEquals("Play Farm Friends", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(FARM, send.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.rateButton).performClick();
        // Rating opens the store page for the app's own package id.
        assertEquals("http://play.google.com/store/apps/details?id=it.alvovan.attsa.notlost",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Destroying the launcher must release the player's game, leaving getGame null.
        controller.destroy();
        assertNull(player.getGame());
    }

    @Test
    public void launcherPlaysTheGameAtItsPath() throws Exception {
        // makeGame with no store id and no author writes a game named Made. Passing its folder
        // path as game_app_path makes the launcher load that game instead of the bundled one.
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("game_app_path", makeGame(null, null).getPath());
        Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        assertEquals("Made", player.getGame().getName());
    }

    @Test
    public void launcherShowsTheNewsAndLoginItsExtrasAskAndFollowsItsLink() {
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("show_news_popover", true)
                .putExtra("news_url", "http://www.app.example/news").putExtra("open_login_popover", true)
                .setData(Uri.parse("app.example://market_search/cats"));
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Idling the looper for a second lets delayed posts run, so the news page loads and the
        // login fragment is added before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("http://www.app.example/news", shadowOf((WebView) activity.findViewById(R.id.news_web_view)).getLastLoadedUrl());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LoginManager"));
        // The last path segment of the market_search link, cats, becomes the search key in the URL
        // extra of the activity the launcher starts.
        assertEquals("http://www.app.example/games/search?key=cats", shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void bannerKeepsItsListOpensOtherLinksAndReloadsOnceOnline() {
        WebView banner = player.getBannerWebView();
        WebViewClient client = shadowOf(banner).getWebViewClient();
        // false means the banner's own URLs, even with other query parameters, load inside the
        // WebView. true means other links are taken over and handed to an ACTION_VIEW intent on
        // the application.
        assertFalse(client.shouldOverrideUrlLoading(banner, BANNER + "?page=2"));
        assertTrue(client.shouldOverrideUrlLoading(banner, "http://www.app.example/news"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.app.example/news", view.getDataString());

        // A load error on the banner URL, then page finished, then a blank page leave the banner
        // showing nothing. The next steps check that getBannerWebView reloads only when a network
        // is available.
        client.onReceivedError(banner, -2, "offline", BANNER);
        client.onPageFinished(banner, BANNER);
        banner.loadUrl("about:blank");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, getBannerWebView returns the same view but leaves the blank page
        // loaded.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertSame(banner, player.getBannerWebView());
        assertEquals("about:blank", shadowOf(banner).getLastLoadedUrl());
        // Restoring the saved network info makes the next getBannerWebView call load a URL under
        // the banner base again.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        player.getBannerWebView();
        assertTrue(shadowOf(banner).getLastLoadedUrl().startsWith(BANNER));
    }

    @Test
    public void shareGameTakesEachBranchAndEmailShareAsksWithoutAnAccount() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A game with no store id is shared twice. With no account it calls onLoginNeeded, and
        // with an account it calls onUploadToServerNeeded, which gives the first two words of
        // events.
        LoginManager.getInstance().setCurrentAccount(null);
        Game unsent = makeGame(null, "1");
        ShareUtils.shareGame(activity, unsent, this);
        // Gson reads the unquoted JSON into an Account with user_pk 1. The games below are made
        // with author ids 1 and 2.
        LoginManager.getInstance().setCurrentAccount(new Gson().fromJson("{user_pk: 1}", Account.class));
        ShareUtils.shareGame(activity, unsent, this);

        Game own = makeGame("101", "1");
        // Sharing a stored game with no description fetches it, reporting start and then finished.
        // await waits for the finished word before the dialog is used.
        ShareUtils.shareGame(activity, own, this);
        await(() -> events.toString().endsWith("finished "));
        assertEquals(FARM, own.getFullDescription());
        // The share dialog is opened twice, once to press update and once to press share. Together
        // the two presses add the final upload word and send the image share checked below.
        shareDialog(activity).getDialog().findViewById(R.id.shareDialogUpdate).performClick();
        ShareUtils.shareGame(activity, own, this);
        shareDialog(activity).getDialog().findViewById(R.id.shareDialogShare).performClick();
        assertEquals("login upload start finished upload ", events.toString());
        assertHtmlShare(activity);

        // A game by author 2 with a description already set is shared without any dialog button
        // being pressed.
        Game others = makeGame("102", "2");
        others.setFullDescription("Fly.");
        ShareUtils.shareGame(activity, others, this);
        assertHtmlShare(activity);

        ShareUtils.showSendEmailWithFilePath(activity, "/sdcard/game.zip");
        // Emailing a file path attaches it as a file Uri in EXTRA_STREAM.
        assertEquals(Uri.fromFile(new File("/sdcard/game.zip")), shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
        // emailShare first shows an alert instead of starting anything. Pressing its positive
        // button and idling then sends an intent of type message/rfc822.
        ShareUtils.emailShare(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("message/rfc822", sent(activity).getType());
    }

    /**
     * Image shares carry a png stream, use the album name Mine as subject, and begin their text
     * with the album name and a blank line.
     */
    private void assertHtmlShare(Activity activity) {
        Intent send = sent(activity);
        assertEquals("image/png", send.getType());
        assertEquals("Mine", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Mine\n\nMade with AlvoVan Player"));
    }

    private static Intent sent(Activity activity) {
        // The started activity is a chooser, so the actual share intent is its EXTRA_INTENT extra.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A missing stream passes. A present one must decode to a bitmap of positive width; if
        // decodeFile returns null, the call would throw.
        assertTrue(stream == null || BitmapFactory.decodeFile(stream.getPath()).getWidth() > 0);
        return send;
    }

    private static ShareDialog shareDialog(Activity activity) {
        // The looper is idled first so that a pending fragment transaction runs before the dialog
        // is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (ShareDialog) activity.getFragmentManager().findFragmentByTag("Share");
    }

    private Game makeGame(String storePk, String authorId) throws Exception {
        // The folder name joins storePk and authorId, so null values give names such as
        // madenullnull, and each combination gets its own folder.
        File folder = new File(app.getFilesDir(), "games/made" + storePk + authorId);
        folder.mkdirs();
        // String.format inserts the arguments without quotes, so null becomes a JSON null and 101
        // becomes a number.
        Files.write(new File(folder, Game.DATA_FILE).toPath(), String.format("{storePk: %s, authorId: %s, name: Made, albumName: Mine}",
                storePk, authorId).getBytes());
        try (FileOutputStream out = new FileOutputStream(new File(folder, Game.COVER_FILE))) {
            // An 8x8 PNG is written as the cover, so the game has a real image to load and share.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Repository.getInstance().addGame(folder);
    }

    /**
     * Each callback appends one word and a space, so the order of calls can be asserted as a
     * single string.
     */
    @Override public void onLoginNeeded() { events.append("login "); }
    @Override public void onUploadToServerNeeded() { events.append("upload "); }
    @Override public void onGetDescriptionStart() { events.append("start "); }
    @Override public void onGetDescriptionFinished() { events.append("finished "); }
}

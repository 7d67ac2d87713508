package it.alvovan.attsa.notlost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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
import com.google.gson.JsonObject;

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
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = AlvoVanPlayer.class)
public class PlayerTest implements ShareListener {
    private static final String BANNER_URL = "http://www.banners.example/store/albums/list/android/";

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlvoVanPlayer player = AlvoVanPlayer.getInstance();
    private final StringBuilder events = new StringBuilder();

    @Test
    public void launcherPlaysTheBundledGameWithListBannerAndSharePanel() throws Exception {
        assertEquals("it.alvovan.attsa.notlost", ConnectionManager.BUNDLE_ID);
        assertEquals("1.0", ConnectionManager.VERSION);
        player.shouldShowFullScreenAd = false;
        player.shouldShowInGameAd = true;
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity activity = controller.get();

        assertEquals("Farm Friends", ((TextView) activity.findViewById(R.id.playerGameName)).getText().toString());
        assertEquals(96, ((ImageView) activity.findViewById(R.id.playerCover)).getDrawable().getIntrinsicWidth());
        assertEquals(9, ((ListView) activity.findViewById(R.id.playerList)).getCount());
        WebView banner = player.getBannerWebView();
        assertSame(activity.findViewById(R.id.playerBanner), banner.getParent());
        assertEquals(BANNER_URL + "?bundle_id=it.alvovan.attsa.notlost&version=1.0", shadowOf(banner).getLastLoadedUrl());
        waitFor(() -> player.getGame().getFullDescription() != null);
        assertEquals("Find the animals hiding on the farm.", player.getGame().getFullDescription());
        assertTrue(player.shouldShowFullScreenAd);
        assertFalse(player.shouldShowInGameAd);

        activity.findViewById(R.id.shareButton).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play Farm Friends", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Find the animals hiding on the farm.", send.getStringExtra(Intent.EXTRA_TEXT));
        assertCover(send);
        activity.findViewById(R.id.rateButton).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=it.alvovan.attsa.notlost",
                shadowOf(activity).getNextStartedActivity().getDataString());

        controller.destroy();
        assertNull(player.getGame());
    }

    @Test
    public void launcherPlaysTheGameAtItsPath() throws Exception {
        Game made = makeGame(null, null);
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("game_app_path", made.getPath());
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertSame(made, player.getGame());
        assertEquals("Made", ((TextView) activity.findViewById(R.id.playerGameName)).getText().toString());
    }

    @Test
    public void bannerKeepsItsListOpensOtherLinksAndReloadsOnceOnline() {
        WebView banner = player.getBannerWebView();
        WebViewClient client = shadowOf(banner).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(banner, BANNER_URL + "?page=2"));
        assertTrue(client.shouldOverrideUrlLoading(banner, "http://www.app.example/news"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.app.example/news", view.getDataString());

        client.onReceivedError(banner, -2, "offline", BANNER_URL);
        banner.loadUrl("about:blank");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertSame(banner, player.getBannerWebView());
        assertEquals("about:blank", shadowOf(banner).getLastLoadedUrl());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        player.getBannerWebView();
        assertTrue(shadowOf(banner).getLastLoadedUrl().startsWith(BANNER_URL));
    }

    @Test
    public void shareGameTakesEachBranch() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().setCurrentAccount(null);
        Game unsent = makeGame(null, "1");
        ShareUtils.shareGame(activity, unsent, this);
        LoginManager.getInstance().setCurrentAccount(new Gson().fromJson("{user_pk: 1, token: 't'}", Account.class));
        ShareUtils.shareGame(activity, unsent, this);
        assertEquals("login upload ", events.toString());

        Game own = makeGame("101", "1");
        ShareUtils.shareGame(activity, own, this);
        waitFor(() -> events.toString().endsWith("finished "));
        assertEquals("Find the animals hiding on the farm.", own.getFullDescription());
        shareDialog(activity).getDialog().findViewById(R.id.shareDialogUpdate).performClick();
        ShareUtils.shareGame(activity, own, this);
        shareDialog(activity).getDialog().findViewById(R.id.shareDialogShare).performClick();
        assertEquals("login upload start finished upload ", events.toString());
        assertHtmlShare(activity, "Farm");

        Game others = makeGame("102", "2");
        others.setFullDescription("Fly.");
        ShareUtils.shareGame(activity, others, this);
        assertHtmlShare(activity, "Mine");
    }

    @Test
    public void emailShareWithoutAnEmailAccountAsksFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareUtils.emailShare(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
    }

    private void assertHtmlShare(Activity activity, String album) {
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals(album, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith(album + "\n\nMade with AlvoVan Player"));
        assertCover(send);
    }

    private static void assertCover(Intent send) {
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(BitmapFactory.decodeFile(stream.getPath()).getWidth() > 0);
    }

    private static ShareDialog shareDialog(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ShareDialog) activity.getFragmentManager().findFragmentByTag("Share");
    }

    private Game makeGame(String storePk, String authorId) throws Exception {
        File folder = new File(app.getFilesDir(), "games/made" + storePk + authorId);
        folder.mkdirs();
        JsonObject json = new JsonObject();
        json.addProperty("storePk", storePk);
        json.addProperty("authorId", authorId);
        json.addProperty("name", "Made");
        json.addProperty("albumName", "Mine");
        Files.write(new File(folder, Game.DATA_FILE).toPath(), json.toString().getBytes());
        try (FileOutputStream out = new FileOutputStream(new File(folder, Game.COVER_FILE))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Repository.getInstance().addGame(folder);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Override public void onLoginNeeded() { events.append("login "); }
    @Override public void onUploadToServerNeeded() { events.append("upload "); }
    @Override public void onGetDescriptionStart() { events.append("start "); }
    @Override public void onGetDescriptionFinished() { events.append("finished "); }
}

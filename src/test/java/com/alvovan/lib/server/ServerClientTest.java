/*
 * Exercises the networking managers against the server run by ServerRule: sticker packs, login
 * with profile likes and logout, album descriptions, the user agent, image loading, and the
 * failure paths. Requests report through a RequestListener; answer hands each one a Recorder and
 * waits with ServerRule.await, idling the main looper, until one of its callbacks fires, then
 * returns it. setUp initialises every manager singleton with the application context before the
 * test reaches them through getInstance.
 */
package com.alvovan.lib.server;

import static com.alvovan.lib.testing.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.widget.ImageView;

import com.alvovan.lib.R;
import com.alvovan.lib.listeners.LoginStatusListener;
import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.managers.ImageManager;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.managers.RequestsManager;
import com.alvovan.lib.managers.SharedPrefManager;
import com.alvovan.lib.repository.model.Account;
import com.alvovan.lib.server.common.RequestsQueueManager;
import com.alvovan.lib.server.entities.Profile;
import com.alvovan.lib.server.entities.StickerPack;
import com.alvovan.lib.server.listeners.RequestListener;
import com.alvovan.lib.testing.ServerRule;
import com.android.volley.VolleyError;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerClientTest {
    /**
     * A new server starts for each test, so stopping it in one test does not affect the next.
     */
    @Rule
    public final ServerRule mServerRule = new ServerRule();
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SharedPrefManager.init(mContext);
        LoginManager.init(mContext);
        RequestsManager.init(mContext);
        ContentManager.init(mContext);
        ImageManager.init(mContext);
        RequestsQueueManager.init(mContext);
    }

    @Test
    public void stickerPacksComeFromTheServerThenFromTheCache() throws Exception {
        // Clearing the cached list forces the first call to go to the server.
        ContentManager.getInstance().setStickerPackList(null);
        @SuppressWarnings("unchecked")
        ArrayList<StickerPack> packs = (ArrayList<StickerPack>) answer(l -> ContentManager.getInstance().getStickerPackList(l)).mResult;
        assertEquals(2, packs.size());
        StickerPack sky = packs.get(1);
        assertEquals(2, sky.getPk());
        // Thumbnail and sprite paths come back as absolute URLs on the server's base URL.
        assertEquals(mServerRule.server().baseUrl() + "/images/pack_sky.png", sky.getThumbnail());
        assertEquals(1, sky.getStickerList().get(1).getType());
        assertEquals(mServerRule.server().baseUrl() + "/images/sky.png", sky.getStickerList().get(1).getSprite());

        // The second call is answered from the cache with the very same list object.
        Recorder cached = new Recorder();
        ContentManager.getInstance().getStickerPackList(cached);
        assertSame(packs, cached.mResult);
    }

    @Test
    public void profileLikesAndLogoutFollowTheServersState() throws Exception {
        // Records the order of the login status callbacks: one login, then one logout.
        final List<String> told = new ArrayList<String>();
        LoginStatusListener statusListener = new LoginStatusListener() {
            @Override
            public void onLogin() {
                told.add("in");
            }

            @Override
            public void onLogout() {
                told.add("out");
            }
        };
        LoginManager.getInstance().registerListener(statusListener);
        // The Account from a successful login also becomes the current account.
        Account account = (Account) answer(l -> RequestsManager.getInstance().login("alice@example.com", "alice123", l)).mResult;
        assertEquals(1, account.getUser_pk());
        assertSame(account, LoginManager.getInstance().getCurrentAccount());
        assertEquals(Collections.emptyList(), profile().liked_albums);

        // Like and unlike each answer with a number, 2 after the like and 1 after the unlike, and
        // the profile fetched after each shows the matching liked list.
        assertEquals(2, answer(l -> ContentManager.getInstance().likeAlbum(l, "102")).mResult);
        Profile liked = profile();
        assertEquals(Arrays.asList("102"), liked.liked_albums);
        // getProfile returns the profile most recently fetched from the server.
        assertSame(liked, ContentManager.getInstance().getProfile());
        assertEquals(1, answer(l -> ContentManager.getInstance().unlikeAlbum(l, "102")).mResult);
        assertEquals("alice", profile().username);
        assertEquals(Collections.emptyList(), profile().liked_albums);

        answer(l -> RequestsManager.getInstance().logoutRequest(l));
        // Unregistering keeps later tests from adding to this list.
        LoginManager.getInstance().unRegisterListener(statusListener);
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertNull(LoginManager.getInstance().getCurrentAccount());
        assertEquals(Arrays.asList("in", "out"), told);
        // Once logged out, fetching the profile ends in onRequestFailed with the general error
        // text, not in a Volley error.
        assertEquals(mContext.getString(R.string.server_error_general),
                answer(l -> ContentManager.getInstance().getProfileFromServer(l)).mFailure);
    }

    @Test
    public void albumDescriptionFillsTheResponseAndAnUnknownAlbumIsNotReceived() throws Exception {
        // One-element arrays let the anonymous listener store results that the await lambdas can
        // read.
        final DescriptionResponse[] received = new DescriptionResponse[1];
        final boolean[] notReceived = new boolean[1];
        ConnectionManager.OnDescriptionListener listener = new ConnectionManager.OnDescriptionListener() {
            @Override
            public void descriptionReceived(DescriptionResponse response) {
                received[0] = response;
            }

            @Override
            public void descriptionNotReceived() {
                notReceived[0] = true;
            }
        };
        ConnectionManager.requestAlbumDescription("102", listener);
        await(() -> received[0] != null);
        assertEquals("Name the planets on a trip through space.", received[0].description());
        assertFalse(received[0].data.show_fullscreen_ads);
        assertTrue(received[0].data.show_in_game_ads);
        assertFalse(notReceived[0]);

        // An id the server does not know ends in descriptionNotReceived.
        ConnectionManager.requestAlbumDescription("999", listener);
        await(() -> notReceived[0]);
    }

    @Test
    public void userAgentNamesTheAppAndTheDevice() {
        // The user agent starts with the app name and version and includes the device model.
        String userAgent = ContentManager.getInstance().getUserAgent();
        assertTrue(userAgent, userAgent.startsWith("AlvoVan Player/1.0"));
        assertTrue(userAgent, userAgent.contains(Build.MODEL));
    }

    @Test
    public void anImageTheServerServesShowsInTheImageView() throws Exception {
        ImageView imageView = new ImageView(mContext);
        ImageManager.getInstance().loadImage(mServerRule.server().baseUrl() + "/images/cat.png", imageView);
        // Loading is asynchronous, so the test waits until a bitmap drawable has been set before
        // checking a pixel's exact ARGB value.
        await(() -> imageView.getDrawable() instanceof BitmapDrawable);
        assertEquals(0xFFE91E63, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void aRefusalAndAStoppedServerReachTheirListenerMethods() throws Exception {
        // A wrong password ends in onRequestFailed with the wrong-password text and leaves nobody
        // logged in.
        Recorder refused = answer(l -> RequestsManager.getInstance().login("alice", "wrong123", l));
        assertEquals(mContext.getString(R.string.server_error_wrong_password), refused.mFailure);
        assertFalse(LoginManager.getInstance().isLoggedIn());

        // With the server stopped, the request ends in onRequestGetsVolleyError instead.
        mServerRule.server().stop();
        assertNotNull(answer(l -> ContentManager.getInstance().getProfileFromServer(l)).mError);
    }

    private Profile profile() {
        return (Profile) answer(l -> ContentManager.getInstance().getProfileFromServer(l)).mResult;
    }

    private static Recorder answer(Consumer<RequestListener> request) {
        Recorder recorder = new Recorder();
        request.accept(recorder);
        await(() -> recorder.mDone);
        return recorder;
    }

    /**
     * Each callback stores its value before setting mDone, so by the time await sees mDone the
     * value is in place.
     */
    private static class Recorder implements RequestListener {
        boolean mDone;
        Object mResult;
        String mFailure;
        VolleyError mError;

        @Override
        public void onRequestSucceed(Object object) {
            mResult = object;
            mDone = true;
        }

        @Override
        public void onRequestFailed(String errorMessage) {
            mFailure = errorMessage;
            mDone = true;
        }

        @Override
        public void onRequestGetsVolleyError(VolleyError error) {
            mError = error;
            mDone = true;
        }
    }
}

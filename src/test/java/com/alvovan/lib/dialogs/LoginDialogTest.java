/*
 * Robolectric tests of LoginDialog, shown through the LoginManager singleton against the test
 * server from ServerRule. They cover password and SDK login, refusal of a second login or logout,
 * logout clearing the stored account, local and server-side rejection messages, and the register
 * and password-recovery pages opened in a NewsPopup. Each test resets the current account and
 * records login and logout callbacks in events, and the assertions compare their order. Network
 * replies arrive asynchronously, so checks that follow a request poll with await.
 */
package com.alvovan.lib.dialogs;

import static com.alvovan.lib.testing.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.alvovan.lib.R;
import com.alvovan.lib.activities.BaseActivity;
import com.alvovan.lib.common.Params;
import com.alvovan.lib.listeners.LoginStatusListener;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.managers.SharedPrefManager;
import com.alvovan.lib.repository.model.Account;
import com.alvovan.lib.server.listeners.RequestListener;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.testing.ServerRule;
import com.alvovan.lib.views.popups.NewsPopup;
import com.android.volley.VolleyError;
import com.facebook.Session;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    /**
     * Provides the server whose base URL the ConnectionManager addresses start with.
     */
    @Rule
    public ServerRule serverRule = new ServerRule();

    private final List<String> events = new ArrayList<String>();
    private BaseActivity activity;
    private LoginManager loginManager;

    @Before
    public void setUp() {
        loginManager = LoginManager.getInstance();
        // The manager is a singleton that outlives each test, so the account is cleared before the
        // activity starts.
        loginManager.setCurrentAccount(null);
        loginManager.registerListener(new LoginStatusListener() {
            public void onLogin() { events.add("login"); }
            public void onLogout() { events.add("logout"); }
        });
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @Test
    public void logsInOnceThenLogsOut() {
        LoginDialog dialog = showDialog();
        login(dialog, "alice", "alice123");
        // A successful login both sets the account and dismisses the dialog, after which getDialog
        // returns null.
        await(() -> loginManager.isLoggedIn() && dialog.getDialog() == null);
        assertEquals(1, loginManager.getCurrentAccount().getUser_pk());
        assertEquals(List.of("login"), events);

        // While logged in, a second login is refused with a toast and the account keeps pk 1.
        login(showDialog(), "bob", "bob12345");
        assertEquals(activity.getString(R.string.already_logged_in), ShadowToast.getTextOfLatestToast());
        assertEquals(1, loginManager.getCurrentAccount().getUser_pk());

        RequestListener logoutListener = new RequestListener() {
            public void onRequestSucceed(Object object) { events.add("request succeeded"); }
            public void onRequestFailed(String errorMessage) { events.add(errorMessage); }
            public void onRequestGetsVolleyError(VolleyError error) { events.add(error.toString()); }
        };
        loginManager.logout(logoutListener);
        // Three events are expected, in order: the earlier login, the logout callback, then the
        // request listener's success.
        await(() -> events.size() == 3);
        assertNull(loginManager.getCurrentAccount());
        // Logout removes the account stored under Account and sets the flag that closes the SDK
        // session.
        assertNull(ComplexPreferences.getInstance().getJsonObject("Account", Account.class));
        assertTrue(SharedPrefManager.getInstance().getBoolean(SharedPrefManager.sharedPrefProperty.CLOSE_FACEBOOK_SESSION.getValue()));
        assertEquals(List.of("login", "logout", "request succeeded"), events);
        // A second logout is refused at once with a toast, so no await comes before the check.
        loginManager.logout(logoutListener);
        assertEquals(activity.getString(R.string.already_logged_out), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesBadInputAndShowsTheServersReason() {
        LoginDialog dialog = showDialog();
        View progress = dialog.getDialog().findViewById(R.id.progressBarLayout);
        String invalid = activity.getString(R.string.missingOrInvalidParameters);
        // Empty fields and a five-character password are both refused before any request: the same
        // toast appears and the progress layout never shows.
        login(dialog, "", "");
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        login(dialog, "alice", "abc12");
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress.getVisibility());

        // Server rejections show the login error text, a colon and the server's reason. The dialog
        // stays open and no listener event fires.
        String failed = activity.getString(R.string.loginError) + ": ";
        login(dialog, "alice", "wrong-password");
        // The progress layout hides once the reply is handled, which marks when the toast is
        // ready.
        await(() -> progress.getVisibility() == View.GONE);
        assertEquals(failed + activity.getString(R.string.server_error_wrong_password), ShadowToast.getTextOfLatestToast());
        login(dialog, "nobody", "secret123");
        await(() -> progress.getVisibility() == View.GONE);
        assertEquals(failed + activity.getString(R.string.server_error_no_such_user), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(loginManager.isLoggedIn());
        assertTrue(events.isEmpty());
    }

    @Test
    public void facebookButtonLogsInAndIsHiddenWhenDisabled() {
        LoginDialog dialog = showDialog();
        // The SDK button logs in the test server's third user and leaves an open active session.
        dialog.getDialog().findViewById(R.id.authButton).performClick();
        await(() -> loginManager.isLoggedIn() && dialog.getDialog() == null);
        assertEquals(3, loginManager.getCurrentAccount().getUser_pk());
        assertTrue(Session.getActiveSession().isOpened());

        // With SDK login turned off, the dialog hides the button and its 'or' label, and the
        // session is closed afterwards.
        android.app.Dialog root = showDialog(false).getDialog();
        assertEquals(View.GONE, root.findViewById(R.id.authButton).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.orTextView).getVisibility());
        assertTrue(Session.getActiveSession().isClosed());
    }

    @Test
    public void joinOpensTheRegisterPageInNewsPopupUntilDone() {
        LoginDialog dialog = showDialog();
        // Join dismisses the dialog, and within a second of virtual time a NewsPopup titled
        // Register appears and loads the register address.
        dialog.getDialog().findViewById(R.id.joinBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(dialog.getDialog());
        NewsPopup popup = findPopup();
        assertEquals(activity.getString(R.string.register), ((TextView) popup.findViewById(R.id.newsTextView)).getText().toString());
        WebView webView = popup.findViewById(R.id.news_web_view);
        assertEquals(ConnectionManager.getRegisterUrl(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(serverRule.server().baseUrl()));
        // The page load is finished by hand because the test web view loads nothing; after that
        // the web view shows and the load spinner hides.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.webLoadProgressBar).getVisibility());

        View dim = popup.findViewById(R.id.dim_view);
        // Lifting a touch on the dim area starts an animation on the done button.
        dim.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertNotNull(popup.findViewById(R.id.doneButton).getAnimation());

        // Done hides the popup, and after a second it is gone from the parent view.
        popup.findViewById(R.id.doneButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(popup.isPopupShown());
        assertNull(findPopup());
    }

    @Test
    public void forgotPasswordShowsOfflineToastOrThePageWhoseDeepLinksCloseIt() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With a disconnected Wi-Fi network, the recovery button closes the dialog, shows the
        // offline toast and opens no popup.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        LoginDialog dialog = showDialog();
        dialog.getDialog().findViewById(R.id.forgotPasswordBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog.getDialog());
        assertEquals(activity.getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());
        assertNull(findPopup());

        // Restores the network info saved above before the dialog is reopened.
        shadowOf(cm).setActiveNetworkInfo(online);
        showDialog().getDialog().findViewById(R.id.forgotPasswordBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        NewsPopup popup = findPopup();
        assertEquals(activity.getString(R.string.forget_password), ((TextView) popup.findViewById(R.id.newsTextView)).getText().toString());
        WebView webView = popup.findViewById(R.id.news_web_view);
        assertEquals(ConnectionManager.getPasswordRecoverUrl(), shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A server page is left to load in the web view. A link in the app's deep-link scheme is
        // taken over instead: it starts an activity whose intent carries the flag that makes
        // PlayerActivity open the login dialog, and it removes the popup.
        assertFalse(client.shouldOverrideUrlLoading(webView, ConnectionManager.getServerUrl() + "/users/register"));
        assertTrue(popup.isPopupShown());
        assertTrue(client.shouldOverrideUrlLoading(webView, "app.example://login"));
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra(Params.OPEN_LOGIN_POPOVER_KEY, false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(findPopup());
    }

    /**
     * With no argument the array is empty, leaving the choice to showLoginDialog. idle runs the
     * pending fragment transaction so the dialog can be found by its tag.
     */
    private LoginDialog showDialog(boolean... enableFacebookLogin) {
        loginManager.showLoginDialog(activity, enableFacebookLogin);
        shadowOf(Looper.getMainLooper()).idle();
        return (LoginDialog) activity.getSupportFragmentManager().findFragmentByTag("LoginManager");
    }

    /**
     * Fills both fields and clicks login without waiting; callers await any reply.
     */
    private void login(LoginDialog dialog, String userName, String password) {
        ((TextView) dialog.getDialog().findViewById(R.id.loginUserName)).setText(userName);
        ((TextView) dialog.getDialog().findViewById(R.id.loginPassword)).setText(password);
        dialog.getDialog().findViewById(R.id.loginBtn).performClick();
    }

    /**
     * Returns the first NewsPopup among the direct children of the activity's parent view, or null
     * if none is attached.
     */
    private NewsPopup findPopup() {
        ViewGroup parent = activity.parentView();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof NewsPopup) {
                return (NewsPopup) parent.getChildAt(i);
            }
        }
        return null;
    }
}

/*
 * Login dialog that offers username/password sign-in and, when enabled, Facebook sign-in, plus
 * links that open registration and password-recovery pages in a popup. For password login, the
 * login button or the keyboard's done action validates the fields, shows the progress layout and
 * calls LoginManager; the dialog dismisses only on success. For Facebook login, lifecycle events
 * are passed to a UiLifecycleHelper, and session changes reach onSessionStateChange. That method
 * fetches the user's profile, and loginWithFacebook then sends it to ContentManager.
 * setEnableFacebookLogin must be called before the dialog builds its views, because the flag is
 * read only once, while setViews runs.
 */
package com.alvovan.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.alvovan.lib.R;
import com.alvovan.lib.activities.BaseActivity;
import com.alvovan.lib.common.Params;
import com.alvovan.lib.listeners.LoginListener;
import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.managers.SharedPrefManager;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.server.listeners.RequestListener;
import com.alvovan.lib.utils.UiUtils;
import com.alvovan.lib.views.popups.BasePopup;
import com.alvovan.lib.views.popups.NewsPopup;

import java.util.Arrays;

public class LoginDialog extends DialogFragment implements View.OnClickListener {

    public static final String LOG_TAG = LoginManager.class.getSimpleName();

    /**
     * Created in onCreate, so every lifecycle override below relies on onCreate having already
     * run.
     */
    private UiLifecycleHelper mUiLifecycleHelper;

    private LinearLayout mProgressBarLayout;

    private EditText mUsernameEditText, mPasswordEditText;

    private Button mLoginBtn, mJoinBtn, mForgotPasswordBtn;

    private View mRootView;

    /**
     * mFbToken is set in onSessionStateChange and the other fields in getUserData's callback. Only
     * the token, id and email must be non-empty for facebookConnect to run; the rest may still be
     * null when they are sent.
     */
    private String mFbToken, mFbUserId, mFbUserEmail, mFbUserFirstName, mFbUserLastName, mFbUserGender, mFbUserBirthDate;

    private TextView mOrTextView;

    /**
     * Defaults to true and is read only in setFacebookLoginBtn, while the views are built.
     * Changing it after that has no effect on the dialog already shown.
     */
    private boolean mEnableFacebookLogin = true;

    /**
     * set typeface
     */
    protected Typeface mTypeface;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded from the app assets; used only to style the news popup in setupNewsPopup.
        mTypeface = Typeface.createFromAsset(getActivity().getAssets(),"font.ttf");

        // The helper gets the status callback, so each Facebook session change is routed to
        // onSessionStateChange. The field initializer for callback has already run by the time
        // onCreate is called, so it is not null here.
        mUiLifecycleHelper = new UiLifecycleHelper(getActivity(), callback);
        mUiLifecycleHelper.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent. setViews must run after this because it looks up every view
        // inside mRootView.
        mRootView = inflater.inflate(R.layout.login_dialog_layout, null);

        setViews();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(mRootView);

        AlertDialog dialog = builder.create();
        // Sets the view again with zero spacing on every side, so the layout fills the dialog
        // without the default padding.
        dialog.setView(mRootView, 0, 0, 0, 0);

        return dialog;
    }

    private void setViews() {
        mUsernameEditText = (EditText) mRootView.findViewById(R.id.loginUserName);
        mPasswordEditText = (EditText) mRootView.findViewById(R.id.loginPassword);
        mLoginBtn = (Button) mRootView.findViewById(R.id.loginBtn);
        mJoinBtn = (Button) mRootView.findViewById(R.id.joinBtn);
        mForgotPasswordBtn = (Button) mRootView.findViewById(R.id.forgotPasswordBtn);

        mLoginBtn.setOnClickListener(this);
        mJoinBtn.setOnClickListener(this);
        mForgotPasswordBtn.setOnClickListener(this);

        mProgressBarLayout = (LinearLayout) mRootView.findViewById(R.id.progressBarLayout);

        mOrTextView = (TextView) mRootView.findViewById(R.id.orTextView);

        setFacebookLoginBtn();

        setCallingLoginWhenDone();
    }

    private void setCallingLoginWhenDone() {


        // The done action, or IME_NULL (for example a hardware Enter key), starts a login. Any
        // exception is reported to Crashlytics instead of crashing the dialog. Returning false
        // lets the system still apply its default handling of the action.
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v,int actionId,KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    try {
                        login();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                }
                return false;
            }
        });


    }

    private void setFacebookLoginBtn() {
        LoginButton authButton = (LoginButton) mRootView.findViewById(R.id.authButton);

        // When enabled, the button is tied to this fragment so the Facebook result comes back
        // through this fragment's onActivityResult, and it asks for email and birthday read
        // permissions. When disabled, the button and the "or" label are hidden, and the active
        // session is closed with its token cleared.
        if (mEnableFacebookLogin) {
            mOrTextView.setVisibility(View.VISIBLE);
            authButton.setVisibility(View.VISIBLE);
            authButton.setFragment(this);
            authButton.setReadPermissions(Arrays.asList("email", "user_birthday"));
        } else {
            mOrTextView.setVisibility(View.GONE);
            authButton.setVisibility(View.GONE);
            Session session = Session.getActiveSession();
            session.closeAndClearTokenInformation();
        }
    }

    private void login() {
        String userName = mUsernameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        if (validUserNameAndPassword(userName,password)) {
            Log.d(LOG_TAG,"Login process starts");
            // Shown before the asynchronous request; each of the three callbacks hides it again.
            mProgressBarLayout.setVisibility(View.VISIBLE);

            LoginManager.getInstance().login(userName,password,new LoginListener() {
                @Override
                public void onRequestSucceed(Object object) {
                    mProgressBarLayout.setVisibility(View.GONE);
                    // Only success closes the dialog; both failure paths leave it open with a
                    // toast and an error log, so the user can try again.
                    dismiss();
                }

                @Override
                public void onRequestFailed(String errorMessage) {
                    mProgressBarLayout.setVisibility(View.GONE);
                    Toast.makeText(getActivity(),getString(R.string.loginError) + ": " + errorMessage,Toast.LENGTH_LONG).show();
                    Log.e(LOG_TAG,getString(R.string.loginError) + ": " + errorMessage);
                }

                @Override
                public void onRequestGetsVolleyError(VolleyError error) {
                    mProgressBarLayout.setVisibility(View.GONE);
                    Toast.makeText(getActivity(),getString(R.string.loginError) + ": " + error.toString(),Toast.LENGTH_LONG).show();
                    Log.e(LOG_TAG,getString(R.string.loginError) + ": " + error.toString());
                }
            });


        } else {
            // Validation failure only shows a toast; no request is sent.
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.missingOrInvalidParameters), Toast.LENGTH_LONG).show();
        }

    }

    private static boolean validUserNameAndPassword(String userName, String password) {
        // Both fields must be non-empty and the password must be at least MIN_PASSWORD_LENGTH
        // long; for example "abc12" (5) fails and "abc123" (6) passes.
        return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password) && password.length() >= Params.MIN_PASSWORD_LENGTH;
    }


    /**
     * Show NewsPopup Popover
     *
     * @param url     - the url for News, Query-string or Forgot password
     * @param heading - the heading for Popover
     * @return true if show, otherwise false if not
     */
    public boolean showPopup(String url, String heading) {
        // With no network the popup is never created: a short toast is shown and false is
        // returned.
        boolean popupShown = false;
        if (ConnectionManager.isConnectedToInternet(getActivity())) {
            NewsPopup newsPopup = setupNewsPopup();
            newsPopup.setHeading(heading);
            newsPopup.showWithURL(url,getActivity());
            popupShown = true;
        } else {
            Toast.makeText(getActivity(),getResources().getString(R.string.no_network_connection_toast),Toast.LENGTH_SHORT).show();
        }
        return popupShown;
    }

    private NewsPopup setupNewsPopup() {
        // Requires the host activity to be a BaseActivity. The popup is added full-size to that
        // activity's parent view and removed in popupDidDisappear, so each call adds one new popup
        // view.
        final ViewGroup parentView = ((BaseActivity) getActivity()).parentView();

        NewsPopup newsPopup = new NewsPopup(getActivity(),null);
        newsPopup.prepare();

        //set typeface
        UiUtils.setTypefaceToAllObject(newsPopup, mTypeface);

        parentView.addView(newsPopup,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        newsPopup.setListener(new BasePopup.PopupListener() {

            @Override
            public void popupDidDisappear(BasePopup popup) {
                parentView.removeView(popup);
            }
            @Override
            public void popupDidAppear(BasePopup popup) {
            }
        });
        return newsPopup;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; views with other ids are ignored.
        if (v.getId() == R.id.loginBtn) {
            login();
        } else if (v.getId() == R.id.joinBtn) {
            // The dialog is dismissed and the keyboard hidden before the registration page opens
            // over the activity.
            dismiss();
            UiUtils.hideKeyboard(getActivity(),mUsernameEditText);
            showPopup(ConnectionManager.getRegisterUrl(),getResources().getString(R.string.register));
        } else if (v.getId() == R.id.forgotPasswordBtn) {
            super.dismiss();
            dismiss();
            UiUtils.hideKeyboard(getActivity(),mUsernameEditText);
           showPopup(ConnectionManager.getPasswordRecoverUrl(),getResources().getString(R.string.forget_password));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mUiLifecycleHelper.onResume();
        // Runs after the helper has resumed, so a logout recorded in shared preferences closes any
        // cached Facebook session before the user sees the dialog.
        closeFacebookSessionAfterUserLoggedOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        Session session = Session.getActiveSession();
        if (session != null) {
            // Re-delivers the active session's state when it is opened or closed, then hands the
            // result to the helper.
            if (session.isOpened() || session.isClosed()) {
                onSessionStateChange(session, session.getState(), null);
            }
        }
        mUiLifecycleHelper.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onPause() {
        super.onPause();
        mUiLifecycleHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUiLifecycleHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mUiLifecycleHelper.onSaveInstanceState(outState);
    }

    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {

        // An opened state stores the token and starts the profile fetch; a closed state is only
        // logged; any other state is ignored.
        if (state.isOpened()) {
            mFbToken = session.getAccessToken();

            Log.d(LOG_TAG, "Token received");
            Log.d(LOG_TAG, "Facebook Logged in...");

            getUserData(session, state);

        } else if (state.isClosed()) {
            Log.d(LOG_TAG, "Facebook Logged out...");
        }
    }

    private void loginWithFacebook() {

        // All three values must be non-empty; a profile with no email stops here, without a
        // request or any message to the user.
        if (allDataExist()) {
            ContentManager.getInstance().facebookConnect(mFbUserEmail, mFbUserId, mFbToken, mFbUserFirstName, mFbUserLastName, mFbUserGender, mFbUserBirthDate, new RequestListener() {
                @Override
                public void onRequestSucceed(Object object) {
                    // On success the progress layout is hidden and the dialog dismissed; both
                    // failure paths only toast and log, so the dialog stays open.
                    mProgressBarLayout.setVisibility(View.GONE);
                    dismiss();
                    Log.d(LOG_TAG, object.toString());
                }

                @Override
                public void onRequestFailed(String errorMessage) {
                    Toast.makeText(getActivity(),getString(R.string.loginWithFacebookError) + ": " + errorMessage,Toast.LENGTH_LONG).show();
                    Log.e(LOG_TAG,getString(R.string.loginWithFacebookError) + ": " + errorMessage);
                }

                @Override
                public void onRequestGetsVolleyError(VolleyError error) {
                    Toast.makeText(getActivity(),getString(R.string.loginWithFacebookError) + ": " + error.toString(),Toast.LENGTH_LONG).show();
                    Log.e(LOG_TAG,getString(R.string.loginWithFacebookError) + ": " + error.toString());
                }
            });
        }
    }

    private boolean allDataExist() {
        return !(TextUtils.isEmpty(mFbToken)) && !(TextUtils.isEmpty(mFbUserId)) && !(TextUtils.isEmpty(mFbUserEmail));
    }

    private void getUserData(Session session, SessionState state) {

        if (state.isOpened()) {
            Request.newMeRequest(session,new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    // Profile fields are read only when a response arrives. An exception while
                    // reading them, such as from a null user, is caught and logged, and
                    // loginWithFacebook is then not called.
                    if (response != null) {
                        try {
                            Log.e(LOG_TAG, "Getting user details");
                            mFbUserId = user.getId();
                            mFbUserBirthDate = user.getBirthday();
                            mFbUserFirstName = user.getFirstName();
                            mFbUserLastName = user.getLastName();

                            // Email and gender are read as raw properties and cast to String.
                            mFbUserEmail = (String) user.getProperty("email");
                            mFbUserGender = (String) user.getProperty("gender");

                            loginWithFacebook();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.d(LOG_TAG,ex.toString());
                        }
                    }
                }
            }).executeAsync();
        }
    }

    private void closeFacebookSessionAfterUserLoggedOut() {
        Session session = Session.getActiveSession();
        // When the CLOSE_FACEBOOK_SESSION flag is true, the session is closed and its token
        // cleared. The flag is then reset to false, so this happens once each time the flag is
        // set.
        if (SharedPrefManager.getInstance().getBoolean(SharedPrefManager.sharedPrefProperty.CLOSE_FACEBOOK_SESSION.getValue())) {
            session.closeAndClearTokenInformation();
            SharedPrefManager.getInstance().putBoolean(SharedPrefManager.sharedPrefProperty.CLOSE_FACEBOOK_SESSION.getValue(), false);
        }
    }

    public void setEnableFacebookLogin(boolean[] enableFacebookLogin) {

        // Only the first element is read; an empty array throws ArrayIndexOutOfBoundsException.
        mEnableFacebookLogin = enableFacebookLogin[0];

    }
}

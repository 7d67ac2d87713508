/*
 * Keeps the logged-in account and a logged-in flag, persists the account as JSON in
 * ComplexPreferences, and gates the login and logout requests sent through RequestsManager. The
 * flag changes only through setCurrentAccount or a getCurrentAccount call that finds a stored
 * account, so isLoggedIn reads false after startup until one of them runs. Login status observers
 * register here and are called by notifyListeners, which nothing in this class calls. init must
 * run once before getInstance is usable.
 */
package com.alvovan.lib.managers;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.alvovan.lib.R;
import com.alvovan.lib.dialogs.LoginDialog;
import com.alvovan.lib.listeners.LoginListener;
import com.alvovan.lib.listeners.LoginStatusListener;
import com.alvovan.lib.repository.model.Account;
import com.alvovan.lib.server.listeners.RequestListener;

import java.util.ArrayList;

public class LoginManager {
    private final Context mContext;
    private static LoginManager msInstance;
    private Account mCurrentAccount;
    /**
     * False at construction even when an account is stored, until getCurrentAccount loads it.
     */
    private boolean mIsLoggedIn;
    private ArrayList<LoginStatusListener> mListenerArrayList = new ArrayList<LoginStatusListener>();

    private LoginManager(final Context context) {
        mContext = context;
    }

    public static LoginManager init(final Context context) {
        if (msInstance == null) {
            msInstance = new LoginManager(context);
        }
        return msInstance;
    }

    public static LoginManager getInstance() {
        return msInstance;
    }

    /**
     * Storage is read only while no account is held in memory; a stored account also sets the
     * flag. If nothing is stored, every later call reads storage again.
     */
    public Account getCurrentAccount() {
        if (mCurrentAccount == null) {
            mCurrentAccount = ComplexPreferences.getInstance().getJsonObject("Account", Account.class);
            if (mCurrentAccount != null) {
                mIsLoggedIn = true;
            }
        }
        return mCurrentAccount;
    }

    /**
     * A null account logs out locally: the stored account is removed and a shared-pref flag asking
     * that the Facebook session be closed is set. Listeners are not notified either way.
     */
    public void setCurrentAccount(Account account) {
        mCurrentAccount = account;
        if (account != null) {
            mIsLoggedIn = true;
            ComplexPreferences.getInstance().putJsonObject("Account", account, Account.class);
            ComplexPreferences.getInstance().commit();
        }
        else {
            mIsLoggedIn = false;
            ComplexPreferences.getInstance().removeObject("Account");
            ComplexPreferences.getInstance().commit();
            SharedPrefManager.getInstance().putBoolean(SharedPrefManager.sharedPrefProperty.CLOSE_FACEBOOK_SESSION.getValue(), true);

        }
    }

    public boolean isLoggedIn() {
        return mIsLoggedIn;
    }

    public void login(String userName, String password, LoginListener loginListener) {
        // Checks the cached flag, not getCurrentAccount, so right after startup a stored account
        // does not block a new login request.
        if (!mIsLoggedIn) {
            RequestsManager.getInstance().login(userName, password, loginListener);
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.already_logged_in), Toast.LENGTH_LONG).show();
        }
    }

    public void logout(RequestListener requestListener){
        if (mIsLoggedIn) {
            RequestsManager.getInstance().logoutRequest(requestListener);
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.already_logged_out), Toast.LENGTH_LONG).show();
        }
    }

    public void showLoginDialog(FragmentActivity activityContext, boolean... enableFacebookLogin) {
        LoginDialog loginDialog = new LoginDialog();
        // The flags are passed only when at least one is given; with none the dialog keeps its own
        // default.
        if (enableFacebookLogin != null && enableFacebookLogin.length > 0) {
            loginDialog.setEnableFacebookLogin(enableFacebookLogin);
        }

        loginDialog.show(activityContext.getSupportFragmentManager(), "LoginManager");

    }

    public void registerListener(LoginStatusListener loginStatusListener){
        // Ignores null and duplicates by equals, so registering the same listener twice still
        // yields one callback.
        if(loginStatusListener != null && !mListenerArrayList.contains(loginStatusListener)){
            mListenerArrayList.add(loginStatusListener);
        }
    }

    public void unRegisterListener(LoginStatusListener loginStatusListener){
        // Builds a new list instead of removing in place, so a listener that unregisters itself
        // during notifyListeners does not break the running loop, which keeps iterating the old
        // list. Removal compares by identity, unlike registration.
        ArrayList<LoginStatusListener> tempListenerArrayList = new ArrayList<LoginStatusListener>();

        if(loginStatusListener != null){
            for(LoginStatusListener listener : mListenerArrayList){
                if(loginStatusListener != listener){
                    tempListenerArrayList.add(listener);
                }
            }

            mListenerArrayList = tempListenerArrayList;
        }
    }

    /**
     * Runs the callbacks in registration order on the caller's thread.
     */
    public void notifyListeners(LoginStatusEnum status){
        switch (status){
            case LOGGED_IN:
                    for(LoginStatusListener listener: mListenerArrayList){
                        listener.onLogin();
                    }
                break;
            case LOGGED_OUT:
                    for(LoginStatusListener listener: mListenerArrayList){
                        listener.onLogout();
                    }
                break;
        }
    }

    public enum LoginStatusEnum{
        LOGGED_IN,
        LOGGED_OUT
    }

}

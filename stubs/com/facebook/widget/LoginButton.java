package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3 login button: a click opens the active session (a new one when
 * there is none or it is closed) with the read permissions set, unless it is open already.
 */
public class LoginButton extends Button {
    private Fragment fragment;
    private List<String> readPermissions = Collections.emptyList();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSession();
            }
        });
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    private void openSession() {
        Session session = Session.getActiveSession();
        if (session == null || session.isClosed()) {
            session = new Session(fragment != null ? fragment.getActivity() : getContext());
            Session.setActiveSession(session);
        }
        if (!session.isOpened()) {
            session.openForRead(readPermissions);
        }
    }
}

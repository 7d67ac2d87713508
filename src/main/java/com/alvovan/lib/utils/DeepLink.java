/*
 * Turns a link into an action and an id: the host of the app-form link maps to an action and its
 * last path segment is the id. A link of any other scheme is rewritten to the app form by keeping
 * what follows the http path prefix. Only the URI goes into a parcel, and reading it back parses
 * it again.
 */
package com.alvovan.lib.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvovan.lib.common.Params;
import com.alvovan.lib.enums.DeepLinkTypeEnum;

/**
 * A deep link in its app form, app.example://&lt;action&gt;/.../&lt;id&gt;. An http link
 * www.app.example/application/&lt;action&gt;/... is kept in that same form, so both read alike.
 */
public class DeepLink implements Parcelable {
    public static final String SCHEME = "app.example";

    private final Uri mUri;
    private final DeepLinkTypeEnum mAction;
    private final String mId;

    private DeepLink(Uri uri) {
        mUri = uri;
        mAction = DeepLinkTypeEnum.fromValue(uri.getHost());
        mId = uri.getLastPathSegment();
    }

    public static DeepLink parse(Uri uri) {
        if (!SCHEME.equalsIgnoreCase(uri.getScheme())) {
            String link = uri.toString();
            // The +1 skips the slash after the prefix. When the prefix is absent, indexOf gives
            // -1, so start equals the prefix length and the text after that many characters is
            // used.
            int start = link.indexOf(Params.DEEP_LINK_HTTP_PATH_PREFIX) + Params.DEEP_LINK_HTTP_PATH_PREFIX.length() + 1;
            uri = Uri.parse(SCHEME + "://" + (start < link.length() ? link.substring(start) : ""));
        }
        return new DeepLink(uri);
    }

    public DeepLinkTypeEnum getAction() {
        return mAction;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getId() {
        return mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUri.toString());
    }

    public static final Creator<DeepLink> CREATOR = new Creator<DeepLink>() {
        @Override
        public DeepLink createFromParcel(Parcel source) {
            // The stored URI is already in app form, so parsing it again rebuilds the same action
            // and id.
            return parse(Uri.parse(source.readString()));
        }

        @Override
        public DeepLink[] newArray(int size) {
            return new DeepLink[size];
        }
    };
}

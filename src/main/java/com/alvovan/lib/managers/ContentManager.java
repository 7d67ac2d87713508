/*
 * Process-wide holder that caches the sticker pack list and the user profile, and forwards album
 * likes, profile fetches and Facebook connect to RequestsManager. init must run once with a
 * Context before getInstance returns anything but null; later init calls keep the first Context.
 * getStickerPackList answers from the cache when it holds at least one pack and otherwise issues a
 * server request. The cache changes only through setStickerPackList.
 */
package com.alvovan.lib.managers;

import android.content.Context;

import com.alvovan.lib.common.DeviceDataUtils;
import com.alvovan.lib.server.entities.Profile;
import com.alvovan.lib.server.entities.StickerPack;
import com.alvovan.lib.server.listeners.RequestListener;

import java.util.ArrayList;

public class ContentManager {

    private Context mContext;
    private static ContentManager msInstance;

    private ArrayList<StickerPack> mStickerPackList;
    private Profile mProfile;

    private ContentManager(final Context context){
        mContext = context;
    }

    /**
     * Returns the existing instance unchanged on repeat calls, ignoring the new context.
     */
    public static ContentManager init(final Context context){
        if(msInstance == null){
            msInstance = new ContentManager(context);
        }
        return msInstance;
    }

    public static ContentManager getInstance(){
        return msInstance;
    }

    public void setStickerPackList(ArrayList<StickerPack> stickerPackList){
        mStickerPackList = stickerPackList;
    }

    /**
     * A null or empty cached list counts as a miss: after setStickerPackList with an empty list,
     * every call goes to the server. On a hit the listener is called at once on the caller's
     * thread.
     */
    public void getStickerPackList(RequestListener requestListener){
        if(mStickerPackList != null && mStickerPackList.size() > 0){
            requestListener.onRequestSucceed(mStickerPackList);
        }else{
            RequestsManager.getInstance().getStickersPackRequest(requestListener);
        }
    }

    public void setProfile(Profile profile) {
        mProfile = profile;
    }

    public Profile getProfile() {
        return mProfile;
    }

    /**
     * Always goes to the server; it neither reads nor updates mProfile itself.
     */
    public void getProfileFromServer(RequestListener requestListener) {
        RequestsManager.getInstance().getProfileRequest(requestListener);
    }

    public void likeAlbum(RequestListener requestListener,String albumPublicKey){
        RequestsManager.getInstance().likeAlbumRequest(requestListener, albumPublicKey);
    }

    public void unlikeAlbum(RequestListener requestListener,String albumPublicKey){
        RequestsManager.getInstance().unlikeAlbumRequest(requestListener, albumPublicKey);
    }

    public void facebookConnect(String userEmail, String userFbId, String fbToken, String fbFirstName,
        String fbLastName, String fbGender, String fbBirthDate, RequestListener requestListener) {
        RequestsManager.getInstance().facebookConnectRequest(userEmail, userFbId, fbToken, fbFirstName,
                fbLastName, fbGender, fbBirthDate, requestListener);
    }

    public String getUserAgent() {
        return DeviceDataUtils.getUserAgent(mContext);
    }
}

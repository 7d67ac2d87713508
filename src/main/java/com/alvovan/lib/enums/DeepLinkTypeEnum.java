package com.alvovan.lib.enums;

/**
 * The actions a deep link names, as the words they have in links, and the screen that handles them.
 * UNKNOWN stands for any other word, so a switch on the action still reaches its default branch.
 */
public enum DeepLinkTypeEnum {
    PLAY("play"),
    ALBUM("album"),
    PROFILE("profile"),
    LOGIN("login"),
    LOGOUT("logout"),
    MARKET_SEARCH("market_search"),
    CREATION_PACK("creation_pack"),
    WEB_SEARCH("web_search"),
    NEWS("news"),
    APPSTORE_POPUP("appstore_popup"),
    UNKNOWN(null);

    private final String mValue;

    DeepLinkTypeEnum(String value) {
        mValue = value;
    }

    public static DeepLinkTypeEnum fromValue(String value) {
        for (DeepLinkTypeEnum type : values()) {
            if (type.mValue != null && type.mValue.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Class name of the activity the action opens: the launcher plays games, the artist screen
     * opens creation packs and web searches.
     */
    public String getDestinationClass() {
        switch (this) {
            case PLAY:
                return "it.alvovan.attsa.notlost.PlayerActivity";
            case CREATION_PACK:
            case WEB_SEARCH:
                return "it.alvovan.attsa.notlost.artist.StandaloneArtistActivity";
            default:
                return null;
        }
    }
}

/*
 * Holds app-wide constants: package and album names, intent and shared-preference keys, deep-link
 * prefixes, menu item values and the minimum password length. The class has no methods or state;
 * other code reads these values directly. The deep-link prefixes are built by joining one shared
 * scheme with a fixed path, so a change to that scheme reaches all of them.
 */
package com.alvovan.lib.common;

/**
 * Common Application Params
 */

public class Params {

    public static final String MAIN_PACKAGE_NAME = "it.alvovan.market";

    public static final String ALBUM_PREFIX_ON_SERVER = "AndroidGame";

    public static final String FB_GRAPH_API_PREFIX = "http://graph.facebook.com/";
    public static final String GET_PROFILE_IMAGE_SUFFIX = "/picture?type=large";

    public static final String SHARED_PREF_KEY_ACCOUNT = "Account";

    public static final String SHOW_NEWS_KEY = "show_news_popover";
    public static final String OPEN_LOGIN_POPOVER_KEY = "open_login_popover";
    public static final String LOGOUT_BROADCAST_KEY= "logout_broadcast_key";

    public static final String DEEP_LINK_SCHEMA = "it.alvovan";
    /**
     * Play, news, web-search and market-search prefixes are each DEEP_LINK_SCHEMA followed by
     * "://" and a path ending in "/", so changing DEEP_LINK_SCHEMA moves all four; for example,
     * the news prefix is the scheme plus "://news/".
     */
    public static final String DEEP_LINK_PLAY_SCHEMA = DEEP_LINK_SCHEMA + "://appstore_popup/";
    public static final String DEEP_LINK_NEWS_SCHEMA = DEEP_LINK_SCHEMA + "://news/";
    public static final String DEEP_LINK_HTTP_PATH_PREFIX = "/application";
    public static final String DEEP_LINK_HTTP_HOST = "www.learning-games.example";
    public static final String OUTER_LINK_SCHEMA = "safari";

    public static final String DEEP_LINK_ARTIST_SEARCH_SCHEMA = DEEP_LINK_SCHEMA + "://web_search/";
    public static final String DEEP_MARKET_SEARCH_SCHEMA = DEEP_LINK_SCHEMA + "://market_search/";

    public static final String ARTIST_SEARCH_KEY = "ARTIST_SEARCH_KEY";

    public static final String GAME_STORE_PK = "game_store_pk";
    public static final String GAME_APP_PATH = "game_app_path";
    public static final String NEWS_URL = "news_url";

    /**
     * The four menu item values run from 0 to 3 with no gaps, one value for each item.
     */
    public static final int MENU_ITEM_CREATOR = 0;
    public static final int MENU_ITEM_MARKET = 1;
    public static final int MENU_ITEM_USER_FEED = 2;
    public static final int MENU_ITEM_USER_PROFILE = 3;
    /**
     * Login rejects any password shorter than 6 characters, digits or not.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;

}

/*
 * An Application subclass that exposes itself through a static getter, copies the package name and
 * version name into ConnectionManager, starts building a banner WebView at startup on API 14+, and
 * initializes the library managers. It also holds the current Game. Setting a game that has
 * metaInfo asks the server for its description, and the response fills in the full description and
 * overwrites both ad flags. The banner WebView and its client are created lazily and together,
 * under the instance lock. The client's callbacks keep isPageLoaded up to date, and
 * getBannerWebView reloads only after a recorded error while online. finilize drops the game and
 * the view, so the next getBannerWebView builds a new one.
 */
package it.alvovan.attsa.notlost;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.managers.DeepLinksManager;
import com.alvovan.lib.managers.ImageManager;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.managers.PushManager;
import com.alvovan.lib.managers.RequestsManager;
import com.alvovan.lib.managers.SharedPrefManager;
import com.alvovan.lib.managers.UiManager;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.server.DescriptionResponse;
import com.alvovan.lib.server.common.RequestsQueueManager;
import com.alvovan.lib.utils.Utils;

public class AlvoVanPlayer extends Application {
	/**
	 * Both ad flags start true and change only when a description response arrives in setGame.
	 */
	public boolean shouldShowInGameAd = true;
	public boolean shouldShowFullScreenAd = true;
	/**
	 * Set in onCreate and cleared in onTerminate, so getInstance returns null outside that window.
	 */
	private static AlvoVanPlayer sharedPlayer; 
	/**
	 * Stays null if the package info lookup below fails.
	 */
	public static String version;
	private Game game;
	/**
	 * Posted with a one-second delay after every finished banner page, including pages that
	 * reported an error.
	 */
	public Runnable webViewLoadedListener;
	
	public static AlvoVanPlayer getInstance() {
		return sharedPlayer;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		// This must be set before the getBannerWebView call below, which reaches this instance
		// through getInstance.
		sharedPlayer = this;
		
		ConnectionManager.BUNDLE_ID = getPackageName();
		
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The chained assignment stores the same versionName in both static fields.
			version = ConnectionManager.VERSION = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AlvoVanPlayer", "Cannot retreive Version of app");
			e.printStackTrace();
		}
        
        // Building the banner here starts its load during startup; below API 14 the view is first
        // built on the first later getBannerWebView call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getInstance().getBannerWebView();
        }
		

        initManagers();
	}

	@Override
	public void onTerminate() {
		sharedPlayer = null;
		super.onTerminate();
	}

	private void initManagers() {
		// Each manager receives the application context, and this runs only after the banner has
		// been requested.
		LoginManager.init(getApplicationContext());
        RequestsManager.init(getApplicationContext());
        ImageManager.init(getApplicationContext());
        ContentManager.init(getApplicationContext());
        DeepLinksManager.init(getApplicationContext());
        UiManager.init(getApplicationContext());
        SharedPrefManager.init(getApplicationContext());
        PushManager.init(getApplicationContext());
        RequestsQueueManager.init(getApplicationContext());
	}
	
	public Game getGame() {
		return game;
	}
	
	void setGame(Game game) {
		this.game = game;
		
		// A null game, or one without metaInfo, is stored without any request, and the ad flags
		// keep their current values.
		if (game != null && game.metaInfo != null) {
			ConnectionManager.requestAlbumDescription(this.game.metaInfo.storePk, new ConnectionManager.OnDescriptionListener() {
				@Override
				public void descriptionReceived(DescriptionResponse descriptionResponse) {
					// Reads the game that is current when the callback runs, which can differ from
					// the one passed in if setGame was called again meanwhile.
					getInstance().game.setFullDescription(descriptionResponse.description());
					AlvoVanPlayer.getInstance().shouldShowFullScreenAd = descriptionResponse.data.show_fullscreen_ads;
					AlvoVanPlayer.getInstance().shouldShowInGameAd = descriptionResponse.data.show_in_game_ads;
				}
				
				@Override
				public void descriptionNotReceived() {
				}
			});
		}
	}
	
	/**
	 * Synchronized with getBannerWebView so teardown and lazy creation cannot interleave; nulling
	 * both the view and the client forces a full rebuild and reload next time.
	 */
	synchronized void finilize() {
		game = null;
		
		if (bannerWebView != null) {
			bannerWebView.clearCache(true);
		}
		
		bannerWebView = null;
		
		client = null;
		
		isPageLoaded = false;
	}
	
	private WebView bannerWebView;
	private BannerWebClient client;

    @SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	synchronized WebView getBannerWebView() {
		Log.d("BannerWebClient",  "BannerWebClient getBannerWebView");
        // A missing view or a missing client triggers a full rebuild, because loadBannerPage does
        // nothing unless both exist.
        if (bannerWebView == null || client == null) {
            bannerWebView = createBannerWebView();
            loadBannerPage();
        } else {
        	// Retry only when the previous load failed and we are online again
        	if (!isPageLoaded && ConnectionManager.isConnectedToInternet(this) && client.lastTimeReceivedError) {
        		loadBannerPage();
        	}
        	
        	Log.d("BannerWebClient", "BannerWebClient already initialize: " + bannerWebView);
        }

        return bannerWebView;
	}

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	private WebView createBannerWebView() {
		// The fixed banner height in pixels: 100 dp, or 200 dp on extra-large screens.
		final int pxSize = getWebViewSize();
        
        // The view is built on the application context, so it is not bound to any activity.
        WebView retval = new WebView(getApplicationContext());
	
        retval.getSettings().setJavaScriptEnabled(true);
        
        client = new BannerWebClient();
		retval.setWebViewClient(client);
		
		// An 8 × 1024 × 1024 = 8,388,608-byte app cache kept under the app's cache directory.
		retval.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getApplicationContext()
				.getCacheDir().getAbsolutePath();
        retval.getSettings().setAppCachePath(appCachePath);
        retval.getSettings().setAppCacheEnabled(true);
        retval.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        
        retval.getSettings().setUseWideViewPort(true);
        // A wide viewport with overview mode lets the page lay out at its own width and zoom out
        // to fit the view.
        retval.getSettings().setLoadWithOverviewMode(true);
	
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, pxSize);
		retval.setLayoutParams(params);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			retval.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    }
        
        return retval;
	}
    
    /**
     * Writes the outer isPageLoaded and reads webViewLoadedListener; its lastTimeReceivedError
     * flag is what getBannerWebView checks before retrying.
     */
    private class BannerWebClient extends WebViewClient {
    	boolean lastTimeReceivedError = false;
    	
    	boolean scaled = false;
    	

		/**
		 * Reset to 0, together with the error flag and scaled, by loadBannerPage before each load.
		 */
		int attempts = 0;
		
    	public final int MAX_ATTEMPTS_COUNT = 5;

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("BannerWebClient", "BannerWebClient onPageFinished " + url);
			Log.d("BannerWebClient", "BannerWebClient  " + view.getWidth() + " x " + view.getHeight() + " : " + view.getMeasuredWidth() + " x " + view.getMeasuredHeight());
			
			// A page that reported an error is finished but not loaded, so getBannerWebView retries it.
			isPageLoaded = !lastTimeReceivedError;

			if (webViewLoadedListener != null) {
				// A Handler built with no arguments posts to the looper of the calling thread,
				// which here is the WebView callback thread.
				Handler handler = new Handler();
				handler.postDelayed(webViewLoadedListener, 1000);
			}
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("BannerWebClient", "BannerWebClient onPageStarted " + url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    	
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("BannerWebClient", "BannerWebClient shouldOverrideUrlLoading "
					+ url);

			// Banner pages stay in the WebView, every other link opens externally
			if (url.replace("/", "").contains(
					"http://www.banners.example/store/albums/list/android/".replace("/", ""))) {
				return false;
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					// NEW_TASK is required because startActivity is called on the Application
					// context, not on an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					// Shown when launching fails, for example when no app handles the URI; the
					// method still returns true, so the WebView does not navigate.
					Toast.makeText(AlvoVanPlayer.this,
							"Can't open link. Please try again later.",
							Toast.LENGTH_LONG).show();
				}
				return true;
			}
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	Log.d("BannerWebClient", "BannerWebClient onReceivedError");
			// Set before onPageFinished runs for the same load, so that callback leaves
			// isPageLoaded false.
			lastTimeReceivedError = true;
			isPageLoaded = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        	Log.d("BannerWebClient", "BannerWebClient onReceivedSslError");
        	// Cancels the load on any certificate error, without setting lastTimeReceivedError.
        	handler.cancel();
        }
    }

    public void loadBannerPage() {
    	// Does nothing until both the view and the client exist; clearing the error flag first
    	// means the next onPageFinished counts as success unless a new error arrives.
    	if (client != null && bannerWebView != null) {
    		client.lastTimeReceivedError = false;
    		client.scaled = false;
    		client.attempts = 0;

    		Log.d("BannerWebClient", "BannerWebClient loadBannerPage: " + bannerWebView);
    		loadBannerInternal();
    	}
    }
    
    public int getWebViewSize() {
    	int desiredHeightDp;
    	
		// Picks 200 dp on extra-large screens and 100 dp otherwise; the cast drops any fractional
		// pixel left after conversion.
		if (Utils.isExtraLargeScreen(this)) {
			desiredHeightDp = 200;
		} else {
			desiredHeightDp = 100;
		}

		int pxSize = (int) Utils.convertDpToPixel(desiredHeightDp, this);
		
        Log.d("BannerWebClient", "BannerWebClient getWebViewSize " + pxSize);

        return pxSize;
    }

	private void loadBannerInternal() {
		if (client != null && bannerWebView != null) {
			// Each load passes the base URL through ConnectionManager to append its parameters.
			bannerWebView.loadUrl(ConnectionManager.addNecesaryParamsToURL("http://www.banners.example/store/albums/list/android/"));
		}
	}

	/**
	 * True only after a page finished with no error since the last loadBannerPage; errors and
	 * finilize set it back to false.
	 */
	private boolean isPageLoaded = false;
	
	public boolean isBannerLoaded() {
		return isPageLoaded;
	}
	
	private int getScale(int contentHeight) {
		int height = getWebViewSize();

		// For example, a 200 px banner with 400 px of content gives 50; a content height of 0
		// gives float infinity, which the int cast turns into Integer.MAX_VALUE.
		float val = (float) height / (float) contentHeight * 100.0f;
        Log.d("BannerWebClient", "BannerWebClient getScale " + val);

		return (int) val;
	}
}

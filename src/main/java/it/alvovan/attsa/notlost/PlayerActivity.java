/*
 * Opens a game for play. The path comes from the intent's GAME_APP_PATH extra, or without it from
 * the bundled game copied out of the assets. The loaded Game goes to the AlvoVanPlayer singleton
 * and fills the name, cover and list, and the player's shared banner web view is moved into this
 * layout. Intent flags may then open a news popup, the login dialog and a deep link. onDestroy
 * calls finilize on the player before the activity is torn down.
 */
package it.alvovan.attsa.notlost;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovan.lib.R;
import com.alvovan.lib.activities.BaseMainActivity;
import com.alvovan.lib.common.Params;
import com.alvovan.lib.managers.DeepLinksManager;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.newplayer.PlayerListAdapter;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import it.alvovan.attsa.notlost.share.StandaloneSharePanel;

/**
 * The launcher: plays the bundled game, or the one at the game_app_path extra, and follows the
 * deep link it was opened with.
 */
public class PlayerActivity extends BaseMainActivity {
	private static final String BUNDLED_GAME = "bundled_game";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_activity);
		Intent intent = getIntent();
		String path = intent.getStringExtra(Params.GAME_APP_PATH);
		Game game = Repository.getInstance().gameAt(path != null ? path : bundledGamePath());
		AlvoVanPlayer.getInstance().setGame(game);

		((TextView) findViewById(R.id.playerGameName)).setText(game.getName());
		((ImageView) findViewById(R.id.playerCover)).setImageBitmap(game.coverImage());
		((ListView) findViewById(R.id.playerList)).setAdapter(new PlayerListAdapter(this, R.layout.list_item_layout));
		// The banner is one web view kept by the player singleton. A view can have only one
		// parent, so it is detached from any earlier screen before being added here.
		WebView banner = AlvoVanPlayer.getInstance().getBannerWebView();
		if (banner.getParent() != null) {
			((ViewGroup) banner.getParent()).removeView(banner);
		}
		((ViewGroup) findViewById(R.id.playerBanner)).addView(banner);
		// After recreation the fragment manager restores the panel itself, so adding it again
		// would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.playerSharePanel, new StandaloneSharePanel()).commit();
		}

		if (intent.getBooleanExtra(Params.SHOW_NEWS_KEY, false)) {
			showWebViewPopup(intent.getStringExtra(Params.NEWS_URL), this, getString(R.string.player_news));
		}
		if (intent.getBooleanExtra(Params.OPEN_LOGIN_POPOVER_KEY, false)) {
			LoginManager.getInstance().showLoginDialog(this);
		}
		if (intent.getDataString() != null) {
			DeepLinksManager.getInstance().handleLink(this, intent.getDataString());
		}
	}

	@Override
	protected void onDestroy() {
		AlvoVanPlayer.getInstance().finilize();
		super.onDestroy();
	}

	/** The bundled game's folder in the assets, copied once under the app's games folder. */
	private String bundledGamePath() {
		// Copying happens only when the folder is missing, so later launches reuse the files
		// already copied.
		File folder = new File(Repository.getInstance().getGamesDir(), BUNDLED_GAME);
		if (!folder.exists()) {
			folder.mkdirs();
			try {
				for (String name : getAssets().list(BUNDLED_GAME)) {
					InputStream in = getAssets().open(BUNDLED_GAME + "/" + name);
					// Utils.copyToFile leaves the stream open, so each asset stream is closed
					// here, even when the copy throws.
					try {
						Utils.copyToFile(in, new File(folder, name));
					} finally {
						in.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return folder.getPath();
	}
}

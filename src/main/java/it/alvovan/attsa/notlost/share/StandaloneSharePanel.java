/*
 * Shares the game currently held by AlvoVanPlayer, logs an error instead when no game is set, and
 * reports that it uses Google Play.
 */
package it.alvovan.attsa.notlost.share;

import android.app.Activity;
import android.util.Log;

import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.utils.ShareUtils;
import com.alvovan.lib.views.popovers.SharePanel;

import it.alvovan.attsa.notlost.AlvoVanPlayer;

public class StandaloneSharePanel extends SharePanel {
	@Override
	protected void goShare(Activity activity) {
		Game game = AlvoVanPlayer.getInstance().getGame();

		if (game == null) {
			Log.e("StandaloneSharePanel", "StandaloneSharePanel game is null");
		} else {
			ShareUtils.shareGameInfoWith(activity, game);
		}
	}

	@Override
	protected boolean usingGooglePlay() {
		return true;
	}

}

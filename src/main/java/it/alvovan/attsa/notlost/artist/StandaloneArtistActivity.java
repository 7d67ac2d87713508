package it.alvovan.attsa.notlost.artist;

import com.alvovan.lib.activities.ArtistActivity;
import com.alvovan.lib.activities.BaseActivity;
import com.alvovan.lib.activities.gamecreator.GameCreatorActivity;

/**
 * The artist screen of this app: a new game goes on to the game creator.
 */
public class StandaloneArtistActivity extends ArtistActivity {

    @Override
    protected Class<? extends BaseActivity> getGameCreatorActivityClass() {
        return GameCreatorActivity.class;
    }
}

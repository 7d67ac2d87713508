/*
 * Checks that PlayerListAdapter, built on list_item_layout, reports nine rows and that each row's
 * itemImageView shows the drawable expected at its position.
 */
package com.alvovan.lib.newplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvovan.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerListAdapterTest {

    @Test
    public void showsNineRowsEachWithItsImage() {
        PlayerListAdapter adapter = new PlayerListAdapter(RuntimeEnvironment.getApplication(), R.layout.list_item_layout);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        // Indexed by position: expected[i] is the drawable that row i must be created from.
        int[] expected = {R.drawable.a_, R.drawable.aa_, R.drawable.b_, R.drawable.c_, R.drawable.d_,
                R.drawable.e_, R.drawable.f_, R.drawable.j_, R.drawable.k_};
        assertEquals(9, adapter.getCount());
        View recycled = null;
        for (int i = 0; i < expected.length; i++) {
            View row = adapter.getView(i, recycled, parent);
            ImageView image = row.findViewById(R.id.itemImageView);
            assertEquals(expected[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            // The row is passed back as convertView after even positions and null after odd ones,
            // so both the reuse path and the inflate path must set the right image.
            recycled = i % 2 == 0 ? row : null;
        }
    }
}

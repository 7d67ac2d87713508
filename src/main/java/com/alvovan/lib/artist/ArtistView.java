package com.alvovan.lib.artist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture's background, under the stickers.
 */
public class ArtistView extends ImageView {

	public ArtistView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setScaleType(ScaleType.CENTER_CROP);
	}

	/**
	 * Shows the sticker's image as the background, now, or when the image is still loading, as
	 * soon as it arrives.
	 */
	public void setAsyncBackgroundSticker(StickerImage sticker) {
		sticker.mBackgroundView = this;
		setImageDrawable(sticker.getDrawable());
	}
}

package com.alvovan.lib.artist;

/**
 * Receives a sticker picked from a pack, to put it on the picture.
 */
public interface OnStickerAddedListener {
	void onStickerImageAdded(StickerImage sticker);
}

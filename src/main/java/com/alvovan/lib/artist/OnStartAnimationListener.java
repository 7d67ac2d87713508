package com.alvovan.lib.artist;

/**
 * Told by StickerLayout when the user puts a finger down on the picture or lifts it.
 */
public interface OnStartAnimationListener {
	void onUserTouchEvent(int event);
}

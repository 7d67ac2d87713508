package com.alvovan.lib.listeners;

/**
 * The choice made in the ShareDialog.
 */
public interface ShareInnerListener {
	void onUpdate();

	void onSystemShare();
}

package com.alvovan.lib.listeners;

/**
 * Told by ShareUtils.shareGame what has to happen before a game can be shared.
 */
public interface ShareListener {
	void onLoginNeeded();

	void onUploadToServerNeeded();

	void onGetDescriptionStart();

	void onGetDescriptionFinished();
}

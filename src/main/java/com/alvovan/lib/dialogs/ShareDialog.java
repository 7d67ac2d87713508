/*
 * A dialog fragment with an update button and a share button. Each button dismisses the dialog
 * first and then calls the matching method of the listener given to the constructor.
 */
package com.alvovan.lib.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvovan.lib.R;
import com.alvovan.lib.listeners.ShareInnerListener;

/**
 * Offers the author of an album to update it on the server or to share it.
 */
public class ShareDialog extends DialogFragment {
	private final ShareInnerListener mListener;

	public ShareDialog(ShareInnerListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title is set on the fragment's dialog each time its view is built.
		getDialog().setTitle(R.string.share_dialog_title);
		View view = inflater.inflate(R.layout.share_dialog, container, false);
		view.findViewById(R.id.shareDialogUpdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.onUpdate();
			}
		});
		view.findViewById(R.id.shareDialogShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.onSystemShare();
			}
		});
		return view;
	}
}

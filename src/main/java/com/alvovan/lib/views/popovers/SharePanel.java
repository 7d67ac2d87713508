/*
 * Fragment with a share button and a rate button. Subclasses supply the share action and choose
 * which of two market page bases the rate button passes to ShareUtils.visitRatePage.
 */
package com.alvovan.lib.views.popovers;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvovan.lib.R;
import com.alvovan.lib.utils.ShareUtils;

/**
 * The share panel a player screen adds: share the game, or rate the app in its market.
 */
public abstract class SharePanel extends Fragment {
	/**
	 * Bases of the two market pages; usingGooglePlay decides which one the rate button uses.
	 */
	public static final String GOOGLE_PLAY_URL = "http://play.google.com/store/apps/details?id=";
	public static final String AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=";

	protected abstract void goShare(Activity activity);

	protected abstract boolean usingGooglePlay();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, since the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.share_panel, container, false);
		view.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goShare(getActivity());
			}
		});
		view.findViewById(R.id.rateButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.visitRatePage(getActivity(), usingGooglePlay() ? GOOGLE_PLAY_URL : AMAZON_URL);
			}
		});
		return view;
	}
}

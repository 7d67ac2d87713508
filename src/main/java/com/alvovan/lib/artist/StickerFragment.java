/*
 * Base for the sticker side panels: subclasses inflate mRootView, and setFragmentWidth then pins
 * the panel to a quarter of the device width at full parent height.
 */
package com.alvovan.lib.artist;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alvovan.lib.server.entities.StickerPack;
import com.alvovan.lib.utils.UiUtils;

import java.util.ArrayList;

public class StickerFragment extends Fragment{
	
	protected View mRootView;
	protected ArrayList<StickerPack> mStickerPackArrayList;
	protected LinearLayout mProgressBarLayout;
	protected ViewGroup.LayoutParams mLayoutParams;
	
	protected void setFragmentWidth() {
		// Integer division drops any remainder: a 1080-pixel width gives 270. mRootView must
		// already be inflated before this runs.
		int width = UiUtils.getDeviceMetrics(getActivity()).getWidth()/4;
		mLayoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
		mRootView.setLayoutParams(mLayoutParams);
	}
}

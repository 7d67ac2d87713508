/*
 * Provides a popup container whose content a subclass supplies through getViewForPopup. The
 * content and a slide-in animation are built once, on prepare() or the first show(). The end of
 * the slide-in reports popupDidAppear to the listener, and hide() plays a slide-out whose end
 * reports popupDidDisappear. Subclasses hook in through willBeShown, willBeHidden and
 * onViewInitialized, and can narrow the animated part by overriding viewToAnimate.
 */
package com.alvovan.lib.views.popups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.alvovan.lib.R;

public abstract class BasePopup extends FrameLayout {
	protected View popupView;
	/**
	 * Guards the one-time build in initializeIfNeeded; it is never reset, so getViewForPopup runs
	 * at most once per instance.
	 */
	private boolean initialized = false;
	private Animation showAnimation;
	private PopupListener listener;
	/**
	 * Set at the start of show() and cleared at the start of hide(), not when the animations end.
	 */
	private boolean popupShown = false;
	
	public BasePopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starts GONE, so nothing is visible or takes layout space until show().
		setVisibility(View.GONE);
	}
	
	private void initializeWithView(View view) {
		popupView = view;
		addView(popupView);
		onViewInitialized();
		
		// Set an empty on touch listener to avoid the view behind this at receiving the touch events
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	protected void onViewInitialized() {
		
	}
	
	private void initializeIfNeeded() {
		if (!initialized) {
			initialized = true;
			initializeWithView(getViewForPopup());
			
			// Loaded once and reused on every show; the end of this animation, not show() itself,
			// triggers onShown.
			showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top);
			showAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					onShown();
				}
			});
		}
	}
	
	public void prepare() {
		initializeIfNeeded();
	}

	protected void willBeShown() {
		
	}
	
	protected void willBeHidden() {}
	
	protected void onShown() {
		clearAnimation();
		if (listener != null) {
			listener.popupDidAppear(this);
		}
	}
	
	protected void onHidden() {
		if (listener != null) {
			listener.popupDidDisappear(this);
		}
	}
	
	public void show() {
		// Must come first, since willBeShown and bringToFront touch the content, so show() works
		// without an earlier prepare().
		initializeIfNeeded();
		willBeShown();
		popupShown = true;
		bringToFront();
		setVisibility(View.VISIBLE);
		viewToAnimate().startAnimation(showAnimation);
	}
	
	public void hide() {
		// Because the flag is cleared at once, a second hide() during the slide-out, or a hide()
		// before any show(), does nothing.
		if (popupShown) {
			popupShown = false;
			willBeHidden();
			final Animation slideOutToTop = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);
			viewToAnimate().startAnimation(slideOutToTop);
			slideOutToTop.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Visibility changes only after the slide-out ends, so the content stays
					// visible while it animates away.
					setVisibility(View.INVISIBLE);
					onHidden();
				}
			});					
		}		
	}
	
	protected View viewToAnimate() {
		return popupView;
	}
	
	@Override
	public void bringToFront() {
		// Raises the content within this container, then the container within its parent;
		// popupView must already exist, which show() ensures by initializing first.
		popupView.bringToFront();
		super.bringToFront();
	}
	
	protected abstract View getViewForPopup();
	
	public boolean isPopupShown() {
		return popupShown;
	}
	
	public PopupListener getListener() {
		return listener;
	}

	public void setListener(PopupListener listener) {
		this.listener = listener;
	}

	public boolean onBackPressed() {
		return false;
	}

	public interface PopupListener {
		public void popupDidAppear(BasePopup popup);
		public void popupDidDisappear(BasePopup popup);
	}
}

/*
 * Stacks StickerImages in a RelativeLayout beneath a full-size touch sensor view that this layout
 * listens to. addView records each sticker, keeps the sensor on top and plays a zoom-in. onTouch
 * reports down and up to the animation listener, then picks the touched sticker on ACTION_DOWN
 * through fitView and forwards the rest of the gesture to it. setOnStartAnimationListener must be
 * called before the first touch.
 */
package com.alvovan.lib.artist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.alvovan.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout holding sticker images one above another, with a touch sensor view on top
 * that routes touches to the selected sticker.
 * */
public class StickerLayout extends RelativeLayout implements View.OnTouchListener{
	private List<StickerImage> mStickers = new ArrayList<StickerImage>();
	private StickerImage mCurrentSticker;
	private static final String TAG = "STICKER LAYOUT";
	private Context mContext;
	private OnStartAnimationListener mAnimationListener;
	private View mDebugRectView;
	private View mTouchSensor;
	
	public StickerLayout(Context context,AttributeSet attributeSet) {
		super(context,attributeSet);
		mTouchSensor = new View(context);
		mTouchSensor.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Touches on the sensor arrive in onTouch here, so it has to stay the topmost child for
		// stickers to be picked.
		mTouchSensor.setOnTouchListener(this);
		addView(mTouchSensor);
		mContext = context;
	}
	
	public void setOnStartAnimationListener(OnStartAnimationListener listener){
		mAnimationListener = listener;
	}

	/**
	 * This overload runs only for arguments typed as StickerImage; plain View arguments, such as
	 * the rectangle in drawRect, go to ViewGroup.addView and are neither listed nor animated.
	 */
	public void addView(StickerImage child) {
		super.addView(child);
		addImageToList(child);
		mTouchSensor.bringToFront();
		int drawableWidth = child.getDrawable().getBounds().width();
		int drawableHeight = child.getDrawable().getBounds().height();
		int x =  getWidth()/2 - drawableWidth/2;
		int y =  getHeight()/2 - drawableHeight/2;
		// Scales from 3x down to normal over one second around an absolute pivot. For an 800x600
		// layout and a 200x100 drawable, the pivot is x = 400 - 100 = 300 and y = 300 - 50 = 250.
		ScaleAnimation scaleAnimation = new ScaleAnimation(3, 1, 3, 1, x, y);
		scaleAnimation.setDuration(1000);
		child.startAnimation(scaleAnimation);

	}

	public ArtistView getArtistView() {
		// Assumes the parent is a RelativeLayout holding a view with id artistView; otherwise the
		// cast fails.
		RelativeLayout artistParent = (RelativeLayout) getParent();
		return (ArtistView) artistParent.findViewById(R.id.artistView);
	}

	public void imagePositon(StickerImage image) {
		mTouchSensor.bringToFront();
		
		Log.d(TAG, "image list size" + mStickers.size());


	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Masking strips the pointer index, so a second finger's ACTION_POINTER_DOWN still matches
		// its case.
		int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;

		if (maskedAction == MotionEvent.ACTION_DOWN) {
			mAnimationListener.onUserTouchEvent(MotionEvent.ACTION_DOWN);
		}
		else if(maskedAction == MotionEvent.ACTION_UP){
			mAnimationListener.onUserTouchEvent(MotionEvent.ACTION_UP);
		}
		
		switch (maskedAction) {
		case MotionEvent.ACTION_DOWN: {
			float x = event.getX();
            float y = event.getY();
            Log.d(" artist activity  ", " "+ x + " " + y);
            	removeView(mDebugRectView);

                return fitView(x, y, event);
		}

		case MotionEvent.ACTION_MOVE: {
			// Only a current sticker that is focusable in touch mode receives moves and extra
			// pointers.
			if (mCurrentSticker != null && mCurrentSticker.isFocusableInTouchMode()) {
				return mCurrentSticker.onTouchEvent(event);
			}
			break;
		}

		case MotionEvent.ACTION_POINTER_DOWN:
			if (mCurrentSticker != null && mCurrentSticker.isFocusableInTouchMode()) {
				return mCurrentSticker.onTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (mCurrentSticker != null && mCurrentSticker.isFocusableInTouchMode()) {
				return mCurrentSticker.onTouchEvent(event);
			}
			break;

		case MotionEvent.ACTION_UP: {
			if (mCurrentSticker != null && mCurrentSticker.isFocusableInTouchMode()) {
				mCurrentSticker.onTouchEvent(event);
				mTouchSensor.bringToFront();
				return true;
			}
			break;
		}
		default:
			break;
		}

		return false;
	}


	
	private boolean fitView(float x, float y, MotionEvent event) {
		boolean isInsideView = false;
		// Every sticker is tested and the last match overwrites earlier ones, so the most recently
		// added sticker under the finger wins.
		for (int i = 0; i < mStickers.size(); i++) {
			try{
				if(mStickers.get(i).isAdded){
					// Stickers with isAdded set count as hit only on non-zero pixels of their
					// full-screen bitmap, so transparent areas let touches through; other stickers
					// are tested against their rectangle.
					if (mStickers.get(i).getmBitmapFullScreen().getPixel((int) x, (int) y) != 0 && !mStickers.get(i).isFocusableInTouchMode()) {
						mCurrentSticker = mStickers.get(i);
						isInsideView = true;
					}
				}else{
					if (mStickers.get(i).getmRectF().contains(x, y) && !mStickers.get(i).isFocusableInTouchMode()) {
						mCurrentSticker = mStickers.get(i);
						isInsideView = true;
					}
				}
			}catch(Exception e){
				// touch point may fall outside the sticker bitmap
			}
		}
		if (isInsideView) {
			return mCurrentSticker.onTouchEvent(event);
		}
		// With no hit, the down event is still consumed and mCurrentSticker keeps its previous
		// value.
		return true;
	}

	public void addImageToList(StickerImage imageView) {
		mStickers.add(imageView);
	}
	
	public void removeImageFromList(StickerImage imageView) {
		mStickers.remove(imageView);
	}
	

	public void bringSensorToFront(){
		mTouchSensor.bringToFront();
	}
	
	 void drawRect(RectF rect){
		mDebugRectView = new View(mContext);
		mDebugRectView.setBackgroundColor(Color.BLUE);
		mDebugRectView.setLayoutParams(new LayoutParams((int)rect.width(), (int)rect.height()));
		mDebugRectView.setX(rect.left);
		mDebugRectView.setY(rect.top);
		addView(mDebugRectView);
	}

	public List<StickerImage> getmStickers() {
		// Returns the live list, so changes made by callers alter what fitView searches.
		return mStickers;
	}
	
}

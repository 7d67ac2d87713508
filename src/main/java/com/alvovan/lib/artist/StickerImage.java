package com.alvovan.lib.artist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvovan.lib.utils.Utils;

/**
 * An image or a text on the picture. It fills its StickerLayout and draws its image through a
 * matrix: placed in the middle, then dragged with one finger and scaled with two. While a gesture
 * runs it is focusable in touch mode, which makes StickerLayout route the gesture to it.
 */
public class StickerImage extends ImageView {
	private static final float TEXT_SIZE_DP = 40;
	private final int mStickerType;
	/**
	 * True once the sticker has been placed by a gesture; from then on it is hit only on its drawn
	 * pixels in getmBitmapFullScreen.
	 */
	public boolean isAdded;
	private Bitmap mBitmapFullScreen;
	private final RectF mRectF = new RectF();
	private final Matrix mMatrix = new Matrix();
	private final Matrix mSavedMatrix = new Matrix();
	private final PointF mStart = new PointF();
	private float mStartDistance;
	/** The background view showing this sticker's image, for types other than 0. */
	ArtistView mBackgroundView;

	public StickerImage(Context context, int type) {
		super(context);
		mStickerType = type;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setScaleType(ScaleType.MATRIX);
		// A pack's sprite may still be loading when the sticker is added.
		setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public StickerImage(Context context, String text) {
		this(context, 0);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(Utils.convertDpToPixel(TEXT_SIZE_DP, context));
		Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 1,
				(int) Math.ceil(paint.getTextSize() * 1.25f), Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(text, 0, paint.getTextSize(), paint);
		setImageBitmap(bitmap);
		setContentDescription(text);
	}

	public int getStickerType() {
		return mStickerType;
	}

	public Bitmap getmBitmapFullScreen() {
		return mBitmapFullScreen;
	}

	public RectF getmRectF() {
		return mRectF;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		if (mBackgroundView != null) {
			mBackgroundView.setImageBitmap(bitmap);
		}
		placeInMiddle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldw == 0) {
			placeInMiddle();
		}
	}

	/**
	 * Centres the image, shrunk to fit when it is bigger than the layout.
	 */
	private void placeInMiddle() {
		int width = getDrawable().getIntrinsicWidth();
		int height = getDrawable().getIntrinsicHeight();
		if (getWidth() == 0 || width <= 0) {
			return;
		}
		float scale = Math.min(1, Math.min((float) getWidth() / width, (float) getHeight() / height));
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
		applyMatrix();
	}

	private void applyMatrix() {
		setImageMatrix(mMatrix);
		mRectF.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		mMatrix.mapRect(mRectF);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		StickerLayout layout = (StickerLayout) getParent();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setFocusableInTouchMode(true);
			bringToFront();
			layout.bringSensorToFront();
			startDrag(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mSavedMatrix.set(mMatrix);
			mStartDistance = distance(event);
			mStart.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the picture drags on from where it is.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			startDrag(event.getX(remaining), event.getY(remaining));
			break;
		case MotionEvent.ACTION_MOVE:
			mMatrix.set(mSavedMatrix);
			if (mStartDistance > 0 && event.getPointerCount() > 1) {
				float scale = distance(event) / mStartDistance;
				mMatrix.postScale(scale, scale, mStart.x, mStart.y);
			} else {
				mMatrix.postTranslate(event.getX() - mStart.x, event.getY() - mStart.y);
			}
			applyMatrix();
			break;
		case MotionEvent.ACTION_UP:
			setFocusableInTouchMode(false);
			drawFullScreenBitmap();
			isAdded = true;
			layout.imagePositon(this);
			break;
		}
		return true;
	}

	private void startDrag(float x, float y) {
		mSavedMatrix.set(mMatrix);
		mStartDistance = 0;
		mStart.set(x, y);
	}

	private float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private void drawFullScreenBitmap() {
		if (mBitmapFullScreen != null) {
			mBitmapFullScreen.recycle();
		}
		mBitmapFullScreen = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mBitmapFullScreen);
		canvas.concat(mMatrix);
		getDrawable().draw(canvas);
	}
}

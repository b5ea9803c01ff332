/*
 * Shows a picture that the user can move and zoom, with one Matrix holding the whole transform;
 * the matrix is fitted afresh whenever the drawable or the view size changes. onTouchEvent feeds
 * every event to a GestureDetector, whose fling starts a FlingAnimation that a self-reposting
 * Runnable steps once per frame. Drags and pinches change the matrix directly, and each change
 * goes through applyMatrix, which pulls the picture back into view before showing it. A new touch
 * or a refit stops a running fling.
 */
package com.dalrebex.sdd.ui.gestureimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView whose picture is fitted to the view, then dragged with one finger, pinch-zoomed with
 * two (up to MAX_ZOOM times the fitted size) and flung through a FlingAnimation.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_ZOOM = 5f;
	/**
	 * Delay between animation steps, about 60 a second; update gets the real time elapsed since
	 * the last step, so a late frame moves the picture further rather than slowing the fling.
	 */
	private static final long FRAME_MS = 16;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	/**
	 * Scale at which the whole picture fits the view; pinch zoom stays between this and MAX_ZOOM
	 * times it.
	 */
	private float mFitScale = 1f;
	private float mLastX;
	private float mLastY;
	private float mLastDistance;
	private GestureDetector mGestureDetector;
	private Animation mAnimation;
	private long mLastFrameTime;

	/** Calls Animation.update once a frame until it returns false or another touch begins. */
	private final Runnable mAnimator = new Runnable() {
		@Override
		public void run() {
			if (mAnimation == null) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			boolean more = mAnimation.update(GestureImageView.this, now - mLastFrameTime);
			mLastFrameTime = now;
			if (more) {
				postDelayed(this, FRAME_MS);
			} else {
				mAnimation = null;
			}
		}
	};

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				fling.setListener(new FlingAnimationListener() {
					@Override
					public void onMove(float moveX, float moveY) {
						mMatrix.postTranslate(moveX, moveY);
						applyMatrix();
					}

					@Override
					public void onComplete() {
					}
				});
				animationStart(fling);
				return true;
			}
		});
	}

	private void animationStart(Animation animation) {
		animationStop();
		mAnimation = animation;
		mLastFrameTime = SystemClock.uptimeMillis();
		postDelayed(mAnimator, FRAME_MS);
	}

	private void animationStop() {
		mAnimation = null;
		removeCallbacks(mAnimator);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** Scales the picture to fit the view and centres it. */
	private void fitImage() {
		Drawable d = getDrawable();
		// setImageDrawable can be called from the ImageView constructor before this class's fields
		// are initialised, so mMatrix may still be null here.
		if (mMatrix == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		animationStop();
		// E.g. a 1080x1920 view and a 2000x1000 picture: min(0.54, 1.92) = 0.54, so the picture is
		// drawn 1080x540 and moved down (1920 - 540) / 2 = 690.
		mFitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
		mMatrix.setScale(mFitScale, mFitScale);
		mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * mFitScale) / 2,
				(getHeight() - d.getIntrinsicHeight() * mFitScale) / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		// The detector sees every event, including the ACTION_UP where it reports flings, before
		// the switch below handles drags and pinches.
		mGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			animationStop();
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mLastDistance = distance(event);
			mLastX = (event.getX(0) + event.getX(1)) / 2;
			mLastY = (event.getY(0) + event.getY(1)) / 2;
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			float y = event.getY();
			if (event.getPointerCount() > 1) {
				x = (event.getX(0) + event.getX(1)) / 2;
				y = (event.getY(0) + event.getY(1)) / 2;
				float dist = distance(event);
				if (mLastDistance > 0 && dist > 0) {
					float scale = currentScale();
					// Clamps the new scale to [mFitScale, mFitScale * MAX_ZOOM] and turns it into
					// a relative factor: with mFitScale 0.5, scale 2.4 and fingers spreading from
					// 200 to 300 px, 3.6 is clamped to 2.5, a factor of about 1.04. Reading
					// MSCALE_X works because the matrix only gets uniform scales and translations.
					float factor = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM, scale * dist / mLastDistance)) / scale;
					mMatrix.postScale(factor, factor, x, y);
				}
				mLastDistance = dist;
			}
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			applyMatrix();
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Go on dragging with the finger that stays down.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(keep);
			mLastY = event.getY(keep);
			// Zero makes the next move skip scaling until a new distance is recorded, so the old
			// finger gap causes no jump.
			mLastDistance = 0;
			break;
		}
		return true;
	}

	private float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private float currentScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * Keeps the picture on screen: centred along an axis where it is smaller than the view, its
	 * edges never pulled inside the view where it is larger. Then shows the matrix.
	 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		mMatrix.postTranslate(correction(rect.left, rect.right, getWidth()),
				correction(rect.top, rect.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float correction(float start, float end, int size) {
		if (end - start <= size) {
			// Picture no wider than the view: centre it. E.g. size 1080, edges at -100 and 700:
			// (1080 - 800) / 2 + 100 = 240, moving it to 140..940.
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}

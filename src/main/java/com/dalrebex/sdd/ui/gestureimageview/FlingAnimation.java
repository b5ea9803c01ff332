/*
 * Decays a fling: each update turns the velocity in pixels per second into a move for the elapsed
 * time, reports it, then scales both velocities by factor. It ends, firing onComplete, once either
 * velocity falls to the threshold of 10 or below.
 */
package com.dalrebex.sdd.ui.gestureimageview;

public class FlingAnimation implements Animation {
	private float velocityX;
	private float velocityY;
	private float factor = 0.95f;
	private float threshold = 10.0f;
	private FlingAnimationListener listener;

	@Override
	public boolean update(GestureImageView view, long timeSinceLastMs) {
		float seconds = timeSinceLastMs / 1000.0f;
		float lastMoveX = velocityX * seconds;
		float lastMoveY = velocityY * seconds;
		velocityX *= factor;
		velocityY *= factor;

		// Decay is per call, not per time: at 0.95 a velocity of 20 drops to about 9.75 after 14
		// updates, which ends the animation.
		boolean continueAnimation = Math.abs(velocityX) > threshold
				&& Math.abs(velocityY) > threshold;

		if (listener != null) {
			listener.onMove(lastMoveX, lastMoveY);
			if (!continueAnimation) {
				listener.onComplete();
			}
		}

		return continueAnimation;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}

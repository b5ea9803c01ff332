/*
 * Callback for FlingAnimation: onMove gets each frame's offset, and onComplete fires when motion
 * stops.
 */
package com.dalrebex.sdd.ui.gestureimageview;

public interface FlingAnimationListener {
	void onMove(float moveX, float moveY);

	void onComplete();
}

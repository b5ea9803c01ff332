/*
 * Callback receiving a scale with its pivot point, plus a completion notice.
 */
package com.dalrebex.sdd.ui.gestureimageview;

public interface ZoomAnimationListener {
	void onZoom(float scale, float xPivot, float yPivot);

	void onComplete();
}

/*
 * Single-method callback that receives a move offset on x and y.
 */
package com.dalrebex.sdd.ui.gestureimageview;

public interface MoveAnimationListener {
	void onMove(float moveX, float moveY);
}

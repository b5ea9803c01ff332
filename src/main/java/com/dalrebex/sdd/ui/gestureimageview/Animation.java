/*
 * Frame-step contract for GestureImageView animations; update returns whether to keep running,
 * given milliseconds since the last frame.
 */
package com.dalrebex.sdd.ui.gestureimageview;

public interface Animation {
	public boolean update(GestureImageView view, long timeSinceLastMs);
}

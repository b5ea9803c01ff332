/*
 * Callback interface declaring position, scale and touch notifications, each with float values.
 */
package com.dalrebex.sdd.ui.gestureimageview;

public interface GestureImageViewListener {
	void onPosition(float x, float y);

	void onScale(float scale);

	void onTouch(float x, float y);
}

/*
 * Shows a small floating swatch above a touch point on a drawing view and tints it with the colour
 * of the bitmap pixel being sampled. startPickColor opens the swatch, and getColorMode then
 * receives each touch event. On down and move it samples the pixel, moves the swatch and passes
 * the colour to the callback; on up it closes the swatch. The popup, its image view and the view's
 * window location are static, so all instances share one swatch.
 */
package com.garrimex.meitian.magnifierlib.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.garrimex.meitian.R;
import com.garrimex.meitian.magnifierlib.utils.MaMTUiUtil;
import com.garrimex.meitian.magnifierlib.view.MaMTDrawView;

public class MaMTPickColorPlugin {
	private static PopupWindow getColorPopWindow;
	private static ImageView colorView;
	private static int[] pVLocation = new int[2];

	Context mContext;
	MaMTDrawView drawView;
	int popSize;
	int x;
	int y;

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	PickColorCallback callback;

	public MaMTPickColorPlugin(Context mContext, PickColorCallback callback, MaMTDrawView drawView, int x, int y) {
		this.mContext = mContext;
		this.callback = callback;
		this.drawView = drawView;
		// The given coordinates are halved, so 800 and 600 become 400 and 300, which is where the
		// first swatch appears.
		this.x = x / 2;
		this.y = y / 2;

		popSize = MaMTUiUtil.dp2px(mContext,120);
	}

	public void startPickColor() {
		showPickColorPopWindow(mContext, drawView, x, y);
	}

	public void getColorMode(Bitmap srcBitmap, float x0, float y0, float x1, float y1, int action) {
		int w = srcBitmap.getWidth();
		int h = srcBitmap.getHeight();
		// Sample coordinates are clamped into the bitmap, and non-positive values are raised to 1
		// rather than 0. In a 100-pixel-wide bitmap, -5 becomes 1 and 150 becomes 99.
		x1 = x1 <= 0 ? 1 : x1;
		x1 = x1 >= w ? w - 1 : x1;
		y1 = y1 <= 0 ? 1 : y1;
		y1 = y1 >= h ? h - 1 : y1;
		int pixel = srcBitmap.getPixel((int) x1, (int) y1);
		// The swatch follows x0/y0, which can differ from the sampled point x1/y1.
		x = (int) x0;
		y = (int) y0;
                  switch (action) {
					case MotionEvent.ACTION_DOWN:
						updatePickColorPopWindow(mContext, drawView, x, y, pixel);
						if(callback!=null){
							callback.pickColor(pixel);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						updatePickColorPopWindow(mContext, drawView, x, y, pixel);
						if(callback!=null){
							callback.pickColor(pixel);
						}
						break;
					case MotionEvent.ACTION_UP:
						dismissPickColorPopWindow();
						break;
				}
	}

	private void showPickColorPopWindow(Context context, MaMTDrawView view, int x, int y) {
		view.getLocationInWindow(pVLocation);
		View popView = LayoutInflater.from(context).inflate(R.layout.ma_get_color_pop, (ViewGroup) null);
		colorView = (ImageView) popView.findViewById(R.id.getcolor_color);
		dismissPickColorPopWindow();
		getColorPopWindow = new PopupWindow(popView, popSize, popSize, false);
		getColorPopWindow.setClippingEnabled(false);
		getColorPopWindow.setTouchable(false);
		// The swatch is centred horizontally on x with its bottom edge at y, both offset by the
		// view's position in the window. Clipping is off, so it can extend past the screen edge.
		// It is not touchable, so touches reach the view below.
		getColorPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, x - (getColorPopWindow.getWidth() / 2 ) + pVLocation[0], y - getColorPopWindow.getHeight() + pVLocation[1]);
	}

	private void updatePickColorPopWindow(Context context, MaMTDrawView view, int x, int y, int pixel) {
		if (getColorPopWindow != null) {
	                  int popX=x - (getColorPopWindow.getWidth() / 2 ) + pVLocation[0];
					int popY=y - getColorPopWindow.getHeight() + pVLocation[1];
					colorView.setColorFilter(pixel);
			if(getColorPopWindow.isShowing()) {
				// A width and height of -1 keep the current size while the swatch moves.
				getColorPopWindow.update(popX, popY, -1, -1);
			}else{
				getColorPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, popX, popY);
			}
		} else {
			showPickColorPopWindow(context,view,x,y);
			colorView.setColorFilter(pixel);
		}
	}

	public void dismissPickColorPopWindow() {
		if (getColorPopWindow != null&&getColorPopWindow.isShowing()) {
			getColorPopWindow.dismiss();
			// Cleared, with its view, only when the popup was showing; the next DOWN then builds a
			// fresh one.
			getColorPopWindow = null;
			colorView = null;
		}
	}

	public interface PickColorCallback {
		void pickColor(int color);
	}
}

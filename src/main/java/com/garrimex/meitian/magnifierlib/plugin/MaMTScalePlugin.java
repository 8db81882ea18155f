/*
 * Turns two-finger touch events into zoom and pan steps applied to a shared Matrix, then redraws
 * the view. When a second finger goes down, both pointers, their spacing and their midpoint are
 * recorded. Each later move is compared against those stored values, which are then updated.
 */
package com.garrimex.meitian.magnifierlib.plugin;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.garrimex.meitian.magnifierlib.utils.MaMTMathUtil;
import com.garrimex.meitian.magnifierlib.view.MaMTBaseDrawView;

public class MaMTScalePlugin {
	public MaMTScalePlugin(MaMTBaseDrawView drawView, Matrix matrix) {
		this.drawView = drawView;
		this.matrix = matrix;
	}

	private Matrix matrix;
	private MaMTBaseDrawView drawView;

	PointF mid=new PointF();
	float oldDist=1f;

	public float scale=1.0f;

	float tranX=0;
	float tranY=0;

	int xTranCount =0;
	int yTranCount =0;
	public float x0;
	public float x1;
	public float y0;
	public float y1;

	public void scaleMode(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_POINTER_DOWN:
				drawView.isRateMode = true;
				x0 = event.getX(0);
				y0 = event.getY(0);
				x1 = event.getX(1);
				y1 = event.getY(1);
				oldDist= MaMTMathUtil.spacing(event);
				MaMTMathUtil.midPoint(mid, event);
				break;
			case MotionEvent.ACTION_MOVE:
				//两指触屏
				float x_0 = event.getX(0);
				float y_0 = event.getY(0);
				float x_1 = event.getX(1);
				float y_1 = event.getY(1);

				//放大缩小
				float iniDist = MaMTMathUtil.distance(x_0, y_0, x_1, y_1);
				float lastDist = MaMTMathUtil.distance(x0, y0, x1, y1);
				// Zoom only when the finger gap has changed by more than 4 pixels since the last
				// event; otherwise the scale factor stays 1.
				if((Math.abs(iniDist-lastDist))>4){
                       float	newDist = MaMTMathUtil.spacing(event);
					scale = newDist / oldDist;
					oldDist=newDist;
				}else{
					scale=1f;
				}

				//平移
				if((x_0-x0)*(x_1 -x1)>0){
					float x_m=(x_0 + x_1 )/2;
					if(x_m>mid.x){
						tranX=x_m-mid.x;
						xTranCount++;
					}else{
						tranX=x_m-mid.x;
						xTranCount--;
					}
					mid.x = x_m;
				}else{
					tranX=0;
				}
				if((y_0-y0)*(y_1-y1)>0){
					float y_m=(y_0+y_1)/2;
					if(y_m>mid.y){
						tranY=y_m-mid.y;
						yTranCount++;
					}else{
						tranY=y_m-mid.y;
						yTranCount--;
					}
					mid.y=y_m;
				}else{
					tranY=0;
				}

				x0 = x_0;
				x1 = x_1;
				y0 = y_0;
				y1 = y_1;
				// Scaling is skipped when it would shrink below a mapped radius of 0.1 or grow
				// beyond 800. At a radius of 900, a factor of 1.2 is dropped while 0.9 still
				// applies. Translation is applied either way.
				if((matrix.mapRadius(1f)>0.1||scale>=1)&&(matrix.mapRadius(1f)<800||scale<=1)) {
					matrix.postScale(scale,scale,mid.x,mid.y);
				}
				matrix.postTranslate(tranX,tranY);
				drawView.invalidate();
				break;
		}
	}

}

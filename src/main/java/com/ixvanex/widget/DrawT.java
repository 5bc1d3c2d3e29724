/*
 * A fixed-size View whose owner sets temp, point, min and max; onDraw joins the n samples with n-1
 * line segments.
 */
package com.ixvanex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.ixvanex.util.StaticValues;

/**
 * A line graph of the ring buffer temp: its n samples from the oldest, just after point, to the
 * newest, at point, across the width, scaled between min (bottom) and max (top).
 */
public class DrawT extends View {
	public int max,min,point;
	public int[] temp;
	int width,height,n;
	Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawT(Context context,int width,int height,int n){
		super(context);
		this.width=width;
		this.height=height;
		this.n=n;
		paint.setColor(StaticValues.CURRENT_COLOR);
		paint.setStrokeWidth(3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		// Always takes the size given to the constructor and ignores what the parent offers.
		setMeasuredDimension(width,height);
	}

	@Override
	protected void onDraw(Canvas canvas){
		// Nothing is drawn until an array is set.
		if(temp==null){
			return;
		}
		// A flat scale, as the first usage sample gives, draws as if one unit high.
		float scale=(float)height/Math.max(max-min,1);
		float lastX=0,lastY=0;
		for(int i=0;i<n;i++){
			// x runs from 0 at i=0 to width at i=n-1.
			float x=(float)width*i/(n-1);
			// E.g. with n=5 and point=2, i=0 reads slot 3 (the oldest) and i=4 reads slot 2 (the
			// newest); with min 30, max 50 and height 100, a value of 40 lands at y=50.
			float y=height-(temp[(point+1+i)%n]-min)*scale;
			// Slots not yet written hold 0 and lie along the bottom.
			y=Math.min(Math.max(y,0),height);
			if(i>0){
				canvas.drawLine(lastX,lastY,x,y,paint);
			}
			lastX=x;
			lastY=y;
		}
	}
}

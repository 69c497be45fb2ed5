/*
 * Draws a bowl bitmap stretched to the screen width and centred vertically, with a ball drawn
 * offset from the bowl's centre by a smoothed position. setPosition turns calibrated accelerometer
 * readings into that position in xpos and ypos. onDraw reads those fields and asks for another
 * draw every frame, so the screen keeps repainting and each setPosition call moves the ball.
 */
package com.midatro.gsensor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CanvasView extends View {
	
	private float xpos = 0;
	private float ypos = 0;
	
	private Paint paint = new Paint();
	
	private Bitmap bBall = BitmapFactory.decodeResource(getResources(), R.drawable.ball);
	private Bitmap bBowl = BitmapFactory.decodeResource(getResources(), R.drawable.bowl);
	
	private float fGScale;
	private float fScale;
	
	private int iHeight;
	private int iWidth;
	
	private int iCenterX;
	private int iCenterY;

	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		DisplayMetrics displaymetrics = Resources.getSystem().getDisplayMetrics();
		iWidth = displaymetrics.widthPixels;
		iHeight = displaymetrics.heightPixels;
		
		// Stretches the bowl to the full screen width; after canvas.scale, all drawing coordinates
		// are in bowl-bitmap pixels.
		fScale = (float)iWidth / bBowl.getWidth();
		
		// Ball travel per unit of scaled acceleration; a 600 px wide bowl gives 49.98.
		fGScale = bBowl.getWidth() * 83.3f / 1000.0f;
		
		// Top-left offset that puts the ball's centre on the bowl's centre.
		iCenterX = bBowl.getWidth() / 2 - bBall.getWidth() / 2;
		iCenterY = bBowl.getHeight() / 2 - bBall.getHeight() / 2;
		// Must run after fScale is set. iHeight stops holding the screen height and becomes the
		// vertical draw offset in bowl-bitmap units, which centres the bowl on the screen.
		iHeight = (int)((iHeight / fScale - bBowl.getHeight()) / 2.0f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		canvas.scale(fScale, fScale);
		canvas.drawBitmap(bBowl, 0, iHeight, paint);
		canvas.drawBitmap(bBall, iCenterX - xpos, iHeight + iCenterY - ypos, paint);
		// Asks for the next frame straight away, so the view redraws all the time, not only when
		// the position changes.
		invalidate();
	}
	
	public void setPosition(float sensorX, float sensorY, float sensorZ, float caliX, float caliY, float caliZ) {
		float xAccel = sensorX - caliX;
		float yAccel = sensorY - caliY;
		float zAccel = sensorZ - caliZ;
		
		// 시작 기울기 상태간 관계에 따른 가속도 축 조정 
		if(caliZ > 0 && yAccel > 0 || caliZ < 0 && yAccel < 0){
			// Replaces the Y reading with the size of the combined Y/Z change, signed by the
			// calibration orientation. If no branch matches, as with caliZ == 0 and caliY <= 0,
			// yAccel stays the plain Y difference.
			yAccel = (float) (Math.sqrt(yAccel * yAccel + zAccel * zAccel) * -1);
        }else if(caliZ > 0 && yAccel < 0 || caliZ < 0 && yAccel > 0) {
        	yAccel = (float) (Math.sqrt(yAccel * yAccel + zAccel * zAccel) * 1);
        }else if(caliZ == 0 && caliY > 0 && zAccel > 0) {
        	yAccel = (float) (Math.sqrt(yAccel * yAccel + zAccel * zAccel) * 1);
        }else if(caliZ == 0 && caliY > 0 && zAccel < 0) {
        	yAccel = (float) (Math.sqrt(yAccel * yAccel + zAccel * zAccel) * -1);
        }else if(caliY <= 0 && caliZ > 0 && yAccel > 0) {
        	yAccel = (float) (Math.sqrt(yAccel * yAccel + zAccel * zAccel) * 1);
        }else if(caliY <= 0 && caliZ > 0 && yAccel < 0) {
        	yAccel = (float) (Math.sqrt(yAccel * yAccel + zAccel * zAccel) * -1);
        }
		
		// Clamping limits each axis, so the ball's target offset is at most 5 × fGScale.
		if(xAccel > 4.903325f)
			xAccel = 4.903325f;
		if(yAccel > 4.903325f)
			yAccel = 4.903325f;
		if(xAccel < -4.903325f)
			xAccel = -4.903325f;
		if(yAccel < -4.903325f)
			yAccel = -4.903325f;
		
		// Each call keeps 97.5% of the old position and adds 2.5% of the target, accel / 0.980665
		// × fGScale. At the clamp 4.903325 with fGScale 50 the target is 250, which xpos nears
		// over repeated calls.
		xpos = (float)(xpos * 0.975 + (xAccel / 0.980665 * fGScale * 0.025));
		ypos = (float)(ypos * 0.975 + (yAccel / 0.980665 * fGScale * 0.025));

	}

}

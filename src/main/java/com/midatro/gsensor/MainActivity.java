/*
 * Feeds accelerometer readings to the CanvasView. onSensorChanged stores the latest values, and a
 * button copies them as the calibration reference. While the activity is resumed, a Handler loop
 * passes both to setPosition every 10 ms. onResume starts the sensor and the loop, and onPause
 * stops both.
 */
package com.midatro.gsensor;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

public class MainActivity extends Activity implements SensorEventListener {
	
	private SensorManager sensorManager;
	private float sensorX;
	private float sensorY;
	private float sensorZ;
	
	/**
	 * These stay zero until the button is pressed, so raw readings are used before calibration.
	 */
	private float caliX;
	private float caliY;
	private float caliZ;
	
	private CanvasView canvasView;
	
	/**
	 * Delay in milliseconds between setPosition calls.
	 */
	private int period = 10;
	/**
	 * Created on the main thread, so the loop runs on the UI thread with the view's drawing.
	 */
	private final Handler handler = new Handler();
	private Runnable runnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		
		canvasView = findViewById(R.id.canvas_view);
		
		// 시작 위치를 설정하기 위한 버튼
		Button button1 = findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				caliX = sensorX;
				caliY = sensorY;
				caliZ = sensorZ;
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
		
		// Each resume builds a fresh runnable, which stopTimerTask later removes.
		timerSet();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
		
		stopTimerTask();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	// 센서에서 가속도 값을 받았을 때
	public void onSensorChanged(SensorEvent sensorEvent) {
		if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			sensorX = sensorEvent.values[0];
			sensorY = sensorEvent.values[1];
			sensorZ = sensorEvent.values[2];
		}
    }
	
	private void timerSet() {
    	runnable = new Runnable() {
    		public void run() {
    			canvasView.setPosition(sensorX, sensorY, sensorZ, caliX, caliY, caliZ);
    			// The loop repeats only by re-posting itself, so removing the callback ends it.
    			handler.postDelayed(this, period);
    		}
    	};
    	
    	handler.post(runnable);
    }
    
    private void stopTimerTask( ) {
    	handler.removeCallbacks(runnable);
    }
}

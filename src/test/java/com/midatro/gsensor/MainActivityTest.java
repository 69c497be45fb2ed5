/*
 * MainActivity runs under Robolectric with a shadow accelerometer, and the tests check where its
 * canvas view draws the ball. Every test gets a fresh activity from start(), feeds readings
 * through send, advances simulated time with run, and then reads positions through ball, which
 * records the canvas view's drawBitmap calls instead of rendering them. Expected offsets come from
 * assertBall, which scales an acceleration by the drawn bowl's width.
 */
package com.midatro.gsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Button;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	
	/**
	 * Tolerance in bowl-bitmap pixels.
	 */
	private static final float EPS = 0.001f;
	
	/**
	 * JUnit makes a new instance for each test, so each test gets its own sensor.
	 */
	private Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private ShadowSensorManager sensors;
	private ActivityController<MainActivity> controller;
	
	@Before
	public void start() {
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
	}
	
	/**
	 * Delivers one reading to every listener registered with the shadow manager at that moment.
	 */
	private void send(float x, float y, float z) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, y, z}).build());
	}
	
	private void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
	
	// How far CanvasView draws the ball left of and above the bowl's centre, in bowl-bitmap units,
	// the bowl's width, and the height of the bowl's centre
	private float[] ball() {
		// Only two drawBitmap calls fit: the first is taken as the bowl and the second as the
		// ball. Each entry holds the bitmap's centre x and y and its width. For example, a bowl
		// centred at x 540 and a ball centred at x 500 give an offset of 40.
		final float[][] drawn = new float[2][];
		controller.get().findViewById(R.id.canvas_view).draw(new Canvas() {
			int i;
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn[i++] = new float[] {left + bitmap.getWidth() / 2f, top + bitmap.getHeight() / 2f, bitmap.getWidth()};
			}
		});
		return new float[] {drawn[0][0] - drawn[1][0], drawn[0][1] - drawn[1][1], drawn[0][2], drawn[0][1]};
	}
	
	// The ball has settled where a steady acceleration puts it: accel / 0.980665 * fGScale, with
	// fGScale taken from the bowl's width
	private void assertBall(float x, float y) {
		float[] ball = ball();
		// For a bowl 1000 wide, gScale is 83.3, so an acceleration of 3 should sit 3 / 0.980665 *
		// 83.3 ≈ 254.8 from the centre.
		float gScale = ball[2] * 83.3f / 1000.0f;
		assertEquals(x / 0.980665 * gScale, ball[0], EPS);
		assertEquals(y / 0.980665 * gScale, ball[1], EPS);
	}
	
	@Test
	public void opensWithTheBallAtTheBowlsCentre() {
		assertTrue(controller.get().findViewById(R.id.button1) instanceof Button);
		run(1000);
		assertBall(0, 0);
		// The bowl is centred on the screen, whose width it fills
		DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
		float[] ball = ball();
		// Multiplying by screen width over bowl width turns the bowl's centre height into screen
		// pixels, which should be half the screen height to within 1 pixel.
		assertEquals(screen.heightPixels / 2f, ball[3] * screen.widthPixels / ball[2], 1);
	}
	
	@Test
	public void tiltRollsTheBallAndSettlesAtHalfGAtMost() {
		send(3, 0, 9.8f);
		run(100);
		// A positive x reading puts the ball left of the centre.
		assertTrue(ball()[0] > 0);
		run(30000);
		assertBall(3, 0);
		
		send(7, 0, 9.8f);
		run(30000);
		// 7 is held at 4.903325, half of 9.80665.
		assertBall(4.903325f, 0);
		
		send(-7, -7, 9.8f);
		run(30000);
		// The limit applies to each axis separately.
		assertBall(-4.903325f, -4.903325f);
	}
	
	@Test
	public void buttonMakesTheCurrentTiltTheCentre() {
		send(3, 0, 9.8f);
		run(30000);
		controller.get().findViewById(R.id.button1).performClick();
		run(30000);
		assertBall(0, 0);
	}
	
	@Test
	public void yAndZFoldByTheSideTheCalibrationLayOn() {
		// m is the length of the y,z change from calibration to reading, for example (3, -0.5) in
		// the first case.
		float m = (float) Math.sqrt(3 * 3 + 0.5 * 0.5);
		// calibration y, z; reading y, z; the y acceleration the ball then follows
		float[][] cases = {
			{0, 9.8f, 3, 9.3f, -m},
			{0, 9.8f, -3, 9.3f, m},
			{0, -9.8f, 3, -9.3f, m},
			{0, -9.8f, -3, -9.3f, -m},
			{9.8f, 0, 9.3f, 3, m},
			{9.8f, 0, 9.3f, -3, -m},
			{-9.8f, 0, -9.3f, 3, 0.5f},
		};
		// All cases share one activity, and each depends on its own click to set the centre. The
		// click follows its reading without any looper time in between.
		for (float[] c : cases) {
			send(0, c[0], c[1]);
			controller.get().findViewById(R.id.button1).performClick();
			send(0, c[2], c[3]);
			run(30000);
			assertBall(0, c[4]);
		}
	}
	
	@Test
	public void pausedAppLeavesTheBallWhereItWas() {
		send(3, 0, 9.8f);
		run(100);
		controller.pause();
		float[] paused = ball();
		run(2000);
		// A delta of 0 requires the ball not to move at all while paused.
		assertEquals(paused[0], ball()[0], 0);
		
		controller.resume();
		send(-3, 0, 9.8f);
		run(100);
		// After resume, the opposite tilt must move the ball right of where it was paused.
		assertTrue(ball()[0] < paused[0]);
	}
}

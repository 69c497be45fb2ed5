/*
 * Each whitespace-separated step from the steps property is applied to a live MainActivity: "set"
 * clicks the button, "pause" and "resume" drive the lifecycle, and anything else is sent as one
 * x,y,z accelerometer reading. After every step the main looper runs two simulated seconds, the
 * window is drawn into a PNG under target/, and the step is printed with the file it produced.
 */
package com.midatro.gsensor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

// The example run: Robolectric hosts the app, an accelerometer added to its SensorManager stands
// in for the phone's, and the steps in -Dsteps stand in for the user (see README).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	
	@Test
	public void run() throws Exception {
		// The sensor is registered before the activity is built, so it is already present when
		// setup() runs the activity through create, start and resume.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View window = controller.get().getWindow().getDecorView();
		int n = 0;
		// The default "0,0,9.8" is a single reading with gravity along z alone. An empty property
		// still yields one empty step, which fails in Float.parseFloat.
		for (String step : System.getProperty("steps", "0,0,9.8").trim().split("\\s+")) {
			if (step.equals("set")) {
				controller.get().findViewById(R.id.button1).performClick();
			} else if (step.equals("pause")) {
				controller.pause();
			} else if (step.equals("resume")) {
				controller.resume();
			} else {
				// A reading needs at least three comma-separated numbers: fewer throws
				// ArrayIndexOutOfBoundsException, and extras are ignored.
				String[] v = step.split(",");
				sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {
						Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2])}).build());
			}
			// Advances the main looper's clock by two seconds, running every task due in that
			// time, so each screenshot shows the app two seconds after its step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			
			// NATIVE graphics mode makes this off-screen draw produce real pixels.
			Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(screen));
			// The pre-increment numbers the first file screen-1.png. FileOutputStream throws if
			// target/ does not exist.
			String file = "target/screen-" + ++n + ".png";
			try (FileOutputStream out = new FileOutputStream(file)) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println(step + " -> " + file);
		}
	}
}

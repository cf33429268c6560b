/*
 * Turns accelerometer readings into shake events for one listener at a time. Samples are taken at
 * most every 100 ms, and each sample whose summed-axis change rate exceeds 400 counts as a
 * movement. Three movements with no gap over 500 ms fire onShake, at most once per 1000 ms.
 */
package tallaria.android.finderbase;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class ShakeDetector {

	private SensorManager sensorManager;

	float lastX = -1;
	float lastY = -1;
	float lastZ = -1;
	int shakeCount = 0;
	long lastMovementTime, lastShakeTime, lastShakeSampleTime;

	ShakeListener listener;

	public interface ShakeListener {
		void onShake();

		Context getContext();
	}

	private final SensorEventListener sensorListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			int sensorType = event.sensor.getType();

			if (sensorType != Sensor.TYPE_ACCELEROMETER) {
				return;
			}

			long time = System.currentTimeMillis();
			// A pause of more than 500 ms since the last strong movement restarts the count.
			if ((time - lastMovementTime) > 500) {
				shakeCount = 0;
			}

			if ((time - lastShakeSampleTime) > 100) {
				long sampleDelta = time - lastShakeSampleTime;
				float speed;

				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];

				// A summed change of 5 over 120 ms gives 5 / 120 × 10000 ≈ 417, which counts as a
				// movement. The first event compares against the initial -1 values over the whole
				// time since the epoch, so its speed is near zero and it only seeds the baseline.
				speed = Math.abs(x + y + z - lastX - lastY - lastZ) / sampleDelta * 10000;

				if (speed > 400) {
					shakeCount++;

					if (shakeCount >= 3 && (time - lastShakeTime) > 1000) {
						lastShakeTime = time;
						shakeCount = 0;
						if (listener != null) {
							listener.onShake();
						}
					}

					lastMovementTime = time;
				}

				lastShakeSampleTime = time;
				lastX = event.values[0];
				lastY = event.values[1];
				lastZ = event.values[2];
			}
		}
	};

	private static ShakeDetector instance;

	private ShakeDetector(Context context) {
		try {
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			start();
		} catch (Exception ex) {
		}
	}

	/**
	 * The first listener's context creates the single detector; later calls only swap in a new
	 * listener.
	 */
	public static ShakeDetector getInstance(ShakeListener newListener) {
		if (instance == null) {
			Context context = newListener.getContext();
			instance = new ShakeDetector(context);
		}
		instance.listener = newListener;

		return instance;
	}

	public void start() {
		try {
			if (sensorManager != null) {
				final int sensorType = Sensor.TYPE_ACCELEROMETER;
				// If the accelerometer cannot be registered, the listener is unregistered.
				// Exceptions are swallowed, so a device without the sensor simply reports no
				// shakes.
				if (!sensorManager.registerListener(sensorListener,
						sensorManager.getDefaultSensor(sensorType),
						SensorManager.SENSOR_DELAY_NORMAL)) {

					sensorManager.unregisterListener(sensorListener);
				}
			}
		} catch (Exception ex) {
		}
	}

	public void stop() {
		if (sensorManager != null) {
			try {
				sensorManager.unregisterListener(sensorListener);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Clears the listener only when it is the current one, so an older caller cannot detach a
	 * newer listener.
	 */
	public void removeListener(ShakeListener theListener) {
		if (listener == theListener)
			listener = null;
	}

}

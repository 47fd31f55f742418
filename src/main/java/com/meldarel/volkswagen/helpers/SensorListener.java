/*
 * Detects shake gestures from three-axis sensor events and calls a registered
 * OnShakeGestureListener. Each event's vector length is compared with the previous one. The change
 * is added to a running value that decays by a factor of 0.9 per event, and when that value goes
 * above 10 the listener is called. The class only receives events once it is registered with a
 * SensorManager.
 */
package com.meldarel.volkswagen.helpers;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorListener implements SensorEventListener
{

    private float mAcceleration = 0.0f;
    /**
     * Starting at Earth gravity makes the first reading of a device at rest give a change close to
     * zero instead of about 9.8.
     */
    private float mCurrentAcceleration = SensorManager.GRAVITY_EARTH;
    private float mLastAcceleration = SensorManager.GRAVITY_EARTH;

    private OnShakeGestureListener mOnShakeGestureListener;

    public OnShakeGestureListener getOnShakeGestureListener()
    {
        return mOnShakeGestureListener;
    }

    public void setOnShakeGestureListener(OnShakeGestureListener onShakeGestureListener)
    {
        this.mOnShakeGestureListener = onShakeGestureListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Only the first three values are read, as from an accelerometer.
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        this.mLastAcceleration = this.mCurrentAcceleration;
        this.mCurrentAcceleration = (float)Math.sqrt(x*x+y*y+z*z);
        float delta = this.mCurrentAcceleration - this.mLastAcceleration;
        // Low-pass filtered change in acceleration; a large value means a shake.
        this.mAcceleration = this.mAcceleration * 0.9f + delta;
        // Example: with the running value at 0, a reading jumping from 9.81 to 21 adds about 11.2
        // and fires. If the next reading falls back to 9.81, the change is about -11.2 and the
        // running value becomes 11.2 × 0.9 − 11.2 ≈ −1.1. The listener is called on every event
        // while the value stays above 10.
        if(this.mAcceleration > 10.0f)
        {
            if(this.mOnShakeGestureListener != null)
            {
                this.mOnShakeGestureListener.onShakeGesture();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    public interface OnShakeGestureListener
    {
        public void onShakeGesture();
    }
}

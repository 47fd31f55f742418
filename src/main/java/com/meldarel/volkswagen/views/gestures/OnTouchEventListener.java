/*
 * Turns raw touch events on a view into gesture callbacks that subclasses override. onTouch passes
 * each MotionEvent to a GestureDetector, whose inner listener forwards down, long press, scroll,
 * confirmed single tap, double tap and fling to the hooks. Flings are sorted into four swipe
 * directions using the touch slop and fling velocity limits that the constructor reads once from
 * ViewConfiguration. An ACTION_UP that the detector reports as unhandled goes to onUpEvent. Every
 * hook returns false or does nothing unless overridden.
 */
package com.meldarel.volkswagen.views.gestures;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class OnTouchEventListener implements View.OnTouchListener {
    private final GestureDetector mGestureDetector;

    private Integer mSlop;
    private Integer mMinFlingVelocity;
    private Integer mMaxFlingVelocity;

    public enum SwipeDirection {
        SwipeDirectionRight,
        SwipeDirectionLeft,
        SwipeDirectionTop,
        SwipeDirectionBottom
    }

    public OnTouchEventListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureListener());
        ViewConfiguration vc = ViewConfiguration.get(context);
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The detector must see every event, including ACTION_DOWN, to track taps and flings; when
        // it reports ACTION_UP as unhandled, onUpEvent supplies the return value instead.
        boolean handled = mGestureDetector.onTouchEvent(motionEvent);
        if (!handled && (motionEvent.getAction() == MotionEvent.ACTION_UP))
            return onUpEvent(motionEvent);
        return handled;
    }

    public boolean onSwipeGesture(SwipeDirection swipeDirection) {
        // To be overridden by subclasses.
        return false;
    }

    /**
     * deltaX and deltaY come straight from GestureDetector's onScroll as the previous position
     * minus the current one, so a finger moving right gives a negative deltaX.
     */
    public boolean onDragGesture(MotionEvent motionEvent, MotionEvent motionEvent1, float deltaX, float deltaY) {
        // To be overridden by subclasses.
        return false;
    }

    /**
     * Called only after the detector confirms that no second tap followed, so it fires after the
     * double-tap timeout.
     */
    public boolean onSingleTapGesture(MotionEvent motionEvent) {
        // To be overridden by subclasses.
        return false;
    }

    public boolean onDoubleTapGesture(MotionEvent motionEvent) {
        // To be overridden by subclasses.
        return false;
    }

    public void onLongPressGesture(MotionEvent motionEvent) {
        // To be overridden by subclasses.
    }

    /**
     * Returning false leaves ACTION_DOWN unconsumed by this listener, so the rest of the gesture
     * reaches it only if the view's own onTouchEvent consumes the down.
     */
    public boolean onDownEvent(MotionEvent motionEvent) {
        // To be overridden by subclasses.
        return false;
    }

    public boolean onUpEvent(MotionEvent motionEvent) {
        // To be overridden by subclasses.
        return false;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return OnTouchEventListener.this.onDownEvent(motionEvent);
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            OnTouchEventListener.this.onLongPressGesture(motionEvent);
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float deltaX, float deltaY) {
            return OnTouchEventListener.this.onDragGesture(motionEvent, motionEvent1, deltaX, deltaY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            return OnTouchEventListener.this.onSingleTapGesture(motionEvent);
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            return OnTouchEventListener.this.onDoubleTapGesture(motionEvent);
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = motionEvent1.getY() - motionEvent.getY();
                float diffX = motionEvent1.getX() - motionEvent.getX();
                // The axis with the larger displacement wins, and a tie goes to the vertical
                // branch. For example, with slop 24, minimum 150 and maximum 8000, diffX -120,
                // diffY 30 and velocityX -900 report SwipeDirectionLeft.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // A fling that is too short, or whose velocity is outside the open range
                    // between the limits, leaves result false.
                    if (Math.abs(diffX) > mSlop && Math.abs(velocityX) > mMinFlingVelocity && Math.abs(velocityX) < mMaxFlingVelocity) {
                        if (diffX > 0) {
                            result = OnTouchEventListener.this.onSwipeGesture(SwipeDirection.SwipeDirectionRight);
                        } else {
                            result = OnTouchEventListener.this.onSwipeGesture(SwipeDirection.SwipeDirectionLeft);
                        }
                    }
                } else {
                    if (Math.abs(diffY) > mSlop && Math.abs(velocityY) > mMinFlingVelocity && Math.abs(velocityY) < mMaxFlingVelocity) {
                        if (diffY > 0) {
                            result = OnTouchEventListener.this.onSwipeGesture(SwipeDirection.SwipeDirectionBottom);
                        } else {
                            result = OnTouchEventListener.this.onSwipeGesture(SwipeDirection.SwipeDirectionTop);
                        }
                    }
                }
            } catch (Exception exception) {
                // Any exception, such as one from a null start event, is printed and the method
                // returns false.
                exception.printStackTrace();
            }
            return result;
        }
    }
}

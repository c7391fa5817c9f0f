/*
 * Turns horizontal drags into onSwipeLeft and onSwipeRight calls and marks the end of a touch with
 * onSwipeEnd; all three hooks are empty and meant to be overridden. ACTION_UP is consumed here and
 * only calls onSwipeEnd, while every other event goes to the GestureDetector.
 */
package com.brivivio.sketcharteffect.sketchphotomaker;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void onSwipeLeft(float distanceX) {
    }

    public void onSwipeRight(float distanceX) {
    }

    public void onSwipeEnd() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);

        switch(action) {
            case MotionEvent.ACTION_UP:
                onSwipeEnd();
                return true;
            default:
                return gestureDetector.onTouchEvent(event);
        }
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_DISTANCE_THRESHOLD = 1;
        private static final int SWIPE_VELOCITY_THRESHOLD = 1;

        /**
         * Returning true on down makes the view keep receiving the rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float distanceXAbs = Math.abs(distanceX);
            float distanceYAbs = Math.abs(distanceY);

            // distanceX is the previous x minus the current x, so a finger moving from x=200 to
            // x=190 gives 10 and calls onSwipeLeft(10). Steps of 1 px or less, or ones no more
            // horizontal than vertical, are ignored.
            if (distanceXAbs <= distanceYAbs || distanceXAbs <= SWIPE_DISTANCE_THRESHOLD) {
                return false;
            } else {
                if (distanceX > 0) {
                    onSwipeLeft(distanceX);
                } else {
                    onSwipeRight(distanceX);
                }
                return true;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
           onSwipeEnd();
            return false;
        }
    }
}

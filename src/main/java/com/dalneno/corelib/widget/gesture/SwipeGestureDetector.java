/*
 * Sorts a touch stream into single taps, double taps and horizontal swipes for a
 * VerticalViewPager.OnPageSelectedListener. Taps come from a framework GestureDetector. Swipes
 * come from its own tracking: a move of more than 10 dp that is at least as horizontal as vertical
 * marks a swipe, and an ACTION_UP with horizontal speed above 600 px/s reports it. handleTouch
 * must get the whole stream starting at ACTION_DOWN.
 */
package com.dalneno.corelib.widget.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.dalneno.corelib.util.ScreenUtil;
import com.dalneno.corelib.widget.VerticalViewPager;

public class SwipeGestureDetector {

	private float lastX;

	private float lastY;

	private float startX;

	private float startY;

	private boolean doubleTapped = false;

	private boolean singleTapped = false;

	private VerticalViewPager.OnPageSelectedListener listener;

	private Context context;

	private VelocityTracker velocityTracker;

	/**
	 * Set during ACTION_MOVE and cleared on ACTION_DOWN and ACTION_UP, so it describes only the
	 * current gesture.
	 */
	private boolean swiping = false;

	public SwipeGestureDetector(final Context context) {

		this.context = context;

		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						doubleTapped = true;
						if (listener != null) {
							listener.onDoubleClick();
						}
						return super.onDoubleTap(e);
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						singleTapped = true;
						if (listener != null) {
							listener.onSingleClick();
						}
						return super.onSingleTapConfirmed(e);
					}
				});
	}

	GestureDetector gestureDetector;

	/**
	 * Feeds only the tap detector; swipes are not detected through this path.
	 */
	public void dispatchGesture(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
	}

	public void handleTouch(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);

		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		// The tracker is obtained once and every event is added to it, including ones the switch
		// below ignores.
		velocityTracker.addMovement(ev);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			startX = x;
			startY = y;
			swiping = false;
			break;
			case MotionEvent.ACTION_UP: {
				VelocityTracker tracker = velocityTracker;
				// 1000 makes the velocities come out in pixels per second.
				tracker.computeCurrentVelocity(1000);
				float velocityY = tracker.getYVelocity();
				float velocityX = tracker.getXVelocity();

				int speedX = (int) velocityX;

				int scrollValue = (int) (ev.getX() - startX);

				if (swiping && listener != null) {
					// Detect swipe left or right
					if (Math.abs(speedX) > 600) {
						// A positive scrollValue means the finger moved right, and that is
						// reported as onSwipeLeft. For example, a move from x 100 to x 400 at 900
						// px/s calls onSwipeLeft.
						if (scrollValue > 0) {
							listener.onSwipeLeft();
						} else {
							listener.onSwipeRight();
						}
					}
				}
				swiping = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float lastScrollY = lastY;
			// Distances are measured from the gesture's start, and are positive when the finger
			// has moved left or up.
			int valueX = (int) (startX - x);
			int valueY = (int) (startY - y);
			lastX = x;
			lastY = y;

			// This check runs only while no swipe has been found, so once swiping turns true it
			// stays true until ACTION_UP.
			if (swiping == false
					&& (Math.abs(valueX) > ScreenUtil.dpToPx(context, 10) || Math
							.abs(valueY) > ScreenUtil.dpToPx(context, 10))) {
				// Float division means a valueY of 0 gives infinity and counts as a swipe. For
				// example, valueX 40 and valueY 20 give a ratio of 2, which is a swipe.
				float ratio = ((float) valueX) / valueY;

				if (Math.abs(ratio) >= 1.0f) {
					swiping = true;
				} else {
					swiping = false;
				}
			}

			break;
		}
	}

	public void setListener(VerticalViewPager.OnPageSelectedListener listener) {
		this.listener = listener;
	}

}

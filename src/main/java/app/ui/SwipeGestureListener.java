/*
 * Turns horizontal flings into steps of a shared position kept in a one-element array, and runs
 * callbacks[0] after each change. A left swipe lowers the position but not below 0, and a right
 * swipe raises it but not above 10.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

	public final int[] position;
	public final Runnable[] callbacks;

	public SwipeGestureListener(int[] position, Runnable[] callbacks) {
		this.position = position;
		this.callbacks = callbacks;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 != null && e2 != null) {
			float deltaX;
			// Only long, mostly horizontal swipes count
			if (Math.abs(deltaX = e2.getX() - e1.getX()) >= 100.0F && Math.abs(velocityY) <= Math.abs(velocityX) * 1.5F) {
				Runnable[] callbacks = this.callbacks;
				if (deltaX < 0.0F) {
					if (position[0] > 0) {
						position[0]--;
						callbacks[0].run();
					}
				} else if (position[0] < 10) {
					position[0]++;
					callbacks[0].run();
				}
				// The fling counts as consumed even when the position is already at its limit and
				// no callback runs.
				return true;
			}
		}
		return false;
	}
}

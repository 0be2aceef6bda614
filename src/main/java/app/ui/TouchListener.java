/*
 * Forwards touch events to a GestureDetector for kind 0. Every other kind does not consume the
 * touch.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;


/** kind 0 转交给 GestureDetector。 */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object handler;

    public TouchListener(int kind, Object handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0:
                // handler must be a GestureDetector for kind 0. The detector's return value
                // decides whether the view consumes the event.
                return ((GestureDetector) handler).onTouchEvent(event);
            default:
                return false;
        }
    }
}

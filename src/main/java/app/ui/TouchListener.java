package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.view.ActionHolder;

/** kind 0 转交给 GestureDetector，其余 kind 交给 ActionHolder 处理抬起事件。 */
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
                // Returns the detector's result, so a consumed gesture stops further handling.
                return ((GestureDetector) handler).onTouchEvent(event);
            default: {
                ActionHolder holder = (ActionHolder) handler;
                holder.getClass();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 距上次抬起超过 300ms（或时钟回拨）时不算连续点击
                    long elapsed = System.currentTimeMillis() - holder.lastTapTime;
                    if (elapsed < 0 || elapsed > 300) holder.recentTap = false;
                    holder.handleTap();
                    // recentTap is set after handleTap, so handleTap sees whether the previous tap
                    // was within 300ms.
                    holder.recentTap = true;
                    holder.lastTapTime = System.currentTimeMillis();
                }
                // Returns false so the view still runs its own click handling.
                return false;
            }
        }
    }
}

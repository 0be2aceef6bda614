package app.ui;

import com.bralelix.client.EditAppActivity;

/**
 * Unticks a schedule box of EditAppActivity when its time was cancelled or lay in the past:
 * kind 0 the show time, kind 1 the delete time. changed keeps the box's listener out of it.
 */
public final class CheckResetTask implements Runnable {
    public final EditAppActivity activity;
    public final int kind;

    public CheckResetTask(EditAppActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        EditAppActivity a = this.activity;
        a.changed = true;
        if (kind == 0) {
            a.visibleAtCheck.setChecked(false);
            a.visibleAtCheck.setText("启用定时显示");
            a.visibleAt = 0L;
        } else {
            a.deleteAtCheck.setChecked(false);
            a.deleteAtCheck.setText("定时删除");
            a.deleteAt = 0L;
        }
        a.changed = false;
    }
}

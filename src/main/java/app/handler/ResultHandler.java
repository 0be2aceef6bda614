package app.handler;

import android.app.Activity;
import android.widget.Toast;

import app.ui.ResponseCallback3;
import app.ui.ResponseHandler2;

/**
 * Hands an answer to its screen: kind 2 the changelog history of ChangelogActivity, kind 3 a
 * deleted donation, after which DonationListActivity loads its list again.
 */
public final class ResultHandler implements ResponseCallback3, Runnable {
    public final int kind;
    public final Activity activity;
    private boolean deleted;

    public ResultHandler(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onResponse(int code, String body, boolean success) {
        if (kind == 2) {
            activity.runOnUiThread(new ResponseHandler2(5, activity, body, success));
        } else {
            deleted = success;
            activity.runOnUiThread(this);
        }
    }

    @Override
    public void run() {
        Toast.makeText(activity, deleted ? "已删除" : "删除失败", Toast.LENGTH_SHORT).show();
        if (deleted) activity.recreate();
    }
}

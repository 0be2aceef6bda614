/*
 * A Runnable that reports the result of one of three AppDetailActivity network actions through
 * toasts; kind picks the action: saving a mark (0), submitting a claim (1), or toggling a
 * recommendation (any other kind). The constructor captures the activity, success flag, response
 * body and status code. run() turns these into user-facing text, taking error detail from the
 * body's "error" JSON field when the body parses. Only a successful kind 0 reloads the page via
 * loadApp().
 */
package app.ui;

import android.widget.Toast;

import com.bralelix.client.AppDetailActivity;

import org.json.JSONObject;

public final class AppDetailResultTask implements Runnable {
    public final int kind;
    public final AppDetailActivity activity;
    public final boolean success;
    public final String body;
    public final int code;

    public AppDetailResultTask(AppDetailActivity activity, boolean success, String body, int code, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.success = success;
        this.body = body;
        this.code = code;
    }

    @Override
    public final void run() {
        AppDetailActivity act = this.activity;
        switch (this.kind) {
            case 0:
                boolean suc = this.success;
                // originLen actually holds the status code; the failure toast appends it in
                // parentheses, e.g. "保存失败 (500)".
                int originLen = this.code;
                String body = this.body;
                if (suc) {
                    Toast.makeText(act, "标记已保存", Toast.LENGTH_SHORT).show();
                    act.loadApp();
                } else {
                    String msg = "保存失败";
                    // A null or non-JSON body makes JSONObject throw, so msg keeps the fixed
                    // fallback; a JSON body without "error" also yields the fallback.
                    try { msg = new JSONObject(body).optString("error", "保存失败"); } catch (Exception ignored) {}
                    Toast.makeText(act, msg + " (" + originLen + ")", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                boolean suc2 = this.success;
                int originLen2 = this.code;
                String body2 = this.body;
                String text;
                if (suc2) {
                    text = "申领已提交，等待管理员审核";
                } else {
                    String detail;
                    // A null body falls back to the numeric code, e.g. "提交失败: -1"; a body that is
                    // not JSON is shown raw.
                    if (body2 != null) {
                        detail = body2;
                        try { detail = new JSONObject(body2).optString("error", body2); } catch (Exception ignored) {}
                    } else {
                        detail = String.valueOf(originLen2);
                    }
                    text = "提交失败: " + detail;
                }
                Toast.makeText(act, text, Toast.LENGTH_LONG).show();
                break;
            default:
                // reviewsExpanded is reset before success is checked, so it ends up false on both
                // outcomes.
                act.reviewsExpanded = false;
                if (this.success) {
                    try {
                        // A success body that is not JSON throws here, and the empty catch
                        // swallows it, so neither the button update nor the toast happens.
                        JSONObject body3 = new JSONObject(this.body);
                        // The "count" value is stored into reviewPage; when a key is missing, the
                        // current field value is kept.
                        act.reviewPage = body3.optInt("count", act.reviewPage);
                        act.recommended = body3.optBoolean("recommended", act.recommended);
                        act.updateRecommendButton(act.recommended);
                        // This reads "recommended" with a false default, so a body lacking the key
                        // shows "已取消推荐" even though act.recommended was left unchanged.
                        Toast.makeText(act, body3.optBoolean("recommended", false) ? "已推荐" : "已取消推荐", Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {}
                } else {
                    // On failure only the status code is shown; the body is ignored.
                    Toast.makeText(act, "操作失败: " + this.code, Toast.LENGTH_SHORT).show();
                }
        }
    }
}

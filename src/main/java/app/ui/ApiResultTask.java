/*
 * Carries one finished API result (a success flag and the raw response text) back to an
 * AppDetailActivity, and run applies it according to kind. Kinds 0 and 1 rebind the app detail, 2
 * reports app deletion and closes the screen, 3 reads the recommend state, 4 reads rating data,
 * and 5 reports a save and reloads. Every other value reports version deletion and reloads. run
 * shows toasts, so it has to execute on a thread with a Looper.
 */
package app.ui;

import android.widget.Toast;

import com.bralelix.client.AppDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiResultTask implements Runnable {
    public final AppDetailActivity activity;
    public final String message;
    public final boolean success;
    /**
     * Selects the branch in run; only 0 to 5 are matched by value, so any other number, negative
     * ones included, takes the version-deletion branch.
     */
    public final int kind;

    public ApiResultTask(AppDetailActivity activity, boolean success, String message, int kind) {
        this.activity = activity;
        this.success = success;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        boolean isSuccess = success;
        String msg = message;
        switch (kind) {
            case 0: {
                boolean success = isSuccess;
                activity.bindAppDetail(msg, success);
                break;
            }
            case 1: {
                boolean success = isSuccess;
                activity.bindAppDetail(msg, success);
                break;
            }
            case 2: {
                if (isSuccess) {
                    Toast.makeText(activity, "已删除", Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    Toast.makeText(activity, activity.optErrorMessage(msg, "删除失败"), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 3: {
                if (isSuccess) {
                    // A finishing activity gets no state or button update from a late response.
                    if (activity.isFinishing()) return;
                    try {
                        JSONObject meJson = new JSONObject(msg);
                        // A missing count field sets reviewPage to 0.
                        activity.reviewPage = meJson.optInt("count", 0);
                        int threshold = meJson.optInt("threshold", 10);
                        boolean isRecommended = meJson.optBoolean("me", false);
                        // The parsed me flag, false when absent, is stored in recommended and the
                        // same value drives the button, so the field and the button always agree.
                        activity.updateRecommendButton(activity.recommended = isRecommended);
                    } catch (Exception ignored) {}
                }
                break;
            }
            case 4: {
                if (isSuccess) {
                    try {
                        JSONObject rating = new JSONObject(msg);
                        // avg and count are required: if either is missing, getDouble or getInt
                        // throws, the catch swallows it and bindRatings is skipped; my, downloaded
                        // and items fall back to 0, false and null.
                        double avg = rating.getDouble("avg");
                        int count = rating.getInt("count");
                        int my = rating.optInt("my", 0);
                        boolean downloaded = rating.optBoolean("downloaded", false);
                        JSONArray reviews = rating.optJSONArray("items");
                        activity.bindRatings(avg, count, my, downloaded, reviews);
                    } catch (Exception ignored) {}
                }
                break;
            }
            case 5: {
                String toastText = isSuccess ? ("已保存") : activity.optErrorMessage(msg, "保存失败");
                Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
                // The app is reloaded only after a successful save; a failure leaves the screen as
                // it was.
                if (isSuccess) activity.loadApp();
                break;
            }
            default: {
                if (isSuccess) {
                    Toast.makeText(activity, "版本已删除", Toast.LENGTH_SHORT).show();
                    activity.loadApp();
                } else {
                    Toast.makeText(activity, activity.optErrorMessage(msg, "删除失败"), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}

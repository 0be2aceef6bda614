/*
 * Applies a review server response to the review screen on the UI thread. Mode 0 reads the user's
 * existing rating and prepares the comment field. Any other mode reports a submission and closes
 * the screen on success.
 */
package app.ui;

import android.widget.EditText;
import android.widget.Toast;

import com.bralelix.client.ReviewActivity;
import com.raltenia.ysc.R;

import org.json.JSONObject;

public final class ReviewResultRunnable implements Runnable {
    public final int mode;
    public final ReviewActivity activity;
    public final boolean success;
    public final String response;

    public ReviewResultRunnable(ReviewActivity reviewActivity, boolean z, String str, int i) {
        mode = i;
        activity = reviewActivity;
        success = z;
        response = str;
    }

    @Override
    public final void run() {
        int i = mode;
        boolean z = success;
        ReviewActivity reviewActivity = activity;
        String str = response;
        switch (i) {
            case 0:
                // 查询已有评价结果处理
                if (z) {
                    // A body that is not a JSON object is ignored without a message, and an
                    // unsuccessful query leaves the screen untouched.
                    try {
                        // Example: {"my":4} sets the rating to 4 and redraws the stars, while a
                        // missing or zero field changes nothing.
                        int optInt = new JSONObject(str).optInt("my", 0);
                        if (optInt > 0) {
                            reviewActivity.hasExistingReview = true;
                            reviewActivity.rating = optInt;
                            reviewActivity.updateStars();
                        }
                        // The flag is checked after the update, so the hint is set only when
                        // neither this response nor earlier state marked a review.
                        if (!reviewActivity.hasExistingReview) {
                            ((EditText) reviewActivity.findViewById(R.id.et_comment)).setHint("写下你的使用体验（必填）");
                        }
                    } catch (Exception unused) {
                    }
                }
                return;
            default:
                // 提交评价结果处理
                if (z) {
                    Toast.makeText(reviewActivity, "评价成功", Toast.LENGTH_SHORT).show();
                    reviewActivity.finish();
                    return;
                }
                String error = "评价失败";
                try {
                    // The server's error field replaces the default text; a non-JSON body or a
                    // null body keeps the default.
                    error = new JSONObject(str).optString("error", "评价失败");
                } catch (Exception unused2) {
                }
                Toast.makeText(reviewActivity, error, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}

/*
 * Applies a network result to the UI, with the handling chosen by kind; what owner, extra and body
 * hold depends on that kind. The typed constructors fix kind 1 (profile page), 3 (app upload) and
 * 4 (agreement check), while the generic constructor takes the kind from the caller. Kind 0 puts a
 * follower count on a button, and kind 1 fills the profile header and four panels from one JSON
 * response. Kind 2 finishes a one-tap login, kind 3 closes upload progress and reports the
 * outcome, and any other kind decides whether an agreement must be shown before continuing.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.ProfileActivity;
import com.bralelix.client.UploadAppActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultRunnable implements Runnable {
    // selects which branch of run() is executed
    public final int kind;
    /**
     * run() casts owner and extra according to kind, so each constructor must pair kind with
     * matching types or run() throws ClassCastException.
     */
    public final Object owner;
    public final boolean success;
    public final Object extra;
    public final String body;

    public ResultRunnable(ProfileActivity activity, boolean success, TextView statsText, String responseBody) {
        this.kind = 1;
        this.owner = activity;
        this.success = success;
        this.extra = statsText;
        this.body = responseBody;
    }

    public ResultRunnable(UploadAppActivity activity, AlertDialog progressDialog, boolean success, String responseBody) {
        this.kind = 3;
        this.owner = activity;
        this.extra = progressDialog;
        this.success = success;
        this.body = responseBody;
    }

    /**
     * The caller chooses kind. For kind 0, owner must be a Button and extra an ApiResult. For kind
     * 2, owner must be an Activity and extra a Runnable. Both Button and Activity implement
     * KeyEvent.Callback.
     */
    public ResultRunnable(boolean success, KeyEvent.Callback callback, Object obj, String str, int i) {
        this.kind = i;
        this.success = success;
        this.owner = callback;
        this.extra = obj;
        this.body = str;
    }

    public ResultRunnable(boolean success, ReadCompleteCallback callback, String str, Activity activity) {
        this.kind = 4;
        this.success = success;
        this.owner = callback;
        this.body = str;
        this.extra = activity;
    }

    @Override
    public final void run() {
        int i = this.kind;
        boolean z = this.success;
        Object obj = this.extra;
        String str = this.body;
        Object obj2 = this.owner;
        switch (i) {
            case 0:
                Button button = (Button) obj2;
                ApiResult apiResult = (ApiResult) obj;
                // On failure, or when the body does not parse, the button text stays as it was.
                if (z) {
                    try {
                        // For example, a body of {"followers":12} shows the token followed by the
                        // count 12 in the follower suffix.
                        button.setText(apiResult.token + "（" + new JSONObject(str).optInt("followers", 0) + " 粉丝）");
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            case 1:
                ProfileActivity profileActivity = (ProfileActivity) obj2;
                TextView textView = (TextView) obj;
                // extra is the header TextView. It shows a failure text on error and the user's
                // name on success.
                if (!z) {
                    textView.setText("加载失败");
                    return;
                }
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    JSONObject jSONObject2 = jSONObject.getJSONObject("user");
                    textView.setText(jSONObject2.optString("name"));
                    TextView textView2 = new TextView(profileActivity);
                    String strOptString = jSONObject2.optString("createdAt", "");
                    // Keeps at most the first 10 characters of createdAt. Shorter or missing
                    // values are used whole, so an empty value leaves only the prefix.
                    textView2.setText("加入于 " + strOptString.substring(0, Math.min(10, strOptString.length())));
                    textView2.setTextColor(-7829368);
                    textView2.setTextSize(12.0f);
                    textView2.setPadding(48, 0, 48, 8);
                    ((ViewGroup) textView.getParent()).addView(textView2, 2);
                    // The follower count is stored in selectedTab and then shown in statsText.
                    profileActivity.selectedTab = jSONObject.optInt("followers", 0);
                    profileActivity.statsText.setText("粉丝" + profileActivity.selectedTab);
                    String uid = profileActivity.uid;
                    // Detects the user's own profile by comparing uid with the logged-in user id.
                    // A null uid counts as someone else's profile.
                    boolean ownProfile = uid != null && uid.equals(ApiClient.getUserId());
                    // For a logged-in viewer on someone else's profile, the follow state is
                    // fetched through ProfileResultCallback kind 2. Otherwise the button text is
                    // set directly.
                    if (ApiClient.isLoggedIn() && !ownProfile) {
                        ApiClient.followUser(profileActivity.uid, new ProfileResultCallback(profileActivity, 2));
                    } else {
                        profileActivity.followButton.setText(ownProfile ? "我的粉丝" : "关注");
                    }
                    // getJSONArray throws if published, reviewed, devApps or requests is missing.
                    // The catch then shows the parse-failure text, and panels filled before that
                    // point stay filled.
                    JSONArray jSONArray = jSONObject.getJSONArray("published");
                    LinearLayout linearLayout = new LinearLayout(profileActivity);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setPadding(32, 16, 32, 32);
                    profileActivity.sharedPanel.addView(linearLayout);
                    // Each section follows the same pattern: a padded vertical container is added
                    // to its panel, then either one empty-state view or one card per entry. The
                    // three app sections open entries through OpenAppDetailRunnable kinds 0, 1 and
                    // 2.
                    if (jSONArray.length() == 0) {
                        linearLayout.addView(profileActivity.buildEmptyView("ta还没有分享应用"));
                    } else {
                        for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                            JSONObject jSONObject3 = jSONArray.getJSONObject(i2);
                            linearLayout.addView(profileActivity.buildCard(jSONObject3.optString("name"), jSONObject3.optString("description", ""), "分类: " + jSONObject3.optString("category", "") + " / 下载: " + jSONObject3.optInt("downloads", 0), new OpenAppDetailRunnable(profileActivity, jSONObject3, 0)));
                        }
                    }
                    JSONArray jSONArray2 = jSONObject.getJSONArray("reviewed");
                    LinearLayout linearLayout2 = new LinearLayout(profileActivity);
                    linearLayout2.setOrientation(LinearLayout.VERTICAL);
                    linearLayout2.setPadding(32, 16, 32, 32);
                    profileActivity.reviewPanel.addView(linearLayout2);
                    if (jSONArray2.length() == 0) {
                        linearLayout2.addView(profileActivity.buildEmptyView("ta还没有评价过应用"));
                    } else {
                        for (int i3 = 0; i3 < jSONArray2.length(); i3++) {
                            JSONObject jSONObject4 = jSONArray2.getJSONObject(i3);
                            StringBuilder sb = new StringBuilder();
                            // Builds a five-character star bar. Score 3 gives ★★★☆☆; scores above
                            // 5 still show five filled stars, and zero or negative scores show
                            // none.
                            for (int i4 = 0; i4 < 5; i4++) {
                                sb.append(i4 < jSONObject4.optInt("score", 0) ? "★" : "☆");
                            }
                            linearLayout2.addView(profileActivity.buildCard(jSONObject4.optString("name"), jSONObject4.optString("comment", ""), sb.toString() + " / " + jSONObject4.optString("category", ""), new OpenAppDetailRunnable(profileActivity, jSONObject4, 1)));
                        }
                    }
                    JSONArray jSONArray3 = jSONObject.getJSONArray("devApps");
                    LinearLayout linearLayout3 = new LinearLayout(profileActivity);
                    linearLayout3.setOrientation(LinearLayout.VERTICAL);
                    linearLayout3.setPadding(32, 16, 32, 32);
                    profileActivity.developedPanel.addView(linearLayout3);
                    if (jSONArray3.length() == 0) {
                        linearLayout3.addView(profileActivity.buildEmptyView("ta还没有开发的应用"));
                    } else {
                        for (int i5 = 0; i5 < jSONArray3.length(); i5++) {
                            JSONObject jSONObject5 = jSONArray3.getJSONObject(i5);
                            linearLayout3.addView(profileActivity.buildCard(jSONObject5.optString("name"), jSONObject5.optString("description", ""), "分类: " + jSONObject5.optString("category", "") + " / 下载: " + jSONObject5.optInt("downloads", 0), new OpenAppDetailRunnable(profileActivity, jSONObject5, 2)));
                        }
                    }
                    JSONArray jSONArray4 = jSONObject.getJSONArray("requests");
                    LinearLayout linearLayout4 = new LinearLayout(profileActivity);
                    linearLayout4.setOrientation(LinearLayout.VERTICAL);
                    linearLayout4.setPadding(32, 16, 32, 32);
                    profileActivity.demandPanel.addView(linearLayout4);
                    if (jSONArray4.length() == 0) {
                        linearLayout4.addView(profileActivity.buildEmptyView("ta还没有发过需求"));
                    } else {
                        for (int i6 = 0; i6 < jSONArray4.length(); i6++) {
                            JSONObject jSONObject6 = jSONArray4.getJSONObject(i6);
                            // Request cards have an empty subtitle, and their click task is built
                            // from the activity alone, without the entry.
                            linearLayout4.addView(profileActivity.buildCard(jSONObject6.optString("content"), "", "分类: " + jSONObject6.optString("category", "") + " / 回复: " + jSONObject6.optInt("replyCount", 0), new androidx.activity.SingleArgTask(16, profileActivity)));
                        }
                    }
                    // Tab listeners are attached only after all panels are built, so a parse
                    // failure leaves them unset by this call.
                    profileActivity.sharedTab.setOnClickListener(new ProfileClickListener(profileActivity, 1));
                    profileActivity.developedTab.setOnClickListener(new ProfileClickListener(profileActivity, 2));
                    profileActivity.demandTab.setOnClickListener(new ProfileClickListener(profileActivity, 3));
                    profileActivity.reviewTab.setOnClickListener(new ProfileClickListener(profileActivity, 4));
                    return;
                } catch (Exception e2) {
                    textView.setText("解析失败");
                    return;
                }
            case 2:
                Activity activity = (Activity) obj2;
                Runnable postLoginRunnable = (Runnable) obj;
                // On success, guest mode is switched off before the post-login runnable runs.
                if (z) {
                    ApiClient.setGuestMode(activity, false);
                    com.google.android.material.timepicker.AppHelpers.toast(activity, "一键登录成功");
                    postLoginRunnable.run();
                    return;
                }
                // A null body falls back to a generic session-failure text; otherwise the body
                // itself is shown as the message.
                com.google.android.material.timepicker.AppHelpers.toast(activity, str == null ? "建立会话失败" : str);
                return;
            case 3:
                UploadAppActivity uploadAppActivity = (UploadAppActivity) obj2;
                Dialog dialog2 = (AlertDialog) obj;
                // The dialog is dismissed and the upload button re-enabled before the isFinishing
                // check, so both are reset even when the activity is closing.
                if (dialog2 != null) {
                    if (dialog2.isShowing()) {
                        dialog2.dismiss();
                    }
                }
                uploadAppActivity.uploadButton.setEnabled(true);
                if (uploadAppActivity.isFinishing()) {
                    return;
                }
                if (z) {
                    Toast.makeText(uploadAppActivity, "发布成功", Toast.LENGTH_SHORT).show();
                    String replyRequestId = uploadAppActivity.replyRequestId;
                    // A non-empty replyRequestId leads to promptReply instead of finishing the
                    // activity.
                    if (replyRequestId != null && !replyRequestId.isEmpty()) {
                        uploadAppActivity.promptReply();
                        return;
                    } else {
                        uploadAppActivity.finish();
                        return;
                    }
                }
                if (str == null) {
                    str = "上传失败";
                }
                // Any error that mentions the build number is replaced by a fixed hint to raise
                // the version.
                if (str.contains("构建号")) {
                    str = "构建号与已有版本重复，请换一个版本号（如把末位加1）后重试";
                }
                // The positive button only closes the dialog so fields can be edited. The negative
                // one hands off to UploadDialogListener kind 6.
                new AlertDialog.Builder(uploadAppActivity).setTitle("发布失败").setMessage(str).setPositiveButton("返回修改", null).setNegativeButton("放弃并退出", new UploadDialogListener(uploadAppActivity, 6)).show();
                return;
            default:
                // For kind 4 and any other unmatched kind, owner is the callback to continue with
                // and extra is the activity.
                ReadCompleteCallback readCompleteCallback = (ReadCompleteCallback) obj2;
                Activity activity2 = (Activity) obj;
                // Every outcome except showing the agreement calls onReadComplete, so failures and
                // parse errors still let the flow continue.
                if (!z) {
                    readCompleteCallback.onReadComplete();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(str);
                    // A missing version counts as 1.
                    int version = json.optInt("version", 1);
                    String content = json.optString("content", "");
                    if (content.isEmpty()) {
                        readCompleteCallback.onReadComplete();
                        return;
                    }
                    // ua_agreed_version in the app preferences defaults to 0. With 2 stored and 3
                    // served, the agreement is shown; with 3 stored, it is skipped. The last
                    // argument tells showAgreement whether any earlier version was accepted.
                    int agreedVersion = activity2.getSharedPreferences("app", 0).getInt("ua_agreed_version", 0);
                    if (agreedVersion >= version) {
                        readCompleteCallback.onReadComplete();
                        return;
                    } else {
                        com.google.android.material.timepicker.AppHelpers.showAgreement(version, activity2, readCompleteCallback, content, agreedVersion > 0);
                        return;
                    }
                } catch (Exception e3) {
                    readCompleteCallback.onReadComplete();
                    return;
                }
        }
    }
}

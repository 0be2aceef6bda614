/*
 * Handles clicks on claim entries on the messages screen, with the behaviour chosen by kind. Kind
 * 0 builds a detail dialog in code from the claim JSON. It holds a tappable app label, a
 * scrollable list of non-empty applicant fields, the intro split into lines, an optional reason,
 * and action buttons backed by MessageActionListener2. Tapping the label creates a kind 1 listener
 * for the same JSON. That listener shows a confirmation, then hands off to MessageActionListener2
 * kind 3. Every listener made here shares the one JSON object.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralelix.client.MessagesActivity;

import org.json.JSONObject;

public final class MessageClickListener implements View.OnClickListener {
    public final int kind;
    public final MessagesActivity activity;
    public final JSONObject request;

    public MessageClickListener(MessagesActivity activity, JSONObject request, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        JSONObject jSONObject = this.request;
        MessagesActivity messagesActivity = this.activity;
        switch (i) {
            case 0:
                // A missing user object gives an empty applicant name, which the field loop below
                // then skips.
                String strOptString = jSONObject.optJSONObject("user") != null ? jSONObject.optJSONObject("user").optString("name", "") : "";
                // Any status other than pending or approved, including a missing one, is shown as
                // rejected.
                String str = "pending".equals(jSONObject.optString("status")) ? "待审核" : "approved".equals(jSONObject.optString("status")) ? "已通过" : "已拒绝";
                // Converts 20 dp to pixels. At density 2.0, for example, padding is 40, so the
                // halves and thirds used below are 20 and 13 px.
                int padding = (int) (messagesActivity.getResources().getDisplayMetrics().density * 20.0f);
                LinearLayout linearLayout = new LinearLayout(messagesActivity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(messagesActivity);
                // Falls back to appSlug when appName is absent.
                textView.setText("应用: " + jSONObject.optString("appName", jSONObject.optString("appSlug")));
                textView.setTextSize(15.0f);
                textView.setTextColor(-14776091);
                // The label opens the kind 1 confirmation for the same claim.
                textView.setOnClickListener(new MessageClickListener(messagesActivity, jSONObject, 1));
                linearLayout.addView(textView);
                ScrollView scrollView = new ScrollView(messagesActivity);
                LinearLayout linearLayout2 = new LinearLayout(messagesActivity);
                linearLayout2.setOrientation(LinearLayout.VERTICAL);
                linearLayout2.setPadding(0, padding / 2, 0, 0);
                // only non-empty fields are shown
                for (String[] strArr : new String[][]{new String[]{"申请人", strOptString}, new String[]{"联系方式", jSONObject.optString("contact")}, new String[]{"平台链接", jSONObject.optString("link")}, new String[]{"官方交流群", jSONObject.optString("group")}, new String[]{"状态", str}}) {
                    if (strArr[1] != null && !strArr[1].isEmpty()) {
                        TextView textView2 = new TextView(messagesActivity);
                        textView2.setText(strArr[0] + ": " + strArr[1]);
                        textView2.setTextSize(15.0f);
                        textView2.setPadding(0, padding / 3, 0, 0);
                        linearLayout2.addView(textView2);
                    }
                }
                TextView textView3 = new TextView(messagesActivity);
                textView3.setText("应用介绍:");
                textView3.setTextSize(15.0f);
                textView3.setTypeface(null, 1);
                textView3.setPadding(0, padding / 2, 0, 0);
                linearLayout2.addView(textView3);
                // Each intro line becomes its own TextView, and empty lines become a space so they
                // still take height. A missing intro yields one empty string, so it shows as a
                // single blank line.
                for (String line : jSONObject.optString("intro").split("\n")) {
                    TextView textView4 = new TextView(messagesActivity);
                    if (line.isEmpty()) {
                        line = " ";
                    }
                    textView4.setText(line);
                    textView4.setTextSize(15.0f);
                    textView4.setLineSpacing(padding * 0.15f, 1.0f);
                    linearLayout2.addView(textView4);
                }
                // The reason row is added only when the field is present and non-empty.
                String strOptString2 = jSONObject.optString("reason", "");
                if (!strOptString2.isEmpty()) {
                    TextView textView5 = new TextView(messagesActivity);
                    textView5.setText("处理原因: ".concat(strOptString2));
                    textView5.setTextSize(14.0f);
                    textView5.setTextColor(-1754827);
                    textView5.setPadding(0, padding / 2, 0, 0);
                    linearLayout2.addView(textView5);
                }
                scrollView.addView(linearLayout2);
                // -1 is MATCH_PARENT width. The scroll area is fixed at 360 dp high, for example
                // 720 px at density 2.0.
                linearLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, (int) (messagesActivity.getResources().getDisplayMetrics().density * 360.0f)));
                base.AlertDialogBuilder alertDialogBuilder = new base.AlertDialogBuilder(messagesActivity);
                alertDialogBuilder.setTitle("申领详情");
                alertDialogBuilder.setView(linearLayout);
                // Pending claims get approve and reject (kinds 0 and 1). All others get only
                // change-result (kind 2). 
                if ("pending".equals(jSONObject.optString("status"))) {
                    alertDialogBuilder.setPositiveButton("通过", new MessageActionListener2(messagesActivity, jSONObject, 0));
                    MessageActionListener2 messageActionListener2 = new MessageActionListener2(messagesActivity, jSONObject, 1);
                    alertDialogBuilder.setNegativeButton("拒绝", messageActionListener2);
                    alertDialogBuilder.setNeutralButton("关闭", null);
                } else {
                    alertDialogBuilder.setPositiveButton("修改结果", new MessageActionListener2(messagesActivity, jSONObject, 2));
                    alertDialogBuilder.setNeutralButton("关闭", null);
                }
                alertDialogBuilder.show();
                break;
            default:
                // In kind 1 the confirm action sits on the neutral button and cancel on the
                // positive one.
                base.AlertDialogBuilder alertDialogBuilder2 = new base.AlertDialogBuilder(messagesActivity);
                alertDialogBuilder2.setTitle("前往详情页");
                alertDialogBuilder2.setMessage("跳转到「" + jSONObject.optString("appName", jSONObject.optString("appSlug")) + "」的详情页？");
                alertDialogBuilder2.setNeutralButton("前往", new MessageActionListener2(messagesActivity, jSONObject, 3));
                alertDialogBuilder2.setPositiveButton("取消", null);
                // Any exception while creating or showing the dialog is swallowed, leaving no
                // dialog and no error.
                try {
                    alertDialogBuilder2.create().show();
                } catch (Exception e) {
                }
                break;
        }
    }
}

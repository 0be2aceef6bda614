/*
 * Builds the profile screen in code. It shows the current user's ID as read-only, selectable text
 * and a nickname field prefilled from ApiClient. The save button's click is routed through
 * ClickDispatcher, and userId and nicknameInput are public fields filled during onCreate.
 */
package com.bralelix.client;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ApiClient;
import app.ui.ClickDispatcher;

public class EditProfileActivity extends Activity {
    public static final int NO_RESULT_CODE;
    public EditText nicknameInput;
    public String userId;

    static {
        NO_RESULT_CODE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout p = new LinearLayout(this);
        p.setOrientation(LinearLayout.VERTICAL);
        // Converts 20 dp to pixels with the screen density; on a density-2.0 screen this gives 40
        // px. The same value pads the whole layout and separates the ID value from the nickname
        // label.
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        p.setPadding(pad, pad, pad, pad);

        setTitle("编辑资料");

        TextView idLabel = new TextView(this);
        idLabel.setText("用户ID（不可修改）");
        idLabel.setTextSize(12);
        p.addView(idLabel);
        TextView idValue = new TextView(this);
        userId = ApiClient.getUserId();
        // An empty ID is shown as the placeholder text rather than a blank line, while the userId
        // field still keeps the empty string.
        idValue.setText(userId.isEmpty() ? "未知" : userId);
        idValue.setTextIsSelectable(true);
        idValue.setTextSize(14);
        idValue.setPadding(0, 0, 0, pad);
        p.addView(idValue);

        TextView nickLabel = new TextView(this);
        nickLabel.setText("昵称");
        nickLabel.setTextSize(12);
        p.addView(nickLabel);
        nicknameInput = new EditText(this);
        nicknameInput.setText(ApiClient.getUserName());
        nicknameInput.setHint("1-30个字符");
        p.addView(nicknameInput);
        Button saveNickBtn = new Button(this);
        saveNickBtn.setText("保存昵称");
        saveNickBtn.setOnClickListener(new ClickDispatcher(this, 13, saveNickBtn));
        p.addView(saveNickBtn);

        setContentView(p);
    }
}

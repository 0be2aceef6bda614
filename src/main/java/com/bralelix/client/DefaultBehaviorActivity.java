/*
 * Builds a settings screen entirely in code: a scroll view wraps one vertical column of headings,
 * a single button and eight checkboxes. Each control starts from a value read from the "defaults"
 * SharedPreferences file. The button shows the stored "open_default" action through actionLabel
 * and hands a shared one-element array, the preferences and itself to MultiActionClickListener.
 * The three upload-method boxes share one UploadMethodToggleListener that is given all three
 * boxes, while the other five each get their own PreferenceToggleListener, told apart by an index
 * from 0 to 4.
 */
package com.bralelix.client;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import base.BaseActivity;

import app.ui.MultiActionClickListener;
import app.ui.UploadMethodToggleListener;
import app.ui.PreferenceToggleListener;

public class DefaultBehaviorActivity extends BaseActivity {
  public static final int DEFAULT_VALUE = 0;

  /**
   * Maps a stored action to the button's label. Only "upload" and "install" get their own wording;
   * any other value, null included, keeps the default label because equals is called on the
   * literal.
   */
  public static void actionLabel(Button button, String action) {
    String out = "询问";
    if ("upload".equals(action)) out = "上传至商店";
    if ("install".equals(action)) out = "安装";
    button.setText("其他应用打开时：" + out);
  }
  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A one-element array lets the current action be shared by reference: onCreate fills slot 0
    // and MultiActionClickListener receives the same array object.
    final String[] action = new String[1];
    final SharedPreferences mPrefs = getSharedPreferences("defaults", MODE_PRIVATE);
    LinearLayout container = new LinearLayout(this);
    container.setOrientation(LinearLayout.VERTICAL);
    // Converts 24 dp to pixels, truncating; at density 2.0 this gives 48 px of padding on every
    // side.
    int dp = (int) (24 * getResources().getDisplayMetrics().density);
    container.setPadding(dp, dp, dp, dp);
    ScrollView scroll = new ScrollView(this);
    scroll.addView(container);
    setContentView(scroll);

    setTitle("默认行为");

    TextView t1 = new TextView(this);
    t1.setText("其他应用打开市场时");
    t1.setTextSize(13);
    container.addView(t1);
    final Button actBtn = new Button(this);
    // When the key has never been written, the action is "ask", which actionLabel shows with its
    // default label.
    action[0] = mPrefs.getString("open_default", "ask");
    actionLabel(actBtn, action[0]);
    actBtn.setOnClickListener(new MultiActionClickListener(this, action, mPrefs, actBtn, 1));
    container.addView(actBtn);

    TextView t2 = new TextView(this);
    t2.setText("入口与界面");
    t2.setTextSize(13);
    container.addView(t2);
    final CheckBox hideUploadEntry = new CheckBox(this);
    hideUploadEntry.setText("隐藏上传应用入口");
    hideUploadEntry.setChecked(mPrefs.getBoolean("hide_upload_entry", false));
    container.addView(hideUploadEntry);

    final CheckBox hideUrl = new CheckBox(this);
    hideUrl.setText("隐藏添加链接");
    hideUrl.setChecked(mPrefs.getBoolean("hide_url", false));
    container.addView(hideUrl);
    final CheckBox hidePick = new CheckBox(this);
    hidePick.setText("隐藏本地上传");
    hidePick.setChecked(mPrefs.getBoolean("hide_pick", false));
    container.addView(hidePick);
    final CheckBox hideInstalled = new CheckBox(this);
    hideInstalled.setText("隐藏从本地提取");
    hideInstalled.setChecked(mPrefs.getBoolean("hide_installed", false));
    container.addView(hideInstalled);
    // One listener instance serves all three boxes and holds references to each of them, so it can
    // see the state of the other two when any one changes.
    UploadMethodToggleListener methodListener = new UploadMethodToggleListener(this, hideUrl, hidePick, hideInstalled, mPrefs);
    hideUrl.setOnCheckedChangeListener(methodListener);
    hidePick.setOnCheckedChangeListener(methodListener);
    hideInstalled.setOnCheckedChangeListener(methodListener);

    TextView t3 = new TextView(this);
    t3.setText("应用详情");
    t3.setTextSize(13);
    container.addView(t3);
    final CheckBox onlyNew = new CheckBox(this);
    onlyNew.setText("只看新版");
    onlyNew.setChecked(mPrefs.getBoolean("only_new", false));
    container.addView(onlyNew);

    final CheckBox assistUpdate = new CheckBox(this);
    assistUpdate.setText("协助更新");
    // Unlike every other box here, assist_update is on by default when the key is absent.
    assistUpdate.setChecked(mPrefs.getBoolean("assist_update", true));
    container.addView(assistUpdate);

    TextView t5 = new TextView(this);
    t5.setText("首页板块");
    t5.setTextSize(13);
    container.addView(t5);
    final CheckBox hideCategory = new CheckBox(this);
    hideCategory.setText("隐藏分类");
    hideCategory.setChecked(mPrefs.getBoolean("hide_category", false));
    container.addView(hideCategory);

    final CheckBox hideRequests = new CheckBox(this);
    hideRequests.setText("隐藏求软");
    hideRequests.setChecked(mPrefs.getBoolean("hide_requests", false));
    container.addView(hideRequests);

    // Listeners are attached only after every box has been set from the stored values, so those
    // initial setChecked calls do not fire them. The integer is what tells the five otherwise
    // identical listeners apart.
    hideUploadEntry.setOnCheckedChangeListener(new PreferenceToggleListener(mPrefs, 0));
    onlyNew.setOnCheckedChangeListener(new PreferenceToggleListener(mPrefs, 1));
    assistUpdate.setOnCheckedChangeListener(new PreferenceToggleListener(mPrefs, 2));
    hideCategory.setOnCheckedChangeListener(new PreferenceToggleListener(mPrefs, 3));
    hideRequests.setOnCheckedChangeListener(new PreferenceToggleListener(mPrefs, 4));
  }

}

/*
 * Lets the user choose the download folder on primary storage, stored as a path relative to
 * /sdcard under "download_dir" in the "app" preferences. onCreate shows the saved or default
 * folder and wires the back, pick and reset buttons to DownloadDirClickListener (codes 0, 1, 2)
 * and the save button to ClickDispatcher with the text field. onActivityResult handles request
 * 1001 by turning the returned tree URI into a relative path, creating that folder if needed, then
 * saving it and updating currentDirView. That field is set in onCreate and must exist before a
 * result arrives.
 */
package com.bralelix.client;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltenia.ysc.R;

import base.BaseActivity;

import app.ui.DownloadDirClickListener;
import app.ui.ClickDispatcher;

import java.io.File;
import java.net.URLDecoder;

public class DownloadDirActivity extends BaseActivity {

  public TextView currentDirView;

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any other request code, a cancelled pick or a result without a URI is ignored.
    if (requestCode == 1001
        && resultCode == RESULT_OK
        && data != null
        && data.getData() != null) {
      String treeUri = data.getData().toString();
      String relative = null;
      try {
        // Decoding turns escaped separators back into ":" and "/", so
        // "…/tree/primary%3ADownload%2FApps" becomes "…/tree/primary:Download/Apps" and relative
        // ends up as "Download/Apps".
        String decoded = URLDecoder.decode(treeUri, "UTF-8");

        // 常见URI形式： content://.../tree/primary:Download/云烟市场
        int idx = decoded.indexOf("tree/primary:");
        if (idx >= 0) {
          relative = decoded.substring(idx + "tree/primary:".length());
          // Anything from the first '&' on is dropped.
          int amp = relative.indexOf('&');
          if (amp >= 0) relative = relative.substring(0, amp);
        }
      } catch (Exception ignored) {}

      // Null when the URI has no "tree/primary:" part, for example another storage volume, or when
      // decoding threw; empty when the storage root itself was picked. Either way nothing is
      // saved.
      if (relative == null || relative.isEmpty()) {
        Toast.makeText(this, "仅支持手机主存储目录，请换一个位置", Toast.LENGTH_LONG).show();
        return;
      }

      // 确认目录存在
      File dir = new File("/sdcard/" + relative);
      if (!dir.exists()) {
        // If mkdirs fails, the method returns before saving, so the previous setting stays in
        // effect.
        boolean ok = dir.mkdirs();
        if (!ok) {
          Toast.makeText(this, "无法创建目录", Toast.LENGTH_SHORT).show();
          return;
        }
      }

      // 保存并提示
      SharedPreferences prefs = getSharedPreferences("app", MODE_PRIVATE);
      // The same file and key are read by onCreate, so the new folder is shown the next time the
      // screen opens.
      prefs.edit().putString("download_dir", relative).apply();
      currentDirView.setText("当前目录：/sdcard/" + relative);
      Toast.makeText(this, "下载目录已设为 /sdcard/" + relative, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_download_dir);
    findViewById(R.id.btn_back).setOnClickListener(new DownloadDirClickListener(this, 0));

    currentDirView = (TextView) findViewById(R.id.tv_current_dir);
    final EditText inputDir = (EditText) findViewById(R.id.et_dir);
    Button saveBtn = (Button) findViewById(R.id.btn_save);
    Button resetBtn = (Button) findViewById(R.id.btn_reset);
    Button pickBtn = (Button) findViewById(R.id.btn_pick);

    SharedPreferences sp = getSharedPreferences("app", MODE_PRIVATE);
    // The default applies until a folder has been saved.
    String current = sp.getString("download_dir", "Download/云烟市场");
    currentDirView.setText("当前目录：/sdcard/" + current);
    inputDir.setHint("例如：Download/云烟市场");

    pickBtn.setOnClickListener(new DownloadDirClickListener(this, 1));

    saveBtn.setOnClickListener(new ClickDispatcher(this, 11, inputDir));

    resetBtn.setOnClickListener(new DownloadDirClickListener(this, 2));
  }
  public static final int DEFAULT_VALUE = 0;
  
}

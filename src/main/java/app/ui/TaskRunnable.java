/*
 * Runs one of three jobs chosen by mode, casting the four Object fields to different types in
 * each. Mode 0 downloads a file on the calling thread, posting progress percentages and then a
 * final result to the detail activity's UI thread. Mode 1 records a chosen signing file: it stores
 * a key in a shared one-element array and shows the file's path. Other modes rebuild the
 * update-check list from app JSON objects, filtered by the search text. Each listed app gets a
 * checkbox tied to its ignored-update flag and a detail button.
 */
package app.ui;

import android.app.ProgressDialog;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.RequestsActivity;
import com.bralelix.client.UpdateCheckActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealCall;

import org.json.JSONArray;
import org.json.JSONObject;

import runners.ValueRunnable;

public final class TaskRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final Object url;
    public final Object file;
    public final Object extra;

    public TaskRunnable(Object target, Object url, Object file, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.url = url;
        this.file = file;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AppDetailActivity activity = (AppDetailActivity) this.target;
                String downloadUrl = (String) this.url;
                File dest = (File) this.file;
                ProgressDialog dialog = (ProgressDialog) this.extra;
                boolean success = false;
                String errMsg = null;
                try {
                    Request request = new Request.Builder().url(downloadUrl).build();
                    // execute() blocks until the response arrives, so this mode must not run on
                    // the main thread; all UI work goes through runOnUiThread.
                    Response response = ((RealCall) ApiClient.httpClient.newCall(request)).execute();
                    if (!response.isSuccessful()) {
                        throw new Exception("服务器返回 HTTP " + response.code());
                    }
                    // contentLength() is -1 when the server sends no length; the loop then still
                    // writes the data but posts no progress.
                    long totalBytes = response.body() != null ? response.body().contentLength() : -1L;
                    InputStream inputStream = response.body() != null ? response.body().byteStream() : null;
                    if (inputStream == null) {
                        throw new Exception("空响应");
                    }
                    FileOutputStream fos = new FileOutputStream(dest);
                    byte[] buffer = new byte[8192];
                    long downloaded = 0L;
                    int len;
                    while ((len = inputStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                        downloaded += len;
                        if (totalBytes > 0L) {
                            // The percentage is computed in long arithmetic before narrowing; for
                            // example, 4096 of 16384 bytes gives 409600 / 16384 = 25. A progress
                            // update is posted after every buffer of up to 8192 bytes.
                            int percent = (int) (downloaded * 100L / totalBytes);
                            activity.runOnUiThread(new ValueRunnable(percent, 2, dialog));
                        }
                    }
                    fos.close();
                    inputStream.close();
                    success = true;
                } catch (Exception e2) {
                    // Any failure, including a non-2xx status or an empty body, keeps its message
                    // for the result and deletes the partial file.
                    errMsg = e2.getMessage();
                    dest.delete();
                }
                // The result runnable is posted on both paths; success is true only when the
                // stream was copied to the end.
                activity.runOnUiThread(new ActionRunnable((AppDetailActivity) this.target, dialog, success, (File) this.file, errMsg));
                break;
            case 1:
                String[] tag = (String[]) this.target;
                String uniqueKey = (String) this.url;
                TextView tvSignFile = (TextView) this.file;
                String signPath = (String) this.extra;
                // tag is a one-element array shared with the caller, so writing index 0 makes the
                // key visible to anyone holding the same array.
                tag[0] = uniqueKey;
                tvSignFile.setText("已选择：" + signPath);
                break;
            default:
                UpdateCheckActivity activity2 = (UpdateCheckActivity) this.target;
                LinearLayout listContainer = (LinearLayout) this.url;
                EditText searchInput = (EditText) this.file;
                List list = (List) this.extra;
                boolean active = UpdateCheckActivity.active;
                // Clearing first makes each call a full rebuild, so repeated searches never stack
                // rows.
                listContainer.removeAllViews();
                // The keyword is trimmed and lower-cased, and an empty keyword matches every app.
                // Otherwise a case-insensitive substring of the name or slug is enough; for
                // example, Chat matches the slug my-chat.
                String keyword = searchInput.getText().toString().trim().toLowerCase();
                for (JSONObject jsonObject : (List<JSONObject>) list) {
                    String name = jsonObject.optString("name");
                    String slug = jsonObject.optString("slug");
                    String desc = jsonObject.optString("description", "");
                    if (keyword.isEmpty() || name.toLowerCase().contains(keyword) || slug.toLowerCase().contains(keyword)) {
                        String packageName = null;
                        JSONArray versions = jsonObject.optJSONArray("versions");
                        if (versions != null) {
                            // the last version with a non-empty package name wins
                            for (int j = 0; j < versions.length(); j++) {
                                JSONObject verItem = versions.optJSONObject(j);
                                String pn = verItem == null ? null : verItem.optString("packageName", null);
                                if (pn != null && !pn.isEmpty()) {
                                    packageName = pn;
                                }
                            }
                        }
                        LinearLayout row = new LinearLayout(activity2);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        row.setPadding(16, 12, 16, 12);
                        CheckBox cb = new CheckBox(activity2);
                        cb.setText(name);
                        // The checkbox starts from the stored ignored flag, and its listener
                        // writes changes back under the same package name. That name is null when
                        // no version lists one.
                        cb.setChecked(UpdateCheckActivity.isUpdateIgnored(activity2, packageName));
                        cb.setOnCheckedChangeListener(new CheckedChangeListener(activity2, packageName, 1));
                        // Zero width with weight 1 lets the checkbox take the space left beside
                        // the detail button.
                        row.addView(cb, new LinearLayout.LayoutParams(0, -2, 1f));
                        Button detail = new Button(activity2);
                        detail.setText("详情");
                        detail.setTextSize(12f);
                        // Without a package name the detail button is disabled, though its
                        // listener is still attached.
                        if (packageName == null) {
                            detail.setEnabled(false);
                        }
                        detail.setOnClickListener(new ActionClickListener(activity2, name, desc, 8));
                        row.addView(detail);
                        listContainer.addView(row);
                    }
                }
                // A placeholder row is added only when no app passed the filter.
                if (listContainer.getChildCount() == 0) {
                    TextView empty = new TextView(activity2);
                    empty.setText("没有匹配的应用");
                    empty.setPadding(32, 24, 32, 24);
                    listContainer.addView(empty);
                }
                break;
        }
    }
}

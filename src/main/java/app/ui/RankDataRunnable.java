/*
 * Applies a ranking download to RankActivity. Kind 0 parses the full app list, and any other kind
 * parses a follow ranking. Both show the status code when the request failed and a parse-error
 * toast when the body is not a JSON array of objects. On success the activity's lists are replaced
 * outright, not appended, and refreshList redraws; kind 0 rebuilds the category spinner first.
 */
package app.ui;

import android.widget.Toast;

import com.bralelix.client.RankActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RankDataRunnable implements Runnable {
    public final int kind;
    public final RankActivity activity;
    public final boolean success;
    public final int code;
    public final String body;

    public RankDataRunnable(RankActivity activity, boolean success, int code, String body, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.success = success;
        this.code = code;
        this.body = body;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                if (!this.success) {
                    Toast.makeText(this.activity, "加载失败: " + this.code, Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    try {
                        JSONArray arr = new JSONArray(this.body);
                        RankActivity rankActivity = this.activity;
                        // Fresh lists are assigned before the loop. If an element is not an
                        // object, parsing stops there, the lists keep only the rows read so far,
                        // and populateCategorySpinner and refreshList are skipped.
                        rankActivity.allApps = new ArrayList();
                        rankActivity.categoryNames = new ArrayList();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            rankActivity.allApps.add(obj);
                            // Category names are collected in first-seen order without duplicates,
                            // and rows with no category count as 其他. For example, categories [游戏,
                            // 工具, 游戏] give names [游戏, 工具].
                            String cat = obj.optString("category", "其他");
                            if (!rankActivity.categoryNames.contains(cat)) {
                                rankActivity.categoryNames.add(cat);
                            }
                        }
                        rankActivity.populateCategorySpinner();
                        rankActivity.refreshList();
                        break;
                    } catch (Exception e) {
                        Toast.makeText(this.activity, "数据解析失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
            default: {
                if (!this.success) {
                    Toast.makeText(this.activity, "加载失败: " + this.code, Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    try {
                        JSONArray arr = new JSONArray(this.body);
                        RankActivity rankActivity = this.activity;
                        // Only followRanking is replaced; allApps and categoryNames are left as
                        // they were, so the spinner is not rebuilt.
                        rankActivity.followRanking = new ArrayList();
                        for (int i = 0; i < arr.length(); i++) {
                            rankActivity.followRanking.add(arr.getJSONObject(i));
                        }
                        rankActivity.refreshList();
                        break;
                    } catch (Exception e) {
                        Toast.makeText(this.activity, "数据解析失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        }
    }
}

/*
 * Handles three actions on one request row of RequestsActivity, picked by type. Type 0 fetches
 * /api/requests/<requestId> through ApiClient.enqueueRequest, with a RequestsResultCallback tagged
 * 0. Type 1 opens AppDetailActivity for the id. Any other type looks up the request's category in
 * the activity's requests array and opens UploadAppActivity to reply with it.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.RequestsActivity;
import com.bralelix.client.UploadAppActivity;

import okhttp3.Request;

import org.json.JSONObject;

// 定义一个监听器类，用于处理请求按钮的点击事件
public final class RequestsClickListener implements View.OnClickListener {
  // 存储相关的活动对象
  public final RequestsActivity activity;
  // 存储请求的ID
  public final String requestId;
  // 存储监听器的类型
  public final int type;

  // 构造函数，初始化监听器的活动对象、请求ID和类型
  public RequestsClickListener(RequestsActivity activity, String requestId, int type) {
    this.type = type;
    this.activity = activity;
    this.requestId = requestId;
  }

  @Override
  public final void onClick(View view) {
    switch (this.type) {
        // The builder is given no method, so OkHttp sends a GET. The callback gets the same
        // requestId so it can act on the row.
        case 0:
            // 请求该ID对应的接口
            RequestsResultCallback dismissCtx = new RequestsResultCallback(this.activity, this.requestId, 0);
            // 构建请求
            Request request = new Request.Builder()
                .url(ApiClient.base + "/api/requests/" + this.requestId)
                .build();
            // 发送请求
            ApiClient.enqueueRequest(request, dismissCtx);
            break;

        case 1:
            // View detail action: 查看APP详情
            this.activity.startActivity(AppDetailActivity.createIntent(this.activity, this.requestId));
            break;

        default:
            // Reply action: 回复请求
            // 提取请求分类信息
            String category = null;
            // A linear scan of the activity's JSON array stops at the first matching id. Any
            // exception, such as a non-object element, is swallowed and leaves category null.
            try {
                // 遍历请求列表，找到匹配的请求
                if (this.activity.requests != null) {
                    for (int i = 0; i < this.activity.requests.length(); i++) {
                        JSONObject item = this.activity.requests.getJSONObject(i);
                        // optString returns an empty string when "id" is absent, so entries
                        // without an id only match an empty requestId.
                        if (this.requestId.equals(item.optString("id"))) {
                            // 提取分类信息
                            category = item.optString("category", null);
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            // 如果获取到分类信息，启动回复界面；否则提示未获取到分类
            if (category != null && !category.isEmpty()) {
                // Both extras are set only when a non-empty category was found. A null requests
                // array, no match or an empty category shows the toast instead.
                Intent intent = new Intent(this.activity, UploadAppActivity.class);
                // 传递请求ID和分类信息到回复界面
                intent.putExtra("reply_request_id", this.requestId);
                // 传递分类信息到回复界面
                intent.putExtra("reply_category", category);
                // 启动回复界面
                this.activity.startActivity(intent);
            } else {
                // 提示未获取到分类信息
                Toast.makeText(this.activity, "未取得帖子分类，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            break;
    }
  }
}

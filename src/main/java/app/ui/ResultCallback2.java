/*
 * Routes a (code, message, success) result to one of three handlers chosen by type. The four
 * Object fields mean different things per type. Type 0 hands an AppDetailActivity, two string
 * lists and a Button to a UserSearchRunnable on the UI thread. Type 1 runs an AppUploadTask on the
 * UploadAppActivity UI thread with a dialog, version and package name. Any other type finishes an
 * UploadTask: success and non-403 failures clear the cached request, update the notification and
 * reporter, and count down the latch. A 403 instead posts an update request.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.Button;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.UploadAppActivity;
import com.bralelix.client.UploadService;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

// 定义一个实现ResponseCallback3接口的类，用于处理结果回调
public final class ResultCallback2 implements ResponseCallback3 {
  /**
   * Each field is cast in onResponse by position (host, latch, url, extra), so the constructor
   * arguments must match the types the chosen branch expects.
   */
  public final Object url;
  public final Object host;
  public final Object latch;
  public final Object extra;

  public final int type;

  // 构造函数，初始化类的各个成员变量
  public ResultCallback2(Object host, Object latch, Object url, Object extra, int type) {
    this.type = type;
    this.host = host;
    this.latch = latch;
    this.url = url;
    this.extra = extra;
  }

  @Override
  public final void onResponse(int code, String message, boolean success) {
    switch (this.type) {
        case 0:
          AppDetailActivity activity = (AppDetailActivity) this.host;
          // For type 0, the latch and url fields hold the versions and categories lists, and extra
          // holds the Button.
          List<String> versionsOut = (List<String>) this.latch;
          List<String> categoriesOut = (List<String>) this.url;
          Button button = (Button) this.extra;
          // 调用活动类的方法，传递相关参数
          activity.runOnUiThread(
              new UserSearchRunnable(
                  code, button, activity, message, versionsOut, categoriesOut, success));
          break;

        case 1:
          // 上传应用的逻辑处理
          UploadAppActivity uploadActivity = (UploadAppActivity) this.host;
          AlertDialog progressDialog = (AlertDialog) this.latch;
          String successVersion = (String) this.url;
          String packageName = (String) this.extra;
          // 调用活动类的方法，传递相关参数
          uploadActivity.runOnUiThread(new AppUploadTask(uploadActivity, progressDialog, message, success, successVersion, packageName));
          break;

        default:
          // 上传任务的逻辑处理
          UploadTask currentTask = (UploadTask) this.host;
          CountDownLatch countDownLatch = (CountDownLatch) this.latch;
          String downloadUrl = (String) this.url;
          UploadService uploadService = (UploadService) this.extra;
          // Success and non-403 failure both remove the task from ApiClient.requestCache and show
          // notification 2002. Only their title and text differ.
          if (success) {
                        ApiClient.requestCache.remove(currentTask.id);
                        UploadService currentService = UploadService.instance;
                        if (currentService != null) {
                            currentService.clearProgress();
                          currentService.showNotification(2002, currentService.buildNotification("上传完成", currentTask.appName + "：已发布成功", false));
                        }
                      UploadProgressCallback reporter = currentTask.reporter;
                      if (reporter != null) {
                          reporter.onUploadResult("已发布成功", true);
                        }
                        // Releases the thread waiting on this latch once the outcome is reported.
                        countDownLatch.countDown();
                    } else if (code == 403) {
                      // 403 时改为提交更新请求
                      String recordedAttachments = currentTask.appId;
                      String notesFile = currentTask.version;
                      String buildNumberFile = currentTask.buildNumber;
                      String changelogFile = currentTask.changelog;
                      // File.length returns the size in bytes, or 0 when the APK file no longer
                      // exists.
                      long totalSize = currentTask.apkFile.length();
                      String restoreFile = currentTask.packageName;
                      String silentFile = currentTask.altBuildNumber;
                      // The update request's outcome, including a local construction failure, goes
                      // to ResultCallback kind 8 with the same task and service. ResponseCallback2
                      // kind 8 is used as the OkHttp callback.
                      ResultCallback superCallback = new ResultCallback(
                          currentTask,
                        8,
                        uploadService);
                      OkHttpClient httpClient = ApiClient.httpClient;
                      try {
                       JSONObject payloadJson2 = new JSONObject();
                       payloadJson2.put("version", notesFile);
                       payloadJson2.put("filePath", downloadUrl);
                       payloadJson2.put("fileSize", totalSize);
                       payloadJson2.put("platform", "android");
                       // Null task fields are sent as empty strings, so the payload always carries
                       // these keys.
                       payloadJson2.put("buildNumber", buildNumberFile == null ? "" : buildNumberFile);
                       payloadJson2.put("changelog", changelogFile == null ? "" : changelogFile);
                       payloadJson2.put("packageName", restoreFile == null ? "" : restoreFile);
                       // A non-empty altBuildNumber overwrites the buildNumber put just above. For
                       // example, buildNumber "12" with altBuildNumber "12b" sends "12b".
                       if (silentFile != null && !silentFile.isEmpty()) {
                       try {
                       payloadJson2.put("buildNumber", silentFile);
                        } catch (Exception ignored) {
                        }
                        }
                      MediaType JSONType2 = MediaType.parse(
                          "application/json; charset=utf-8");
                      RequestBody supportBody = RequestBody.create(
                        JSONType2,
                           payloadJson2.toString());
                       // The Cookie header is the stored cookie, or an empty string when none is
                       // saved.
                       Request apiReq2 = new Request.Builder().url(ApiClient.base + "/api/apps/" + recordedAttachments + "/update-request").header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "").post(supportBody).build();
                        Call dynCall = httpClient.newCall(apiReq2);
                        ResponseCallback2 requestCall = new ResponseCallback2(
                          superCallback,
                          8);
                      dynCall.enqueue(requestCall);
                        } catch (Exception e) {
                       // Code 0 marks a failure raised before any HTTP exchange.
                       superCallback.onResponse(0, "构造请求失败", false);
                        }
                    } else {
                       ApiClient.requestCache.remove(currentTask.id);
                        String msgResp = "上传失败";
                        try {
                          // The message is parsed as JSON for its "error" field. {"error":"x"}
                          // gives "x", and a non-JSON message or a missing key keeps the default
                          // text.
                          msgResp = new JSONObject(message).optString("error", msgResp);
                        } catch (Exception ignored) {
                        }
                        UploadService currentService = UploadService.instance;
                        if (currentService != null) {
                            currentService.clearProgress();
                           currentService.showNotification(2002, currentService.buildNotification("上传失败", currentTask.appName + "：" + msgResp, false));
                        }
                        UploadProgressCallback reporter = currentTask.reporter;
                        if (reporter != null) {
                        reporter.onUploadResult(msgResp, false);
                        }
                    countDownLatch.countDown();
          }
          break;
    }
  }
}

/*
 * Moves a profile API result onto the ProfileActivity UI thread as a ProfileUpdateTask carrying
 * success and message. The response code is not passed on.
 */
package app.ui;

import com.bralelix.client.ProfileActivity;

// 定义一个实现ResponseCallback3接口的类，用于处理用户资料的回调逻辑
public final class ProfileResultCallback implements ResponseCallback3 {

  public final ProfileActivity activity;
  public final int type;

  public ProfileResultCallback(ProfileActivity activity, int type) {
    this.type = type;
    this.activity = activity;
  }

  @Override
  public final void onResponse(int code, String msg, boolean success) {
    // 根据传入的类型决定不同的操作
    switch (this.type) {
        // The mapping is not one-to-one: type 0 gives task kind 1, type 1 gives kind 0, and any
        // other type gives kind 2. Both numberings must change together.
        case 0:
          this.activity.runOnUiThread(new ProfileUpdateTask(this.activity, success, msg, 1));
          break;
        case 1:
          this.activity.runOnUiThread(new ProfileUpdateTask(this.activity, success, msg, 0));
          break;
        default:
          this.activity.runOnUiThread(new ProfileUpdateTask(this.activity, success, msg, 2));
          break;
      }
  }
}

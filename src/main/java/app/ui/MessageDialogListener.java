/*
 * Answers a dialog button for the update request identified by key. Type 0 approves it, and every
 * other type rejects it. Both call ApiClient.reviewUpdateRequest with a MessagesResultCallback for
 * the activity, tagged 5 for approval and 3 for rejection.
 */
package app.ui;

import android.content.DialogInterface;

import com.bralelix.client.MessagesActivity;

// 定义一个监听器类，用于处理消息对话框的点击事件
public final class MessageDialogListener implements DialogInterface.OnClickListener {

  // 关联的消息界面
  public final MessagesActivity activity;
  // 请求的键
  public final String key;
  // 监听器的类型
  public final int type;

  // 构造函数，用于初始化类的成员变量
  public MessageDialogListener(MessagesActivity activity, String key, int type) {
    this.type = type;
    this.activity = activity;
    this.key = key;
  }

  // 实现 OnClickListener 接口中的 onClick 方法
  @Override
  final public void onClick(DialogInterface dialog, int which) {
    // Writing default before case 0 does not change matching: type 0 still reaches the approve
    // branch.
    switch (this.type) {
        // 处理类型为0以外的请求
        default: {
          // 调用客户端方法进行拒绝操作
          var callback = new MessagesResultCallback(this.activity, 3);
          ApiClient.reviewUpdateRequest(callback, key, false);
          break;
        }
        // 处理类型为0的请求
        case 0: {
          // 调用客户端方法进行批准操作
          var callback = new MessagesResultCallback(this.activity, 5);
          ApiClient.reviewUpdateRequest(callback, key, true);
          break;
        }
      }
  }
}

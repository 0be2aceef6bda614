/*
 * Builds the profile page. In guest mode it shows a login prompt, hides the upload, my-apps,
 * feedback and update-check entries, and wires only settings, about and downloads. When logged in
 * it shows the user name, wires each entry to a NavClickListener mode, and inserts fans and
 * follows buttons below my apps, with counts loaded by CountCallback. Preference flags can hide
 * the upload and update-check entries. onResume refreshes the upload-queue entry and the user name
 * each time the page comes back.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralelix.client.UploadService;
import com.raltenia.ysc.R;

import util.TextUtils2;

/** 我的页：用户信息 + 上传应用等入口 */
public class MineFragment extends androidx.fragment.app.Fragment {

    /**
     * Assigned only at the end of the logged-in setup and cleared in onDestroyView(). The guest
     * branch returns before assigning it, so it stays null in guest mode.
     */
    public static MineFragment currentInstance;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        if (ApiClient.guestMode) {
            TextView tvUser = view.findViewById(R.id.tv_user);
            tvUser.setText("游客（点击登录）");
            // Guest mode passes NavClickListener modes 0, 6, 7 and 8. The logged-in branch uses
            // different mode numbers for the same settings, about and download buttons.
            tvUser.setOnClickListener(new NavClickListener(this, 0));
            int[] allHide = {R.id.btn_upload_app, R.id.btn_upload_queue, R.id.btn_my_apps, R.id.btn_feedback, R.id.btn_check_update};
            // GONE, not INVISIBLE, so the hidden entries take no layout space.
            for (int id : allHide) view.findViewById(id).setVisibility(View.GONE);
            view.findViewById(R.id.btn_settings).setOnClickListener(new NavClickListener(this, 6));
            view.findViewById(R.id.btn_about).setOnClickListener(new NavClickListener(this, 7));
            // 游客可进：下载管理、设置、关于；隐藏：上传相关、我的应用、反馈、版本检测
            view.findViewById(R.id.btn_download_manager).setOnClickListener(new NavClickListener(this, 8));
            // Returning here skips the guide, the fans and follows buttons, currentInstance and
            // the background task.
            return;
        }
        androidx.fragment.app.FragmentActivity activity = getActivity();
        com.google.android.material.timepicker.AppHelpers.showGuide(activity, "mine", true);

        TextView tvUser = view.findViewById(R.id.tv_user);
        String name = ApiClient.getUserName();
        // An empty name starts a session fetch, but this pass still shows the placeholder. onViewCreated
        // reads the name again each time it runs.
        if (name.isEmpty()) {
            ApiClient.fetchSession();
        }
        tvUser.setText(name.isEmpty() ? "已登录用户" : name);
        tvUser.setOnClickListener(new NavClickListener(this, 9));

        // 上传入口可通过偏好设置隐藏
        boolean hideUpload = getContext() != null && getContext().getSharedPreferences("defaults", android.content.Context.MODE_PRIVATE).getBoolean("hide_upload_entry", false);
        // hideUpload is false when getContext() returns null, so in that case the entry stays visible.
        view.findViewById(R.id.btn_upload_app).setVisibility(hideUpload ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.btn_upload_app).setOnClickListener(new NavClickListener(this, 10));
        view.findViewById(R.id.btn_download_manager).setOnClickListener(new NavClickListener(this, 11)); // 下载管理
        view.findViewById(R.id.btn_upload_queue).setOnClickListener(new NavClickListener(this, 12)); // 上传中列表
        view.findViewById(R.id.btn_my_apps).setOnClickListener(new NavClickListener(this, 13)); // 我的应用
        // 粉丝入口：动态插入到"我的应用"按钮下方
        Button btnFans = new Button(getContext());
        btnFans.setText("我的粉丝 …");
        btnFans.setTextSize(14f);
        android.view.ViewGroup myAppsParent = (android.view.ViewGroup) view.findViewById(R.id.btn_my_apps).getParent();
        int myAppsIdx = myAppsParent.indexOfChild(view.findViewById(R.id.btn_my_apps));
        // Inserts right after my apps. For example, with my apps at index 3 the fans button goes
        // to index 4 and later children shift down.
        int fanIdx = Math.max(0, myAppsIdx + 1);
        myAppsParent.addView(btnFans, fanIdx);
        btnFans.setOnClickListener(new ClickDispatcher(this, 19, view));
        String myUid = ApiClient.getUserId();
        // Without a user id the button stays in the layout but is hidden, and no count request is
        // made.
        if (myUid != null && !myUid.isEmpty()) {
            ApiClient.getFollowers(myUid, new CountCallback(this, btnFans, 1));
        } else {
            btnFans.setVisibility(View.GONE);
        }
        // 关注入口
        Button btnFollows = new Button(getContext());
        btnFollows.setText("我的关注 …");
        btnFollows.setTextSize(14f);
        btnFollows.setTag("btn_my_follows");
        // Goes right after the fans button, giving the order my apps, fans, follows.
        myAppsParent.addView(btnFollows, Math.max(0, myAppsParent.indexOfChild(btnFans) + 1));
        btnFollows.setOnClickListener(new NavClickListener(this, 1)); // 关注列表
        String followsUid = ApiClient.getUserId();
        if (followsUid != null && !followsUid.isEmpty()) {
            // getMyFollows takes no id. The id is checked here only to decide whether the button
            // is shown.
            ApiClient.getMyFollows(new CountCallback(this, btnFollows, 0));
        } else {
            btnFollows.setVisibility(View.GONE);
        }
        view.findViewById(R.id.btn_feedback).setOnClickListener(new NavClickListener(this, 2)); // 反馈

        // 版本检测入口可通过偏好设置隐藏
        boolean hideCheck = getContext() != null && getContext().getSharedPreferences("defaults", android.content.Context.MODE_PRIVATE).getBoolean("disable_update_check", false);
        view.findViewById(R.id.btn_check_update).setVisibility(hideCheck ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.btn_check_update).setOnClickListener(new NavClickListener(this, 3));
        view.findViewById(R.id.btn_settings).setOnClickListener(new NavClickListener(this, 4));
        view.findViewById(R.id.btn_about).setOnClickListener(new NavClickListener(this, 5));

        // Set only after every view is wired, so code reading currentInstance sees a fully built
        // page.
        currentInstance = this;
        // Starts a new plain thread running SingleArgTask mode 15 with this fragment each time a
        // logged-in view is created.
        new Thread(new androidx.activity.SingleArgTask(15, this)).start();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cleared so the static field does not keep a fragment whose view is gone.
        currentInstance = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Guests only get the label reset; the queue entry stays hidden as set in onViewCreated.
        if (ApiClient.guestMode) {
            TextView tvUser = getView() == null ? null : getView().findViewById(R.id.tv_user);
            if (tvUser != null) tvUser.setText("游客（点击登录）");
            return;
        }
        // 上传队列为空时隐藏入口
        if (getView() != null) {
            Button btnUploadQueue = getView().findViewById(R.id.btn_upload_queue);
            if (btnUploadQueue != null) {
                // Shown while an upload is running or queued. Nothing running and an empty queue
                // hides it.
                boolean hasQueue = UploadService.currentUpload != null || !UploadService.queue.isEmpty();
                btnUploadQueue.setVisibility(hasQueue ? View.VISIBLE : View.GONE);
                int size = UploadService.getActiveUploads().size();
                // The label counts getActiveUploads() rather than the queue. For example, three
                // active uploads show 上传中（3）, and zero shows the plain label.
                btnUploadQueue.setText(size > 0 ? TextUtils2.concat("上传中（", size, "）") : "上传中");
            }
        }
        // 刷新用户名
        TextView tvUser = getView() == null ? null : getView().findViewById(R.id.tv_user);
        if (tvUser != null) {
            String name = ApiClient.getUserName();
            // Re-reads the name, so a name loaded since onViewCreated replaces the placeholder.
            tvUser.setText(name.isEmpty() ? "已登录用户" : name);
        }
    }

}

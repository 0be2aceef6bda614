/*
 * Clickable span that links a publisher to their profile. Guests get a toast asking them to log
 * in. Logged-in users open ProfileActivity for the span's publisherId.
 */
package app.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.ProfileActivity;

/**
 * 用户主页跳转链接。
 * 游客模式下提示登录，否则打开用户主页。
 */
public final class ProfileLinkSpan extends ClickableSpan {
    public final AppDetailActivity activity;
    public final AppVersion profile;

    public ProfileLinkSpan(AppDetailActivity activity, AppVersion profile) {
        this.activity = activity;
        this.profile = profile;
    }

    @Override
    public final void onClick(View v) {
        if (ApiClient.guestMode) {
            Toast.makeText(activity, "登录后可查看用户主页", Toast.LENGTH_SHORT).show(); return;
        }
        // A null or empty publisherId makes the click do nothing.
        if (profile.publisherId != null && !profile.publisherId.isEmpty()) {
            activity.startActivity(ProfileActivity.createIntent(activity, profile.publisherId));
        }
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // Draws the link in a fixed opaque blue with no underline, replacing the default
        // ClickableSpan link color and underline.
        ds.setColor(0xFF1E88E5); ds.setUnderlineText(false);
    }
}

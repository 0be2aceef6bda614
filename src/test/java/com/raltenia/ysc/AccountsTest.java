/*
 * Robolectric tests of the account flows, run against AppTest's backend object, whose agreement,
 * users and mailed codes each test seeds or changes directly. Tests drive real activities by
 * clicking views found by id or label. They wait for asynchronous results with waitFor or by
 * idling the main looper. Then they check toasts, dialogs, stored preferences and ApiClient's
 * session state.
 */
package com.raltenia.ysc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bralelix.client.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.ui.ApiClient;

/** Accounts: agreement, register, log in, guest, one-click sign-in, session end, account, reset, profile. */
public class AccountsTest extends AppTest {

    @Test
    public void agreementIsAskedAgainOnlyWhenItsVersionChanges() throws Exception {
        // The first start and the second launch share one agreement version; the second launch is
        // only expected to reach started.
        start();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> second.get().started);
        // Raising the backend's version is what makes the next launch ask again; its dialog must
        // name v2 and say it was updated.
        backend.agreement.put("version", 2);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> textOf(latestDialog()).contains("用户协议 v2"));
        assertTrue(textOf(latestDialog()).contains("已更新"));
    }

    @Test
    public void agreementMustBeReadToItsEndAndDecliningOpensUninstall() throws Exception {
        // 300 lines make the agreement long enough to need scrolling, so the read button is
        // refused while the end has not been reached.
        backend.agreement.put("content", "条款\n".repeat(300));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> latestDialog() != null);
        AlertDialog prompt = (AlertDialog) latestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog text = (AlertDialog) latestDialog();
        // Idling lets the text dialog settle before its positive button is pressed without any
        // scrolling.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        text.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("请滑动到底部后点击已读", ShadowToast.getTextOfLatestToast());
        text.dismiss();
        // Declining asks for confirmation; confirming must start ACTION_DELETE with this package's
        // URI, which is the uninstall request.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AlertDialog confirm = (AlertDialog) latestDialog();
        assertTrue(textOf(confirm).contains("确认不同意"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.raltenia.ysc", uninstall.getDataString());
    }

    @Test
    public void registerChecksFieldsSendsCodeAndSignsIn() {
        MainActivity activity = start();
        waitFor(() -> activity.findViewById(R.id.btn_goto_register) != null);
        activity.findViewById(R.id.btn_goto_register).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_register) != null);
        View root = activity.getWindow().getDecorView();
        // Pressing register with every field empty must give the fill-all-fields toast.
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals("请填写所有字段（含验证码）", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_name, "小明");
        type(root, R.id.et_email, "ming@example.com");
        activity.findViewById(R.id.btn_send_code).performClick();
        // The wait needs both the code stored by the backend and the send button showing its
        // countdown, whose label contains "s)".
        waitFor(() -> backend.lastCode("ming@example.com") != null && ((Button) activity.findViewById(R.id.btn_send_code)).getText().toString().contains("s)"));
        type(root, R.id.et_code, backend.lastCode("ming@example.com"));
        // Matching but short passwords hit the length rule first, and long but different ones hit
        // the match rule; only the third press, with both right, signs in.
        type(root, R.id.et_password, "short");
        type(root, R.id.et_confirm, "short");
        activity.findViewById(R.id.btn_register).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("密码需至少8位"));
        type(root, R.id.et_password, "Password1");
        type(root, R.id.et_confirm, "Password2");
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_confirm, "Password1");
        activity.findViewById(R.id.btn_register).performClick();
        // A successful registration shows the bottom tabs and stores the registered name as the
        // session user.
        waitFor(() -> activity.bottomNav.getVisibility() == View.VISIBLE && "小明".equals(ApiClient.getUserName()));
        assertTrue(ApiClient.isLoggedIn());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndTheRightOneOpensTheTabs() {
        backend.addUser("li@example.com", "Secret123", "小李", "publisher");
        // The wrong password must show the server's own message and re-enable the login button,
        // which the retry below depends on.
        MainActivity activity = logIn("li@example.com", "nope");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()) && activity.findViewById(R.id.btn_login).isEnabled());
        type(activity.getWindow().getDecorView(), R.id.et_password, "Secret123");
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "小李".equals(ApiClient.getUserName()) && activity.bottomNav.getVisibility() == View.VISIBLE);
        // The right password keeps the session cookie and the backend's role, and shows the
        // beginner's guide dialog.
        assertTrue(ApiClient.getCookie().contains("session-token="));
        assertEquals("publisher", ApiClient.getUserRole());
        assertTrue(shownDialogs().contains("新手引导"));
    }

    @Test
    public void guestBrowsesWithoutAnAccount() {
        MainActivity activity = start();
        waitFor(() -> activity.findViewById(R.id.btn_guest) != null);
        activity.findViewById(R.id.btn_guest).performClick();
        waitFor(() -> activity.bottomNav.getVisibility() == View.VISIBLE);
        // Guest mode is set both in ApiClient and in the "app" preferences, with no signed-in
        // user.
        assertTrue(ApiClient.guestMode);
        assertTrue(activity.getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("guest_mode", false));
        assertFalse(ApiClient.isLoggedIn());
    }

    @Test
    public void oneClickSignInReturnsThroughTheDeepLink() throws Exception {
        backend.addUser("wang@example.com", "Secret123", "小王", "publisher");
        MainActivity activity = start();
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("账号中心 一键登录"));
        Button sso = (Button) findButton(activity.getWindow().getDecorView(), "账号中心 一键登录");
        sso.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Uri authorize = shadowOf(activity).getNextStartedActivity().getData();
        // The authorize request must carry the app's own deep link as its callback.
        assertEquals("yunyan://sso/callback", authorize.getQueryParameter("callback"));
        // The other app signs the user in and calls back.
        okhttp3.Response answer = ApiClient.httpClient.newCall(new okhttp3.Request.Builder()
                .url(authorize.toString() + "&email=wang@example.com").build()).execute();
        // The backend answers the authorize URL with the redirect deep link; passing it to
        // onNewIntent completes the sign-in the same way a real return to the app does.
        String redirect = new JSONObject(answer.body().string()).getString("redirect");
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
        waitFor(() -> "小王".equals(ApiClient.getUserName()) && activity.bottomNav.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSuspendedAccountIsSignedOutWithTheServersMessage() throws Exception {
        JSONObject user = backend.addUser("zhao@example.com", "Secret123", "小赵", "publisher");
        MainActivity activity = logIn("zhao@example.com", "Secret123");
        waitFor(() -> activity.bottomNav.getVisibility() == View.VISIBLE);
        // The suspension is set on the backend only; getMessages makes the next request, after
        // which the client must sign out and show the server's message.
        user.put("status", "suspended");
        ApiClient.getMessages(null);
        waitFor(() -> !ApiClient.isLoggedIn() && shownDialogs().contains("停止使用"));
        ((androidx.appcompat.app.AlertDialog) dialogWith("停止使用")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming that dialog returns to the login form with the tabs hidden.
        waitFor(() -> activity.findViewById(R.id.btn_login) != null);
        assertEquals(View.GONE, activity.bottomNav.getVisibility());
    }

    @Test
    public void editProfileStoresTheNewName() {
        backend.addUser("chen@example.com", "Secret123", "小陈", "publisher");
        logIn("chen@example.com", "Secret123");
        waitFor(() -> "小陈".equals(ApiClient.getUserName()));
        com.bralelix.client.EditProfileActivity edit = Robolectric.buildActivity(com.bralelix.client.EditProfileActivity.class).setup().get();
        // The nickname field is set directly; saving must update both the client's stored name and
        // the backend's record.
        edit.nicknameInput.setText("陈老师");
        findButton(edit.getWindow().getDecorView(), "保存昵称").performClick();
        waitFor(() -> "陈老师".equals(ApiClient.getUserName()));
        assertEquals("陈老师", backend.users.get("chen@example.com").optString("name"));
    }

    @Test
    public void resetPasswordWithTheMailedCode() {
        backend.addUser("sun@example.com", "OldSecret1", "小孙", "publisher");
        com.bralelix.client.ResetPasswordActivity reset = Robolectric.buildActivity(com.bralelix.client.ResetPasswordActivity.class).setup().get();
        View root = reset.getWindow().getDecorView();
        type(root, R.id.et_email, "sun@example.com");
        reset.findViewById(R.id.btn_send_code).performClick();
        // After a send, the code exists on the backend and the countdown is running, which is why
        // the send button must be disabled.
        waitFor(() -> backend.lastCode("sun@example.com") != null && reset.countdownSeconds > 0);
        assertFalse(reset.findViewById(R.id.btn_send_code).isEnabled());
        type(root, R.id.et_code, backend.lastCode("sun@example.com"));
        type(root, R.id.et_pw1, "NewSecret1");
        type(root, R.id.et_pw2, "NewSecret1");
        reset.findViewById(R.id.btn_reset).performClick();
        waitFor(() -> "密码已重置，请用新密码登录".equals(ShadowToast.getTextOfLatestToast()));
        // A successful reset uses up the code, so the backend no longer holds one for that
        // address.
        assertNull(backend.lastCode("sun@example.com"));
        assertNotNull(backend.users.get("sun@example.com"));
    }

    @Test
    public void logOutFromTheAccountScreen() {
        backend.addUser("zhou@example.com", "Secret123", "小周", "publisher");
        logIn("zhou@example.com", "Secret123");
        waitFor(ApiClient::isLoggedIn);
        com.bralelix.client.AccountActivity account = Robolectric.buildActivity(com.bralelix.client.AccountActivity.class).setup().get();
        findButton(account.getWindow().getDecorView(), "退出登录").performClick();
        ((androidx.appcompat.app.AlertDialog) dialogWith("确定要退出")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the queued sign-out before checking that the session is gone and that
        // MainActivity was started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ApiClient.isLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void revokingTheAgreementFromAboutAsksAgain() {
        start();
        com.bralelix.client.AboutActivity about = Robolectric.buildActivity(com.bralelix.client.AboutActivity.class).setup().get();
        findButton(about.getWindow().getDecorView(), "撤销同意用户协议").performClick();
        ((AlertDialog) dialogWith("确定撤销")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> textOf(latestDialog()).contains("用户协议 v1"));
        // Revoking sets the stored agreed version to 0, so the v1 prompt appears again.
        assertEquals(0, about.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("ua_agreed_version", 0));
    }

    @Test
    public void deepLinkAndClipboardCodeOpenTheDetailPage() {
        MainActivity activity = start();
        waitFor(() -> activity.started);
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yunyan://app/app-7")));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("app-7", detail.getStringExtra("slug"));
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A share text with a slug in full-width brackets is found by checkClipboard, which asks
        // before opening that slug's detail page.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("", "朋友给你分享了小工具，快打开云烟市场看看吧（app-9）"));
        activity.checkClipboard();
        ((AlertDialog) dialogWith("检测到分享口令")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("app-9", shadowOf(activity).getNextStartedActivity().getStringExtra("slug"));
    }
}

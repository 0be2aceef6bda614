package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import actions.ActionTask;

import com.bralelix.client.UpdateCheckActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.internal.connection.RealCall;

import org.json.JSONArray;
import org.json.JSONObject;

import screens.ActivityRunnable;

/**
 * Each instance plays one role chosen by kind, and owner and helper hold different types per role.
 * In reset, kind 0 keeps a map in owner and a k.d_2 in helper, while other kinds keep an int[] in
 * owner and a List in helper. The two callbacks use kinds 0 to 4, with every other value falling
 * to default.
 */
public final class ResponseHandler implements okhttp3.Callback {
    public final int kind;
    public Object owner;
    public Object helper;

    public ResponseHandler(Object owner, int kind, Object helper) {
        this.kind = kind;
        this.owner = owner;
        this.helper = helper;
    }

    /**
     * Kind 2 role: findViewInRange and isViewAcceptable cast owner to EdgeMeasurer and reuse this
     * one y0.o1_2 for every check.
     */
    public ResponseHandler(EdgeMeasurer owner) {
        this.kind = 2;
        this.owner = owner;
        this.helper = new y0.o1_2();
    }

    /**
     * An entry is created on first use, so marking an unknown key never fails. Entries come from
     * y0.q1_2.a() and go back through y0.q1_2.d.b() once released.
     */
    public void markAdded(y0.f1_2 key) {
        y0.q1_2 info = (y0.q1_2) ((k.j_2) owner).getOrDefault(key, null);
        if (info == null) {
            info = y0.q1_2.a();
            ((k.j_2) owner).put(key, info);
        }
        // Only clearAdded clears bit 1. consumeListener tests mask 12 alone, so an entry holding
        // only bit 1 is still released there.
        info.a |= 1;
    }

    public void setPostListener(y0.f1_2 key, y0.k0_2 listener) {
        y0.q1_2 info = (y0.q1_2) ((k.j_2) owner).getOrDefault(key, null);
        if (info == null) {
            info = y0.q1_2.a();
            ((k.j_2) owner).put(key, info);
        }
        info.c = listener;
        // Bit 8 pairs with field c, and consumeListener(key, 8) returns c.
        info.a |= 8;
    }

    public void setPreListener(y0.f1_2 key, y0.k0_2 listener) {
        y0.q1_2 info = (y0.q1_2) ((k.j_2) owner).getOrDefault(key, null);
        if (info == null) {
            info = y0.q1_2.a();
            ((k.j_2) owner).put(key, info);
        }
        info.b = listener;
        // Bit 4 pairs with field b, and consumeListener(key, 4) returns b.
        info.a |= 4;
    }

    public void reset() {
        switch (kind) {
            case 0:
                ((k.j_2) owner).clear();
                ((k.d_2) helper).a();
                break;
            default:
                // The array is allocated lazily by ensureCapacity, so it can still be null here.
                if (((int[]) owner) != null) {
                    java.util.Arrays.fill(((int[]) owner), -1);
                }

                this.helper = null;
        }
    }

    /**
     * Makes index size valid and sets every new slot to -1. A first call allocates max(size, 10) +
     * 1 slots, so size 3 gives 11 and size 25 gives 26. Later growth doubles the length until it
     * exceeds size, so length 11 with size 30 becomes 22, then 44.
     */
    public void ensureCapacity(int size) {
        Object obj = this.owner;
        if (((int[]) obj) == null) {
            int[] copySnapshot = new int[Math.max(size, 10) + 1];
            this.owner = copySnapshot;
            Arrays.fill(((int[]) this.owner), -1);
            return;
        } else {
            if (size >= ((int[]) obj).length) {
                int[] copySnapshot2 = (int[]) obj;
                int oldLen = ((int[]) obj).length;
                while (oldLen <= size) {
                    oldLen *= 2;
                }

                int[] copySnapshot3 = new int[oldLen];
                this.owner = copySnapshot3;

                System.arraycopy(copySnapshot2, 0, ((int[]) this.owner), 0, copySnapshot2.length);
                // Copied slots keep their values and only the new tail is filled with -1.
                Arrays.fill(((int[]) this.owner), copySnapshot2.length, (((int[]) this.owner)).length, -1);
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Walks from fromIndex toward toIndex, excluding toIndex, in either direction. It returns the
     * first preferred match, otherwise the last acceptable one, or null. Equal indices give null.
     */
    public View findViewInRange(int fromIndex, int toIndex, int preferredFlags, int acceptableFlags) {
        int extraStart;
        EdgeMeasurer measurer = (EdgeMeasurer)owner;
        switch (measurer.kind) {
            case 0: 
                extraStart = ((y0.o0_2)measurer.target).E();
                break;
            case 1: 
            default:
                extraStart = ((y0.o0_2)measurer.target).G();
        }
        EdgeMeasurer firstFlag = (EdgeMeasurer)owner;
        int limit = firstFlag.c();
        int step = toIndex > fromIndex ? 1 : -1;
        View result = null;
        for (; fromIndex != toIndex; fromIndex += step) {
            EdgeMeasurer helperx = (EdgeMeasurer)owner;
            View cachedView;
            switch (helperx.kind) {
                case 0: 
                    cachedView = ((y0.o0_2)helperx.target).u(fromIndex);
                    break;
                case 1: 
                default:
                    cachedView = ((y0.o0_2)helperx.target).u(fromIndex);
            }
            EdgeMeasurer layoutHelper = (EdgeMeasurer)owner;
            int layoutLeft = layoutHelper.b(cachedView);
            EdgeMeasurer helper3 = (EdgeMeasurer)owner;
            int layoutTop = helper3.a(cachedView);
            ((y0.o1_2)helper).b = extraStart;
            ((y0.o1_2)helper).c = limit;
            ((y0.o1_2)helper).d = layoutLeft;
            ((y0.o1_2)helper).e = layoutTop;
            // A view matching the preferred flags is returned at once
            if (preferredFlags != 0) {
                ((y0.o1_2)helper).a = 0 | preferredFlags;
                if (((y0.o1_2)helper).a()) {
                    return cachedView;
                }
            }
            // Otherwise the last view matching the acceptable flags is kept
            if (acceptableFlags != 0) {
                ((y0.o1_2)helper).a = 0 | acceptableFlags;
                if (((y0.o1_2)helper).a()) {
                    // Later matches overwrite earlier ones, so the acceptable view nearest toIndex
                    // wins.
                    result = cachedView;
                }
            }
        }
        return result;
    }

    /**
     * Returns -1 when there is no array or start is past its end. Otherwise it clears slots from
     * start up to an end bound and returns that bound.
     */
    public int trimFrom(int start) {
        int nextCachedIndex;
        int count = -1;
        if (((int[]) this.owner) == null) {
            return -1;
        } else {
            int limit = ((int[]) this.owner).length;
            if (start >= limit) {
                return -1;
            } else {
                if (((List) this.helper) != null) {
                    y0.l1_2 pendingMove = null;

                    if (((List) this.helper) != null) {
                        // Scans from the end, so if several entries sit at start, only the last
                        // one in the list is dropped.
                        for (int j = ((List) this.helper).size() - 1; j >= 0; --j) {
                            y0.l1_2 existing = (y0.l1_2) ((List) ((List) this.helper)).get(j);
                            if (((y0.l1_2) existing).a == start) {
                                pendingMove = existing;
                                break;
                            }
                        }
                    }

                    if (pendingMove != null) {
                        ((List) this.helper).remove(pendingMove);
                    }

                    nextCachedIndex = -1;
                    int size = ((List) this.helper).size();

                    // Takes the first entry at or after start in list order, not the smallest
                    // position, and removes it from the list.
                    for (int j = 0; j < size; ++j) {
                        if (((y0.l1_2) ((List) ((List) this.helper)).get(j)).a >= start) {
                            nextCachedIndex = j;
                            break;
                        }
                    }

                    if (nextCachedIndex != -1) {
                        y0.l1_2 pendingMove2 = (y0.l1_2) ((List) ((List) this.helper)).get(nextCachedIndex);
                        ((List) this.helper).remove(nextCachedIndex);
                        nextCachedIndex = ((y0.l1_2) pendingMove2).a;
                    }
                } else {
                    nextCachedIndex = -1;
                }

                if (nextCachedIndex == -1) {
                    Arrays.fill(((int[]) this.owner), start, ((int[]) this.owner).length, -1);
                    return ((int[]) this.owner).length;
                } else {
                    // Example: length 16, start 4, entries at 4 and 9. The entry at 4 is dropped,
                    // 9 is found, slots 4 to 9 are cleared and 10 is returned.
                    count = nextCachedIndex + 1;
                    int newSize = Math.min(count, ((int[]) this.owner).length);
                    Arrays.fill(((int[]) this.owner), start, newSize, -1);
                    return newSize;
                }
            }
        }
    }

    /**
     * Same measurement as findViewInRange, but with one fixed flag mask instead of caller-supplied
     * flags.
     */
    public boolean isViewAcceptable(View view) {
        y0.o1_2 helper = (y0.o1_2) this.helper;
        EdgeMeasurer helperx = (EdgeMeasurer)owner;
        int extraStart;
        switch (helperx.kind) {
            case 0: 
                extraStart = ((y0.o0_2)helperx.target).E();
                break;
            case 1: 
            default:
                extraStart = ((y0.o0_2)helperx.target).G();
        }
        EdgeMeasurer helper3 = (EdgeMeasurer)owner;
        int limit = helper3.c();
        EdgeMeasurer layoutHelper = (EdgeMeasurer)owner;
        int layoutLeft = layoutHelper.b(view);
        EdgeMeasurer helper4 = (EdgeMeasurer)owner;
        int layoutTop = helper4.a(view);
        ((y0.o1_2)helper).b = extraStart;
        ((y0.o1_2)helper).c = limit;
        ((y0.o1_2)helper).d = layoutLeft;
        ((y0.o1_2)helper).e = layoutTop;
        ((y0.o1_2)helper).a = 0 | 24579;
        return ((y0.o1_2)helper).a();
    }

    /**
     * Positions at or past the array end are ignored. Entries pushed past the end are dropped
     * rather than growing the array further.
     */
    public void insertRange(int position, int itemCount) {
        if (((int[]) this.owner) != null) {
            if (position >= ((int[]) this.owner).length) {
                return;
            }
            // ensureCapacity may replace the array, so every later line re-reads this.owner
            // instead of a local copy.
            ensureCapacity((position + itemCount));
            // Example: length 11, position 2, count 3. Slots 2 to 7 move to 5 to 10 and slots 2 to
            // 4 become -1.
            System.arraycopy(((int[]) this.owner), position, ((int[]) this.owner), (position + itemCount), (((int[]) this.owner)).length - position - itemCount);
            Arrays.fill(((int[]) this.owner), position, (position + itemCount), -1);
            if (((List) this.helper) != null) {
                int size = ((List) this.helper).size();
                for (int j = size - 1; j >= 0; --j) {
                    y0.l1_2 pendingMove = (y0.l1_2) ((List) ((List) this.helper)).get(j);
                    int moveFrom = ((y0.l1_2) pendingMove).a;
                    // Pending entries at or after the insert point shift by itemCount so they keep
                    // pointing at the same items.
                    if (moveFrom >= position) {
                        int correctedFrom2 = moveFrom + itemCount;
                        ((y0.l1_2) pendingMove).a = correctedFrom2;
                    }
                }
            }
        }
    }

    /**
     * Shifts the tail left over the removed range and fills the last itemCount slots with -1.
     * Example: length 11, position 2, count 3 moves slots 5 to 10 into 2 to 7 and clears 8 to 10.
     */
    public void removeRange(int position, int itemCount) {
        if (((int[]) this.owner) != null) {
            if (position >= ((int[]) this.owner).length) {
                return;
            }
            ensureCapacity((position + itemCount));
            System.arraycopy(((int[]) this.owner), (position + itemCount), ((int[]) this.owner), position, (((int[]) this.owner)).length - position - itemCount);
            Arrays.fill(((int[]) this.owner), (((int[]) this.owner)).length - itemCount, (((int[]) this.owner)).length, -1);
            int correctedFrom;
            int correctedTo;
            if (((List) this.helper) != null) {
                int size = ((List) this.helper).size();
                // Iterates backward so remove(j) does not skip the next entry.
                for (int j = size - 1; j >= 0; --j) {
                    y0.l1_2 pendingMove = (y0.l1_2) ((List) ((List) this.helper)).get(j);
                    int moveFrom = ((y0.l1_2) pendingMove).a;
                    if (moveFrom >= position) {
                        int moveTo = ((y0.l1_2) pendingMove).a;
                        // Entries inside the removed range are discarded. Entries after it shift
                        // down by itemCount.
                        if (moveTo < (position + itemCount)) {
                            ((List) this.helper).remove(j);
                        } else {
                            correctedFrom = ((y0.l1_2) pendingMove).a;
                            correctedTo = correctedFrom - itemCount;
                            ((y0.l1_2) pendingMove).a = correctedTo;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for an unknown key or an unset flag, without checking flagStage. The exception
     * fires only when the entry holds the flag and flagStage is neither 4 nor 8.
     */
    public y0.k0_2 consumeListener(y0.f1_2 key, int flagStage) {
        int index = ((k.j_2) owner).e(key);
        if (index < 0) {
            return null;
        }
        y0.q1_2 itemInfo = (y0.q1_2) ((k.j_2) owner).j(index);
        if (itemInfo != null && (itemInfo.a & flagStage) != 0) {
            // The flag is cleared before the listener is read, so each listener is returned at
            // most once.
            itemInfo.a &= ~flagStage;
            y0.k0_2 animationInfo;
            switch (flagStage) {
                case 4:
                    animationInfo = itemInfo.b;
                    break;
                case 8:
                    animationInfo = itemInfo.c;
                    break;
                default:
                    throw new IllegalArgumentException("Must provide flag PRE or POST");
            }

            // When neither 4 nor 8 remains, the entry is removed and recycled even if bit 1 is
            // still set. The listener was captured first, so nulling the fields does not affect
            // the return value.
            if ((itemInfo.a & 12) == 0) {
                ((k.j_2) owner).i(index);
                itemInfo.a = 0;
                itemInfo.b = null;
                itemInfo.c = null;
                y0.q1_2.d.b(itemInfo);
            }

            return animationInfo;
        } else {
            return null;
        }
    }

    /**
     * Unlike markAdded, this never creates an entry.
     */
    public void clearAdded(y0.f1_2 key) {
        y0.q1_2 info = (y0.q1_2) ((k.j_2) owner).getOrDefault(key, null);
        if (info == null) {
            return;
        }
        info.a &= ~1;
    }

    public void removeKey(y0.f1_2 key) {
        k.d_2 tracker = (k.d_2) helper;
        // Runs tracker.c() before scanning whenever tracker.a is set.
        if (tracker.a) {
            tracker.c();
        }
        int orderIndex = tracker.d - 1;

        while (orderIndex >= 0) {
            // Compares by identity and stops at the last match, so only one position is marked.
            if (key == ((k.d_2) helper).f(orderIndex)) {
                k.d_2 arr = (k.d_2) helper;
                if (arr.c[orderIndex] != k.d_2.e) {
                    arr.c[orderIndex] = k.d_2.e;
                    arr.a = true;
                }
                break;
            }

            --orderIndex;
        }

        // The map entry is recycled the same way consumeListener does it.
        y0.q1_2 orig = (y0.q1_2) ((k.j_2) owner).remove(key);
        if (orig != null) {
            orig.a = 0;
            orig.b = null;
            orig.c = null;
            y0.q1_2.d.b(orig);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        switch (this.kind) {
            case 0: {
                Activity activity1 = (Activity) owner;
                ActionRunnable runnable1 = (ActionRunnable) helper;

                activity1.runOnUiThread(new ActionTask(runnable1, 10, e));

                break;
            }
            case 1: {
                ResultCallback cb4 = (ResultCallback) this.owner;

                // -1 separates a transport failure from any HTTP status. The message may be null.
                cb4.onResult(-1, e.getMessage(), false);
                break;
            }
            case 2: {
                String str4;
                // A null message becomes empty so that contains() below cannot throw.
                if (e.getMessage() == null) {
                    str4 = "";
                } else {
                    str4 = e.getMessage();
                }

                ControllerTask task4 = (ControllerTask) this.helper;
                BiConsumer cb5 = (BiConsumer) task4.target;

                String string5;
                // The cancellation marker is passed through unchanged so the receiver can tell a
                // cancel from a failure.
                if (str4.contains("UPLOAD_CANCELLED")) {
                    string5 = "UPLOAD_CANCELLED";
                } else {
                    // Size in whole mebibytes by integer division, so 1,500,000 bytes shows as 1.
                    string5 = "\u76f4\u4f20 OSS 失败(" + ((File) task4.payload).length() / 1048576L + "MB): " + str4 + "\uff0c\u5927\u6587\u4ef6\u8bf7\u4fdd\u6301\u524d\u53f0和网络稳定后重试";
                }

                cb5.accept(false, string5);
                break;
            }
            case 3: {
                UploadTask task3 = (UploadTask) this.helper;

                ((ResultCallback) task3.callback).onResult(0, "\u76f4\u4f20 OSS 失败(" + task3.file.length() / 1048576L + "MB): " + e.getMessage() + "\uff0c\u5927\u6587\u4ef6\u8bf7\u4fdd\u6301\u524d\u53f0和网络稳定后重试", false);
                break;
            }
            case 4: {
                Activity activity3 = (Activity) ((ControllerTask) this.helper).target;

                activity3.runOnUiThread(new ActivityRunnable(activity3, 3));
                break;
            }
            default: {
                Activity activity4 = (UpdateCheckActivity) this.helper;

                activity4.runOnUiThread(new ActionTask(this, 13, e));
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        switch (this.kind) {
            case 0: {
                String respStr2;
                // Each case reads the body fully before close(). A missing body is treated as an
                // empty string.
                if (response.body() != null) {
                    respStr2 = response.body().string();
                } else {
                    respStr2 = "";
                }
                response.close();

                try {
                    JSONObject root2 = new JSONObject(respStr2);
                    JSONObject dataObj = root2.getJSONObject("data");
                    JSONArray appsArr = dataObj.getJSONArray("apps");
                    // optString gives "" when caller_app_id is absent, and then only apps whose
                    // app_id is missing or empty are skipped.
                    String callerAppId = dataObj.optString("caller_app_id");

                    ArrayList<AppInfo2> list = new ArrayList<>();
                    for (int i = 0; i < appsArr.length(); ++i) {
                        JSONObject obj = appsArr.getJSONObject(i);

                        String appId = obj.optString("app_id");
                        if (!callerAppId.equals(appId)) {
                            AppInfo2 ai = new AppInfo2();
                            obj.optString("app_id");
                            ai.name = obj.optString("name");
                            obj.optString("scheme");
                            ai.authorizePath = obj.optString("authorize_path");
                            obj.optString("callback_path");
                            obj.optString("icon_url");
                            obj.optString("description");
                            list.add(ai);
                        }
                    }

                    Activity activity2 = (Activity) this.owner;
                    ActionRunnable runnable2 = (ActionRunnable) this.helper;
                    activity2.runOnUiThread(new ActionTask(runnable2, 11, list));
                } catch (Exception ex) {
                    Activity activity = (Activity) this.owner;
                    ActionRunnable runnable = (ActionRunnable) this.helper;

                    activity.runOnUiThread(new androidx.activity.d_2(18, runnable));
                }

                break;
            }
            case 1: {
                String bodyStr1;
                if (response.body() != null) {
                    bodyStr1 = response.body().string();
                } else {
                    bodyStr1 = "";
                }
                int code1 = response.code();
                response.close();
                // The session is cleared only when a 401 arrives while logged in.
                if (code1 == 401 && ApiClient.isLoggedIn()) {
                    Log.w("Api", "401 on " + ((okhttp3.Request)this.helper).url().redact());
                    ApiClient.clearSession();
                    if (ApiClient.appContext != null) {
                        ApiClient.setGuestMode(ApiClient.appContext, false);
                    }
                    String msg4;
                    try {
                        String b = bodyStr1;
                        if (bodyStr1 == null) {
                            b = "";
                        }
                        b = new JSONObject(b).optString("error", "");
                        // The server's error text is shown only when it contains one of these
                        // keywords. Otherwise, or when parsing fails, the fixed message is used.
                        if (!b.contains("\u505c\u6b62") && !b.contains("\u5c01\u7981") && !b.contains("suspended")) {
                            msg4 = "你的账号已被停止使用，请联系管理员解除。";
                        } else {
                            msg4 = b;
                        }
                    } catch (Exception ignored) {
                        msg4 = "你的账号已被停止使用，请联系管理员解除。";
                    }

                    Intent intent3 = new Intent("com.example.app.ACCOUNT_BANNED");
                    // setPackage limits the broadcast to receivers in that package.
                    intent3.setPackage("com.example.app");
                    intent3.putExtra("msg", msg4);
                    if (ApiClient.appContext != null) {
                        ApiClient.appContext.sendBroadcast(intent3);
                    }
                }
                // The callback still receives the raw body and code after a 401.
                ResultCallback cb3 = (ResultCallback) this.owner;

                boolean inRange = code1 >= 200 && code1 < 300;

                cb3.onResult(code1, bodyStr1, inRange);
                break;
            }
            case 2: {
                int code2 = response.code();
                response.close();
                // Only exactly 200 counts as success here, not every 2xx. The success value handed
                // on is the string in owner.
                if (code2 != 200) {
                    ControllerTask task3 = (ControllerTask) this.helper;
                    ((BiConsumer) task3.target)
                            .accept(false, "\u76f4\u4f20 OSS 失败: HTTP " + code2);
                } else {
                    ControllerTask task2 = (ControllerTask) this.helper;
                    ((BiConsumer) task2.target)
                            .accept(true, (String) this.owner);
                }
                break;
            }
            case 3: {
                int code3 = response.code();
                response.close();
                if (code3 != 200) {
                    UploadTask task1 = (UploadTask) this.helper;
                    ((ResultCallback) task1.callback)
                            .onResult(
                                    code3,
                                    "\u76f4\u4f20 OSS 失败: HTTP " + code3,
                                    false);
                } else {
                    UploadTask task = (UploadTask) this.helper;
                    // On 200, the string in owner becomes the sixth argument of the follow-up
                    // call.
                    ApiClient.uploadAppVersion(
                            task.firstArg,
                            task.secondArg,
                            task.thirdArg,
                            task.fourthArg,
                            task.fifthArg,
                            (String) this.owner,
                            task.seventhArg,
                            task.eighthArg,
                            task.callback);
                }
                break;
            }
            case 4: {
                String bodyStr;
                if (response.body() != null) {
                    bodyStr = response.body().string();
                } else {
                    bodyStr = "";
                }
                int code4 = response.code();
                response.close();
                // The ticket stays empty on any failure, and a parse error keeps the default error
                // text.
                String ticket2 = "";
                String err2 = "\u767b\u5f55\u5931\u8d25";
                try {
                    JSONObject obj2 = new JSONObject(bodyStr);
                    if (code4 == 200 && obj2.optBoolean("ok")) {
                        ticket2 = obj2.getString("ssoTicket");
                    } else {
                        err2 = obj2.optString("error", "\u767b\u5f55\u5931\u8d25");
                    }
                } catch (Exception ignored) {
                }

                // An ok response with an empty ssoTicket is also treated as a failure.
                if (ticket2.isEmpty()) {
                    Activity act3 = (Activity) ((ControllerTask) this.helper).target;
                    act3.runOnUiThread(new LoginFailureRunnable(act3, err2, 1));
                } else {
                    String userId4 = (String) this.owner;
                    ControllerTask task4 = (ControllerTask) this.helper;
                    Activity act6 = (Activity) task4.target;
                    Runnable success2 = (Runnable) task4.extra;

                    ActionRunnable runnable6 = new ActionRunnable(act6, 6, success2);
                    // On success a second GET is enqueued, and the holder carries the user id and
                    // ticket to its callback.
                    Call call2 = ApiClient.httpClient.newCall(ApiClient.newGetRequest("https://service.example/appapi/api/auth/csrf").build());

                    CallbackHolder holder = new CallbackHolder(0, runnable6, userId4, ticket2);
                    RealCall realCall = (RealCall) call2;

                    realCall.enqueue(holder);
                }
                break;
            }
            default: {
                String bodyStr;
                if (response.body() != null) {
                    bodyStr = response.body().string();
                } else {
                    bodyStr = "";
                }
                // The status and body are captured before close(). The closed response is still
                // handed on, so the runnable must not read its body again.
                boolean ok7 = response.isSuccessful();
                response.close();

                UpdateCheckActivity activity = (UpdateCheckActivity) this.helper;
                PackageManager pm = (PackageManager) this.owner;
                activity.runOnUiThread(new PackageResultRunnable(this, ok7, response, bodyStr, pm, 7));
            }
        }
    }

    /**
     * Argument order is the reverse of the fields: the first argument goes to helper.
     */
    public ResponseHandler(Object owner1, Object owner2, int kind) {
        this.kind = kind;
        this.helper = owner1;
        this.owner = owner2;
    }

    public ResponseHandler(int kind) {
        this.kind = kind;
        // Kind 1 leaves both fields null. The array is created by ensureCapacity, and the list
        // methods tolerate a null list.
        if (kind != 1) {
            this.owner = new k.j_2();
            this.helper = new k.d_2();
            return;
        }
    }
}

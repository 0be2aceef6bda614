/*
 * Sets the messages button label on a HomeFragment from an unread count. A count above zero builds
 * the label from "消息(", the count and ")" through TextUtils2.concat, and zero or below leaves the
 * plain label. The two tags differ only in how the view is fetched.
 */
package app.ui;

import android.widget.TextView;

import com.raltenia.ysc.R;

import util.TextUtils2;

public final class UnreadBadgeUpdater implements Runnable {

    public final int type;

    public final int count;

    public final HomeFragment fragment;

    /**
     * The count is the second argument and the tag the last.
     */
    public UnreadBadgeUpdater(HomeFragment messageListFragment, int i, int i2) {
        this.type = i2;
        this.fragment = messageListFragment;
        this.count = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String str = "消息";
        int i = this.count;
        androidx.fragment.app.Fragment fragment = this.fragment;
        switch (this.type) {
            case 0:
                // Nothing changes unless isAdded() returns true and the button is found.
                if (fragment.isAdded()) {
                    // requireView throws IllegalStateException when the fragment has no view, even
                    // while it is added. The default branch avoids this by checking getView for
                    // null first.
                    TextView textView = (TextView) fragment.requireView().findViewById(R.id.btn_messages);
                    if (textView != null) {
                        if (i > 0) {
                            str = TextUtils2.concat("消息(", i, ")");
                        }
                        textView.setText(str);
                        return;
                    }
                    return;
                }
                return;
            default:
                if (fragment.isAdded()) {
                    TextView textView2 = fragment.getView() == null ? null : (TextView) fragment.getView().findViewById(R.id.btn_messages);
                    if (textView2 != null) {
                        if (i > 0) {
                            str = TextUtils2.concat("消息(", i, ")");
                        }
                        textView2.setText(str);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}

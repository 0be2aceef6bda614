package util;

import android.widget.TextView;

/** String helpers shared by the screens. */
public final class TextUtils2 {
    private TextUtils2() {
    }

    /** Joins the parts in order, each as its String.valueOf. */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) sb.append(part);
        return sb.toString();
    }

    /** The field's text without leading and trailing blanks. */
    public static String textOf(TextView view) {
        return view.getText().toString().trim();
    }
}

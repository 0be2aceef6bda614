/*
 * Takes a Boolean success flag and a String message and passes both, with the stored title and
 * state, to a LoginDialogTask run on the fragment's activity UI thread.
 */
package app.ui;

import java.util.function.BiConsumer;

public final class UiResultConsumer implements BiConsumer {
    public final LoginFragment fragment;
    public final String title;
    public final String state;

    public UiResultConsumer(LoginFragment fragment, String title, String state) {
        this.fragment = fragment;
        this.title = title;
        this.state = state;
    }

    @Override
    public final void accept(Object success, Object message) {
        Boolean ok = (Boolean) success;
        String text = (String) message;
        fragment.requireActivity().runOnUiThread(new LoginDialogTask(fragment, ok, text, title, state, 0));
    }
}

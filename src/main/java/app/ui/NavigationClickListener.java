/*
 * Opens one of three screens from HomeFragment: mode 0 opens search, mode 1 opens ranking, and any
 * other mode opens messages. Each branch builds an explicit Intent from requireContext(). That
 * call throws IllegalStateException when the fragment is not attached, so clicks must arrive while
 * it is attached.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bralelix.client.MessagesActivity;
import com.bralelix.client.RankActivity;
import com.bralelix.client.SearchActivity;

public final class NavigationClickListener implements View.OnClickListener {

    /**
     * Fixed at construction. Values above 1 all fall into the messages branch.
     */
    public final int mode;
    public final HomeFragment fragment;

    public NavigationClickListener(HomeFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Context context;
        Intent intent;
        switch (this.mode) {
            case 0:
                context = this.fragment.requireContext();
                // Search is started directly on the context from requireContext(), while the other two screens
                // go through the fragment's startActivity().
                context.startActivity(new Intent(context, SearchActivity.class));
                return;
            case 1:
                HomeFragment homeFragment = this.fragment;
                homeFragment.startActivity(new Intent(homeFragment.requireContext(), RankActivity.class));
                return;
            default:
                context = this.fragment.requireContext();
                intent = new Intent(context, MessagesActivity.class);
                this.fragment.startActivity(intent);
                return;
        }
    }
}

/*
 * Handles a tab tap on the messages screen by restyling the two tabs and their indicators, then
 * reloading content according to mode. Mode 0 fetches messages through the API with a callback in
 * mode 2; any other mode asks the activity to load notifications.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralelix.client.MessagesActivity;

public final class TabSwitchListener2 implements View.OnClickListener {

	public final int mode;
	public final MessagesActivity activity;
	public final Button firstTab;
	public final Button secondTab;
	public final View firstIndicator;
	public final View secondIndicator;

	public TabSwitchListener2(MessagesActivity activity, Button firstTab, Button secondTab, View firstIndicator, View secondIndicator, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.firstTab = firstTab;
		this.secondTab = secondTab;
		this.firstIndicator = firstIndicator;
		this.secondIndicator = secondIndicator;
	}

	@Override
	public final void onClick(View view) {
		int mode = this.mode;
        View secondIndicator = this.secondIndicator;
        View firstIndicator = this.firstIndicator;
        TextView secondTab = this.secondTab;
        TextView firstTab = this.firstTab;
        MessagesActivity messagesActivity = this.activity;
        // The first tab and its indicator share one color; the second tab gets another text color,
        // and its indicator background becomes 0, which is fully transparent.
        firstTab.setTextColor(0xFF1E88E5);
        secondTab.setTextColor(-7829368);
        firstIndicator.setBackgroundColor(0xFF1E88E5);
        secondIndicator.setBackgroundColor(0);
        if (mode == 0) {
            ApiClient.getMessages(new MessagesResultCallback(messagesActivity, 2));
        } else {
            messagesActivity.loadNotifications();
        }

    }
}

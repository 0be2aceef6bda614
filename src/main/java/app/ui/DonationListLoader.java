/*
 * Renders a donation list response into a container as a Runnable that carries the success flag
 * and the response text. On failure it shows only a toast. On success it parses the JSON into
 * items and adds one row per item, or a placeholder line when there are none. With deletable set,
 * each row also gets a delete button wired to a ClickDispatcher in mode 10. Rows are appended
 * after whatever children the container already has.
 */
package app.ui;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralelix.client.DonationListActivity;

import java.util.ArrayList;

public final class DonationListLoader implements Runnable {

	public final DonationListActivity activity;
	public final boolean success;
	public final String json;
	public final LinearLayout container;
	public final boolean deletable;

	public DonationListLoader(DonationListActivity activity, boolean success, String json, LinearLayout container, boolean deletable) {
		this.activity = activity;
		this.success = success;
		this.json = json;
		this.container = container;
		this.deletable = deletable;
	}

	@Override
	public final void run() {
        String json = this.json;
        DonationListActivity activity = this.activity;
        if (!this.success) {
            Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Any exception from parsing or from building views is caught below and shown as a
                // parse-failure toast; rows added before the exception stay in the container.
                ArrayList<AmountItem> donations = AmountItem.parseItems(json);
                LinearLayout container = this.container;
                if (donations.isEmpty()) {
                    TextView noData = new TextView(activity);
                    noData.setText("暂无打赏，期待你的支持");
                    container.addView(noData);
                } else {

                    for (AmountItem donation : donations) {
                        LinearLayout row = new LinearLayout(activity);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        TextView text = new TextView(activity);
                        // For example 5.0 passes the floor test and prints as 5, while 5.5 prints
                        // as 5.5.
                        double amount = donation.amount;
                        // Whole amounts are shown without a fractional part
                        String amountStr = amount == Math.floor(amount) ? String.valueOf((long) donation.amount) : String.valueOf(donation.amount);
                        text.setText(donation.itemName + "  " + amountStr + "元");
                        text.setTextSize(15.0F);
                        // Width 0 with weight 1 gives the text all space left beside the optional
                        // button; -2 is WRAP_CONTENT for the height.
                        text.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
                        text.setPadding(0, 10, 0, 10);
                        row.addView(text);
                        if (this.deletable) {
                            Button deleteButton = new Button(activity);
                            deleteButton.setText("删除");
                            // Each button is bound to its own row's item, not to a shared
                            // selection.
                            deleteButton.setOnClickListener(new ClickDispatcher(activity, 10, donation));
                            row.addView(deleteButton);
                        }

                        container.addView(row);
                    }
                }


            } catch (Exception e) {
                Toast.makeText(activity, "解析失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

/*
 * Handles dialog buttons on the upload screen, with mode choosing the effect: picking a category,
 * leaving after a publish, or closing the screen with or without a notice.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.bralelix.client.MainActivity;
import com.bralelix.client.UploadAppActivity;

public final class UploadDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final UploadAppActivity activity;

    public UploadDialogListener(UploadAppActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                // which is the index of the tapped item and is used directly to index the
                // categories list, so that list must be in the order the dialog shows.
                this.activity.category = (String) this.activity.categories.get(which);
                this.activity.categoryButton.setText("选择分类: " + this.activity.category);
                break;
            case 1: {
                UploadAppActivity host = this.activity;
                String reqId = host.replyRequestId;
                // When the upload answers a request (a non-empty reply id), the dialog just closes
                // and the screen stays open. Otherwise the user is sent to the main screen with
                // tab set to mine, and this screen finishes.
                if (reqId != null && !reqId.isEmpty()) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    Intent intent = new Intent(this.activity, MainActivity.class);
                    intent.addFlags(67108864 | 536870912);
                    intent.putExtra("tab", "mine");
                    this.activity.startActivity(intent);
                    this.activity.finish();
                }
                break;
            }
            case 2: {
                this.activity.finish();
                break;
            }
            case 3: {
                this.activity.finish();
                break;
            }
            case 4: {
                // Modes 4 and 5 show the same long toast before finishing.
                Toast.makeText(this.activity, "应用已发布，可到帖内手动回应", Toast.LENGTH_LONG).show();
                this.activity.finish();
                break;
            }
            case 5: {
                Toast.makeText(this.activity, "应用已发布，可到帖内手动回应", Toast.LENGTH_LONG).show();
                this.activity.finish();
                break;
            }
            default: {
                this.activity.finish();
                break;
            }
        }
    }
}

/*
 * Lets the user give an app, named by the "slug" intent extra, a rating of one to five stars. It
 * also asks the server for the existing rating through a callback. Each star view is wired with
 * its index, and updateStars redraws all five stars and the hint from the rating field.
 */
package com.bralelix.client;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.raltenia.ysc.R;

import base.BaseActivity;

import app.ui.ActivityClickListener;
import app.ui.ReviewCallback;
import app.ui.ReviewSubmitListener;

public class ReviewActivity extends BaseActivity {
    public static final int DEFAULT_ID;
    public int rating = 0;
    public String slug;
    public boolean hasExistingReview = false;

    static {
        DEFAULT_ID = 0;
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_review);
        slug = getIntent().getStringExtra("slug");
        // Whether a review already exists comes from the caller and defaults to false when the
        // extra is missing.
        hasExistingReview = getIntent().getBooleanExtra("has_existing", false);

        findViewById(R.id.btn_back).setOnClickListener(new ReviewSubmitListener(this, 0));

        for (int i = 1; i <= 5; i++) {
            TextView t = getStarView(i);
            t.setOnClickListener(new ActivityClickListener(this, i, 1));
        }

        ((Button) findViewById(R.id.btn_submit)).setOnClickListener(new ReviewSubmitListener(this, 1));

        ReviewCallback callback = new ReviewCallback(this, 1);
        app.ui.ApiClient.getAppRating(slug, callback);
    }

    /**
     * Any index other than 1 to 4, including 0 or 6, falls through to star 5.
     */
    public final TextView getStarView(int i) {
        if (i == 1) {
            return (TextView) findViewById(R.id.star_1);
        }
        if (i == 2) {
            return (TextView) findViewById(R.id.star_2);
        }
        if (i == 3) {
            return (TextView) findViewById(R.id.star_3);
        }
        if (i == 4) {
            return (TextView) findViewById(R.id.star_4);
        }
        return (TextView) findViewById(R.id.star_5);
    }

    /**
     * Stars up to rating are filled and the rest are empty; with rating 3, stars 1 to 3 are filled
     * and 4 to 5 are hollow. rating must stay between 0 and 5 because it indexes the six-entry
     * labels array.
     */
    public final void updateStars() {
        for (int i = 1; i <= 5; i++) {
            TextView t = getStarView(i);
            t.setText(i <= rating ? "★" : "☆");
        }
        // Entry 0 is empty so that a rating from 1 to 5 indexes its label directly. Rating 0 shows
        // the default hint instead.
        String[] labels = {"", "1星 很差", "2星 较差", "3星 一般", "4星 不错", "5星 力荐"};
        TextView tvHint = (TextView) findViewById(R.id.tv_star_hint);
        tvHint.setText(rating > 0 ? labels[rating] : "点击星星选择评分（1-5星）");
    }
}

/*
 * Builds a padded vertical layout in code with one full-width, 50dp-tall button that opens
 * AdminRecActivity.
 */
package com.raltenia.ysc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/** This version's admin panel; its one admin screen is the category recommendation slots. */
public class AdminActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle("管理员面板");
        LinearLayout root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        // Padding is 16dp, converted to pixels through UiHelper.dp.
        int pad=UiHelper.dp(this,16); root.setPadding(pad,pad,pad,pad); setContentView(root);
        root.addView(UiHelper.button(this,"分类推荐位",0xFF00897B,v->startActivity(new Intent(this, AdminRecActivity.class))), new LinearLayout.LayoutParams(-1, UiHelper.dp(this,50)));
    }
}

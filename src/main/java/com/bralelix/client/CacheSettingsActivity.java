/*
 * Settings screen that shows the current cache size and lets the user clear it now or at startup.
 * The startup choice is stored in the 'app' shared preferences under clear_cache_on_start.
 */
package com.bralelix.client;

import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.timepicker.AppHelpers;
import com.raltenia.ysc.R;

import base.BaseActivity;

import app.ui.AdminClickListener;
import app.ui.CacheCheckListener;
import app.ui.ClickDispatcher;

public class CacheSettingsActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_settings);
        findViewById(R.id.btn_back).setOnClickListener(new AdminClickListener(1, this));

        TextView tvSize = (TextView) findViewById(R.id.tv_cache_size);
        Button btnClear = (Button) findViewById(R.id.btn_clear_now);
        Switch sw = (Switch) findViewById(R.id.sw_clear_on_start);

        // If the preference was never written, the switch shows on, because the default is true.
        sw.setChecked(getSharedPreferences("app", 0).getBoolean("clear_cache_on_start", true));
        sw.setOnCheckedChangeListener(new CacheCheckListener(this, 0));
        showCacheSize(tvSize);
        btnClear.setOnClickListener(new ClickDispatcher(this, 4, tvSize));
    }

    public final void showCacheSize(TextView tvSize) {
        // The two sizes are shown separately, the external downloads folder first and the internal
        // cache directory second, joined by a plus sign.
        long ext = AppHelpers.sizeOf(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
        long cache = AppHelpers.sizeOf(getCacheDir());
        tvSize.setText("当前缓存：" + AppHelpers.formatSize(ext) + " + " + AppHelpers.formatSize(cache));
    }
}

/*
 * Runs once at process start, before any activity, and fills ApiClient's static state: the
 * context, session preferences, guest mode and the HTTP client fields. It then empties the cache
 * folders unless that setting is off.
 */
package com.bralelix.client;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.google.android.material.timepicker.AppHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.ui.ApiClient;

import okhttp3.OkHttpClient;

/** The app's start: sets up the backend clients and the session store that ApiClient reads. */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ApiClient.appContext = getApplicationContext();
        ApiClient.prefs = getSharedPreferences("session", Context.MODE_PRIVATE);
        ApiClient.guestMode = getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("guest_mode", false);
        ApiClient.httpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).build();
        // The backup field shares the same client instance.
        ApiClient.backupClient = ApiClient.httpClient;
        // Derived clients share the base client's connection pool; this one allows ten minutes for
        // reads and writes.
        ApiClient.fallbackClient = ApiClient.httpClient.newBuilder().readTimeout(10, TimeUnit.MINUTES)
                .writeTimeout(10, TimeUnit.MINUTES).build();
        // Same settings as the base client, but redirects are returned instead of followed.
        ApiClient.authHttpClient = ApiClient.httpClient.newBuilder().followRedirects(false).build();
        // 启动时清理缓存 (on unless switched off): the same folders as the cache screen's clear button.
        if (getSharedPreferences("app", Context.MODE_PRIVATE).getBoolean("clear_cache_on_start", true)) {
            File downloads = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // getExternalFilesDir returns null when shared storage isn't available, and that
            // folder is skipped then.
            if (downloads != null) AppHelpers.clearDir(downloads);
            AppHelpers.clearDir(getCacheDir());
        }
    }
}

/*
 * Mutable result holder extending AppInfo. Callers set its fields, and items is final and starts
 * as an empty list, so it is never null.
 */
package app.ui;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ApiResult extends AppInfo {
    public JSONObject payload;
    public String message;
    public boolean success;
    public boolean cached;
    public String cookie;
    public String token;
    public final ArrayList<AppVersion> items = new ArrayList<>();
}

/*
 * Turns JSON text into AppInfo records. parseList reads a JSON array and passes each element to
 * parseObject, which copies the known keys and fills in defaults for any that are missing. Errors
 * are absorbed rather than thrown. parseList keeps the entries read before a failure, and
 * parseObject leaves version null when the versions data is absent or malformed.
 */
package app.ui;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppInfo {
    public String category;
    public String description;
    public boolean downloadEnabled = true;
    public int downloads;
    public String icon;
    public String id;
    public String name;
    public String packageName;
    public String platforms;
    public String slug;
    public String tags = "";
    public String version;

    /**
     * Returns a raw list of AppInfo. Invalid JSON or a non-object element ends the loop early, so
     * unparseable input gives an empty list.
     */
    public static ArrayList parseList(String str) {
        ArrayList arrayList = new ArrayList();
        try {
            JSONArray jSONArray = new JSONArray(str);
            for (int i = 0; i < jSONArray.length(); i++) {
                arrayList.add(parseObject(jSONArray.getJSONObject(i)));
            }
        } catch (Exception e) {
        }
        return arrayList;
    }

    public static AppInfo parseObject(JSONObject jSONObject) {
        AppInfo appInfo = new AppInfo();
        appInfo.id = jSONObject.optString("id");
        appInfo.name = jSONObject.optString("name");
        appInfo.slug = jSONObject.optString("slug");
        appInfo.description = jSONObject.optString("description");
        // Unlike id, name, slug and description, which default to an empty string, icon stays null
        // when the key is absent.
        appInfo.icon = jSONObject.optString("icon", null);
        appInfo.category = jSONObject.optString("category", "其他");
        appInfo.platforms = jSONObject.optString("platforms", "[]");
        // A missing or non-numeric value gives 0.
        appInfo.downloads = jSONObject.optInt("downloads");
        appInfo.tags = jSONObject.optString("tags", "");
        appInfo.downloadEnabled = jSONObject.optBoolean("downloadEnabled", true);
        appInfo.packageName = jSONObject.optString("packageName", "");
        try {
            // only the first (latest) version entry is read
            JSONArray jSONArray = jSONObject.getJSONArray("versions");
            // An empty versions array leaves version null.
            if (jSONArray.length() > 0) {
                JSONObject jSONObject2 = jSONArray.getJSONObject(0);
                appInfo.version = jSONObject2.optString("version");
                jSONObject2.optLong("fileSize");
            }
        } catch (Exception e) {
        }
        return appInfo;
    }
}

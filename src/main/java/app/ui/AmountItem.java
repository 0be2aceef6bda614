/*
 * Parses a JSON array into AmountItem records, each holding an id, a name and an amount read from
 * one array element.
 */
package app.ui;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AmountItem {
    public double amount;
    public String itemId;
    public String itemName;

    /**
     * Throws JSONException if the text is not an array or an element is not an object; a missing
     * "id" or "name" becomes an empty string, and a missing or non-numeric "amount" becomes 0.0.
     */
    public static ArrayList parseItems(String json) throws JSONException {
        ArrayList<AmountItem> list = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            AmountItem amountItem = new AmountItem();
            amountItem.itemId = object.optString("id");
            amountItem.itemName = object.optString("name");
            amountItem.amount = object.optDouble("amount", 0.0d);
            object.optString("note", null);
            list.add(amountItem);
        }
        return list;
    }
}

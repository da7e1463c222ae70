/*
 * Builds a single place name by joining province, city and county titles looked up by numeric
 * code. The lookup uses three JSON maps stored as strings in the "json_allAddress"
 * SharedPreferences file. Null means that no city map is stored.
 */
package Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Address_Detail {

    private Context context;
    private SharedPreferences preferences_address;
    private JSONObject jsonArray, jsonArray_city,jsonArray_country;

    public Address_Detail(Context context) {
        this.context = context;
    }

    /**
     * Province values are plain strings keyed by province code. City entries are keyed first by
     * province code, then by city code. County entries are keyed first by city code, then by
     * county code. City and county entries each hold a "title". For example, codes 1, 10 and 100
     * give allProvence["1"] + allCity["1"]["10"].title + allCountry["10"]["100"].title, with no
     * separator between them.
     */
    public String initCity(int fzt_allProvence, int fzt_allCity, int fzt_allCountry) {
        String data = null;
        preferences_address = context.getSharedPreferences("json_allAddress", context.MODE_PRIVATE);
        // Only allCity is checked for presence, and the other two keys are read as if they exist.
        if (preferences_address.getString("allCity", null) != null) {
            StringBuilder str = new StringBuilder();
            try {
                jsonArray = new JSONObject(preferences_address.getString("allProvence", null));
                jsonArray_city = new JSONObject(preferences_address.getString("allCity", null));
                jsonArray_country = new JSONObject(preferences_address.getString("allCountry", null));
                if (jsonArray!=null) {
                    Iterator<?> iterator = jsonArray.keys();
                    while (iterator.hasNext()) {
                        final String key = (String) iterator.next();
                        try {
                            // Codes are compared as decimal strings because JSON object keys are
                            // strings.
                            if(key.equals(""+fzt_allProvence)){
                                str.append(jsonArray.getString(key));
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Throws JSONException when the province code has no city map. The throw jumps
                    // to the catch, so the city and county parts are skipped.
                    Iterator<?> iterator_city = jsonArray_city.getJSONObject(""+fzt_allProvence).keys();
                    while (iterator_city.hasNext()) {
                        final String key = (String) iterator_city.next();
                        if(key.equals(""+fzt_allCity)){
                            str.append(jsonArray_city.getJSONObject(""+fzt_allProvence).getJSONObject(key).getString("title"));
                            break;
                        }
                    }

                    Iterator<?> iterator_country = jsonArray_country.getJSONObject(""+fzt_allCity).keys();
                    while (iterator_country.hasNext()) {
                        final String key = (String) iterator_country.next();
                        if(key.equals(""+fzt_allCountry)){
                            str.append(jsonArray_country.getJSONObject(""+fzt_allCity).getJSONObject(key).getString("title"));
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Also reached after a parse error, so a partial name or an empty string can come back
            // instead of null.
            data=str.toString();
        }
        return data;
    }
}

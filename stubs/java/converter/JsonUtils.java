// Replacement of the JSON converter that the app's HTTP tasks call: JSON text to Map/List, handing
// the parsing on to org.json (part of the Android platform). Whole numbers stay Integer or Long.
package converter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtils {
    /** Parses the text; a JSON object gives a Map, an array a List. Throws when the text is not JSON of that type. */
    public static <T> T stringObject(String json, Class<T> type) throws JSONException {
        return type.cast(convert(new JSONTokener(json).nextValue()));
    }

    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(convert(array.get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}

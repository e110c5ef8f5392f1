/*
 * Parses a JSON reply and returns its "data" value cast to clazz. It returns null when the text is
 * not JSON, "success" is missing or not boolean, "data" is missing, or data has another type.
 */
package net.calralix.wisdomcampus.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterUtil {

    interface IFilterCallback {
        void requestSuccess(String requestType, Object result);

        void requestFailar(String status);
    }

    public static <T> T filterMsg(String result, Class<T> clazz) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean sucess = jsonObject.getBoolean("success");
            Object object = jsonObject.get("data");
            if (clazz.isInstance(object)) {
                return clazz.cast(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}

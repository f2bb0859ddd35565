/*
 * Turns the "result" object of a JSON reply into a User and saves its account, token, id and
 * wallet flag to preferences while parsing. It returns null when the body is not JSON, has no
 * "result" object, or any step throws.
 */
package com.gartatia.chain.common.http.parser;

import com.gartatia.chain.ApplicationLike;
import com.gartatia.chain.common.util.AppUtils;
import com.gartatia.chain.model.User;

import org.json.JSONObject;

public class UserParser {
    public static User parseUser(String response) {
       User user = null;
        try {
            JSONObject json = new JSONObject(response);
            if (json != null) {
                JSONObject jsonObject = json.optJSONObject("result");
                if (jsonObject != null) {
                    user = new User();
                    user.setHasWallet(jsonObject.optBoolean("hasWallet"));
                    // Missing, JSON null and the text "null" all become "".
                    user.setMasterId(getStringOrEmpty(jsonObject, "masterId"));
                    user.setToken(getStringOrEmpty(jsonObject, "token"));
                    user.setPhone(getStringOrEmpty(jsonObject, "phone"));

                    // These values are saved to preferences as soon as they are parsed; the id is
                    // masterId, and the account is not in the reply (a null value writes nothing).
                    AppUtils.putPreference(com.gartatia.chain.ApplicationLike.context, "s account", user.getAccount());
                    AppUtils.putPreference(com.gartatia.chain.ApplicationLike.context, "s_xyb51_token", user.getToken());
                    AppUtils.putPreference(com.gartatia.chain.ApplicationLike.context, "s_xyb51_id", user.getId());
                    AppUtils.putPreference(com.gartatia.chain.ApplicationLike.context, "s_xyb_hasWallet", user.hasWallet());
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a preference write, discards a User that is
            // already partly filled.
            user = null;
            return user;
        }
        return user;
    }

    /**
     * Example: {"token":null}, {"token":"null"} and an absent "token" all give "", while
     * {"token":5} gives "5".
     */
    private static String getStringOrEmpty(JSONObject target, String key) {
        String result = "";

        if(target == null)
            return result;

        if(target.isNull(key))
            return result;
        else {
            result = target.optString(key);
            if(result == null)
                result = "";
            else {
                if(result.equals("null"))
                    result = "";
            }
        }

        return result;
    }
}

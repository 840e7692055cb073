/*
 * Holds a user profile as a fixed set of string fields, with null stored as an empty string. Each
 * with method copies the current map, replaces some fields and returns a new form, so an instance
 * never changes after construction. toMap hands out a copy, so callers cannot edit the form
 * through it. checkSaveResult turns a save reply into either a success text or an exception.
 */
package com.galdarex.fishes.login;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public final class ProfileForm {
    private final Map<String, String> fields;

    public ProfileForm(String name, int sex, String qq, String telephone, String weixin, String email, String photo) {
        fields = new HashMap<>();
        fields.put("name", nullToEmpty(name));
        // Sex is stored as its decimal text, e.g. 2 becomes "2".
        fields.put("sex", String.valueOf(sex));
        fields.put("qq", nullToEmpty(qq));
        fields.put("telephone", nullToEmpty(telephone));
        fields.put("weixin", nullToEmpty(weixin));
        fields.put("email", nullToEmpty(email));
        fields.put("photo", nullToEmpty(photo));
    }

    public ProfileForm withName(String name) {
        Map<String, String> next = toMap();
        next.put("name", nullToEmpty(name));
        return new ProfileForm(next);
    }

    public ProfileForm withTelephone(String telephone) {
        Map<String, String> next = toMap();
        next.put("telephone", nullToEmpty(telephone));
        return new ProfileForm(next);
    }

    public ProfileForm withNameTelephoneWeixin(String name, String telephone, String weixin) {
        Map<String, String> next = toMap();
        next.put("name", nullToEmpty(name));
        next.put("telephone", nullToEmpty(telephone));
        next.put("weixin", nullToEmpty(weixin));
        return new ProfileForm(next);
    }

    public Map<String, String> toMap() {
        return new HashMap<>(fields);
    }

    /**
     * Succeeds only for a JSON object whose code reads as "0"; a numeric 0 also passes because
     * getAsString on a number primitive gives "0". The throw below is caught by the same try and
     * wrapped again, so every failure, including unparsable text or a non-primitive code, ends as
     * an IllegalArgumentException with the same message.
     */
    public static String checkSaveResult(String json) {
        try {
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(json);
            if (jsonElement != null && jsonElement.isJsonObject() && jsonElement.getAsJsonObject().has("code")
                    && "0".equals(jsonElement.getAsJsonObject().get("code").getAsString())) {
                return "保存成功";
            }
            throw new IllegalArgumentException("资料保存返回异常，请重试");
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("资料保存返回异常，请重试", e);
        }
    }

    /**
     * Copies the map so the caller's map and the new form share no state.
     */
    private ProfileForm(Map<String, String> values) {
        fields = new HashMap<>(values);
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}

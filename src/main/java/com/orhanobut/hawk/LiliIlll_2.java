package com.orhanobut.hawk;

import lib.json.core.JsonParser;

import android.text.TextUtils;

import java.lang.reflect.Type;

import com.google.gson.JsonParseException;


public final class LiliIlll_2 implements il {

  private final JsonParser iiLl丨11LI;

  public LiliIlll_2(JsonParser serializer) {
    this.iiLl丨11LI = serializer;
  }

  /**
   * Null or empty content returns null without calling the parser. Other input goes to fromJson,
   * and its JsonParseException propagates.
   */
  @Override public <T> T LliL(String content, Type type) throws JsonParseException {
    if (TextUtils.isEmpty(content)) {
      return null;
    }
    return iiLl丨11LI.fromJson(content, type);
  }

  @Override public String iiLl丨11LI(Object object) {
    return iiLl丨11LI.toJson(object);
  }
}

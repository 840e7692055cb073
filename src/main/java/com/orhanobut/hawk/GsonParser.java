/*
 * Adapts a Gson instance to the Parser interface, turning stored JSON text back into typed objects
 * and objects into JSON text.
 */
package com.orhanobut.hawk;

import com.google.gson.Gson;

import android.text.TextUtils;

import java.lang.reflect.Type;

import com.google.gson.JsonParseException;


public final class GsonParser implements Parser {

  private final Gson parser;

  public GsonParser(Gson serializer) {
    this.parser = serializer;
  }

  /**
   * Null or empty content returns null without calling the parser. Other input goes to fromJson,
   * and its JsonParseException propagates.
   */
  @Override public <T> T fromJson(String content, Type type) throws JsonParseException {
    if (TextUtils.isEmpty(content)) {
      return null;
    }
    return parser.fromJson(content, type);
  }

  @Override public String toJson(Object object) {
    // Gson writes a null object as the text null, which fromJson reads back as null.
    return parser.toJson(object);
  }
}

// Stand-in for part of Hawk 1.x (com.orhanobut:hawk), not served by Maven Central: the encoder that
// turns a value into bytes through the parser, and back into the type the value meta names.
package com.orhanobut.hawk;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

final class HawkEncoder implements Encoder {

  private final Parser parser;

  HawkEncoder(Parser parser) {
    this.parser = parser;
  }

  @Override public <T> byte[] encode(T value) {
    return parser.toJson(value).getBytes(StandardCharsets.UTF_8);
  }

  @Override public <T> T decode(byte[] bytes, DataInfo meta) throws Exception {
    Type type = meta.isCollection() && meta.getElementType() != null
        ? TypeToken.getParameterized(meta.getRawType(), meta.getElementType()).getType()
        : meta.getRawType();
    return parser.fromJson(new String(bytes, StandardCharsets.UTF_8), type);
  }
}

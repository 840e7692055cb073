// Stand-in for part of Hawk 1.x (com.orhanobut:hawk), not served by Maven Central: the encoder that
// turns a value into bytes through the parser, and back into the type the value meta names.
package com.orhanobut.hawk;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

final class HawkEncoder implements LiLl1L_2 {

  private final il parser;

  HawkEncoder(il parser) {
    this.parser = parser;
  }

  @Override public <T> byte[] LliL(T value) {
    return parser.iiLl丨11LI(value).getBytes(StandardCharsets.UTF_8);
  }

  @Override public <T> T iiLl丨11LI(byte[] bytes, ILiL_2 meta) throws Exception {
    Type type = meta.Ll丨iiL() && meta.ilL1lLl丨() != null
        ? TypeToken.getParameterized(meta.l丨(), meta.ilL1lLl丨()).getType()
        : meta.l丨();
    return parser.LliL(new String(bytes, StandardCharsets.UTF_8), type);
  }
}

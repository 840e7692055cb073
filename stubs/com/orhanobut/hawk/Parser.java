// Stand-in for part of Hawk 1.x (com.orhanobut:hawk), not served by Maven Central: the parser that turns
// stored values into text and back. GsonParser (in src/main/java) implements it over gson.
package com.orhanobut.hawk;

import java.lang.reflect.Type;

interface Parser {

  <T> T fromJson(String content, Type type) throws Exception;

  String toJson(Object object);
}

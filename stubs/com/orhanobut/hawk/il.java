// Stand-in for part of Hawk 1.x (com.orhanobut:hawk), not served by Maven Central: the parser that turns
// stored values into text and back. LiliIlll_2 (in src/main/java) implements it over gson.
package com.orhanobut.hawk;

import java.lang.reflect.Type;

interface il {

  <T> T LliL(String content, Type type) throws Exception;

  String iiLl丨11LI(Object object);
}

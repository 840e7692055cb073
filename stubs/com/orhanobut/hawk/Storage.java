// Stand-in for part of Hawk 1.x (com.orhanobut:hawk), not served by Maven Central: the storage that
// keeps the encoded entries (HawkBuilder.newSharedPrefStorage gives one over SharedPreferences).
package com.orhanobut.hawk;

public interface Storage {

  boolean put(String key, String value);

  String get(String key);

  boolean contains(String key);
}

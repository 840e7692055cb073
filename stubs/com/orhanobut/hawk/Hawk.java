// Stand-in for Hawk 1.x's Hawk facade (com.orhanobut:hawk 1.x is not served by Maven Central; 2.x has
// another API): keeps values in the builder's storage as "form#class#element class#encrypted@text",
// so get(key) returns the value with its stored type, e.g. a List<PersonalInfo>.
package com.orhanobut.hawk;

import android.content.Context;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

public final class Hawk {

  private static final String TAG = "Hawk";
  private static HawkConfig config;

  private Hawk() {
  }

  public static HawkBuilder init(Context context) {
    return new HawkBuilder(context);
  }

  static void build(HawkBuilder builder) {
    config = new HawkConfig(builder);
  }

  public static boolean isBuilt() {
    return config != null;
  }

  public static <T> boolean put(String key, T value) {
    if (value == null) {
      return false;
    }
    try {
      String text = new String(config.getEncoder().encode(value), StandardCharsets.UTF_8);
      Class elementType = null;
      DataType form = DataType.OBJECT;
      if (value instanceof Collection) {
        form = DataType.LIST;
        for (Object element : (Collection) value) {
          if (element != null) {
            elementType = element.getClass();
            break;
          }
        }
      }
      Encryption encryption = config.getEncryption();
      if (encryption != null) {
        text = encryption.encrypt(text);
      }
      String header = form.name() + "#" + value.getClass().getName() + "#"
          + (elementType == null ? "" : elementType.getName()) + "#" + (encryption != null ? "1" : "0");
      return config.getStorage().put(key, header + "@" + text);
    } catch (Exception e) {
      log("put " + key + " failed: " + e);
      return false;
    }
  }

  public static <T> T get(String key) {
    String stored = config.getStorage().get(key);
    if (stored == null) {
      return null;
    }
    try {
      int at = stored.indexOf('@');
      String[] header = stored.substring(0, at).split("#", -1);
      String text = stored.substring(at + 1);
      DataType form = DataType.valueOf(header[0]);
      Class rawType = Class.forName(header[1]);
      boolean encrypted = "1".equals(header[3]);
      if (encrypted) {
        text = config.getEncryption().decrypt(text);
      }
      DataInfo meta = form == DataType.LIST
          ? new DataInfo(form, key, rawType, header[2].isEmpty() ? null : Class.forName(header[2]))
          : new DataInfo(form, encrypted, key, rawType);
      return config.getEncoder().decode(text.getBytes(StandardCharsets.UTF_8), meta);
    } catch (Exception e) {
      log("get " + key + " failed: " + e);
      return null;
    }
  }

  public static boolean contains(String key) {
    return config.getStorage().contains(key);
  }

  private static void log(String message) {
    if (config.getLogLevel() == LogLevel.FULL) {
      Log.d(TAG, message);
    }
  }
}

// Stand-in for Hawk 1.x's HawkBuilder (com.orhanobut:hawk 1.x is not served by Maven Central; 2.x has
// another API): the settings PersonalInfoCache gives Hawk.init, and the SharedPreferences storage.
package com.orhanobut.hawk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

public class HawkBuilder {

  /**
   * Hawk 1.x also has HIGHEST, a password-based mode, which this stub lacks.
   */
  public enum EncryptionMethod {
    NO_ENCRYPTION,
    /** Stand-in: the text is concealed with Base64, not encrypted. */
    MEDIUM
  }

  private static final String STORAGE_TAG = "HAWK";

  private final Context context;
  private EncryptionMethod encryptionMethod = EncryptionMethod.NO_ENCRYPTION;
  private Storage storage;
  private LogLevel logLevel = LogLevel.NONE;
  private final Encoder encoder = new HawkEncoder(new GsonParser(new Gson()));

  HawkBuilder(Context context) {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
  }

  public static Storage newSharedPrefStorage(Context context) {
    return new SharedPreferencesStorage(context.getSharedPreferences(STORAGE_TAG, Context.MODE_PRIVATE));
  }

  public HawkBuilder setEncryptionMethod(EncryptionMethod encryptionMethod) {
    this.encryptionMethod = encryptionMethod;
    return this;
  }

  public HawkBuilder setStorage(Storage storage) {
    this.storage = storage;
    return this;
  }

  public HawkBuilder setLogLevel(LogLevel logLevel) {
    this.logLevel = logLevel;
    return this;
  }

  public void build() {
    Hawk.build(this);
  }

  Storage getStorage() {
    if (storage == null) {
      storage = newSharedPrefStorage(context);
    }
    return storage;
  }

  Encoder getEncoder() {
    return encoder;
  }

  Encryption getEncryption() {
    return encryptionMethod == EncryptionMethod.NO_ENCRYPTION ? null : new Base64Encryption();
  }

  LogLevel getLogLevel() {
    return logLevel;
  }

  private static final class SharedPreferencesStorage implements Storage {
    private final SharedPreferences preferences;

    SharedPreferencesStorage(SharedPreferences preferences) {
      this.preferences = preferences;
    }

    @Override public boolean put(String key, String value) {
      return preferences.edit().putString(key, value).commit();
    }

    @Override public String get(String key) {
      return preferences.getString(key, null);
    }

    @Override public boolean contains(String key) {
      return preferences.contains(key);
    }
  }

  private static final class Base64Encryption implements Encryption {
    @Override public String encrypt(String value) {
      return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Override public String decrypt(String value) {
      return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
  }
}

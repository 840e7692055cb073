/*
 * Takes a one-time snapshot of the builder's storage, encoder, encryption and log level. Package
 * code reads them through the getters. There are no setters, so later changes to the builder are
 * not seen here.
 */
package com.orhanobut.hawk;

/**
 * Hawk configurations is stored/initialized in this class
 */
public class HawkConfig {

  private Storage storage;
  private Encoder encoder;
  private Encryption encryption;
  private LogLevel logLevel;

  /**
   * Reads each builder value only here, once.
   */
  HawkConfig(HawkBuilder builder) {
    storage = builder.getStorage();
    encoder = builder.getEncoder();
    encryption = builder.getEncryption();
    logLevel = builder.getLogLevel();
  }

  Encryption getEncryption() {
    return encryption;
  }

  Encoder getEncoder() {
    return encoder;
  }

  Storage getStorage() {
    return storage;
  }

  LogLevel getLogLevel() {
    return logLevel;
  }
}

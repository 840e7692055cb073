/*
 * Declares an empty class that holds no state and defines no behavior.
 */
package com.galdarex.fishes.charge.stubs;

public class ConfigStub {
}

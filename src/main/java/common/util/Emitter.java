/*
 * Declares callbacks an implementer receives: integer values, indices, empty and reset signals, a
 * subscribing location, location swaps, indexed payloads and ranges.
 */
package common.util;

import android.location.Location;

public interface Emitter {
    void onNextInt(int value);

    void onNextIndex(int index);

    void onNextEmpty();

    void onReset();

    void onSubscribe(Location location);

    void onSwap(Location from, Location to);

    void onNextWith(int index, BillsHelper.Entry payload);

    void onRange(int positionStart, int itemCount);
}

/*
 * Hands out process-wide increasing ids starting at 1, unique across threads through an atomic
 * increment.
 */
package com.galdarex.fishes.ui.tools;

import java.util.concurrent.atomic.AtomicLong;

final class IdGenerator {
    private static final AtomicLong sequence = new AtomicLong();

    private IdGenerator() {
    }

    static long next() {
        return sequence.incrementAndGet();
    }
}

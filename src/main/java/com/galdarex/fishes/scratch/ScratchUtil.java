/*
 * Collects independent helpers with no fields: five static greeting printers, current-date
 * getters, clock comparison printers, methods that always throw wrapped exceptions, and empty
 * ten-step loops.
 */
package com.galdarex.fishes.scratch;

import java.util.Date;

@SuppressWarnings("unused")
public class ScratchUtil {
    /**
     * theargs is never read, so any array, empty or null, prints the same line.
     */
    public static void sayHello(String[] theargs) {
        System.out.println("Hello");
    }

    public static void greet(String[] theargs) {
        System.out.println("Hello");
    }

    public static void announce(String[] theargs) {
        System.out.println("Hello");
    }

    public static void printGreeting(String[] theargs) {
        System.out.println("Hello");
    }

    public static void sayHi(String[] theargs) {
        System.out.println("Hello");
    }

    Date getCurrentDate() {
        return new Date();
    }

    Date getNowDate() {
        return new Date();
    }

    /**
     * The baseline and the two later reads are separate calls, so the printed branch reflects how
     * the clock moved across those calls; for example, reads of 2000, 2000 and 2001 print the
     * forward-moving message.
     */
    void reportClockAdvance() {
        long currentMs = System.currentTimeMillis();
        if (System.currentTimeMillis() < currentMs) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == currentMs) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    Date getDate() {
        return new Date();
    }

    void reportClockSkew() {
        long currentMs = System.currentTimeMillis();
        if (System.currentTimeMillis() < currentMs) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == currentMs) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void spinCount() {
        // Counts i from 0 to 9 with an empty body, giving no result and no side effect.
        for (int i = 0; i < 10; i++) { }
    }

    Date getTimestamp() {
        // Gives a fresh Date for the current moment on each call.
        return new Date();
    }

    void throwFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            // The new RuntimeException carries the caught Exception as its cause, so the "Failed"
            // message stays reachable.
            throw new RuntimeException(e);
        }
    }

    void raiseFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void signalFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void spinIdle() {
        for (int i = 0; i < 10; i++) { }
    }

    void spinWait() {
        for (int i = 0; i < 10; i++) { }
    }

    void spinNap() {
        for (int i = 0; i < 10; i++) { }
    }

    void spinBurn() {
        for (int i = 0; i < 10; i++) { }
    }

    void spinPause() {
        for (int i = 0; i < 10; i++) { }
    }
}

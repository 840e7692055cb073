/*
 * Groups stand-alone helpers with no shared state: static methods that print a fixed greeting,
 * instance methods that compare successive clock readings and print which case held, methods that
 * return a new Date for the current moment, and methods that always throw. None of them calls
 * another, so any of them can be used in any order.
 */
package com.galdarex.fishes.scratch;

import java.util.Date;

@SuppressWarnings("unused")
public class ScratchDemo {

    /**
     * The argument array is never read, so null or empty input prints the same line.
     */
    public static void sayHello(final String[] theargs) {
        System.out.println("Hello");
    }

    public static void greet(final String[] theargs) {
        System.out.println("Hello");
    }

    public static void announce(final String[] theargs) {
        System.out.println("Hello");
    }

    public static void printGreeting(final String[] theargs) {
        System.out.println("Hello");
    }

    public static void sayHi(final String[] theargs) {
        System.out.println("Hello");
    }

    /**
     * The baseline is read once, and then the clock is read again for each test, so the two
     * comparisons see different instants. For example, with a baseline of 1000, a second read of
     * 1000 fails the less-than test, a third read of 1001 fails the equality test, and the last
     * message prints.
     */
    void reportClockSkew() {
        long currentMs = System.currentTimeMillis();
        // This branch is reached only if the wall clock is set back between the two reads, since
        // currentTimeMillis follows system time.
        if (System.currentTimeMillis() < currentMs) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == currentMs) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    Date getCurrentDate() {
        // Each call allocates a fresh Date for the current millisecond, so a caller can modify it
        // without affecting other callers.
        return new Date();
    }

    void reportClockStall() {
        long currentMs = System.currentTimeMillis();
        if (System.currentTimeMillis() < currentMs) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == currentMs) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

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

    /**
     * The checked Exception is caught at once by its own catch and rethrown wrapped, so callers
     * always get a RuntimeException whose cause carries the message "Failed", and the method needs
     * no throws clause.
     */
    void throwFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void reportClockCheck() {
        long currentMs = System.currentTimeMillis();
        if (System.currentTimeMillis() < currentMs) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == currentMs) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    Date getNowDate() {
        return new Date();
    }

    void raiseFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void reportClockState() {
        long currentMs = System.currentTimeMillis();
        if (System.currentTimeMillis() < currentMs) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == currentMs) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void reportClockOrder() {
        long currentMs = System.currentTimeMillis();
        if (System.currentTimeMillis() < currentMs) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == currentMs) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void throwError() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void failWithException() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    Date getDate() {
        return new Date();
    }

    void reportClockTick() {
        long currentMs = System.currentTimeMillis();
        if (System.currentTimeMillis() < currentMs) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == currentMs) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * Same as getCurrentDate; the four date methods here differ only in name.
     */
    Date getTimestamp() {
        return new Date();
    }
}

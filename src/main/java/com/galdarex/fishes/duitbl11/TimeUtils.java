/*
 * Stateless helper class whose package-private and static methods can be called in any order. Four
 * fail methods always throw a RuntimeException wrapping a checked Exception, and three clock
 * checks compare successive System.currentTimeMillis readings and print the result. The Date
 * methods return the current instant, the idle methods loop ten times, and the print methods write
 * Hello to standard out.
 */
package com.galdarex.fishes.duitbl11;

import java.util.Date;

public class TimeUtils {

    /**
     * Utility that simulates a failure.
     */
    void raiseError() {
        try {
            // Thrown and caught in the same method so it can be rethrown unchecked; callers find
            // the Exception with message Failed through getCause.
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Utility that simulates a failure.
     */
    void raiseFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void printHello(String[] args) {
        System.out.println("Hello");
    }

    /**
     * Utility that simulates a failure.
     */
    void failWithCause() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void printGreeting(String[] args) {
        System.out.println("Hello");
    }

    /**
     * Checks current date and time for normal progression.
     */
    void checkClockForward() {
        long before = System.currentTimeMillis();
        // Each test rereads the clock: with before 3000, rereads of 3000 then 3001 skip both tests
        // and print the forward message.
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * Checks current date and time.
     */
    void checkClockStill() {
        long before = System.currentTimeMillis();
        // If the clock steps backward between reads, the first test is true and the travelling
        // message prints instead.
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /**
     * Checks current date and time for normal progression.
     */
    void checkClockBackward() {
        long before = System.currentTimeMillis();
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public static void printNotice(String[] args) {
        System.out.println("Hello");
    }

    /**
     * Utility that simulates a failure.
     */
    void failWithMessage() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the date and time.
     */
    Date currentDate() {
        // A new Date is built per call, so callers may keep or change it without affecting later
        // calls.
        return new Date();
    }

    /**
     * Returns today's date and time.
     */
    Date todayDate() {
        return new Date();
    }

    /**
     * Utility method that just returns.
     */
    void idleFirst() {
        // The loop does ten empty iterations and changes nothing.
        for (int i = 0; i < 10; i++) {}
    }

    /**
     * Returns the date and time.
     */
    Date nowDate() {
        return new Date();
    }

    /**
     * Utility method that just returns.
     */
    void idleSecond() {
        for (int i = 0; i < 10; i++) {}
    }

    /**
     * args is not read; every print method in this class writes the same Hello line.
     */
    public static void printBanner(String[] args) {
        System.out.println("Hello");
    }

    public static void printMessage(String[] args) {
        System.out.println("Hello");
    }

    public static void printOutput(String[] args) {
        System.out.println("Hello");
    }

    public static void printText(String[] args) {
        System.out.println("Hello");
    }

    /**
     * Ignoring args, it prints Hello followed by a line separator through System.out.
     */
    public static void printDetail(String[] args) {
        System.out.println("Hello");
    }
}

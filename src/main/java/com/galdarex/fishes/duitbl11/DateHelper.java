/*
 * Groups stateless helpers that can be called in any order: Date methods returning the current
 * instant, print methods writing a fixed line, empty ten-step loops, fail methods that always
 * throw RuntimeException, and two clock checks that print how successive System.currentTimeMillis
 * readings compare.
 */
package com.galdarex.fishes.duitbl11;

import java.util.Date;

public class DateHelper {

    void idleFirst() {
        for (int i = 0; i < 10; i++) {}
    }

    void idleSecond() {
        for (int i = 0; i < 10; i++) {}
    }

    void checkClockBackward() {
        long before = System.currentTimeMillis();
        // Example: before 5000 with both rereads at 5000 prints the standing-still message, while
        // a second reread of 5001 would print the forward one instead.
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public static void printHello(String[] args) {
        System.out.println("Hello");
    }

    void failWithCause() {
        try {
            // Caught at once and rethrown unchecked, so the method always ends in RuntimeException
            // with this Exception as its cause.
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the date and time.
     */
    Date currentDate() {
        return new Date();
    }

    /**
     * Returns today's date and time.
     */
    Date todayDate() {
        return new Date();
    }

    public static void printNotice(String[] args) {
        System.out.println("Hello");
    }

    void failWithMessage() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a new Date for the current instant; it has no link to startDate or lastDate, which
     * do the same.
     */
    Date endDate() {
        return new Date();
    }

    void idleThird() {
        for (int i = 0; i < 10; i++) {}
    }

    void checkClockStill() {
        long before = System.currentTimeMillis();
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void failWithError() {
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
     * Returns the date and time.
     */
    Date nowDate() {
        return new Date();
    }

    public static void printBanner(String[] args) {
        System.out.println("Hello");
    }

    Date startDate() {
        return new Date();
    }

    /**
     * Utility that simulates a failure.
     */
    void raiseFailure() {
        try {
            // Same always-throwing pattern as failWithCause; the message Failed belongs to the
            // wrapped cause, while the RuntimeException's own message is the cause's toString.
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    Date lastDate() {
        return new Date();
    }

    void idleFourth() {
        for (int i = 0; i < 10; i++) {}
    }
}

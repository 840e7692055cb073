/*
 * Holds package-private and static helpers with no fields, so no call depends on another. The Date
 * methods read the current time, the print methods write a fixed line to standard output, the idle
 * methods loop ten times doing nothing, and several fail methods always throw. The clock checks
 * print one of three messages from successive System.currentTimeMillis readings.
 */
package com.galdarex.fishes.duitbl11;

import java.util.Date;

public class ClockHelper {

    void idleSecond() {
        for (int i = 0; i < 10; i++) {}
    }

    /**
     * The args array is never read, so null or empty input makes no difference.
     */
    public static void printBanner(String[] args) {
        System.out.println("Hello");
    }

    public static void printMessage(String[] args) {
        System.out.println("Hello");
    }

    void failWithReason() {
        try {
            // Always throws: the checked Exception is caught at once and rethrown wrapped in
            // RuntimeException, which needs no throws clause; getCause returns the Exception with
            // message Failed.
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void checkClockStill() {
        long before = System.currentTimeMillis();
        // Both conditions reread the clock, so the less-than and equality tests use different
        // readings; if the wall clock is set backward between reads, the first branch prints.
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public static void printGreeting(String[] args) {
        System.out.println("Hello");
    }

    void raiseError() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void checkClockForward() {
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

    void raiseFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void failWithError() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void idleThird() {
        for (int i = 0; i < 10; i++) {}
    }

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

    void failWithCause() {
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
     * Returns today's date and time.
     */
    Date currentDate() {
        // A new Date is allocated on each call, holding the millisecond time at that moment.
        return new Date();
    }

    void idleFirst() {
        // The loop body is empty, so the method returns after ten iterations with no effect.
        for (int i = 0; i < 10; i++) {}
    }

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
    Date nowDate() {
        return new Date();
    }

    void idleFourth() {
        for (int i = 0; i < 10; i++) {}
    }
}

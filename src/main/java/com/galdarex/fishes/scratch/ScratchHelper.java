/*
 * Holds the same kinds of stateless helpers as the other scratch classes, plus empty counting
 * loops. It lacks @SuppressWarnings("unused"), so tools may flag its package-private members.
 */
package com.galdarex.fishes.scratch;

import java.util.Date;

public class ScratchHelper {
    /**
     * Prints one fixed line whatever theargs holds, including null.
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

    Date getCurrentDate() {
        return new Date();
    }

    Date getNowDate() {
        return new Date();
    }

    Date getDate() {
        return new Date();
    }

    /**
     * Three reads of the clock decide the message: the first sets the baseline, the second is
     * checked for going backwards, the third is checked for equality, and any remaining case
     * prints forward movement.
     */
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

    void throwFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            // Wrapping turns the checked exception into an unchecked one, so throwFailure needs no
            // throws clause, and the original exception stays reachable through getCause.
            throw new RuntimeException(e);
        }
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

    void spinBurn() {
        // Runs ten empty iterations with no side effect; i stays local and nothing is returned.
        for (int i = 0; i < 10; i++) { }
    }

    Date getTimestamp() {
        return new Date();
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

    /**
     * Returns a new Date on each call, so two calls can differ by a millisecond or more.
     */
    Date getCurrentTime() {
        return new Date();
    }

    void spinIdle() {
        for (int i = 0; i < 10; i++) { }
    }

    void spinWait() {
        for (int i = 0; i < 10; i++) { }
    }

    void spinRepeat() {
        for (int i = 0; i < 10; i++) { }
    }

    void spinNap() {
        for (int i = 0; i < 10; i++) { }
    }

    void spinPause() {
        for (int i = 0; i < 10; i++) { }
    }
}

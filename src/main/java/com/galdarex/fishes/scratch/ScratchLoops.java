/*
 * Nine methods each raise a checked Exception and rethrow it wrapped in a RuntimeException.
 * Alongside them are current-date getters, clock comparison printers, a greeting printer and empty
 * ten-step loops, with no fields or shared state.
 */
package com.galdarex.fishes.scratch;

import java.util.Date;

@SuppressWarnings("unused")
public class ScratchLoops {
    /**
     * The array is ignored, so the output is the same for any input.
     */
    public static void sayHello(String[] theargs) {
        System.out.println("Hello");
    }

    /**
     * Every path through this method throws: the try always throws and the catch always rethrows,
     * so calling it never returns normally.
     */
    void throwFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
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

    void abortRun() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            // Same shape as throwFailure; callers catching RuntimeException receive the "Failed"
            // Exception as the cause.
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

    void throwWrapped() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void reportClockCheck() {
        long currentMs = System.currentTimeMillis();
        // Compares a fresh reading against the baseline; a reading below it is possible only if
        // system time is adjusted backwards between the reads.
        if (System.currentTimeMillis() < currentMs) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == currentMs) {
            // Reached when the third read still equals the baseline, for example reads of 5000,
            // 5000 and 5000 within one millisecond.
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    Date getCurrentDate() {
        return new Date();
    }

    void throwAgain() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void throwNow() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    Date getNowDate() {
        // Each call returns a separate Date object.
        return new Date();

    }

    Date getDate() {
        return new Date();
    }

    Date getTimestamp() {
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

    void spinPause() {
        // Loops ten times doing nothing and leaves no state behind.
        for (int i = 0; i < 10; i++) { }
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

    void spinNap() {
        for (int i = 0; i < 10; i++) { }
    }

    void spinBurn() {
        for (int i = 0; i < 10; i++) { }
    }
}

/*
 * Activity that sets its layout in onCreate and otherwise holds package-private and static helpers
 * that share no state. The Date methods return the current instant, the print methods ignore args
 * and print Hello, the idle methods loop ten times, and the fail methods always throw. The clock
 * checks read System.currentTimeMillis repeatedly and print which way time seemed to move. None of
 * the helpers is called from onCreate.
 */
package com.galdarex.fishes.duitbl11;

import android.app.Activity;
import android.os.Bundle;

import com.galdarex.fishes.R;

import java.util.Date;

public class StubActivity extends Activity {

    void failWithMessage() {
        try {
            // The checked Exception never leaves the try; it is rethrown wrapped, so the method
            // always ends in RuntimeException.
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void failWithCause() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    Date todayDate() {
        return new Date();
    }

    void checkClockSteady() {
        long before = System.currentTimeMillis();
        // A backward wall-clock change between reads makes the reread smaller than before, which
        // selects the first message.
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    Date startDate() {
        return new Date();
    }

    Date endDate() {
        return new Date();
    }

    void checkClockStill() {
        long before = System.currentTimeMillis();
        if (System.currentTimeMillis() < before) {
            // The equality test rereads the clock, so a tick between the two rereads sends control
            // to the final branch even when the first reread equalled before.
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

    Date nowDate() {
        return new Date();
    }

    void checkClockMoving() {
        long before = System.currentTimeMillis();
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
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

    /**
     * Utility that simulates a failure.
     */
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

    /**
     * Checks current date and time for normal progression.
     */
    void checkClockBackward() {
        long before = System.currentTimeMillis();
        // Example: with before 7000, rereads of 7001 and 7002 fail both tests and print the
        // forward message.
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The framework requires this super call; leaving it out makes Activity creation fail with
        // SuperNotCalledException.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fishes_com_galdarex_fishes_duitbl11_activity_tgdlrc2);
    }

    void idleFirst() {
        // Ten iterations with an empty body; returns with no state changed.
        for (int i = 0; i < 10; i++) {}
    }

    void idleFifth() {
        for (int i = 0; i < 10; i++) {}
    }

    void idleFourth() {
        for (int i = 0; i < 10; i++) {}
    }

    void idleSecond() {
        for (int i = 0; i < 10; i++) {}
    }

    /**
     * Returns a new Date for the current instant, like the other Date methods here.
     */
    Date pastDate() {
        return new Date();
    }

    public static void printHello(String[] args) {
        System.out.println("Hello");
    }
}

/*
 * Activity that shows a single layout in onCreate, alongside package-private and static helpers
 * that share no state. Some return a new Date for the current moment, some print a fixed line to
 * standard output, some run an empty loop, and one always throws. The clock checks compare one
 * System.currentTimeMillis reading against later readings and print which way time appeared to
 * move.
 */
package com.galdarex.fishes.duitbl11;

import android.app.Activity;
import android.os.Bundle;

import com.galdarex.fishes.R;

import java.util.Date;

public class BlankActivity extends Activity {

    /**
     * Each call builds a new Date from the current time, so two calls may return different
     * instants.
     */
    Date endDate() {
        return new Date();
    }

    void failWithError() {
        try {
            // Wrapping the checked Exception in RuntimeException lets the method skip a throws
            // clause; callers get the original, with message Failed, as the cause.
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    Date lastDate() {
        return new Date();
    }

    Date currentDate() {
        return new Date();
    }

    Date nowDate() {
        return new Date();
    }

    /**
     * Ignores args and prints the same line as each other print method in this class.
     */
    public static void printHello(String[] args) {
        System.out.println("Hello");
    }

    public static void printGreeting(String[] args) {
        System.out.println("Hello");
    }

    void checkClockForward() {
        long before = System.currentTimeMillis();
        // The clock is read again for each comparison, so the else-if checks a third reading: with
        // before 1000, a first reread of 1000 and a second of 1001 skip both tests and print the
        // forward message.
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    void checkClockSteady() {
        long before = System.currentTimeMillis();
        if (System.currentTimeMillis() < before) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == before) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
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

    void idleSecond() {
        // Ten iterations with an empty body; nothing is computed or returned.
        for (int i = 0; i < 10; i++) {}
    }

    Date todayDate() {
        return new Date();
    }

    void idleThird() {
        for (int i = 0; i < 10; i++) {}
    }

    void idleFourth() {
        for (int i = 0; i < 10; i++) {}
    }

    public static void printNotice(String[] args) {
        System.out.println("Hello");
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

    void idleFirst() {
        for (int i = 0; i < 10; i++) {}
    }

    Date startDate() {
        return new Date();
    }

    void idleFifth() {
        for (int i = 0; i < 10; i++) {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fishes_com_galdarex_fishes_duitbl11_activity_jlvhta0);
    }
}

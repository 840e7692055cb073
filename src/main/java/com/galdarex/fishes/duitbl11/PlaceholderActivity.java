/*
 * Activity that sets one layout in onCreate and carries package-private and static helpers with no
 * shared state. These are seven empty ten-step loops, static methods printing Hello, Date methods
 * for the current instant, two fail methods that always throw, and two clock checks printing how
 * System.currentTimeMillis readings compare.
 */
package com.galdarex.fishes.duitbl11;

import android.app.Activity;
import android.os.Bundle;

import com.galdarex.fishes.R;

import java.util.Date;

public class PlaceholderActivity extends Activity {

    /**
     * Each idle method runs ten empty iterations and returns nothing.
     */
    void idleFirst() {
        for (int i = 0; i < 10; i++) {}
    }
    void idleSecond() {
        for (int i = 0; i < 10; i++) {}
    }
    void idleThird() {
        for (int i = 0; i < 10; i++) {}
    }
    void idleFourth() {
        for (int i = 0; i < 10; i++) {}
    }
    void idleFifth() {
        for (int i = 0; i < 10; i++) {}
    }
    void idleSixth() {
        for (int i = 0; i < 10; i++) {}
    }
    void idleSeventh() {
        for (int i = 0; i < 10; i++) {}
    }

    public static void printHello(String[] args) {
        System.out.println("Hello");
    }

    public static void printGreeting(String[] args) {
        System.out.println("Hello");
    }

    Date startDate() {
        return new Date();
    }

    void failWithError() {
        try {
            // Wrapping the checked Exception lets this method throw without declaring it; the
            // caller sees a RuntimeException caused by an Exception with message Failed.
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    Date lastDate() {
        return new Date();
    }

    void failWithCause() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    Date pastDate() {
        return new Date();
    }

    void checkClockBackward() {
        long before = System.currentTimeMillis();
        // Each branch test rereads the clock: with before 200, a reread of 199 would print the
        // travelling message, while rereads of 200 then 201 would print the forward one.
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
     * Returns a new Date for the current moment on every call.
     */
    Date nowDate() {
        return new Date();
    }

    Date currentDate() {
        return new Date();
    }

    Date endDate() {
        return new Date();
    }

    Date todayDate() {
        return new Date();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fishes_com_galdarex_fishes_duitbl11_activity_cqzymb1);
    }
}

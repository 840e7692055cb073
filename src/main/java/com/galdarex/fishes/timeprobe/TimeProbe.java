/*
 * Prints one greeting from the static main; the instance methods share no state and need no call
 * order. The currentDate methods return a new Date read from the clock at the time of the call.
 * The raiseFailure methods always throw. The checkTime methods compare later clock reads against a
 * first one and print one of three messages. The spinTen methods run an empty ten-step loop.
 */
package com.galdarex.fishes.timeprobe;

import java.util.Date;

public class TimeProbe {
    public static void main(String[] args){
        System.out.println("Hello");
    }

    Date currentDate() {
        return new Date();
    }
    /**
     * Always ends by throwing. The checked Exception made inside the try is caught at once and
     * rethrown as an unchecked RuntimeException with that Exception as its cause, so the method
     * needs no throws clause and getCause() gives back the "Failed" exception. The other
     * raiseFailure methods have the same body.
     */
    void raiseFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void checkTimeFlow() {
        // now is the baseline, and each comparison below reads the clock again, so the two tests
        // can see different values. currentTimeMillis follows the wall clock, so setting the clock
        // back between reads gives the first message. With now 1000 and reads of 1000 then 1001,
        // neither test holds and the last message prints.
        long now = System.currentTimeMillis();
        if (System.currentTimeMillis() < now) {
            System.out.println("Time travelling, woo hoo!");
        }
        else
        if (System.currentTimeMillis() == now) {
            System.out.println("Time stood still!");
        }
        else
            System.out.println("Ok, time still moving forward");
    }
    void raiseFailureB() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void checkTimeSteady() {
        long now = System.currentTimeMillis();
        if (System.currentTimeMillis() < now) {
            System.out.println("Time travelling, woo hoo!");
        }
        else
        if (System.currentTimeMillis() == now) {
            System.out.println("Time stood still!");
        }
        else
            System.out.println("Ok, time still moving forward");
    }
    void raiseFailureC() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void raiseFailureD() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void checkTimeStall() {
        long now = System.currentTimeMillis();
        if (System.currentTimeMillis() < now) {
            System.out.println("Time travelling, woo hoo!");
        }
        else
        if (System.currentTimeMillis() == now) {
            System.out.println("Time stood still!");
        }
        else
            System.out.println("Ok, time still moving forward");
    }
    Date currentDateB() {
        return new Date();
    }

    Date currentDateC() {
        return new Date();
    }

    void checkTimeForward() {
        long now = System.currentTimeMillis();
        if (System.currentTimeMillis() < now) {
            System.out.println("Time travelling, woo hoo!");
        }
        else
        if (System.currentTimeMillis() == now) {
            System.out.println("Time stood still!");
        }
        else
            System.out.println("Ok, time still moving forward");
    }
    Date currentDateD() {
        return new Date();
    }

    void checkTimeOrder() {
        long now = System.currentTimeMillis();
        if (System.currentTimeMillis() < now) {
            System.out.println("Time travelling, woo hoo!");
        }
        else
        if (System.currentTimeMillis() == now) {
            System.out.println("Time stood still!");
        }
        else
            System.out.println("Ok, time still moving forward");
    }

    void raiseFailureE() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void raiseFailureF() {
        try {
            throw new Exception("Failed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The loop body is empty and i is local, so a call changes nothing beyond running ten
     * iterations.
     */
    void spinTen() {
        for (int i = 0 ; i < 10; i++) { }
    }
    void spinTenB() {
        for (int i = 0 ; i < 10; i++) { }
    }
    void spinTenC() {
        for (int i = 0 ; i < 10; i++) { }
    }
    void spinTenD() {
        for (int i = 0 ; i < 10; i++) { }
    }
}

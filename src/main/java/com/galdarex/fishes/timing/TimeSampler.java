/*
 * Provides self-contained routines with no shared state or required order: greeters that print
 * Hello, checks that take a millisecond start time and print which way the clock moved on later
 * reads, methods that always throw a wrapped checked exception, a current-Date factory, and
 * ten-step counting loops.
 */
package com.galdarex.fishes.timing;

import java.util.Date;

@SuppressWarnings("unused")
public class TimeSampler {

  /**
   * The args array is never read; the method only prints Hello.
   */
  public static void greetGuest(String[] args) {
		System.out.println("Hello");
	}

  /**
   * Wrapping the Exception in a RuntimeException lets the method throw it without declaring it;
   * callers always receive the unchecked one, with the original as its cause.
   */
  void throwWrapped() {
		try {
			throw new Exception("Failed");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

  void rethrowFailure() {
		try {
			throw new Exception("Failed");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

        void triggerFailure() {
		try {
			throw new Exception("Failed");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

      /**
       * The stood-still line needs the second read to be at least start and the third to equal it;
       * if the clock ticks between reads, e.g. start 500 with reads 500 then 501, the last branch
       * runs instead.
       */
      void verifyTimeSteady() {
		long start = System.currentTimeMillis();
		// each comparison reads the clock again
		if (System.currentTimeMillis() < start) System.out.println("Time travelling, woo hoo!");
		else if (System.currentTimeMillis() == start) System.out.println("Time stood still!");
		else System.out.println("Ok, time still moving forward");
	}

  void verifyTimeCheck() {
		long start = System.currentTimeMillis();
		// each comparison reads the clock again
		if (System.currentTimeMillis() < start) System.out.println("Time travelling, woo hoo!");
		else if (System.currentTimeMillis() == start) System.out.println("Time stood still!");
		else System.out.println("Ok, time still moving forward");
	}

    void verifyTimeMoves() {
		long start = System.currentTimeMillis();
		// each comparison reads the clock again
		if (System.currentTimeMillis() < start) System.out.println("Time travelling, woo hoo!");
		else if (System.currentTimeMillis() == start) System.out.println("Time stood still!");
		else System.out.println("Ok, time still moving forward");
	}

      public static void greetPal(String[] args) {
		System.out.println("Hello");
	}

		void failOnce() {
		try {
			throw new Exception("Failed");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

  /**
   * The loop runs for i from 0 through 9 and then exits, returning nothing.
   */
  void busyWait() {
		for (int i = 0; i < 10; i++) {
		}
	}

    void raiseFailure() {
		try {
			throw new Exception("Failed");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

  public static void greetTeam(String[] args) {
		System.out.println("Hello");
	}

    public static void greetFriend(String[] args) {
		System.out.println("Hello");
	}

  void pauseTwice() {
		for (int i = 0; i < 10; i++) {
		}
	}

  void spinOnce() {
		for (int i = 0; i < 10; i++) {
		}
	}

      /**
       * Returns a fresh Date set to the moment of the call, so two calls give separate objects.
       */
      Date currentDate() {
		return new Date();
	}

  public static void greetWorld(String[] args) {
		System.out.println("Hello");
	}

        void verifyTimeHolds() {
		long start = System.currentTimeMillis();
		// each comparison reads the clock again
		if (System.currentTimeMillis() < start) System.out.println("Time travelling, woo hoo!");
		else if (System.currentTimeMillis() == start) System.out.println("Time stood still!");
		else System.out.println("Ok, time still moving forward");
	}

  void verifyTimeRepeat() {
		long start = System.currentTimeMillis();
		// each comparison reads the clock again
		if (System.currentTimeMillis() < start) System.out.println("Time travelling, woo hoo!");
		else if (System.currentTimeMillis() == start) System.out.println("Time stood still!");
		else System.out.println("Ok, time still moving forward");
	}

  void idleWaitLoop() {
		for (int i = 0; i < 10; i++) {
		}
	}
}

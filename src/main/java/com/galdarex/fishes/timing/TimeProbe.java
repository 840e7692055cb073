/*
 * Holds independent routines that share no fields and need no call order: static greeters printing
 * one line, clock checks comparing a start time against fresh millisecond reads, methods that wrap
 * a checked exception and throw it, factories returning the current Date, and loops that count to
 * ten.
 */
package com.galdarex.fishes.timing;

import java.util.Date;

@SuppressWarnings("unused")
public class TimeProbe {

  public static void greetGuest(String[] args) {
		System.out.println("Hello");
	}

  public static void greetWorld(String[] args) {
		System.out.println("Hello");
	}

      public static void greetCrowd(String[] args) {
		System.out.println("Hello");
	}

  public static void greetTeam(String[] args) {
		System.out.println("Hello");
	}

  public static void greetFriend(String[] args) {
		System.out.println("Hello");
	}

  /**
   * Never returns normally: the checked Exception is caught and rethrown inside a
   * RuntimeException, so no throws clause is needed and getCause() keeps the message Failed.
   */
  void raiseFailure() {
		try {
			throw new Exception("Failed");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

		/**
		 * With start at 1000, a second read of 1000 skips the first branch and a third read of
		 * 1001 skips the second, so moving forward is printed although the clock had not changed
		 * at the second read.
		 */
		void verifyTimeMoves() {
		long start = System.currentTimeMillis();
		// each comparison reads the clock again
		if (System.currentTimeMillis() < start) System.out.println("Time travelling, woo hoo!");
		else if (System.currentTimeMillis() == start) System.out.println("Time stood still!");
		else System.out.println("Ok, time still moving forward");
	}

    void triggerFailure() {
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

    void rethrowFailure() {
		try {
			throw new Exception("Failed");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

  /**
   * Each call builds a new Date holding the current time to the millisecond.
   */
  Date nowDate() {
		return new Date();
	}

  void verifyTimeSteady() {
		long start = System.currentTimeMillis();
		// each comparison reads the clock again
		if (System.currentTimeMillis() < start) System.out.println("Time travelling, woo hoo!");
		else if (System.currentTimeMillis() == start) System.out.println("Time stood still!");
		else System.out.println("Ok, time still moving forward");
	}

  Date createDate() {
		return new Date();
	}

        Date todayDate() {
		return new Date();
	}

    Date currentDate() {
		return new Date();
	}

  void busyWait() {
		for (int i = 0; i < 10; i++) {
		}
	}

    void verifyTimeHolds() {
		long start = System.currentTimeMillis();
		// each comparison reads the clock again
		if (System.currentTimeMillis() < start) System.out.println("Time travelling, woo hoo!");
		else if (System.currentTimeMillis() == start) System.out.println("Time stood still!");
		else System.out.println("Ok, time still moving forward");
	}

      void pauseBriefly() {
		for (int i = 0; i < 10; i++) {
		}
	}

          void spinOnce() {
		for (int i = 0; i < 10; i++) {
		}
	}

                      void idleWait() {
		for (int i = 0; i < 10; i++) {
		}
	}
}

/*
 * Stand-in for the store's billing service, which can't be had here: every purchase answers
 * unpaid, unless a test's own call has set it to paid.
 */
package com.fenreren.soulsaver2k_premium;

public class Billing {

	private static boolean paid = false;

	/** For a test's own call only. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Asks the store for the product pcode at price; true when it is paid. */
	public static boolean purchase(String pcode, int price) {
		return paid;
	}
}

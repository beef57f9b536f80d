/*
 * Holds one global mutable request code, zero until something assigns it.
 */
package com.drarivel.books.pay;

public class PayConstants {
	
	public static int requestCode;
}

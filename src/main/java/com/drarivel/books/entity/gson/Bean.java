/*
 * Declares an empty public class with no fields or methods.
 */
package com.drarivel.books.entity.gson;

public class Bean {
}

/*
 * Holds a message, a success flag and a single rows object whose only field is yue.
 */
package com.drarivel.books.entity.gson;

public class ChongBean {

    public String message;
    public boolean success;
    public RowsBean rows;

    public static class RowsBean {
        public String yue;
    }
}

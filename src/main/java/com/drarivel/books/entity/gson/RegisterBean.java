/*
 * Holds a message, a success flag and one rows object with passWord and mobile strings.
 */
package com.drarivel.books.entity.gson;

public class RegisterBean {

    public String message;
    public boolean success;
    public RowsBean rows;

    public static class RowsBean {
        public String passWord;
        public String mobile;
    }
}

/*
 * Holds a message, a success flag and a list of rows, each with a time, an image and a description
 * string.
 */
package com.drarivel.books.entity.gson;

import java.util.List;

public class DianZiBean {

    public String message;
    public boolean success;
    public List<RowsBean> rows;

    public static class RowsBean {
        public String time;
        public String image;
        public String des;
    }
}

/*
 * Serializable response model carrying a message, a success flag and a list of rows with course,
 * price, member and date fields, all held as strings.
 */
package com.drarivel.books.entity;

import java.io.Serializable;
import java.util.List;

public class ShoppingBean implements Serializable{

    public String message;
    public List<RowsBean> rows;
    public boolean success;

    /**
     * Also Serializable, so the whole bean can be serialized with its list.
     */
    public static class RowsBean implements Serializable {
        public String courseCode;
        public String courseName;
        public String createDate;
        public String createPeo;
        public String memberNo;
        public String price;
        public String skDate;
        public String xh;
    }
}

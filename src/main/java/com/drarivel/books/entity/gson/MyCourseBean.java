/*
 * Holds a message, a success flag and an ArrayList of rows; id and jiage are strings, so numeric
 * use needs parsing.
 */
package com.drarivel.books.entity.gson;

import java.util.ArrayList;

public class MyCourseBean  {

public String message;
public boolean success;
public ArrayList<RowsBean> rows;

public static class RowsBean {
    public String id;
    public String name;
    public String jiaoshi;
    public String time;
    public String adds;
    public String jiage;
}
}

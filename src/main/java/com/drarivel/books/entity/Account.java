/*
 * Plain data holder for an account response: a message, a success flag and one row of member
 * fields.
 */
package com.drarivel.books.entity;

public class Account {

    public String message;
    /**
     * Created eagerly, so callers such as AccountManager can assign row fields without a null
     * check.
     */
    public RowsBean rows = new RowsBean();
    public boolean success;

    public static class RowsBean {
        public String dj;
        public String jifen;
        public String memberName;
        public String memberNo;
        public String mobile;
        public String passWord;
        public String tsk;
        public String xfk;
    }
}

/*
 * Holds a reply whose rows is a single object, not a list, carrying a member's profile strings
 * such as name, sex, birthday and mobile.
 */
package com.drarivel.books.entity.gson;

public class MemberInfos {

    public String message;
    public boolean success;
    public RowsBean rows;

    public static class RowsBean {
        public String aliasName;
        public String areaName;
        public String memberName;
        public String zjId;
        public String love;
        public String sex;
        public String birthday;
        public String mobile;
    }
}

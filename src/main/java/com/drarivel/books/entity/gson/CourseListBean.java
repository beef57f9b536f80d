/*
 * Models a list of course entries; the class is itself an ArrayList of ItemBean, whose fields are
 * all strings, price included.
 */
package com.drarivel.books.entity.gson;

import java.util.ArrayList;

public class CourseListBean extends ArrayList<CourseListBean.ItemBean> {

    /**
     * ItemBean is static, so it needs no enclosing list instance.
     */
    public static class ItemBean {
        public String code;
        public String adds;
        public String image;
        public String name;
        public String teacher;
        public String room;
        public String room_code;
        public String price;
        public String sk_date;
        public String content;
    }
}

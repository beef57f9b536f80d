/*
 * Models a list of book entries: the class is itself an ArrayList of BookBean, so the entries are
 * held without a wrapper object.
 */
package com.drarivel.books.entity.gson;

import java.util.ArrayList;

/**
 * 书排行
 */

public class BooksMonthRanking extends ArrayList<BooksMonthRanking.BookBean> {

    /**
     * BookBean is a non-static inner class, so each instance carries a reference to an enclosing
     * BooksMonthRanking.
     */
    public class BookBean {
        public String adds;
        public String image;
        public String name;
        public String code;
        public String content;
        public int id;
        public String chuban;
        public String miaoshu;
        public String author;
        public String jiage;
        public String zuozhe;
    }
}

/*
 * A list of item entries; jifen is kept as a String while id is an int, and the entry class is
 * non-static.
 */
package com.drarivel.books.entity.gson;

import java.util.ArrayList;

public class IntegralGoodsBean extends ArrayList<IntegralGoodsBean.IntegralItemBean> {

    public class IntegralItemBean {
        public String content;
        public int id;
        public String jifen;
        public String image;
        public String name;
    }
}

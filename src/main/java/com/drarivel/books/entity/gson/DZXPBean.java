/*
 * Holds a reply made of a message, a success flag and a list of rows, as the sample below shows.
 */
package com.drarivel.books.entity.gson;

import java.util.List;

public class DZXPBean {
    /**
     * rows : [{"memberNo":"55","number":12.3,"time":"20200220","type":"收入","dh":"000018"}]
     * success : true
     * message : 查询电子星票信息
     */

    public String message;
    public boolean success;
    public List<RowsBean> rows;

    public static class RowsBean {
        public String memberNo;
        /**
         * Stored as a float, so a value like 12.3 is held as a binary approximation rather than an
         * exact decimal.
         */
        public float number;
        public String time;
        public String type;
        public String dh;
    }
}

package com.drarivel.books.entity.gson;

/**
 *  "message": "积分兑换成功",
 "success": true,
 "rows": {
 "xfk": "100",
 "dj": "1",
 "jifen": "4",
 "tsk": "27"
 }
 */
public class NewNumberBean {


    /**
     * message : 积分兑换成功
     * success : true
     * rows : {"xfk":"100","dj":"1","jifen":"4","tsk":"27"}
     */

    public String message;
    public boolean success;
    public RowsBean rows;

    /**
     * All four values come as quoted digits and stay Strings; parse them before any arithmetic.
     */
    public static class RowsBean {
        /**
         * xfk : 100
         * dj : 1
         * jifen : 4
         * tsk : 27
         */

        public String xfk;
        public String dj;
        public String jifen;
        public String tsk;
    }
}

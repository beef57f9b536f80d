package com.drarivel.books.entity.gson;

/**
 * "message": "提取储值款成功!扣除本金!",
 * "success": true,
 * "rows": {
 * "dj": 10000,
 * "des": "提取储值款成功!扣除本金!"
 * }
 */

public class TqBean {

    /**
     * message : 提取储值款成功!扣除本金!
     * success : true
     * rows : {"dj":10000,"des":"提取储值款成功!扣除本金!"}
     */

    public String message;
    public boolean success;
    public RowsBean rows;

    /**
     * Dj arrives as the number 10000 and is kept as the text "10000".
     */
    public static class RowsBean {
        /**
         * dj : 10000
         * des : 提取储值款成功!扣除本金!
         */

        public String dj;
        public String des;
    }
}

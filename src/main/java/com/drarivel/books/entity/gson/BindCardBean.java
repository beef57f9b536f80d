package com.drarivel.books.entity.gson;

/**
 *  "message": "绑定会员卡成功!",
 "success": true,
 "rows": {
 "cardT": 0,
 "ye": 1000
 }
 */

public class BindCardBean {


    /**
     * message : 绑定会员卡成功!
     * success : true
     * rows : {"cardT":0,"ye":1000}
     */

    public String message;
    public boolean success;
    /**
     * Gson leaves this null when the response has no "rows" object, so check it before reading.
     */
    public RowsBean rows;

    public static class RowsBean {
        /**
         * cardT : 0
         * ye : 1000
         */

        public String cardT;
        /**
         * Declared as a String although the sample shows a number; Gson turns a JSON number into
         * its text form here.
         */
        public String ye;
    }
}

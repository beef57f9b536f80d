package com.drarivel.books.entity.gson;

import java.util.List;

/**
 * "message": "查询积分信息",
 * "success": true,
 * "rows": []
 * "message": "查询积分信息",
 * "success": true,
 * "rows": [
 * {
 * "name": "积分兑换（积分兑换户花帐：-100）",
 * "number": -100,
 * "time": "2016-05-10"
 * }
 * ]
 */

public class JifenListInfo {

    /**
     * message : 查询积分信息
     * success : true
     * rows : [{"name":"积分兑换（积分兑换户花帐：-100）","number":-100,"time":"2016-05-10"}]
     */

    public String message;
    public boolean success;
    public List<RowsBean> rows;

    /**
     * Number is signed, as the sample shows with -100 for a redemption, and is kept as text.
     * Callers must parse it before adding totals.
     */
    public static class RowsBean {
        /**
         * name : 积分兑换（积分兑换户花帐：-100）
         * number : -100
         * time : 2016-05-10
         */

        public String name;
        public String number;
        public String time;
    }
}

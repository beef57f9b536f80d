package com.drarivel.books.entity.gson;

import java.util.List;

/**
 * "success": true,
 * "message": "查询积分规则",
 * "rows": [
 * {
 * "des": "积分规则1"
 * },
 * {
 * "des": "积分规则2"
 * }
 * ]
 */

public class JifenRule {

    /**
     * success : true
     * message : 查询积分规则
     * rows : [{"des":"积分规则1"},{"des":"积分规则2"}]
     */

    public String message;
    public boolean success;
    public List<RowsBean> rows;

    /**
     * Each rule is one des line. An empty rows array gives an empty list, while a missing one
     * gives null.
     */
    public static class RowsBean {
        /**
         * des : 积分规则1
         */

        public String des;
    }
}

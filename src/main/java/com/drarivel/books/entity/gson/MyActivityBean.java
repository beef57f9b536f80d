package com.drarivel.books.entity.gson;

import java.util.List;

/**
 "message": "查询会员参加活动信息",
 "success": true,
 "rows": [
 {
 "memberNo": "1000001",
 "regDate": "2016-06-01",
 "topic": "读书会 --2016年6月",
 "dh": "000010"
 }
 ]
 */

public class MyActivityBean {

    /**
     * message : 查询会员参加活动信息
     * success : true
     * rows : [{"memberNo":"1000001","regDate":"2016-06-01","topic":"读书会 --2016年6月","dh":"000010"}]
     */

    public String message;
    public boolean success;
    public List<RowsBean> rows;

    /**
     * Dh matches the dh of HDListBean rows in the samples ("000010"), which links a signup to its
     * activity.
     */
    public static class RowsBean {
        /**
         * memberNo : 1000001
         * regDate : 2016-06-01
         * topic : 读书会 --2016年6月
         * dh : 000010
         */

        public String memberNo;
        public String regDate;
        public String topic;
        public String dh;
    }
}

package com.drarivel.books.entity.gson;

import java.util.List;

/**
 *  "message": "查询活动信息",
 "success": true,
 "rows": [
 {
 "status": "报名中",
 "topic": "读书会 --2016年6月",
 "regbeginDate": "2016-06-01",
 "remark": "",
 "dh": "000010",
 "beginDate": "2016-06-08",
 "actDesc": "",
 "beginTime": "13:00",
 "endTime": "17:30",
 "workPeo": "",
 "regendDate": "2016-07-07",
 "workDate": "",
 "endDate": "2016-07-07"
 }
 ]
 */

public class HDListBean {


    /**
     * message : 查询活动信息
     * success : true
     * rows : [{"status":"报名中","topic":"读书会 --2016年6月","regbeginDate":"2016-06-01","remark":"","dh":"000010","beginDate":"2016-06-08","actDesc":"","beginTime":"13:00","endTime":"17:30","workPeo":"","regendDate":"2016-07-07","workDate":"","endDate":"2016-07-07"}]
     */

    public String message;
    public boolean success;
    public List<RowsBean> rows;

    /**
     * All dates and times stay as Strings in the formats shown, such as "2016-06-08" and "13:00",
     * so comparing them needs parsing first.
     */
    public static class RowsBean {
        /**
         * status : 报名中
         * topic : 读书会 --2016年6月
         * regbeginDate : 2016-06-01
         * remark :
         * dh : 000010
         * beginDate : 2016-06-08
         * actDesc :
         * beginTime : 13:00
         * endTime : 17:30
         * workPeo :
         * regendDate : 2016-07-07
         * workDate :
         * endDate : 2016-07-07
         */

        public String status;
        /**
         * Several fields may arrive as empty strings, not null, as remark and actDesc do in the
         * sample.
         */
        public String topic;
        public String regbeginDate;
        public String remark;
        public String dh;
        public String beginDate;
        public String actDesc;
        public String beginTime;
        public String endTime;
        public String workPeo;
        public String regendDate;
        public String workDate;
        public String endDate;
    }
}

package com.drarivel.books.entity.gson;

import java.util.List;

/**
 *  "message": "查询需要计划安排的活动信息",
 "success": true,
 "rows": [
 {
 "status": "",
 "topic": "例子",
 "regbeginDate": "",
 "remark": "",
 "type": "周几",
 "beginDate": "2016-05-01",
 "actDesc": "早上9点开始",
 "beginTime": "",
 "id": 2,
 "time": "每周一",
 "endTime": "",
 "workPeo": "",
 "regendDate": "",
 "workDate": "",
 "des": "这个例子不错",
 "dh": "000009",
 "name": "面包大全",
 "endDate": "2016-05-31"
 }
 ]
 */

public class MyPlanTableBean {


    /**
     * message : 查询需要计划安排的活动信息
     * success : true
     * rows : [{"status":"","topic":"例子","regbeginDate":"","remark":"","type":"周几","beginDate":"2016-05-01","actDesc":"早上9点开始","beginTime":"","id":2,"time":"每周一","endTime":"","workPeo":"","regendDate":"","workDate":"","des":"这个例子不错","dh":"000009","name":"面包大全","endDate":"2016-05-31"}]
     */

    public String message;
    public boolean success;
    public List<RowsBean> rows;

    public static class RowsBean {
        /**
         * status :
         * topic : 例子
         * regbeginDate :
         * remark :
         * type : 周几
         * beginDate : 2016-05-01
         * actDesc : 早上9点开始
         * beginTime :
         * id : 2
         * time : 每周一
         * endTime :
         * workPeo :
         * regendDate :
         * workDate :
         * des : 这个例子不错
         * dh : 000009
         * name : 面包大全
         * endDate : 2016-05-31
         */

        public String status;
        public String topic;
        public String regbeginDate;
        public String remark;
        public String type;
        public String beginDate;
        public String actDesc;
        public String beginTime;
        /**
         * The sample sends id as the number 2, and Gson turns it into the String "2".
         */
        public String id;
        public String time;
        public String endTime;
        public String workPeo;
        public String regendDate;
        public String workDate;
        public String des;
        public String dh;
        public String name;
        public String endDate;
    }
}

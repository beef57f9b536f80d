/*
 * Holds a reply listing per-entry records under rows, next to a message and a success flag; each
 * row carries an amount, a money figure, a timestamp, a type label and a name.
 */
package com.drarivel.books.entity.gson;

import java.util.List;

public class DzxpDetailsBean {
    /**
     * rows : [{"number":1.1,"money":18870.1,"time":"20200220 10:27:53","type":"消费","name":"收银2-1"},{"number":1.1,"money":18868.9,"time":"20200220 10:20:00","type":"消费","name":"收银2-1"},{"number":1,"money":18867.8,"time":"20200220 10:19:39","type":"消费","name":"收银2-1"},{"number":1.2,"money":18866.8,"time":"20200218 15:08:47","type":"消费","name":"收银2-1"},{"number":1.1,"money":18865.6,"time":"20200218 14:58:03","type":"消费","name":"收银2-1"},{"number":1.5,"money":18864.5,"time":"20200217 17:15:19","type":"消费","name":"终端2"},{"number":1,"money":18863,"time":"20200217 17:07:19","type":"消费","name":"收银2-2"},{"number":1,"money":18862,"time":"20200217 17:05:43","type":"消费","name":"收银2-2"},{"number":1.5,"money":18861,"time":"20200217 17:02:26","type":"消费","name":"收银2-2"},{"number":12.3,"money":18859.5,"time":"20200217 16:55:24","type":"消费","name":"收银2-2"},{"number":12.3,"money":18847.2,"time":"20200217 16:46:53","type":"消费","name":"收银2-2"},{"number":1,"money":18834.9,"time":"20200217 16:42:44","type":"消费","name":"收银2-2"},{"number":20,"money":18848.9,"time":"20200218 18:09:02","type":"收入","name":"运营系统"}]
     * success : true
     * message : 查询电子星票信息
     */

    public String message;
    public boolean success;
    public List<RowsBean> rows;

    public static class RowsBean {
        /**
         * number : 1.1
         * money : 18870.1
         * time : 20200220 10:27:53
         * type : 消费
         * name : 收银2-1
         */

        public String number;
        /**
         * money, like number above, is declared as a String even though the sample holds numeric
         * values, so arithmetic needs parsing first, e.g. Float.parseFloat("18870.1") gives
         * 18870.1f.
         */
        public String money;
        /**
         * time joins date and clock in one string, as in "20200220 10:27:53", so sorting these
         * strings orders by date then time only while that fixed-width layout holds.
         */
        public String time;
        public String type;
        public String name;
    }
}

package com.drarivel.books.entity.gson;

import java.util.ArrayList;

/**
 * "id": 4,                              //消息ID
 * "name": "您购买的书已经交易成功！",   //消息标题
 * "content": "购买的书已经交易成功了！",//消息内容
 * "time": "2016-06-15 11:38:48",        //推送时间
 */

public class MessageBean extends ArrayList<MessageBean.Bean> {

    /**
     * Id is an int, so a non-numeric id in the message feed makes parsing fail.
     */
    public static class Bean {
        public int id;
        public String name;
        public String content;
        public String time;
    }
}

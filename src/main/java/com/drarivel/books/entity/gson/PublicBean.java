package com.drarivel.books.entity.gson;

/**
 * "message": "积分兑换成功",
 * "success": true
 */

public class PublicBean {

    /**
     * message : 积分兑换成功
     * success : true
     */

    public String message;
    /**
     * Check success before showing the message, since the message text is filled on both outcomes.
     */
    public boolean success;
}

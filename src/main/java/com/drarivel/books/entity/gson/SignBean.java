package com.drarivel.books.entity.gson;

/**
 * "message": "今天已经签到!",
 * "success": true,
 * "rows": {
 */

public class SignBean {

    /**
     * message : 今天已经签到!
     * success : true
     * rows : {}
     */

    public String message;
    public boolean success;
    public RowsBean rows;

    /**
     * Has no fields, so an empty rows object parses here without error.
     */
    public static class RowsBean {
    }
}

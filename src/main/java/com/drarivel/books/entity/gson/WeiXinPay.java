/*
 * Holds payment request fields read by Gson, with timestamp kept as a long.
 */
package com.drarivel.books.entity.gson;

import com.google.gson.annotations.SerializedName;

public class WeiXinPay {
    public String appid;
    public String noncestr;
    /**
     * package is a Java keyword, so the JSON key package is mapped onto the field packageX.
     */
    @SerializedName("package")
    public String packageX;
    public String partnerid;
    public String prepayid;
    public String sign;
    public long timestamp;
}

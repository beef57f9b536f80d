package com.drarivel.books.entity.gson;

/**
 *  "message": "查询参数信息",
 "success": true,
 "rows": {
 "des":
 "ytj": "圣诞节快乐！！！PS:2016年11月份圣诞节。用来测试APP的增加积分等功能。"
 }
 */

public class RecommendGiftBean {


    /**
     * message : 查询参数信息
     * success : true
     * rows : {"des":"","ytj":"圣诞节快乐！！！PS:2016年11月份圣诞节。用来测试APP的增加积分等功能。"}
     */

    public String message;
    public boolean success;
    public RowsBean rows;

    /**
     * Des may be an empty string, as the sample shows.
     */
    public static class RowsBean {
        /**
         * des :
         * ytj : 圣诞节快乐！！！PS:2016年11月份圣诞节。用来测试APP的增加积分等功能。
         */

        public String des;
        public String ytj;
    }
}

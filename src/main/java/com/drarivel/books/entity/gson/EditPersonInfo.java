/*
 * Holds a member record reply: a message, a success flag, a total count and a list of rows, each
 * row carrying profile, money, discount and point fields.
 */
package com.drarivel.books.entity.gson;

import java.util.List;

public class EditPersonInfo {

    public String message;
    public boolean success;
    /**
     * total is a separate count from rows and is not derived from rows.size() here.
     */
    public int total;
    public List<RowsBean> rows;

    public static class RowsBean {
        public String sex;
        public String qq;
        public int isCy;
        /**
         * allMoney and fixZk are doubles while workMoney is a String, so these money fields need
         * different handling when shown or compared.
         */
        public double allMoney;
        public String memberNo;
        public String workMoney;
        public String tel;
        public String address;
        public double fixZk;
        public String lastUpdateNj;
        public String memberName;
        public String corp;
        public String passWord;
        public String optionName;
        public String initDate;
        public String postCode;
        public String area;
        public String mobile;
        public String aliasName;
        public String edu;
        public String remark;
        public int isFixZk;
        public String work;
        public String nj;
        public String lastUpdate;
        public int flag;
        public int saleTimes;
        public String email;
        public String love;
        public String zjId;
        public String birthday;
        public String haveDate;
        public int jf;
        public String loginDate;
        public String lastSaleDate;
        public String memberType;
        /**
         * With a wildcard element type, entries can only be read as Object and must be cast by the
         * caller.
         */
        public List<?> cardList;
    }
}

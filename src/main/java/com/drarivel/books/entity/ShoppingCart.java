/*
 * Process-wide singleton, created eagerly at class load, holding two mutable lists: one of
 * ShoppingBean responses and one of selected rows.
 */
package com.drarivel.books.entity;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCart {
    private List<ShoppingBean> shopData;
    private List<ShoppingBean.RowsBean> selectData;
    private static ShoppingCart instance = new ShoppingCart();

    private ShoppingCart() {
        shopData = new ArrayList<ShoppingBean>();
        selectData = new ArrayList<ShoppingBean.RowsBean>();
    }

    public static ShoppingCart getInstance() {
        return instance;
    }

    /**
     * Returns the live list, so additions and removals by one caller are seen by every other user
     * of the singleton.
     */
    public List<ShoppingBean.RowsBean> getSelectData() {
        return selectData;
    }

    /**
     * Returns the live ShoppingBean list, not a copy.
     */
    public List<ShoppingBean> getTickets() {
        return shopData;
    }
}

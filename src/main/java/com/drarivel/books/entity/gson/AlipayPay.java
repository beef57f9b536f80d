/*
 * Holds one public string field, ali, with no methods or other logic.
 */
package com.drarivel.books.entity.gson;

public class AlipayPay
{
    public String ali;

}

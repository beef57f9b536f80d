/*
 * Pulls the resultStatus value out of a semicolon-separated payment result string.
 */
package com.drarivel.books.pay;

/**
 * 解析支付宝返回结果: resultStatus={9000};memo={...};result={...}
 */
public class PayResultParser {

	private String resultStatus;

	public PayResultParser(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				// For the part resultStatus={9000} this strips the prefix and the closing brace,
				// giving 9000; the field stays null when no part matches.
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}

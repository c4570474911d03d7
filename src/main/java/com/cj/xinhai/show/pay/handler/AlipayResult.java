/*
 * Takes resultStatus from the raw result map; a null map, or a map without that key, leaves the
 * status null.
 */
package com.cj.xinhai.show.pay.handler;

import java.util.Map;

/**
 * 支付宝返回结果
 */
public class AlipayResult {

	private String resultStatus;

	public AlipayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
	}

	public String getResultStatus() {
		return resultStatus;
	}
}

// Stand-in for the Alipay demo's result parser (PayResult): splits the raw
// "resultStatus={..};result={..};memo={..}" string that PayTask.pay returns.
package com.alipay.sdk.pay;

public class PayResult {

	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		int pos = 0;
		while (pos < rawResult.length()) {
			int open = rawResult.indexOf("={", pos);
			if (open < 0) {
				break;
			}
			String key = rawResult.substring(pos, open).trim();
			int start = open + 2;
			int close = start;
			// A value ends at the "}" that ends the string or comes before the next ";".
			while (true) {
				close = rawResult.indexOf('}', close);
				if (close < 0 || close == rawResult.length() - 1 || rawResult.charAt(close + 1) == ';') {
					break;
				}
				close++;
			}
			if (close < 0) {
				break;
			}
			String value = rawResult.substring(start, close);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			} else if ("memo".equals(key)) {
				memo = value;
			}
			pos = close + 2;
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}

package com.jalralor.snacks.pay.ali;

import android.text.TextUtils;

/**
 * Reads the raw Alipay result, e.g. resultStatus={9000};memo={};result={partner=...&sign="..."}.
 * resultStatus 9000 means paid, 8000 means the payment is still being confirmed.
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		// A null or empty result leaves every field null, so getResultStatus returns null.
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}

		// Every ';' splits, so no part may hold a ';' of its own.
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus=")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result=")) {
				result = getValue(resultParam, "result");
			} else if (resultParam.startsWith("memo=")) {
				memo = getValue(resultParam, "memo");
			}
		}
	}

	/**
	 * Same form as the raw result, so BaseHelper.string2JSON(toString(), ";") gives each value
	 * back in its braces.
	 */
	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Example: for "resultStatus={9000}", the prefix is 14 long and the last '}' is at 18,
		// giving "9000". Taking the last '}' keeps inner braces in result.
		int start = content.indexOf(prefix) + prefix.length();
		int end = content.lastIndexOf("}");
		// With no braces, "memo=abc" gives start 5 and end -1, so the value is everything after
		// "memo=", here "abc".
		if (end < start) {
			return content.substring(key.length() + 1);
		}
		return content.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}
}

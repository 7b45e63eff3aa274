/*
 * Each part is matched by its leading key and passed to gatValue, which strips "key={" and the
 * last "}". An empty input leaves all three fields null.
 */
package com.lorsalin.takingtaxi.model;

import android.text.TextUtils;

/**
 * The string PayTask.pay returns, "resultStatus={9000};result={...};memo={...}", split into its
 * parts.
 */
public class AlipayResultInfo {
    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResultInfo(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            }
            // The resultStatus part also starts with "result". gatValue returns null for it, so
            // result takes its value from the result part that follows.
            if (resultParam.startsWith("result")) {
                result = gatValue(resultParam, "result");
            }
            if (resultParam.startsWith("memo")) {
                memo = gatValue(resultParam, "memo");
            }
        }
    }

    private String gatValue(String content, String key) {
        String prefix = key + "={";
        // For example, "memo={ok}" has a prefix length of 6 and end 8, giving "ok". "memo={" has
        // no "}", so end is -1 and the method returns null.
        int end = content.lastIndexOf("}");
        if (!content.startsWith(prefix) || end < prefix.length()) {
            return null;
        }
        return content.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}

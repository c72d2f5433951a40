/*
 * Copies the three entries of the payV2 map into fields, so later reads never see null; toString
 * gives them in the older string form.
 */
package meltavex.utils.sdk.platform.alipaynew;

import java.util.Map;

/**
 * Reads the map PayTask.payV2 returns (keys resultStatus, result, memo). A missing entry reads as "".
 */
public class PayResult {
    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves every field as "".
        if (rawResult == null) {
            return;
        }
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
        memo = valueOf(rawResult, "memo");
    }

    private static String valueOf(Map<String, String> map, String key) {
        // A missing key and a null value both become "", so callers can compare without null
        // checks.
        String value = map.get(key);
        return value == null ? "" : value;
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

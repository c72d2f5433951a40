/*
 * Splits the raw pay string into key={value} parts and keeps the three known values; toString
 * writes them back in the same shape.
 */
package meltavex.utils.sdk.platform.alipay;

/**
 * Parses the string PayTask.pay returns: "resultStatus={9000};memo={...};result={...}".
 * A missing field reads as "".
 */
public class PayResult {
    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // split only before "key={", so ';' inside a value stays in it
        for (String part : rawResult.split(";(?=\\w+=\\{)")) {
            int eq = part.indexOf("={");
            // eq <= 0 skips a part with no "={" or with an empty key, and a part not ending in "}"
            // is skipped too, so such a field reads as "".
            if (eq <= 0 || !part.endsWith("}")) {
                continue;
            }
            String key = part.substring(0, eq);
            // E.g. "memo={a;b}" keeps the ';' because "b}" is not "key={", which gives memo "a;b";
            // unknown keys are dropped and a repeated key keeps its last value.
            String value = part.substring(eq + 2, part.length() - 1);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            } else if (key.equals("memo")) {
                memo = value;
            }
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

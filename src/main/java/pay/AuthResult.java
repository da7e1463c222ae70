/*
 * Extracts resultStatus and the result_code value from the map the Alipay SDK returns for an auth
 * call. A null map, or a map without "result", leaves the missing fields null.
 */
package pay;

import java.util.Map;

/**
 * 支付宝 authV2 的结果：resultStatus，以及 result（"k=v&k=v"）中的 result_code（"200" = 授权成功）。
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    /**
     * Example: result "success=true&result_code=\"200\"" with removeBrackets gives resultCode
     * "200", and without it "\"200\"". If result_code appears twice, the later value wins.
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String item : result.split("&")) {
            if (item.startsWith("result_code=")) {
                resultCode = item.substring("result_code=".length());
                // The length check keeps a lone quote character from being cut to an invalid
                // range.
                if (removeBrackets && resultCode.startsWith("\"") && resultCode.endsWith("\"") && resultCode.length() > 1) {
                    resultCode = resultCode.substring(1, resultCode.length() - 1);
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}

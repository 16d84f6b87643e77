/*
 * Holds one sign string taken from the sign key; a null object gives null. toJson rebuilds a
 * one-key object by concatenating the current value between fixed quote characters.
 */
package app.evrorel;

import org.json.JSONObject;

public class Signature {
    private String sign = "";

    public static Signature fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Signature signature = new Signature();
        signature.sign = json.optString("sign");
        return signature;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String toJson() {
        return "{\"sign\":\"" + sign + "\"}";
    }
}

// Stand-in for Baidu's OCR SDK: the fields read from a bank card.
package com.baidu.ocr.sdk.model;

import org.json.JSONObject;

public class BankCardResult extends OcrResponseResult {
    private final JSONObject fields;

    public BankCardResult(JSONObject fields) {
        super(fields.toString());
        this.fields = fields;
    }

    public String getBankCardNumber() {
        return fields.optString("number");
    }

    public String getBankCardType() {
        return fields.optString("type");
    }

    public String getBankName() {
        return fields.optString("bank");
    }
}

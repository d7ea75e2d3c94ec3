// Stand-in for Baidu's OCR SDK: the fields read from one side of an ID card.
package com.baidu.ocr.sdk.model;

import org.json.JSONObject;

public class IDCardResult extends OcrResponseResult {
    private final JSONObject fields;

    public IDCardResult(JSONObject fields) {
        super(fields.toString());
        this.fields = fields;
    }

    /**
     * Getters here return plain text, or null when the field is absent; Baidu's IDCardResult
     * getters return Word objects that hold the text.
     */
    private String field(String name) {
        return fields.has(name) ? fields.optString(name) : null;
    }

    public String getName() {
        return field("name");
    }

    public String getGender() {
        return field("gender");
    }

    public String getEthnic() {
        return field("ethnic");
    }

    public String getBirthday() {
        return field("birthday");
    }

    public String getAddress() {
        return field("address");
    }

    public String getIdNumber() {
        return field("idNumber");
    }

    public String getExpiryDate() {
        return field("expiryDate");
    }

    public String getSignDate() {
        return field("signDate");
    }

    public String getIssueAuthority() {
        return field("issueAuthority");
    }

    @Override
    public String toString() {
        return getJsonRes();
    }
}

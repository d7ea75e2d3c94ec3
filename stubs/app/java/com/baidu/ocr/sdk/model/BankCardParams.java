// Stand-in for Baidu's OCR SDK: a bank card to recognize.
package com.baidu.ocr.sdk.model;

public class BankCardParams extends OcrRequestParams {
}

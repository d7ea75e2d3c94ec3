/*
 * Reads a bank card photo with the OCR SDK and reports the outcome as a single string through
 * ServiceListener.
 */
package com.evtanix.cardservice;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;

import java.io.File;

/**
 * 百度OCR识别银行卡
 */
public class RecognizeService {

    /**
     * Receives both success and failure as text; callers tell them apart by the error prefix.
     */
    public interface ServiceListener {
        void onResult(String result);
    }

    /**
     * Answers the card's number, type and bank as text, or a text holding
     * "recognize bank card error" when nothing could be read.
     */
    public static void recBankCard(Context ctx, String filePath, final ServiceListener listener) {
        BankCardParams param = new BankCardParams();
        param.setImageFile(new File(filePath));
        OCR.getInstance(ctx).recognizeBankCard(param, new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(BankCardResult result) {
                // A null field in the SDK result shows as the text "null" on its line.
                listener.onResult("卡号：" + result.getBankCardNumber() + "\n类型：" + result.getBankCardType()
                        + "\n发卡行：" + result.getBankName());
            }

            @Override
            public void onError(OCRError error) {
                listener.onResult("recognize bank card error: " + error.getMessage());
            }
        });
    }
}

// Stand-in for Baidu's OCR service, which no registry serves. It reads no printed text: the
// image must hold a QR code whose text is the card's fields as JSON, which it decodes with zxing;
// an image without one is answered with onError. Answers come on the caller's thread.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;

public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        try {
            listener.onResult(new IDCardResult(read(params)));
        } catch (OCRError e) {
            listener.onError(e);
        }
    }

    /** Answers {"words_result": the fields}, each field as {"words": text}. */
    public void recognizeBusinessLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        try {
            JSONObject words = read(params);
            listener.onResult(new OcrResponseResult(new JSONObject().put("words_result", words).toString()));
        } catch (Exception e) {
            listener.onError(e instanceof OCRError ? (OCRError) e : new OCRError(e.toString()));
        }
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
        try {
            listener.onResult(new BankCardResult(read(params)));
        } catch (OCRError e) {
            listener.onError(e);
        }
    }

    private static JSONObject read(OcrRequestParams params) throws OCRError {
        Bitmap bitmap = params.getImageFile() == null ? null : BitmapFactory.decodeFile(params.getImageFile().getPath());
        if (bitmap == null) {
            throw new OCRError("image not readable");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
            return new JSONObject(text);
        } catch (Exception e) {
            throw new OCRError("nothing recognized: " + e);
        }
    }
}

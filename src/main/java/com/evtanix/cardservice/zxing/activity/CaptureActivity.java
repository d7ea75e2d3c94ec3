/*
 * Runs the camera preview into the layout's SurfaceView and tries each preview frame with ZXing
 * until one decodes. The preview needs an open camera, which needs the CAMERA permission, and a
 * created surface. startPreview is called from both startCamera and surfaceCreated, so whichever
 * comes second starts it. onPause releases the camera and onResume reopens it; a decode, a denied
 * permission or a failed preview display ends the activity.
 */
package com.evtanix.cardservice.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evtanix.cardservice.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫：相机预览帧交给zxing解码，识别成功后发送本地广播"ACTION_SCAN_CODE_SUCCESS"（extra "code"）并关闭
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final int REQUEST_CAMERA = 1;
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed; startPreview waits for it because
     * setPreviewDisplay needs a live surface.
     */
    private boolean mSurfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        mHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as a denial and closes the
        // screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            finish();
        }
    }

    private void startCamera() {
        // After the permission dialog, onRequestPermissionsResult opens the camera and onResume
        // then calls this again; the early return keeps a second Camera.open from being tried.
        if (mCamera != null) {
            return;
        }
        mCamera = Camera.open();
        mCamera.setPreviewCallback(this);
        startPreview();
    }

    private void startPreview() {
        if (mCamera == null || !mSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (java.io.IOException e) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The whole frame is decoded: PlanarYUVLuminanceSource takes the first width times height
        // bytes as luminance, which is the Y plane of an NV21 preview, so a 640 by 480 frame gives
        // a 307200-byte grey image.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            String code = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            Intent intent = new Intent("ACTION_SCAN_CODE_SUCCESS");
            intent.putExtra("code", code);
            // Releasing first clears the preview callback, so no later frame can decode again and
            // send a second broadcast before finish takes effect.
            releaseCamera();
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        } catch (ReaderException e) {
            // 当前帧没有二维码，继续等待下一帧
        } finally {
            // decodeWithState keeps state between calls; resetting after every attempt, found or
            // not, clears what the last frame left.
            reader.reset();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Setting the field to null lets startCamera reopen on the next onResume and turns a
            // repeated release into a no-op.
            mCamera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }
}

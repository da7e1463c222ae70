/*
 * Reads a QR code either from the live camera preview or from an image, which comes from the
 * gallery or from the intent's data Uri. It decodes with ZXing's QRCodeReader and routes the text
 * through open. The camera opens when the preview surface is created and is released when the
 * surface is destroyed. onPreviewFrame tries each frame and pauses frame delivery after a hit.
 * open either starts the member or merchant screen and finishes, or shows a toast, after which
 * scanning resumes two seconds later.
 */
package com.example.tanbo.activity;

import MyView.MyToast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;

import merchants.activity.SaoMaActivity;

/**
 * 扫一扫：识别相机画面或相册图片（也可由 intent 的 data 给出）中的二维码。会员的码 "member:ID"
 * 打开 Erweima_ResultActivity，商家的码 "merchant:UID" 打开 SaoMaActivity，"id" 为其中的数字。
 */
public class MipcaActivityCapture extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Non-null only between a successful surfaceCreated and surfaceDestroyed. The delayed resume
     * in onPreviewFrame checks it before registering again.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        findViewById(R.id.relayout_title).setOnClickListener(this);
        findViewById(R.id.tv_album).setOnClickListener(this);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
        // Lets another screen launch this one with an image Uri to decode at once, without using
        // the camera.
        if (getIntent().getData() != null) {
            decodePicture(getIntent().getData());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relayout_title:
                finish();
                break;
            case R.id.tv_album:
                // Request code 1 is the one checked in onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            decodePicture(data.getData());
        }
    }

    /**
     * Copies the whole bitmap into ARGB ints for RGBLuminanceSource. Any exception while opening
     * or decoding the image leaves text null and ends in the "not recognised" toast. This includes
     * a stream BitmapFactory cannot turn into a bitmap.
     */
    private void decodePicture(Uri uri) {
        String text = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // One int per pixel. getPixels with a stride equal to the width packs the rows back to
            // back, which is the layout RGBLuminanceSource reads.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            text = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (text == null) {
            MyToast.makeText(this, "未识别到二维码。", Toast.LENGTH_SHORT, 2).show();
        } else {
            open(text);
        }
    }

    /**
     * Returns null rather than throwing when no readable QR code is found. ReaderException covers
     * the not-found, checksum and format failures.
     */
    private static String decode(LuminanceSource source) {
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /** 按二维码内容打开会员名片或商家收款 */
    private void open(String text) {
        // Example: "member:42" splits into ["member", "42"] and opens Erweima_ResultActivity with
        // id 42, while "merchant:7" opens SaoMaActivity with id 7. "member:abc", "shop:1" and
        // "a:b:c" all fall through to the toast.
        String[] s = text.split(":");
        if (s.length == 2 && s[1].matches("\\d+") && (s[0].equals("member") || s[0].equals("merchant"))) {
            startActivity(new Intent(this, s[0].equals("member") ? Erweima_ResultActivity.class : SaoMaActivity.class)
                    .putExtra("id", Integer.parseInt(s[1])));
            // Finishing after a valid code ends scanning. onPreviewFrame relies on isFinishing to
            // tell this case from an unrecognised code.
            finish();
        } else {
            MyToast.makeText(this, "无法识别的二维码：" + text, Toast.LENGTH_SHORT, 2).show();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // PlanarYUVLuminanceSource reads only the leading luminance plane of the preview frame.
        // The crop is the full preview size, and false means the image is not mirrored.
        String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
        if (text != null) {
            // Stops frame delivery before open, so no further frame is decoded while the next
            // screen starts or the toast is showing.
            camera.setPreviewCallback(null);
            open(text);
            if (!isFinishing()) {
                // 无法识别的码：提示显示完后继续扫描
                findViewById(R.id.preview_view).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // camera is null if the surface was destroyed during the delay, so the
                        // callback is never set on a released camera.
                        if (MipcaActivityCapture.this.camera != null) {
                            MipcaActivityCapture.this.camera.setPreviewCallback(MipcaActivityCapture.this);
                        }
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Any exception in these steps, such as a missing camera or denied access, ends in the
            // toast that points the user to the album instead.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            MyToast.makeText(this, "无法打开相机，请从相册选择二维码图片。", Toast.LENGTH_SHORT, 2).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The callback is cleared before stopping and releasing, so no frame reaches this activity
        // afterwards. Nulling the field also cancels the pending delayed resume.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}

/*
 * Robolectric tests that feed QR codes to MipcaActivityCapture in two ways: as a picture in the
 * launch intent, and as camera preview frames built here with ZXing. A recognised member or
 * merchant code finishes the scanner and starts the matching screen with the id. A web address
 * starts nothing and leaves the scanner open.
 */
package com.example.tanbo.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import jobs.JobTest;

import merchants.activity.SaoMaActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Which screen the scanner opens for a QR code: a member's card or a merchant's checkout, with the
// id from the code; anything else opens nothing, and the camera goes on scanning.
public class ScannerRulesTest extends JobTest {

    @Test
    public void memberAndMerchantCodesOpenTheirScreensOthersNothing() throws Exception {
        // A member code opens Erweima_ResultActivity with the number after the colon as its id.
        Intent next = scan("member:2");
        assertEquals(Erweima_ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("id", 0));

        next = scan("merchant:1");
        assertEquals(SaoMaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("id", 0));

        // A code of neither kind: no screen starts, and the scanner stays open.
        MipcaActivityCapture scanner = launch(MipcaActivityCapture.class, new Intent().setData(qrPicture("http://www.shop-api.example/")));
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void anUnknownCodeBeforeTheCameraLeavesItScanning() throws Exception {
        MipcaActivityCapture scanner = launch(MipcaActivityCapture.class, new Intent());
        // Calling the surface callback by hand opens the camera, which the test then reads from
        // the private field by reflection.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
        Field field = MipcaActivityCapture.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Parameters parameters = camera.getParameters();
        // The preview size matches the 240×240 frames built below.
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);

        shadowOf(camera).invokePreviewCallback(frame("http://www.shop-api.example/"));
        assertFalse(scanner.isFinishing());
        // Two seconds of looper time pass between frames; the later member code still finishes the
        // scanner, so the rejected code left scanning running.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shadowOf(camera).invokePreviewCallback(frame("member:2"));
        assertTrue(scanner.isFinishing());
    }

    /** A 240×240 camera frame (its Y plane) that shows the QR code of the text. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        // Sized as a 4:2:0 frame: 57600 luminance bytes plus 28800 chroma bytes, which stay zero.
        byte[] frame = new byte[240 * 240 * 3 / 2];
        for (int i = 0; i < 240 * 240; i++) {
            // Pixel i sits at column i % 240 and row i / 240; a dark module becomes 0 and a light
            // one 255.
            frame[i] = m.get(i % 240, i / 240) ? 0 : (byte) 255;
        }
        return frame;
    }

    private Intent scan(String text) throws Exception {
        MipcaActivityCapture scanner = launch(MipcaActivityCapture.class, new Intent().setData(qrPicture(text)));
        // A recognised code finishes the scanner, and the intent it started is returned for
        // checking.
        assertTrue(scanner.isFinishing());
        return shadowOf(scanner).getNextStartedActivity();
    }
}

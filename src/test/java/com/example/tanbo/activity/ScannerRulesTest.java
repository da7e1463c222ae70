package com.example.tanbo.activity;

import android.content.Intent;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jobs.JobTest;

import merchants.activity.SaoMaActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Which screen the scanner opens for a QR code: a member's card or a merchant's checkout, with the
// id from the code; anything else opens nothing.
public class ScannerRulesTest extends JobTest {

    @Test
    public void memberAndMerchantCodesOpenTheirScreensOthersNothing() throws Exception {
        Intent next = scan("member:2");
        assertEquals(Erweima_ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("id", 0));

        next = scan("merchant:1");
        assertEquals(SaoMaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("id", 0));

        MipcaActivityCapture scanner = launch(MipcaActivityCapture.class, new Intent().setData(picture("http://www.shop-api.example/")));
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());
    }

    private Intent scan(String text) throws Exception {
        MipcaActivityCapture scanner = launch(MipcaActivityCapture.class, new Intent().setData(picture(text)));
        assertTrue(scanner.isFinishing());
        return shadowOf(scanner).getNextStartedActivity();
    }

    /** A photo of the QR code of text, as the album hands it over. */
    private static Uri picture(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 240; x++)
                image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }
}

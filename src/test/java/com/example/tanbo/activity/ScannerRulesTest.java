package com.example.tanbo.activity;

import android.content.Intent;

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

        MipcaActivityCapture scanner = launch(MipcaActivityCapture.class, new Intent().setData(qrPicture("http://www.shop-api.example/")));
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());
    }

    private Intent scan(String text) throws Exception {
        MipcaActivityCapture scanner = launch(MipcaActivityCapture.class, new Intent().setData(qrPicture(text)));
        assertTrue(scanner.isFinishing());
        return shadowOf(scanner).getNextStartedActivity();
    }
}

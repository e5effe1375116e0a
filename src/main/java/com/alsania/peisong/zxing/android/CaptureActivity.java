/*
 * Runs a photo-then-decode QR scan as a short-lived activity with no screen of its own. onCreate
 * launches the system camera capture once. onActivityResult takes the returned thumbnail, hands it
 * to decode and finishes with the outcome for its caller. decode turns the bitmap's pixels into a
 * luminance source and asks ZXing's QR reader for the text, trying two binarizers in turn. Every
 * path through onActivityResult ends in finish(), so the activity never stays on screen after the
 * camera returns.
 */
package com.alsania.peisong.zxing.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.alsania.peisong.ui.fragment.HomeFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code (MainActivity.goScan, request 1): takes a picture with the camera app and
 * decodes it. RESULT_OK carries the text under HomeFragment.DECODED_CONTENT_KEY and the picture
 * under DECODED_BITMAP_KEY; no code (toast 未识别到二维码) or a cancelled capture gives
 * RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

    /**
     * Request code for the camera capture; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the capture is already running; its result still comes here.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
            } catch (ActivityNotFoundException e) {
                // When no app handles ACTION_IMAGE_CAPTURE, the caller gets RESULT_CANCELED at
                // once, with no toast.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // A RESULT_OK with no "data" extra, or with a picture holding no code, falls through to
        // the toast and RESULT_CANCELED; a cancelled capture skips the toast.
        if (resultCode == RESULT_OK) {
            // Without EXTRA_OUTPUT the camera app returns a thumbnail in the "data" extra.
            Bitmap bitmap = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
            String text = bitmap != null ? decode(bitmap) : null;
            if (text != null) {
                Intent intent = new Intent();
                intent.putExtra(HomeFragment.DECODED_CONTENT_KEY, text);
                // The thumbnail goes back with the text, so the caller can show what was scanned.
                intent.putExtra(HomeFragment.DECODED_BITMAP_KEY, bitmap);
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The QR code's text, or null. Tries the hybrid binarizer first, then the global histogram
     * one, which does better on small, low-contrast thumbnails.
     */
    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Pixels are copied as ARGB ints with a stride equal to the width; a 120 × 120 thumbnail
        // gives 14 400 entries.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Only QR codes are looked for, and TRY_HARDER spends more time searching, which costs
        // little on a thumbnail.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        QRCodeReader reader = new QRCodeReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            // The reader is reset so nothing from the failed attempt carries into the second one.
            reader.reset();
        }
        try {
            // Both binarizers read the same luminance source; if neither finds a code, null tells
            // onActivityResult to cancel.
            return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}

// Stand-in for the QR code scanner library (not available here): the camera is a device, so this activity scans nothing; it finishes at once, with RESULT_OK and the "result" extra it was handed (what a try or a test says was scanned), else RESULT_CANCELED.
package io.github.xudaojie.qrcodelib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scanned = getIntent().getStringExtra("result");
        if (scanned == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result", scanned));
        }
        finish();
    }
}

package com.galdarex.fishes.ui.usercenter;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR scanner the "scan" row of the Mine tab starts through IntentIntegrator; it is the
 * library's capture screen under the app's own name, so the manifest can declare it. The scanned
 * code goes back to HomeActivity.onActivityResult, which runs the QR login.
 */
public class ScanActivity extends CaptureActivity {
}

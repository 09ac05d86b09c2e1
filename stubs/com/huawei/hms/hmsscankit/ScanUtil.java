package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the scan kit's camera scanner, which is not served here. startScan asks for the
 * scanner screen with the caller's request code; whatever plays the scanner answers through
 * onActivityResult with an HmsScan under RESULT.
 */
public class ScanUtil {
    public static final String RESULT = "SCAN_RESULT";
    public static final String ACTION_SCAN = "com.huawei.hms.hmsscankit.SCAN";

    public static void startScan(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(ACTION_SCAN), requestCode);
    }
}

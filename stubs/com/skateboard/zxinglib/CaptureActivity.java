// Stand-in for zxinglib's CaptureActivity (a camera scanner): with no camera it answers what its starting intent holds under KEY_DATA, else RESULT_CANCELED.
package com.skateboard.zxinglib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    public static final String KEY_DATA = "key_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String data = getIntent().getStringExtra(KEY_DATA);
        if (data != null) {
            setResult(RESULT_OK, new Intent().putExtra(KEY_DATA, data));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

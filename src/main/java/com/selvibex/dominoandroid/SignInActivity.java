/*
 * Stores the data URI of the intent that opened it in a static field and finishes immediately;
 * SignInMainActivity reads it with GetResult on resume and then clears it.
 */
package com.selvibex.dominoandroid;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class SignInActivity extends Activity {
    private static Uri sReturnUri = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sReturnUri = getIntent() == null ? null : getIntent().getData();
        finish();
    }

    @Nullable
    public static Uri GetResult() {
        return sReturnUri;
    }

    public static void ClearResult() {
        sReturnUri = null;
    }
}

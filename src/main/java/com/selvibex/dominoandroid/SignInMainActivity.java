/*
 * Runs a browser-based sign-in as a two-pass activity. On the first resume it builds a query URL
 * from the static provider flags, checks that a return-scheme handler and a browser exist, and
 * opens the browser. When the user comes back, the second resume reads the URI captured by
 * SignInActivity, forwards the token or an error to Unity, clears that URI and finishes.
 * mIsSigning selects the pass and is kept across recreation.
 */
package com.selvibex.dominoandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class SignInMainActivity extends Activity {

    public static boolean sIsGoogle = false;
    public static boolean sIsVk = false;
    public static boolean sIsOk = false;
    public static boolean sIsFb = false;
    public static int sLang;

    protected Context mContext;

    /**
     * False means the browser has not been opened yet; true means the next resume must collect the
     * result.
     */
    protected boolean mIsSigning;

    private static final String EXTRA_REQUEST_CODE = "com.selvibex.dominoandroid.EXTRA_REQUEST_CODE";

    public enum EnumSignInResult{
        OK,
        CANCELED,
        ERROR,
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (mContext == null)
            mContext = getApplicationContext();

        // A fresh start has no saved bundle; after recreation the flag is restored so the activity
        // does not reopen the browser.
        if (savedInstanceState == null) {
            mIsSigning = false;
        } else {
            mIsSigning = savedInstanceState.getBoolean(EXTRA_REQUEST_CODE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the stored result here keeps a later sign-in from reusing an old URI.
        if(mIsSigning) {
            SignInResult();
            SignInActivity.ClearResult();
            mIsSigning = false;
            finish();
        } else {
            // Each enabled provider adds a "name=1&" pair and mob=1 always ends the query, e.g.
            // Google and Fb enabled with sLang 5 gives "google=1&fb=1&mob=1".
            String url =
                    "https://signin-host.example/auth1.php?"
                            + (sIsGoogle ? "google=1&" : "")
                            + (sIsVk ? "vk=1&" : "")
                            + (sIsOk ? "ok=1&" : "")
                            + (sIsFb ? "fb=1&" : "")
                            + (sLang == 30 ? "lang=30&" : "")
                            + "mob=1";


            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            // Without a return-scheme handler the browser could not come back with a result, so
            // the attempt is ended with an error before the browser opens.
            if (!IsReturnUrlSetup()) {
                DominoPlugin.SendMessageToUnity(this, "OnSignInError", "");
            } else {
                // check if browser available
                List<ResolveInfo> infos = AvailableActivities(intent);
                if (infos.size() == 0) { // problem with browser
                    DominoPlugin.SendMessageToUnity(this, "OnSignInError", "NO_BROWSER");
                } else {
                    // The flag is set before startActivity so the resume that follows the browser
                    // handles the result.
                    mIsSigning = true;
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The flag is saved under this key so onCreate can restore it.
        savedInstanceState.putBoolean(EXTRA_REQUEST_CODE, mIsSigning);
    }

    /**
     * Checks the returned URI step by step: no URI, no authtype or an empty token each send
     * OnSignInError. Authtype values 1 to 4 pick which Unity callback receives the token.
     */
    public void SignInResult() {
        Uri signinResult = SignInActivity.GetResult();
        if (signinResult == null) {
            DominoPlugin.SendMessageToUnity(this, "OnSignInError", "");
        } else {
            String authtype = signinResult.getQueryParameter("authtype");
            if (authtype == null) {
                // Only this error passes the whole URI to Unity.
                DominoPlugin.SendMessageToUnity(this, "OnSignInError", signinResult.toString());
            } else {
                String token = signinResult.getQueryParameter("token");
                if (token == null || token.isEmpty()) {
                    DominoPlugin.SendMessageToUnity(this, "OnSignInError", "");
                } else {
                    if (authtype.equals("1")) {
                        DominoPlugin.SendMessageToUnity(this, "OnSignInGoogle", signinResult.getQueryParameter("token"));
                    } else if (authtype.equals("2")) {
                        DominoPlugin.SendMessageToUnity(this, "OnSignInVk", signinResult.getQueryParameter("token"));
                    } else if (authtype.equals("3")) {
                        DominoPlugin.SendMessageToUnity(this, "OnSignInOk", signinResult.getQueryParameter("token"));
                    } else if (authtype.equals("4")) {
                        DominoPlugin.SendMessageToUnity(this, "OnSignInFb", signinResult.getQueryParameter("token"));
                    }
                }
            }
        }
    }

    private boolean IsReturnUrlSetup() {
        Intent testIntent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(GetReturnUri() + "://"))
                .addCategory(Intent.CATEGORY_DEFAULT)
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Passes only when exactly one activity resolves the scheme; zero or several handlers both
        // count as not set up.
        return AvailableActivities(testIntent).size() == 1;
    }

    private List<ResolveInfo> AvailableActivities(Intent intent) {
        // Uses the context stored by DominoPlugin.SignIn, so that call must have happened before
        // this one.
        return DominoPlugin.mUnityPlayerActivity.getPackageManager().queryIntentActivities(intent, 0);
    }

    public String GetReturnUri() {
        return "com.selvibex.dominoandroid.signincallback";
    }
}

/*
 * Runs one sign-in as a printed walk-through, configured by the system properties providers,
 * browser, lang and return. It registers a browser unless browser is "none", then signs in through
 * the DominoPluginTest helpers. If a browser was opened, it simulates the return. It then prints
 * each message sent to the game and where control went back to.
 */
package com.selvibex.dominoandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The start: plays the game's part in one sign-in, with Robolectric as the Android host, and prints what happens. */
@RunWith(RobolectricTestRunner.class)
public class SignInExample {
    @Test
    public void run() {
        // Wrapping commas make each check match a whole name. For example, "google,ok" becomes
        // ",google,ok,", so ",vk," is not found.
        String providers = "," + System.getProperty("providers", "google,vk,ok,fb") + ",";
        if (!"none".equals(System.getProperty("browser"))) DominoPluginTest.addBrowser();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<SignInMainActivity> main = DominoPluginTest.signIn(game, Integer.parseInt(System.getProperty("lang", "0")),
                providers.contains(",google,"), providers.contains(",vk,"), providers.contains(",ok,"), providers.contains(",fb,"));
        // peek leaves the intent queued for the getNextStartedActivity call below. A VIEW action
        // means the browser was opened rather than an error being sent.
        if (Intent.ACTION_VIEW.equals(shadowOf(game).peekNextStartedActivity().getAction())) {
            System.out.println("browser opens " + shadowOf(game).getNextStartedActivity().getDataString());
            main.pause().stop();
            // The default return is a Google sign-in (authtype 1) with token "abc".
            DominoPluginTest.browserReturns(System.getProperty("return", DominoPluginTest.RETURN + "authtype=1&token=abc"));
            main.start().resume();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) System.out.println("game receives " + item.msg);
        System.out.println("returns to " + DominoPluginTest.returnedTo(game));
    }
}

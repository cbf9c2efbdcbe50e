/*
 * Robolectric tests that play the game's side of a sign-in, with a bare Activity standing in for
 * the game. The game calls DominoPlugin.SignIn, and the SignInMainActivity it starts is built from
 * that intent. A browser return is simulated by launching SignInActivity with a callback URI. What
 * the game receives is read from messages logged under the "Unity" tag. Result tests pause and
 * stop the main activity before the browser returns and resume it afterwards. SignInExample reuses
 * the static helpers.
 */
package com.selvibex.dominoandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DominoPluginTest {
    /**
     * Prefix of the callback URI that the browser returns to. Tests append query parameters, such
     * as "authtype=1&token=T1".
     */
    static final String RETURN = "com.selvibex.dominoandroid.signincallback://?";

    /**
     * Registers a fake activity with the shadow package manager that handles https VIEW intents,
     * so a browser can be found. noBrowserIsAnError skips this call.
     */
    static void addBrowser() {
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(browser);
        pm.addIntentFilterForActivity(browser, filter);
    }

    /** The game calls SignIn; returns the resumed SignInMainActivity's controller. */
    static ActivityController<SignInMainActivity> signIn(Activity game, int lang, boolean... providers) {
        // Needs at least four flags, passed in the order google, vk, ok, fb. For example,
        // true,false,false,true is expected to give "google=1&fb=1" in the URL.
        DominoPlugin.SignIn(game, lang, providers[0], providers[1], providers[2], providers[3]);
        // Replays the intent the game started into a real SignInMainActivity. setup drives it
        // through create, start and resume.
        return Robolectric.buildActivity(SignInMainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    static void browserReturns(String uri) {
        // Acts as the browser redirecting back to the app with the given URI.
        Robolectric.buildActivity(SignInActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
    }

    static String lastMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // Returns the newest message, or null if none has been logged.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /** The class of the activity most recently started, or null. */
    static String returnedTo(Activity game) {
        Intent back = shadowOf(game).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call sees a later start.
        return back == null ? null : back.getComponent().getClassName();
    }

    /**
     * JUnit makes a new test instance for each method, so each test gets a fresh game activity.
     */
    Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void signInOpensTheBrowserAtTheProvidersPage() {
        addBrowser();
        SignInMainActivity main = signIn(game, 30, true, false, false, true).get();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals("https://signin-host.example/auth1.php?google=1&fb=1&lang=30&mob=1", browser.getDataString());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue((browser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Null means nothing was sent to the game while the browser page was open.
        assertNull(lastMessage());
    }

    @Test
    public void resultIsSentToTheGameByAuthtype() {
        addBrowser();
        String[] functions = {"OnSignInGoogle", "OnSignInVk", "OnSignInOk", "OnSignInFb"};
        for (int authtype = 1; authtype <= 4; authtype++) {
            // Pausing and stopping mimics the browser covering the sign-in screen. The result is
            // only expected once it is resumed again.
            ActivityController<SignInMainActivity> main = signIn(game, 0, true, true, true, true).pause().stop();
            browserReturns(RETURN + "authtype=" + authtype + "&token=T" + authtype);
            main.start().resume();
            assertEquals("GameManagerClientLobby." + functions[authtype - 1] + "(T" + authtype + ")", lastMessage());
            assertEquals(game.getClass().getName(), returnedTo(game));
            // The stored result must be used up, so the next authtype starts clean.
            assertNull(SignInActivity.GetResult());
            assertTrue(main.get().isFinishing());
        }
    }

    @Test
    public void noBrowserIsAnError() {
        signIn(game, 0, true, false, false, false);
        assertEquals("GameManagerClientLobby.OnSignInError(NO_BROWSER)", lastMessage());
        assertEquals(game.getClass().getName(), returnedTo(game));
    }

    @Test
    public void badResultsAreErrors() {
        addBrowser();
        // A null entry means the browser never returns. A missing authtype is expected to echo the
        // whole URI, and an empty token to give an empty message.
        String[] returns = {null, RETURN + "token=T", RETURN + "authtype=2&token="};
        String[] messages = {"", RETURN + "token=T", ""};
        for (int i = 0; i < returns.length; i++) {
            ActivityController<SignInMainActivity> main = signIn(game, 0, false, true, false, false).pause().stop();
            if (returns[i] != null) browserReturns(returns[i]);
            main.start().resume();
            assertEquals("GameManagerClientLobby.OnSignInError(" + messages[i] + ")", lastMessage());
        }
    }

    @Test
    public void recreatedWhileTheBrowserIsOpenStillDeliversTheResult() {
        addBrowser();
        Bundle state = new Bundle();
        signIn(game, 0, false, false, true, false).pause().stop().saveInstanceState(state).destroy();
        // Clearing the static game reference mimics the process being killed, so the result must
        // still reach the game without it.
        DominoPlugin.mUnityPlayerActivity = null; // the process was killed
        browserReturns(RETURN + "authtype=3&token=T");
        // The activity is rebuilt from the saved bundle and is expected to finish at once after
        // delivering the result.
        assertTrue(Robolectric.buildActivity(SignInMainActivity.class).setup(state).get().isFinishing());
        assertEquals("GameManagerClientLobby.OnSignInOk(T)", lastMessage());
    }
}

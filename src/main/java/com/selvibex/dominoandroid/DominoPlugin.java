/*
 * Bridges a Unity game and the sign-in screens: SignIn stores provider flags and a language in
 * SignInMainActivity's static fields, remembers the calling context and starts that activity.
 * Results travel back through UnitySendMessage to one fixed game object, after which the game's
 * activity is started again to return to the front. mUnityPlayerActivity is static state shared
 * with SignInMainActivity, which uses it to query the package manager, so SignIn must run first.
 */
package com.selvibex.dominoandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class DominoPlugin {
    public static Context mUnityPlayerActivity;

    static String mUnityObjectName = "GameManagerClientLobby";

    private static void LaunchActivity(Context unityPlayerActivity, Class<?> cls) {
        mUnityPlayerActivity = unityPlayerActivity;
        unityPlayerActivity.startActivity(new Intent(unityPlayerActivity, cls));
    }

    public static void SignIn(Context unityPlayerActivity, int lang, boolean isGoogle, boolean isVk, boolean isOk, boolean isFb) {
        // The flags are read in SignInMainActivity.onResume, so they must be set before the
        // activity is launched.
        SignInMainActivity.sIsGoogle = isGoogle;
        SignInMainActivity.sIsVk = isVk;
        SignInMainActivity.sIsOk = isOk;
        SignInMainActivity.sIsFb = isFb;
        SignInMainActivity.sLang = lang;
        LaunchActivity(unityPlayerActivity, SignInMainActivity.class);
    }

    public static void BackToUnity(Activity activity) {
        if (mUnityPlayerActivity == null) // the process was restarted; the game's activity lies below this one
            return;
        Intent intent = new Intent(activity, mUnityPlayerActivity.getClass());
        mUnityPlayerActivity.startActivity(intent);
    }

    public static void SendMessageToUnity(Activity activity, String function, String message) {
        UnityPlayer.UnitySendMessage(mUnityObjectName, function, message);
        BackToUnity(activity);
    }
}

/*
 * Hosts the Unity player and relays each Android lifecycle and system callback to
 * PlatformInterface's static hooks, so one activity drives both the engine and the platform layer.
 * Most overrides run the superclass first and forward afterwards, but onDestroy forwards first.
 * The volume keys are handled here, adjusting two audio streams, and immersive full-screen mode is
 * re-applied whenever the window regains focus.
 */
package com.galrodex.unityplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.galrodex.platform.PlatformInterface;
import com.unity3d.player.UnityPlayerNativeActivity;

public class DodUnityPlayerActivity extends UnityPlayerNativeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the Unity player exists before the platform layer sees this
        // activity. The platform layer is always initialised with an empty parameter string.
        PlatformInterface.init(this,"",savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Forwarded before super.onDestroy, the reverse of the other callbacks, so the platform
        // layer is released before the superclass runs its own teardown.
        PlatformInterface.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformInterface.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformInterface.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PlatformInterface.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        PlatformInterface.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlatformInterface.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlatformInterface.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the press first, and the platform layer is told afterwards
        // whatever the superclass did with it.
        super.onBackPressed();
        PlatformInterface.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformInterface.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {

        super.onRestart();
        PlatformInterface.onRestart();
    }

    @Override
    public void onLowMemory() {
        // Only the superclass sees low-memory notices, since PlatformInterface gets no hook here.
        super.onLowMemory();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass is not called, so permission results reach only the platform layer.
        PlatformInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PlatformInterface.onWindowFocusChanged(hasFocus);
        // Immersive flags exist only from KITKAT on. They are re-applied each time focus comes
        // back, and nothing happens when focus is lost.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            HideNaviBar();
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void HideNaviBar() {
        // Repeats the KITKAT check so the method holds even if called from elsewhere.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets the Unity view draw under the status and navigation bars and hides both bars.
            // Sticky immersive mode lets a swipe show the bars briefly before they hide again.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            mUnityPlayer.setSystemUiVisibility(uiOptions);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the volume keys, so neither PlatformInterface nor the superclass
        // receives them. Every other key goes to both.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The voice-call and music streams move one step together. Only the music change
                // shows the volume UI and plays a feedback sound, while the call stream changes
                // silently with flags 0.
                audiomanage.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,	AudioManager.ADJUST_RAISE,0);
                audiomanage.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioManager audiomanage1 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audiomanage1.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,AudioManager.ADJUST_LOWER,0);
                audiomanage1.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            default:
                PlatformInterface.onKeyDown(keyCode,event);
                return super.onKeyDown(keyCode, event);
        }
    }

}

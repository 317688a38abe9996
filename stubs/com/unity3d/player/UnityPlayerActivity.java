/*
 * Stand-in for Unity's player activity: Unity is an engine and is not rebuilt here. It is a plain
 * Activity, so that MainActivity's hand-over to the game has an activity to start.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty body: unlike Unity's activity, which creates and runs its player, this one shows nothing.
 */
public class UnityPlayerActivity extends Activity {
}

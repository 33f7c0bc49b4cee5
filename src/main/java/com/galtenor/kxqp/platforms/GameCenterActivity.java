package com.galtenor.kxqp.platforms;

import android.app.Activity;

/**
 * The game center that HelloActivity.launchMain opens when the platform pref AllorHalf is false.
 * A plain stand-in: the screen behind it is the rest of the app, not this code.
 */
public class GameCenterActivity extends Activity {
}

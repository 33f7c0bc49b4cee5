package com.galtenor.kxqp.ui;

import android.app.Activity;

/**
 * The main screen that HelloActivity.launchMain opens. A plain stand-in: the screen behind it is
 * the rest of the app, not this code.
 */
public class MainActivity extends Activity {
}

/*
 * Entry screen that shows an optional splash, then a first-run guide, then starts the main screen;
 * once guide_viewed is set it goes straight to the main screen. onCreate either shows the splash
 * and posts DelayedStartTask (message 1, which calls setupGuide) after 1500 ms, or calls
 * setupGuide at once. Message 0, queued 100 ms ahead, makes HelloHandler call checkCacheConfig,
 * which starts GameListWriter unless the cache config file already exists. The static flags
 * cacheBusy, exitPending and mainLaunched let the enter listener and the writer agree on whether
 * the activity finishes now or after the writer is done.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HelloActivity extends Activity {
	private static String logTag = "HelloActivity";
    private ViewPager guidePager;
    ArrayList pageViews;
    private ViewGroup dotContainer;
    private ViewGroup rootView;
    private ImageView dotView;
    ImageView[] dotViews;
    Context appContext;
    /**
     * Number of guide pages; the layouts viewpager_page1 through viewpager_pageN are looked up
     * from it.
     */
    static int pageCount = 3;
    List navDrawables = new ArrayList();
    /**
     * Index 0 holds the selected dot drawable and index 1 the default one; both are filled in
     * setupGuide.
     */
    List dotDrawables = new ArrayList();
    Handler handler = new HelloHandler(this);
    /**
     * Set by the enter listener after the main screen starts; reset in onCreate because static
     * values outlive this instance.
     */
    static boolean mainLaunched = false;
    /**
     * Set when the user enters while the writer is running, so the writer finishes the activity
     * when it is done.
     */
    static boolean exitPending = false;
    /**
     * True once the splash is shown; the splash path has then already queued message 0 and started
     * the download service.
     */
    static boolean splashVisible = false;
    /**
     * Time the guide was built; the enter listener compares against it with a 5000 ms window.
     */
    static long startTime = 0;
    private static boolean initialized = false;
    /**
     * True while the app list is being built, from checkCacheConfig until GameListWriter finishes.
     */
    public static boolean cacheBusy = false;
    View.OnClickListener enterClickListener = new EnterClickListener(this);
    
    /**
     * Uses setBackground on API 16 and up, and the older setBackgroundDrawable below that.
     */
    static void setBackgroundRes(View target, int resId, Resources r) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            target.setBackground(r.getDrawable(resId));
        } else {
            target.setBackgroundDrawable(r.getDrawable(resId));
        }
    }
    
    static void setBackgroundDrawable(View target, Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            target.setBackground(d);
        } else {
            target.setBackgroundDrawable(d);
        }
    }
    
    final void setupGuide() {
    	SharedPreferences pref = this.getSharedPreferences("hello", (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        if (pref.getBoolean("guide_viewed", false)) {
        	try {
            	// Marker file in the app data directory; any failure to create it is ignored and
            	// launch continues.
            	File sync = new File("/data/data/" + this.getPackageName() + "/tmpSyncFile");
            	if (!sync.exists()) {
            		sync.createNewFile();
            	}
            } catch (Exception e) {
            }
            this.launchMain();
            this.finish();
            return;
        }
        // When the splash was shown, onCreate has already queued message 0, so it is not queued
        // twice.
        if (!HelloActivity.splashVisible) {
        	this.handler.removeMessages(0);
        	Message msg = this.handler.obtainMessage(0);
        	this.handler.sendMessageDelayed(msg, 100);
        }
        startTime = System.currentTimeMillis();
    	LayoutInflater inflater = this.getLayoutInflater();
        this.pageViews = new ArrayList();
        String s = this.appContext.getPackageName();
        // Resource names use a 1-based index: page 0 loads viewpager_page1.
        for (int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
        	int resId = this.getResources().getIdentifier("viewpager_page" + (pageIndex + 1), "layout", s);
            this.pageViews.add(inflater.inflate(resId, (ViewGroup)null));
        }
        this.dotViews = new ImageView[this.pageViews.size()];
        int layoutId = this.getResources().getIdentifier("activity_hello", "layout", s);
        this.rootView = (ViewGroup)inflater.inflate(layoutId, (ViewGroup)null);
        int groupId = this.getResources().getIdentifier("viewGroup", "id", s);
        this.dotContainer = (ViewGroup)this.rootView.findViewById(groupId);
        int pagerId = this.getResources().getIdentifier("guidePages", "id", s);
        this.guidePager = (ViewPager)this.rootView.findViewById(pagerId);
        // Replace the pager's scroller so page changes use a fixed, short duration
        try {
            // On failure the pager keeps its own scroller and only an error is logged.
            final Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            SlowScroller scroller = new SlowScroller(this, this.guidePager.getContext(), new AccelerateInterpolator());
            mScroller.set(this.guidePager, scroller);
        }
        catch (Exception ex) {
            Log.e(HelloActivity.logTag, "set scroll exception = " + ex);
        }
        // For 3 pages the dot container gets dot, line, dot, line, dot: a 10x10 spacer follows
        // each dot except the last.
        for (int index = 0; index < this.pageViews.size(); ++index) {
        	this.dotView = new ImageView(this);
        	this.dotView.setLayoutParams(new ViewGroup.LayoutParams(22, 22));
        	this.dotView.setPadding(5, 0, 5, 0);
        	this.dotViews[index] = this.dotView;
            final View line = new View(this);
            line.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            // The selected drawable is loaded on the first pass and the default one on the second;
            // later dots reuse index 1.
            if (index == 0) {
                final Drawable mDrawable = this.getResources().getDrawable(this.getResources().getIdentifier("circle_selected", "drawable", s));
                this.dotDrawables.add(mDrawable);
                setBackgroundDrawable(this.dotViews[index], (Drawable)this.dotDrawables.get(0));
            }
            else {
                final int defaultId = this.getResources().getIdentifier("circle_default", "drawable", s);
                if (this.dotDrawables.size() < 2) {
                    final Drawable mDrawable = this.getResources().getDrawable(defaultId);
                    this.dotDrawables.add(mDrawable);
                }
                setBackgroundDrawable(this.dotViews[index], (Drawable)this.dotDrawables.get(1));
            }
            int resId = this.getResources().getIdentifier("navigation" + (index + 1), "drawable", s);
            // The id name is viewpager + page number + "1", for example viewpager11 on the first
            // page; pages without that view get no navigation drawable.
            View mContinue = ((View)this.pageViews.get(index)).findViewById(this.getResources().getIdentifier("viewpager" + (index + 1) + "1", "id", s));
            if (mContinue != null) {
                final Drawable navDrawable = this.getResources().getDrawable(resId);
                this.navDrawables.add(navDrawable);
                setBackgroundDrawable(mContinue, navDrawable);
            }
        	this.dotContainer.addView(dotViews[index]);
        	if (index != this.pageViews.size() - 1) {
                this.dotContainer.addView(line);
            }
            if (index == this.pageViews.size()) {
                ;
            }
        }
        this.setContentView(this.rootView);
        // Adapter and listener are attached only after the dot views exist, since both index
        // dotViews.
        this.guidePager.setAdapter(new GuidePagerAdapter(this));
        this.guidePager.setOnPageChangeListener(new GuidePageChangeListener(this));
    }
    
    /**
     * "AllorHalf" in the "platform" preferences defaults to true and picks MainActivity; false
     * picks GameCenterActivity and forwards the incoming TYPE extra, 0 if absent.
     * FLAG_ACTIVITY_NEW_TASK is set on both.
     */
    final void launchMain() {
    	SharedPreferences pref = this.getSharedPreferences("platform", (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        final boolean halfScreen = pref.getBoolean("AllorHalf", true);
        final Intent intent;
        if (halfScreen) {
            intent = new Intent();
            intent.setComponent(new ComponentName(this.getPackageName(), "com.galtenor.kxqp.ui.MainActivity"));
        }
        else {
            intent = new Intent();
            intent.setComponent(new ComponentName(this.getPackageName(), "com.galtenor.kxqp.platforms.GameCenterActivity"));
            intent.putExtra("TYPE", this.getIntent().getIntExtra("TYPE", 0));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    /**
     * Writes b as a PNG at path, creating parent directories first; null or empty input returns
     * without writing, and write errors are swallowed.
     */
    public static void saveBitmap(Bitmap b, String path) {
        if (b == null || path == null || path.length() == 0) {
            return;
        }
        File f = new File(path);
        if (!f.exists() || !f.isDirectory()) {
            f.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * If the writer is already running, this only finishes when an exit is pending. Otherwise it
     * marks cacheBusy and either finds the config file already present, clearing the flag and
     * finishing if an exit is pending, or starts GameListWriter, which clears the flag itself.
     */
    final synchronized void checkCacheConfig() {
    	if (HelloActivity.cacheBusy) {
    		if (HelloActivity.exitPending) {
    			if (this != null && !this.isFinishing()) {
    				this.finish();
    			}
    		}
    		return;
    	}
    	HelloActivity.cacheBusy = true;
    	final String appPath = "/data/data/" + this.getPackageName() + "/.dygameres.apps/";
    	final String configPath = appPath + "game_res/3rd/config/cache_list.config";
    	File configFile = new File(configPath);
    	// An existing file means the list was built before, so it is not rebuilt.
    	if (configFile.exists())
    	{
    		HelloActivity.cacheBusy = false;
			if (HelloActivity.exitPending) {
				if (this != null && !this.isFinishing()) {
    				this.finish();
    			}
    		}
    		return;
    	}
        GameListWriter t = new GameListWriter(this, configFile, configPath);
        t.start();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.appContext = this;
    	// Reset because the static flag may still be true from an earlier instance in the same
    	// process.
    	HelloActivity.mainLaunched = false;
    	SharedPreferences pref = this.getSharedPreferences("hello", (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        int splashIdentifier = 0;
        // -1 means not yet checked: the first run looks up the "splash" drawable and stores 1 if
        // found or 0 if not, so with no splash drawable later runs skip the lookup and go straight
        // to the guide.
        int splashExist = pref.getInt("splash_exist", -1);
        boolean viewGuide = pref.getBoolean("guide_viewed", false);
        boolean needSplash = false;
        if (splashExist == -1 || splashExist == 1) {
        	needSplash = true;
        	splashIdentifier = this.getResources().getIdentifier("splash", "drawable", this.getPackageName());
        	if (splashExist == -1) {
        		pref.edit().putInt("splash_exist", splashIdentifier != 0 ? 1 : 0).commit();
        	}
        }
        if (needSplash && splashIdentifier != 0) {
        	HelloActivity.splashVisible = true;
        	// The intent is limited to this app's own package, with action
        	// "<package>.action.downloadcomp".
        	Intent req = new Intent(this.getPackageName() + ".action.downloadcomp");
        	req.setPackage(this.getPackageName());
            this.startService(req);
            // If the guide was already seen, message 0 is not queued; after the splash, setupGuide
            // launches the main screen and finishes.
            if (!viewGuide) {
            	this.handler.removeMessages(0);
            	Message msg = this.handler.obtainMessage(0);
            	this.handler.sendMessageDelayed(msg, 100);
            }
            // Must run before any content view is set, which setupGuide does later.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setBackgroundDrawable(this.getResources().getDrawable(splashIdentifier));
            // After 1500 ms, message 1 clears fullscreen and builds the guide.
            this.handler.postDelayed(new DelayedStartTask(this), 1500);
            return;
        }
        // No splash: the guide, or the direct launch for returning users, runs at once.
        this.setupGuide();
    }
    
}

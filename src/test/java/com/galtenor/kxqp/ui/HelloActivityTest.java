/*
 * Robolectric tests that drive HelloActivity through its splash, its three-page guide, the enter
 * button, launchMain's routing and the writing of the app-list config. HelloActivity keeps static
 * flags that outlive one test, so resetStatics clears them before each launch. The activity writes
 * real files under /data/data/com.galtenor.kxqp, and removeFiles deletes them afterwards. The
 * usual order is: launch, advance the paused main looper with idle so delayed messages fire, join
 * any GameListWriter thread with awaitWriter, and only then read CONFIG or delete files.
 */
package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galtenor.kxqp.platforms.GameCenterActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class HelloActivityTest {
	/**
	 * Recorded before any test runs, so removeFiles deletes /data and /data/data only when these
	 * tests created them.
	 */
	static final boolean DATA_EXISTED = new File("/data").exists();
	static final File DATA = new File("/data/data/com.galtenor.kxqp");
	/**
	 * The app-list file that writeAppList reads back; existingConfigIsReused writes it in advance
	 * to show that a present file is kept.
	 */
	static final File CONFIG = new File(DATA, ".dygameres.apps/game_res/3rd/config/cache_list.config");
	static final String REQUEST = "com.galtenor.kxqp.action.downloadcomp";
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void resetStatics() {
		// Statics persist across tests in one JVM; a value such as mainLaunched or cacheBusy left
		// from an earlier test would change this launch.
		HelloActivity.mainLaunched = HelloActivity.exitPending = HelloActivity.splashVisible = false;
		HelloActivity.cacheBusy = false;
		HelloActivity.startTime = 0;
		// the app's data dir, which Android makes at install
		DATA.mkdirs();
	}

	@After
	public void removeFiles() throws Exception {
		// A writer thread may still be writing under DATA, so it is joined first; otherwise delete
		// would race it.
		awaitWriter();
		delete(DATA);
		if (!DATA_EXISTED) {
			new File("/data/data").delete();
			new File("/data").delete();
		}
	}

	/**
	 * listFiles returns null for a plain file or a missing path, which ends the recursion;
	 * children are deleted before their directory because File.delete fails on a non-empty one.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/**
	 * Writer threads are found by type among all live threads, and each gets up to 10 s; with none
	 * running, this returns at once.
	 */
	static void awaitWriter() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof GameListWriter) {
				t.join(10000);
			}
		}
	}

	/**
	 * Advances the paused main looper's clock by ms, running every message posted with a delay up
	 * to that point, e.g. the 1500 ms splash switch.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	int id(String name, String type) {
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	/**
	 * Gives the resource id a Drawable was inflated from, so it can be compared with ids looked up
	 * by name through id().
	 */
	static int resOf(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	HelloActivity launch() {
		return Robolectric.buildActivity(HelloActivity.class, new Intent()).setup().get();
	}

	HelloActivity launchGuide() {
		// splash_exist 0 makes the activity skip the splash and build the guide during setup.
		prefs("hello").edit().putInt("splash_exist", 0).commit();
		return launch();
	}

	View enterButton(HelloActivity a) {
		ViewPager pager = a.findViewById(id("guidePages", "id"));
		// Moving to the third page exposes the enter button and also fires the page listener that
		// pageChangeSelectsItsDot checks.
		pager.setCurrentItem(2);
		return pager.findViewById(id("enter_main_activity", "id"));
	}

	void assertDots(HelloActivity a, int selected) {
		for (int i = 0; i < a.dotViews.length; i++) {
			// Only the dot at index selected may show circle_selected; every other dot must show
			// circle_default.
			assertEquals(id(i == selected ? "circle_selected" : "circle_default", "drawable"), resOf(a.dotViews[i].getBackground()));
		}
	}

	String startedScreen(HelloActivity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Registers a fake package with a 4x4 icon; flags choose a user or system app, and launchable
	 * adds a MAIN/LAUNCHER activity so a launch intent resolves for it.
	 */
	void install(String pkg, String label, int flags, boolean launchable) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "2.1";
		info.versionCode = 21;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = flags;
		info.applicationInfo.nonLocalizedLabel = label;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		pm.setUnbadgedApplicationIcon(pkg, new BitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		if (launchable) {
			ComponentName main = new ComponentName(pkg, pkg + ".Main");
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addActivityIfNotPresent(main);
			pm.addIntentFilterForActivity(main, filter);
		}
	}

	String writeAppList() throws Exception {
		// Per withoutSplash..., message 0 is posted 100 ms after a guide launch, so idle(100)
		// reaches it before the writer is joined and the file is read.
		launchGuide();
		idle(100);
		awaitWriter();
		return new String(Files.readAllBytes(CONFIG.toPath()), "UTF-8");
	}

	@Test
	public void splashShowsFullScreenThenGuideAfter1500ms() {
		HelloActivity a = launch();
		Window w = a.getWindow();
		assertEquals(1, prefs("hello").getInt("splash_exist", -1));
		assertTrue(w.hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(shadowOf(w).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
		assertEquals(id("splash", "drawable"), resOf(shadowOf(w).getBackgroundDrawable()));
		// The download service is started during setup when the splash is shown, not 100 ms later.
		assertEquals(REQUEST, shadowOf(app).getNextStartedService().getAction());
		assertNull(a.findViewById(id("guidePages", "id")));
		idle(1500);
		assertFalse(shadowOf(w).getFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
		assertNotNull(a.findViewById(id("guidePages", "id")));
	}

	@Test
	public void withoutSplashGuideIsBuiltAtOnceAndMessage0Follows100msLater() {
		HelloActivity a = launchGuide();
		assertNotNull(a.findViewById(id("guidePages", "id")));
		assertNull(shadowOf(app).getNextStartedService());
		idle(100);
		assertEquals(REQUEST, shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void guideHasThreePagesDotsNavigationImagesAndSlowScroller() throws Exception {
		HelloActivity a = launchGuide();
		ViewPager pager = a.findViewById(id("guidePages", "id"));
		assertEquals(3, pager.getAdapter().getCount());
		ViewGroup row = a.findViewById(id("viewGroup", "id"));
		// Five children: the three dots at even indices, with non-ImageView spacers at indices 1
		// and 3.
		assertEquals(5, row.getChildCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(i % 2 == 0, row.getChildAt(i) instanceof ImageView);
		}
		assertDots(a, 0);
		for (int n = 1; n <= 3; n++) {
			View page = (View) a.pageViews.get(n - 1);
			assertEquals(id("navigation" + n, "drawable"), resOf(page.findViewById(id("viewpager" + n + "1", "id")).getBackground()));
		}
		// mScroller is private in ViewPager, so reflection is the only way to check that the slow
		// scroller was installed.
		Field scroller = ViewPager.class.getDeclaredField("mScroller");
		scroller.setAccessible(true);
		assertTrue(scroller.get(pager) instanceof SlowScroller);
	}

	@Test
	public void pageChangeSelectsItsDot() {
		HelloActivity a = launchGuide();
		enterButton(a);
		assertDots(a, 2);
	}

	@Test
	public void enterClickIsGuardedThenOpensMainAndFinishes() throws Exception {
		HelloActivity a = launchGuide();
		View enter = enterButton(a);
		assertEquals(id("launch_now_bg", "drawable"), resOf(enter.getBackground()));
		enter.performClick();
		// Without tmpLBSyncFile and with startTime 0, the first click neither starts a screen nor
		// finishes.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		File sync = new File(DATA, "tmpLBSyncFile");
		sync.createNewFile();
		enter.performClick();
		// The second click goes through and consumes the sync file.
		assertFalse(sync.exists());
		assertEquals(MainActivity.class.getName(), startedScreen(a));
		assertTrue(a.isFinishing());
		assertTrue(prefs("hello").getBoolean("guide_viewed", false));
	}

	@Test
	public void enterAfter5000msGoesThroughAndItsFinishWaitsForTheWriter() throws Exception {
		HelloActivity a = launchGuide();
		// Back-dating startTime by 5000 ms lets the click through with no sync file present.
		HelloActivity.startTime = System.currentTimeMillis() - 5000;
		HelloActivity.cacheBusy = true;
		enterButton(a).performClick();
		assertEquals(MainActivity.class.getName(), startedScreen(a));
		// cacheBusy holds back finish even though MainActivity has already been started.
		assertFalse(a.isFinishing());
		HelloActivity.cacheBusy = false;
		// With cacheBusy cleared, message 0 and the writer's end complete the deferred finish.
		idle(100);
		awaitWriter();
		assertTrue(a.isFinishing());
	}

	@Test
	public void launchMainFollowsAllorHalf() {
		HelloActivity a = launchGuide();
		a.launchMain();
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// With AllorHalf unset it counts as true, and MainActivity is opened with exactly
		// FLAG_ACTIVITY_NEW_TASK.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags());
		prefs("platform").edit().putBoolean("AllorHalf", false).commit();
		a.launchMain();
		// With AllorHalf false, a missing TYPE extra is forwarded as 0; the next call shows TYPE 7
		// passed through unchanged.
		assertEquals(0, shadowOf(a).getNextStartedActivity().getIntExtra("TYPE", -1));
		a.setIntent(new Intent().putExtra("TYPE", 7));
		a.launchMain();
		Intent center = shadowOf(a).getNextStartedActivity();
		assertEquals(GameCenterActivity.class.getName(), center.getComponent().getClassName());
		assertEquals(7, center.getIntExtra("TYPE", -1));
	}

	@Test
	public void returningUserGoesStraightToMain() {
		prefs("hello").edit().putBoolean("guide_viewed", true).commit();
		HelloActivity a = launch();
		idle(1500);
		// A returning user skips the guide, so pageViews stays null, and the 1500 ms message
		// writes tmpSyncFile, opens MainActivity and finishes.
		assertTrue(new File(DATA, "tmpSyncFile").exists());
		assertEquals(MainActivity.class.getName(), startedScreen(a));
		assertTrue(a.isFinishing());
		assertNull(a.pageViews);
	}

	@Test
	public void appListHoldsLaunchableUserAppsWithTheirIcons() throws Exception {
		install("org.one", "One", 0, true);
		install("org.sys", "Sys", ApplicationInfo.FLAG_SYSTEM, true);
		String config = writeAppList();
		// Attribute order inside each glist entry is fixed; glib, gver and gvname come from the
		// PackageInfo fields set in install.
		assertTrue(config.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\"><glist glib=\"org.one\" gver=\"21\" gvname=\"2.1\" gname=\"One\" "));
		// FLAG_SYSTEM apps are left out when no app_list pref is set.
		assertFalse(config.contains("org.sys"));
		assertTrue(config.endsWith("</listpack>"));
		File icon = new File(DATA, "game_res/3rd/icon/org.one.png");
		assertTrue(config.contains("ppath=\"" + icon + "\""));
		// Width 4 shows that the installed 4x4 icon was saved as a decodable PNG under DATA.
		assertEquals(4, BitmapFactory.decodeFile(icon.getPath()).getWidth());
	}

	@Test
	public void appListFollowsAppListPrefNeedsLaunchIntentAndEscapesLabels() throws Exception {
		// With external storage mounted, icons are written under the external storage directory
		// instead of DATA, as the last assertion checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app_list pref replaces the user-app filter: listed org.sys is kept while unlisted
		// org.user is dropped; the empty entry between the two semicolons must not break the run.
		prefs("appsConfig").edit().putString("app_list", "org.sys;;org.tom;org.amp;org.q;org.none").commit();
		install("org.user", "User", 0, true);
		install("org.sys", "Sys", ApplicationInfo.FLAG_SYSTEM, true);
		install("org.tom", "Tom & Jerry", 0, true);
		install("org.amp", "A&amp;B", 0, true);
		install("org.q", "\"Q\" <Q>", 0, true);
		install("org.none", "None", 0, false);
		String config = writeAppList();
		assertFalse(config.contains("org.user"));
		assertTrue(config.contains("glib=\"org.sys\""));
		assertTrue(config.contains("gname=\"Tom &amp; Jerry\""));
		// An existing &amp; in a label is kept as it is, while a bare & becomes &amp;.
		assertTrue(config.contains("gname=\"A&amp;B\""));
		assertTrue(config.contains("gname=\"&quot;Q&quot; &lt;Q&gt;\""));
		// org.none is listed but has no launcher activity, so it is left out.
		assertFalse(config.contains("org.none"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".dygameres.apps/game_res/3rd/icon/org.tom.png").exists());
	}

	@Test
	public void existingConfigIsReusedWithoutWriterAndCompletesADeferredFinish() throws Exception {
		CONFIG.getParentFile().mkdirs();
		Files.write(CONFIG.toPath(), "kept".getBytes());
		install("org.one", "One", 0, true);
		HelloActivity a = launchGuide();
		// exitPending set before message 0 runs; since CONFIG already exists, no writer holds
		// cacheBusy and the finish happens straight away.
		HelloActivity.exitPending = true;
		idle(100);
		assertFalse(HelloActivity.cacheBusy);
		assertTrue(a.isFinishing());
		awaitWriter();
		// The existing config content is left untouched.
		assertEquals("kept", new String(Files.readAllBytes(CONFIG.toPath())));
	}
}

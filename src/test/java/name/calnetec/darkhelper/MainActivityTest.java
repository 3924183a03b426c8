/*
 * Robolectric tests of the settings screen. Each test opens the screen with open(), acts on its
 * views, then checks Helpers.prefs, the views, the package manager, or the recorded broadcasts and
 * backup requests. open() tears down any earlier activity before building a new one, so a second
 * open() shows only what the screen restores from stored preferences. THEME_FIELDS and THEME_KEYS
 * pair up by index. Permission checks poll through await() because the permission changes run on a
 * separate thread.
 */
package name.calnetec.darkhelper;

import static java.nio.file.attribute.PosixFilePermission.OTHERS_EXECUTE;
import static java.nio.file.attribute.PosixFilePermission.OTHERS_READ;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Theme name fields. Entry i matches THEME_KEYS[i], the preference key that field's text is
	 * saved under.
	 */
	static final int[] THEME_FIELDS = { R.id.gboard_light, R.id.gboard_dark, R.id.widget_light, R.id.widget_dark };
	static final String[] THEME_KEYS = { "gboard_theme_light", "gboard_theme_dark", "widget_theme_light", "widget_theme_dark" };

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the live activity so the next open() can take it through pause, stop and destroy.
	 */
	ActivityController<? extends MainActivity> controller;
	MainActivity activity;

	// As a user starts it: the application, then the launcher entry
	void open() {
		open(LaunchActivity.class);
	}

	// MainActivity opens the screen while the launcher entry is hidden
	void open(Class<? extends MainActivity> entry) {
		// Ending the previous activity first keeps one screen live, so the next one must read its
		// state back from preferences rather than from old views.
		if (controller != null) controller.pause().stop().destroy();
		// setup() takes the activity through creation to resumed and visible, using the same
		// intent a launcher sends.
		controller = Robolectric.buildActivity(entry, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		activity = controller.get();
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	String text(int id) {
		return ((TextView)view(id)).getText().toString();
	}

	/**
	 * Polls up to 100 times at 100 ms, about ten seconds, until the file exists with the bit set,
	 * because fixPermissionsAsync works on its own thread. The final assert names the file and bit
	 * if the bit never appears.
	 */
	static void await(File file, PosixFilePermission bit) throws Exception {
		for (int i = 0; i < 100 && !(file.exists() && Files.getPosixFilePermissions(file.toPath()).contains(bit)); i++) Thread.sleep(100);
		assertTrue(file + " " + bit, Files.getPosixFilePermissions(file.toPath()).contains(bit));
	}

	@Test
	public void startOpensScreenWithProtectedPrefs() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher intent must resolve to LaunchActivity, not to MainActivity.
		assertEquals(LaunchActivity.class.getName(), app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
		open();
		for (Field f : R.id.class.getFields())
			assertNotNull(f.getName(), activity.findViewById(f.getInt(null)));
		// OWNER_READ is only a way to wait until the preferences file has been written. The file
		// must then hold an init key.
		File file = new File(app.createDeviceProtectedStorageContext().getDataDir(), "shared_prefs/darkhelper_prefs.xml");
		await(file, PosixFilePermission.OWNER_READ);
		assertTrue(new String(Files.readAllBytes(file.toPath())).contains("\"init\""));
	}

	@Test
	public void appIconBoxHidesLauncherEntry() {
		ComponentName launcher = new ComponentName(app, LaunchActivity.class);
		open();
		((CheckBox)view(R.id.app_icon)).performClick();
		// One click on the box disables the launcher component.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(launcher));
		// With the launcher entry disabled, the screen opens through MainActivity and the box must
		// show unchecked. A second click enables the entry again.
		open(MainActivity.class);
		assertFalse(((CheckBox)view(R.id.app_icon)).isChecked());
		((CheckBox)view(R.id.app_icon)).performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(launcher));
		open();
		assertTrue(((CheckBox)view(R.id.app_icon)).isChecked());
	}

	@Test
	public void wallpaperPickStoresAndShowsPath() {
		int[][] views = { { R.id.select_desktop_light, R.id.desktop_light }, { R.id.select_desktop_dark, R.id.desktop_dark },
			{ R.id.select_lockscreen_light, R.id.lockscreen_light }, { R.id.select_lockscreen_dark, R.id.lockscreen_dark } };
		String[] keys = { "desktop_wallpaper_light", "desktop_wallpaper_dark", "lockscreen_wallpaper_light", "lockscreen_wallpaper_dark" };
		open();
		for (int i = 0; i < 4; i++) {
			for (int id : views[i]) {
				view(id).performClick();
				ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
				assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
				// Request codes run 1 to 4 in the order of keys. The select button and the path
				// text both start the same pick.
				assertEquals(i + 1, pick.requestCode);
				// The path of a file URI, here /sdcard/Pictures/<key>.jpg, is what must get
				// stored.
				shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/Pictures/" + keys[i] + ".jpg")));
			}
			// A pause and resume cycle runs before the stored path and the shown text are
			// compared.
			controller.pause().resume();
			assertEquals("/sdcard/Pictures/" + keys[i] + ".jpg", Helpers.prefs.getString(keys[i], null));
			assertEquals("/sdcard/Pictures/" + keys[i] + ".jpg", text(views[i][1]));
		}
	}

	@Test
	public void pickResultBranches() {
		open();
		Uri withData = Uri.parse("content://org.example.picker/images/1");
		// A content URI whose cursor has a _data column at index 0 yields the path held in that
		// column.
		shadowOf(activity.getContentResolver()).setCursor(withData, new BaseCursor() {
			@Override public boolean moveToFirst() { return true; }
			@Override public int getColumnIndex(String column) { return "_data".equals(column) ? 0 : -1; }
			@Override public String getString(int column) { return "/sdcard/DCIM/night.png"; }
			@Override public void close() {}
		});
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(withData));
		assertEquals("/sdcard/DCIM/night.png", Helpers.prefs.getString("desktop_wallpaper_light", null));
		activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://other/images/day.png")));
		assertEquals("/images/day.png", Helpers.prefs.getString("desktop_wallpaper_dark", null));

		Intent file = new Intent().setData(Uri.parse("file:///sdcard/a.jpg"));
		// None of these may store anything: a cancelled result, a null intent, an intent without
		// data, and request code 5, which matches no wallpaper. Code 3 would be
		// lockscreen_wallpaper_light.
		activity.onActivityResult(3, Activity.RESULT_CANCELED, file);
		activity.onActivityResult(3, Activity.RESULT_OK, null);
		activity.onActivityResult(3, Activity.RESULT_OK, new Intent());
		activity.onActivityResult(5, Activity.RESULT_OK, file);
		assertFalse(Helpers.prefs.contains("lockscreen_wallpaper_light"));
		// Only the two results for codes 1 and 2 left wallpaper keys behind.
		assertEquals(2, Helpers.prefs.getAll().keySet().stream().filter(k -> k.contains("wallpaper_")).count());
	}

	@Test
	public void themeNamesSavedOnTypingAndShownOnReopen() {
		open();
		for (int i = 0; i < 4; i++) {
			((TextView)view(THEME_FIELDS[i])).append("Theme" + i);
			assertEquals("Theme" + i, Helpers.prefs.getString(THEME_KEYS[i], null));
		}
		open();
		for (int i = 0; i < 4; i++)
			assertEquals("Theme" + i, text(THEME_FIELDS[i]));
	}

	@Test
	public void currentThemeLabelsFollowPrefs() {
		open();
		// With no current theme stored, each label wraps the matching no_current string in
		// current_theme.
		assertEquals(activity.getString(R.string.current_theme, activity.getString(R.string.no_current_gboard)), text(R.id.gboard_current));
		assertEquals(activity.getString(R.string.current_theme, activity.getString(R.string.no_current_widget)), text(R.id.widget_current));
		// The labels change without reopening, so the screen must follow preference changes while
		// it is shown.
		Helpers.prefs.edit().putString("current_gboard_theme", "Ocean").putString("current_widget_theme", "Pixel").apply();
		assertEquals(activity.getString(R.string.current_theme, "Ocean"), text(R.id.gboard_current));
		assertEquals(activity.getString(R.string.current_theme, "Pixel"), text(R.id.widget_current));
		// An empty name counts as no current theme.
		Helpers.prefs.edit().putString("current_gboard_theme", "").apply();
		assertEquals(activity.getString(R.string.current_theme, activity.getString(R.string.no_current_gboard)), text(R.id.gboard_current));
	}

	@Test
	public void setAsCopiesCurrentTheme() {
		// Stored before open() so the screen starts with current themes. The first two buttons
		// copy the keyboard theme and the last two copy the widget theme.
		Helpers.prefs.edit().putString("current_gboard_theme", "Ocean").putString("current_widget_theme", "Pixel").apply();
		open();
		int[] buttons = { R.id.wall_set_as_light, R.id.wall_set_as_dark, R.id.widget_set_as_light, R.id.widget_set_as_dark };
		for (int i = 0; i < 4; i++) {
			view(buttons[i]).performClick();
			String expected = i < 2 ? "Ocean" : "Pixel";
			assertEquals(expected, text(THEME_FIELDS[i]));
			assertEquals(expected, Helpers.prefs.getString(THEME_KEYS[i], null));
		}
	}

	@Test
	public void forceTogglesSavedAndRestored() {
		String[] keys = { "force_desktop_wallpaper", "force_lockscreen_wallpaper", "force_gboard_theme", "force_widget_theme" };
		int[] ids = { R.id.force_desktop_wallpaper, R.id.force_lockscreen_wallpaper, R.id.force_gboard_theme, R.id.force_widget_theme };
		open();
		for (int i = 0; i < 4; i++) {
			view(ids[i]).performClick();
			assertTrue(keys[i], Helpers.prefs.getBoolean(keys[i], false));
		}
		open();
		for (int id : ids)
			assertTrue(((CheckBox)view(id)).isChecked());
	}

	@Test
	public void delayStoredClampedAndShownOnFocusLoss() {
		open();
		TextView delay = (TextView)view(R.id.wallpapers_delay);
		// The field shows 1000 when no delay is stored.
		assertEquals("1000", delay.getText().toString());
		delay.requestFocus();
		// Typing 50 stores the clamped value 100 at once, but the text stays as typed while the
		// field has focus.
		delay.setText("50");
		assertEquals(100, Helpers.prefs.getInt("wallpapers_delay", 0));
		assertEquals("50", delay.getText().toString());
		long now = SystemClock.uptimeMillis();
		// A touch on the scroll view takes focus away, and only then is the field rewritten to
		// 100.
		view(R.id.scroll_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("100", delay.getText().toString());
		open();
		assertEquals("100", text(R.id.wallpapers_delay));
	}

	@Test
	public void checkRangeClampsAndFallsBack() {
		open();
		// Below 100 gives 100, above 5000 gives 5000, a value in range is kept, and text that is
		// not a number gives 1000.
		assertEquals(100, activity.checkRange("50", 100, 5000));
		assertEquals(5000, activity.checkRange("9999", 100, 5000));
		assertEquals(2500, activity.checkRange("2500", 100, 5000));
		assertEquals(1000, activity.checkRange("x", 100, 5000));
	}

	@Test
	public void applyNowSendsBroadcast() {
		open();
		view(R.id.apply_now).performClick();
		// The apply button must send this action as the first broadcast.
		assertEquals("org.example.darkhelper.mods.action.ApplyNow", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void prefsMadeReadableAtStartAndAfterWrites() throws Exception {
		File dir = Helpers.getProtectedContext(app).getDataDir();
		// files[i] must regain bits[i]: others may search the two directories and read the
		// preferences file.
		File[] files = { dir, new File(dir, "shared_prefs"), new File(dir, "shared_prefs/darkhelper_prefs.xml") };
		PosixFilePermission[] bits = { OTHERS_EXECUTE, OTHERS_EXECUTE, OTHERS_READ };
		// Committed first so the preferences file exists before its bits are stripped.
		Helpers.prefs.edit().putBoolean("first", true).commit();
		for (int pass = 0; pass < 2; pass++) {
			for (File f : files) {
				Set<PosixFilePermission> perms = Files.getPosixFilePermissions(f.toPath());
				// The bits are stripped on each pass, so only the code run in that pass can
				// restore them.
				perms.removeAll(Arrays.asList(bits));
				Files.setPosixFilePermissions(f.toPath(), perms);
			}
			// Pass 0 checks the fix made at startup. Pass 1 checks the fix made after a preference
			// write from a box click.
			if (pass == 0) open();
			else view(R.id.force_gboard_theme).performClick();
			for (int i = 0; i < 3; i++)
				await(files[i], bits[i]);
		}
	}

	@Test
	public void prefChangeRequestsBackup() {
		open();
		// Counted before the click because opening may already report changes. The test only
		// requires an increase after the click.
		int before = shadowOf(new BackupManager(app)).getDataChangedCount();
		view(R.id.force_widget_theme).performClick();
		assertTrue(shadowOf(new BackupManager(app)).getDataChangedCount() > before);
	}

}

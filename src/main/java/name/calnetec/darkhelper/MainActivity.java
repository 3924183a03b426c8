/*
 * A settings screen that reads and writes the shared Helpers.prefs store. In onCreate, each view
 * is loaded from prefs and given a listener that writes every edit straight back; image picks are
 * routed through pickImage and onActivityResult, using request codes 1 to 4 to choose the
 * wallpaper key. onResume calls reloadPrefs to refresh the path and theme fields. A preference
 * listener keeps the two "current" labels in sync and requests a backup on every change. A
 * FileObserver reruns Helpers.fixPermissionsAsync whenever a prefs file is written, and onDestroy
 * detaches both watchers.
 */
package name.calnetec.darkhelper;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

public class MainActivity extends Activity {

	/**
	 * Stays null if building or starting the observer in onCreate throws, which is why onDestroy
	 * checks it.
	 */
	FileObserver fileObserver;
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly, and
	 * onDestroy must unregister this same instance.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener prefsChanged;

	/**
	 * The code becomes the request code passed back to onActivityResult, where 1 to 4 pick the
	 * preference key the chosen path is saved under.
	 */
	void pickImage(int code) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.putExtra("root_directory", "/");
		intent.putExtra("ext_filter", new String[] { "bmp", "jpg", "jpeg", "webp", "png" });
		intent.putExtra("ext_file_first", true);
		intent.putExtra("back_to_parent_directory", false);
		startActivityForResult(intent, code);
	}

	/**
	 * Shows each of the eight string prefs, or an empty string when a key is absent. Setting text
	 * on the four EditTexts also fires their TextWatchers, which write the same value back.
	 */
	void reloadPrefs() {
		((TextView)findViewById(R.id.desktop_light)).setText(Helpers.prefs.getString("desktop_wallpaper_light", ""));
		((TextView)findViewById(R.id.desktop_dark)).setText(Helpers.prefs.getString("desktop_wallpaper_dark", ""));

		((TextView)findViewById(R.id.lockscreen_light)).setText(Helpers.prefs.getString("lockscreen_wallpaper_light", ""));
		((TextView)findViewById(R.id.lockscreen_dark)).setText(Helpers.prefs.getString("lockscreen_wallpaper_dark", ""));

		((TextView)findViewById(R.id.gboard_light)).setText(Helpers.prefs.getString("gboard_theme_light", ""));
		((TextView)findViewById(R.id.gboard_dark)).setText(Helpers.prefs.getString("gboard_theme_dark", ""));

		((TextView)findViewById(R.id.widget_light)).setText(Helpers.prefs.getString("widget_theme_light", ""));
		((TextView)findViewById(R.id.widget_dark)).setText(Helpers.prefs.getString("widget_theme_dark", ""));
	}

	/**
	 * Does nothing when no view has focus. Clearing focus makes the delay field's focus listener
	 * run, which clamps and rewrites its value.
	 */
	public void dismissInput() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			getCurrentFocus().clearFocus();
		}
	}

	/**
	 * Returns the value clamped to [min, max], with 1000 when parsing fails. Examples with (100,
	 * 5000): "" or "abc" gives 1000; "50" gives 100; "99999" gives 5000; "99999999999" overflows
	 * int, so the parse throws and the result is 1000.
	 */
	int checkRange(String target, int min, int max) {
		int num = 1000;
		try { num = Integer.parseInt(target); } catch (Throwable t) {}
		if (num < min) num = min;
		if (num > max) num = max;
		return num;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Helpers.prefs.edit().putBoolean("init", true).apply();

		CheckBox app_icon = findViewById(R.id.app_icon);
		// Only an explicit DISABLED state unchecks the box, so the default component state shows
		// as checked.
		app_icon.setChecked(getPackageManager().getComponentEnabledSetting(new ComponentName(this, LaunchActivity.class)) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
		app_icon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				PackageManager pkgmgr = getPackageManager();
				// DONT_KILL_APP keeps this process running while the launcher component is
				// toggled.
				if (checked)
					pkgmgr.setComponentEnabledSetting(new ComponentName(MainActivity.this, LaunchActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
				else
					pkgmgr.setComponentEnabledSetting(new ComponentName(MainActivity.this, LaunchActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			}
		});

		findViewById(R.id.scroll_view).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Moves focus away from text fields so the keyboard closes; returning false leaves
				// the touch to the scroll view so scrolling still works.
				v.requestFocusFromTouch();
				dismissInput();
				return false;
			}
		});

		// Each listener is attached to both the select button and the path text below, so tapping
		// either opens the picker with the same code.
		View.OnClickListener desktop_light_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage(1);
			}
		};

		View.OnClickListener desktop_dark_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage(2);
			}
		};

		View.OnClickListener lockscreen_light_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage(3);
			}
		};

		View.OnClickListener lockscreen_dark_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage(4);
			}
		};

		findViewById(R.id.select_desktop_light).setOnClickListener(desktop_light_listener);
		findViewById(R.id.desktop_light).setOnClickListener(desktop_light_listener);

		findViewById(R.id.select_desktop_dark).setOnClickListener(desktop_dark_listener);
		findViewById(R.id.desktop_dark).setOnClickListener(desktop_dark_listener);

		findViewById(R.id.select_lockscreen_light).setOnClickListener(lockscreen_light_listener);
		findViewById(R.id.lockscreen_light).setOnClickListener(lockscreen_light_listener);

		findViewById(R.id.select_lockscreen_dark).setOnClickListener(lockscreen_dark_listener);
		findViewById(R.id.lockscreen_dark).setOnClickListener(lockscreen_dark_listener);

		final EditText gboard_light = findViewById(R.id.gboard_light);
		gboard_light.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Stores the full text on every keystroke, untrimmed, including an empty string.
				Helpers.prefs.edit().putString("gboard_theme_light", s.toString()).apply();
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		final EditText gboard_dark = findViewById(R.id.gboard_dark);
		gboard_dark.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Helpers.prefs.edit().putString("gboard_theme_dark", s.toString()).apply();
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		final EditText widget_light = findViewById(R.id.widget_light);
		widget_light.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Helpers.prefs.edit().putString("widget_theme_light", s.toString()).apply();
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		final EditText widget_dark = findViewById(R.id.widget_dark);
		widget_dark.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Helpers.prefs.edit().putString("widget_theme_dark", s.toString()).apply();
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		findViewById(R.id.wall_set_as_light).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText fires gboard_light's TextWatcher, which stores the copied value under
				// "gboard_theme_light".
				gboard_light.setText(Helpers.prefs.getString("current_gboard_theme", ""));
			}
		});

		findViewById(R.id.wall_set_as_dark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gboard_dark.setText(Helpers.prefs.getString("current_gboard_theme", ""));
			}
		});

		findViewById(R.id.widget_set_as_light).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As with the buttons above, the TextWatcher on widget_light stores the copied
				// value.
				widget_light.setText(Helpers.prefs.getString("current_widget_theme", ""));
			}
		});

		findViewById(R.id.widget_set_as_dark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				widget_dark.setText(Helpers.prefs.getString("current_widget_theme", ""));
			}
		});

		final CheckBox desktop_wallpaper = findViewById(R.id.force_desktop_wallpaper);
		desktop_wallpaper.setChecked(Helpers.prefs.getBoolean("force_desktop_wallpaper", false));
		desktop_wallpaper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				Helpers.prefs.edit().putBoolean("force_desktop_wallpaper", checked).apply();
			}
		});

		final CheckBox lockscreen_wallpaper = findViewById(R.id.force_lockscreen_wallpaper);
		lockscreen_wallpaper.setChecked(Helpers.prefs.getBoolean("force_lockscreen_wallpaper", false));
		lockscreen_wallpaper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				Helpers.prefs.edit().putBoolean("force_lockscreen_wallpaper", checked).apply();
			}
		});

		final CheckBox gboard_theme = findViewById(R.id.force_gboard_theme);
		gboard_theme.setChecked(Helpers.prefs.getBoolean("force_gboard_theme", false));
		gboard_theme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				Helpers.prefs.edit().putBoolean("force_gboard_theme", checked).apply();
			}
		});

		final CheckBox widget_theme = findViewById(R.id.force_widget_theme);
		widget_theme.setChecked(Helpers.prefs.getBoolean("force_widget_theme", false));
		widget_theme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean checked) {
				Helpers.prefs.edit().putBoolean("force_widget_theme", checked).apply();
			}
		});

		final EditText delay = findViewById(R.id.wallpapers_delay);
		// 1000 is both the default here and checkRange's fallback for unparsable text.
		delay.setText(String.valueOf(Helpers.prefs.getInt("wallpapers_delay", 1000)));
		delay.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Stores the clamped value but leaves the text as typed, so a partial entry is
				// possible: typing "2" toward "2000" briefly stores 100.
				Helpers.prefs.edit().putInt("wallpapers_delay", checkRange(delay.getText().toString(), 100, 5000)).apply();
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		delay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only when focus is lost. The text is replaced by the clamped number, and
				// that setText fires the TextWatcher again with the same value.
				if (hasFocus) return;
				int num = checkRange(delay.getText().toString(), 100, 5000);
				delay.setText(String.valueOf(num));
				Helpers.prefs.edit().putInt("wallpapers_delay", num).apply();
			}
		});

		findViewById(R.id.apply_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A bare broadcast with no extras; whatever receives it decides what "apply"
				// means.
				sendBroadcast(new Intent("org.example.darkhelper.mods.action.ApplyNow"));
			}
		});

		// Fills the labels once; after that, prefsChanged refreshes them.
		updateGboardCurrent();
		updateWidgetCurrent();

		prefsChanged = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences p, String key) {
				if ("current_gboard_theme".equals(key))
					updateGboardCurrent();
				else if ("current_widget_theme".equals(key))
					updateWidgetCurrent();
				// Runs for every key, including the per-keystroke writes from this screen, so each
				// edit requests a backup.
				requestBackup();
			}
		};

		Helpers.prefs.registerOnSharedPreferenceChangeListener(prefsChanged);

		// Runs once at startup regardless of whether the observer below can be started.
		Helpers.fixPermissionsAsync(getApplicationContext());
		try {
			// Re-apply permissions whenever a prefs file has been written
			fileObserver = new FileObserver(Helpers.getProtectedContext(this).getDataDir() + "/shared_prefs", FileObserver.CLOSE_WRITE) {
				@Override
				public void onEvent(int event, String path) {
					// FileObserver delivers events on its own background thread, so the
					// application context is used instead of this activity.
					Helpers.fixPermissionsAsync(getApplicationContext());
				}
			};
			fileObserver.startWatching();
		} catch (Throwable t) {
			Log.e("prefs", "Failed to start FileObserver!");
		}
	}

	void updateGboardCurrent() {
		TextView gboard = findViewById(R.id.gboard_current);
		String theme = Helpers.prefs.getString("current_gboard_theme", "");
		// Falls back to the "no current" string when the stored theme is absent or empty.
		gboard.setText(getString(R.string.current_theme, TextUtils.isEmpty(theme) ? getString(R.string.no_current_gboard) : theme));
	}

	void updateWidgetCurrent() {
		TextView widget = findViewById(R.id.widget_current);
		String theme = Helpers.prefs.getString("current_widget_theme", "");
		widget.setText(getString(R.string.current_theme, TextUtils.isEmpty(theme) ? getString(R.string.no_current_widget) : theme));
	}

	@Override
	protected void onDestroy() {
		try {
			// Wrapped so that super.onDestroy always runs, even if unregistering or stopping
			// throws.
			if (prefsChanged != null) Helpers.prefs.unregisterOnSharedPreferenceChangeListener(prefsChanged);
			if (fileObserver != null) fileObserver.stopWatching();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		super.onDestroy();
	}

	public void requestBackup() {
		BackupManager mgr = new BackupManager(getApplicationContext());
		// Only tells the backup service that data changed; the backup itself is scheduled by the
		// system.
		mgr.dataChanged();
	}

    private boolean isContentUri(Uri uri) {
        // Compares the scheme case-insensitively and returns false for a null URI instead of
        // throwing.
        return (uri != null) && "content".equalsIgnoreCase(uri.getScheme());
    }

    private boolean isFileUri(Uri uri) {
        return (uri != null) && "file".equalsIgnoreCase(uri.getScheme());
    }

    public String getRealPathFromURI(Uri contentUri) {
        // Returns null on a null cursor, an empty result (moveToFirst fails, so getString throws),
        // a missing "_data" column (index -1 throws), or any query error. try-with-resources
        // closes the cursor on every path.
        try (Cursor cursor = getContentResolver().query(contentUri, new String[] {"_data"}, null, null, null)) {
            if (cursor == null) return null;
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("_data"));
        } catch (Throwable t) {
            return null;
        }
    }

	@Override
	public void onActivityResult(int code, int result, Intent data) {
		super.onActivityResult(code, result, data);

		// A cancelled pick or a result without a URI leaves every preference unchanged.
		if (result != RESULT_OK) return;
		if (data == null) return;
		Uri uri = data.getData();
        if (uri == null) return;

        // Stays "" for schemes other than content and file, and that empty string is then stored,
        // clearing the chosen wallpaper key.
        String path = "";
        if (isContentUri(uri)) {
            path = getRealPathFromURI(uri);
            // When the "_data" lookup fails, the URI's own path component is used, which may not
            // be a real file path.
            if (path == null) path = uri.getPath();
        } else if (isFileUri(uri))
            path = uri.getPath();

		// These codes match the four pickImage calls in onCreate; any other code is ignored.
		if (code == 1)
			Helpers.prefs.edit().putString("desktop_wallpaper_light", path).apply();
		else if (code == 2)
			Helpers.prefs.edit().putString("desktop_wallpaper_dark", path).apply();
		else if (code == 3)
			Helpers.prefs.edit().putString("lockscreen_wallpaper_light", path).apply();
		else if (code == 4)
			Helpers.prefs.edit().putString("lockscreen_wallpaper_dark", path).apply();
	}

	@Override
	protected void onResume() {
		// Refreshes the fields after returning from the picker, since onActivityResult updates
		// only the prefs, not the views.
		reloadPrefs();
		super.onResume();
	}

}

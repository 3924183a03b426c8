package name.calnetec.darkhelper;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class Helpers {

	// Set by MainApplication to darkhelper_prefs in device-protected storage
	static SharedPreferences prefs;

	static Context getProtectedContext(Context context) {
		return context.createDeviceProtectedStorageContext();
	}

	/**
	 * The mods run inside other apps, so the data dir and shared_prefs must be searchable by
	 * others and the prefs file readable by others. Runs off the calling thread.
	 */
	static void fixPermissionsAsync(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File dataDir = getProtectedContext(context).getDataDir();
				File prefsDir = new File(dataDir, "shared_prefs");
				dataDir.setExecutable(true, false);
				prefsDir.setExecutable(true, false);
				new File(prefsDir, "darkhelper_prefs.xml").setReadable(true, false);
			}
		}).start();
	}

}

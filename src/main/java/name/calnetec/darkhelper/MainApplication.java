/*
 * Before the base context is attached, tries to back Helpers.prefs with "darkhelper_prefs" from
 * Helpers.getProtectedContext and attach that context; if this fails, it logs the error and
 * attaches the original context.
 */
package name.calnetec.darkhelper;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class MainApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
        Context ctx = base;

		try {
			Context protectedCtx = Helpers.getProtectedContext(base);
			Helpers.prefs = protectedCtx.getSharedPreferences("darkhelper_prefs", Context.MODE_PRIVATE);
			ctx = protectedCtx;
		} catch (Throwable t) {
			Log.e("darkhelper", "Failed to use protected storage!");
		}

		super.attachBaseContext(ctx);
	}

}

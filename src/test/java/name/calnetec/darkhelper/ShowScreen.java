/*
 * Opens whichever activity the package manager resolves for the launcher intent and runs it
 * through create, start and resume. It then prints the title and class name, followed by each view
 * in the window tree whose id belongs to the app's resources. print() walks the tree depth first
 * and adds checked state, text, hint and content description where a view has them.
 */
package name.calnetec.darkhelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the host. Opens the launcher entry as a user does and prints each
 * view of the screen that has an id. Run with: mvn -B test -Dtest=ShowScreen
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {

	@Test
	public void show() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolving the intent, rather than naming a class, follows whichever launcher component
		// is enabled, as a user's start would.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).create().start().resume().get();
		System.out.println("== " + activity.getTitle() + " (" + info.activityInfo.name + ")");
		print(activity.getWindow().getDecorView());
	}

	static void print(View v) {
		// App resource ids carry 0x7f in their top byte. A view with no id has -1, whose top byte
		// is 0xff, so that view is skipped.
		if ((v.getId() >>> 24) == 0x7f) {
			String line = v.getResources().getResourceEntryName(v.getId()) + "  " + v.getClass().getSimpleName();
			if (v instanceof CompoundButton) line += "  [" + (((CompoundButton)v).isChecked() ? "x" : " ") + "]";
			if (v instanceof TextView) {
				TextView t = (TextView)v;
				line += "  \"" + t.getText() + "\"" + (t.getHint() != null ? "  hint: " + t.getHint() : "");
			}
			if (v.getContentDescription() != null) line += "  (" + v.getContentDescription() + ")";
			System.out.println(line);
		}
		// Children are visited whether or not their parent was printed.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) print(((ViewGroup)v).getChildAt(i));
	}

}

package name.calnetec.darkhelper;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFileObserver;

/**
 * Host support, not app code: Robolectric's FileObserver watches through Java's WatchService,
 * which has no close-write event, so an observer of CLOSE_WRITE never fires. Each write of a
 * file also modifies it, so this asks for MODIFY as well.
 */
@Implements(FileObserver.class)
public class CloseWriteFileObserver extends ShadowFileObserver {

	@Implementation
	@Override
	protected void __constructor__(String path, int mask) {
		super.__constructor__(path, (mask & FileObserver.CLOSE_WRITE) != 0 ? mask | FileObserver.MODIFY : mask);
	}

}

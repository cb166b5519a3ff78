package app.core;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions for the export screen.
 */
public final class PermissionHelper {
	private PermissionHelper() {
	}

	/**
	 * True when permission is held. Otherwise it is asked for with requestCode, the answer arrives
	 * in the activity's onRequestPermissionsResult, and false is returned.
	 */
	public static boolean checkOrRequest(Activity activity, String permission, int requestCode) {
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
			return true;
		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
		return false;
	}
}

/*
 * Wraps one activity's runtime check and request for external-storage write access. The answer
 * comes back asynchronously, through the activity's onRequestPermissionsResult with code 2.
 */
package telugu.yatharth.geeta.telugugeeta.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Checks and asks for the storage permission that downloads need.
 */
public class PermissionManager {
    /** Answered by MusicPlayer.onRequestPermissionsResult. */
    public static final int WRITE_EXTERNAL_REQUEST = 2;
    private final Activity activity;

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public boolean checkWriteExternalPermission() {
        return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns at once; a grant or refusal arrives later, and an interrupted request arrives with
     * empty arrays.
     */
    public void getWriteExternalPermission() {
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                WRITE_EXTERNAL_REQUEST);
    }
}

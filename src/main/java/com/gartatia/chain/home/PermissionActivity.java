package com.gartatia.chain.home;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.gartatia.chain.ApplicationLike;

/**
 * Asks for the permissions named in the "permissions" extra, then finishes (at once when none is
 * missing); a missing extra on API 23+ throws.
 */
public class PermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = getIntent().getStringArrayExtra("permissions");
            for (int pos = 0; pos < permissions.length; pos++) {
                if (checkSelfPermission(permissions[pos]) != PackageManager.PERMISSION_GRANTED) {
                    // The whole array is requested once any single permission is missing; granted
                    // ones are asked again.
                    requestPermissions(permissions, 1);
                    return;
                }
            }
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            boolean anyGranted = false;
            for (int pos = 0; pos < grantResults.length; pos++) {
                if (grantResults[pos] == PackageManager.PERMISSION_GRANTED) {
                    anyGranted = true;
                }
            }
            // One granted permission is enough to reinitialise push, even if others were denied.
            if(anyGranted) {
                Log.w("PermissionActivity", "Permissions granted:");
                ApplicationLike.reInitPush(this);
            }
            // Finishes only for request code 1; with nothing to request on API 23+ or below it,
            // onCreate finishes at once.
            finish();
        }
    }
}

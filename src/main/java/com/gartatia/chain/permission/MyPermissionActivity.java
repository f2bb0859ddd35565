/*
 * Short-lived activity that issues a runtime permission request built from its intent's
 * "permissions" and "requestCode" extras, then hands the result to the PermissionManager singleton
 * and finishes. PermissionManager starts it and matches the result by that request code.
 */
package com.gartatia.chain.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class MyPermissionActivity extends Activity {
    public MyPermissionActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the pending request is not issued a second time.
        if(savedInstanceState == null) {
            this.requestPermissionsFromIntent(this.getIntent());
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        this.requestPermissionsFromIntent(intent);
    }

    @TargetApi(23)
    private void requestPermissionsFromIntent(Intent intent) {
        try{
            // Falls back to request code 42 when the extra is missing; any exception from the call
            // is only logged.
            ActivityCompat.requestPermissions(this, intent.getStringArrayExtra("permissions"), intent.getIntExtra("requestCode", 42));
        }catch(Exception e){
            Log.d("Exception",e.toString());

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result goes to the manager first, and only then does the activity close itself.
        PermissionManager.getInstance().onResult(requestCode, permissions, grantResults);
        this.finish();
    }
}

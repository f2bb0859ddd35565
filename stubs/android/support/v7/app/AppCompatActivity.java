// Stand-in for appcompat-v7's AppCompatActivity, on support-v4's FragmentActivity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Adds nothing; the library's class brings its delegate, action bar and theming.
 */
public class AppCompatActivity extends FragmentActivity {
}

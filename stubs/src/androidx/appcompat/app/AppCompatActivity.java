// Stand-in for AndroidX AppCompat's AppCompatActivity, which ships only as an AAR from Google's own
// repository: a plain framework Activity, whose theme gives the action bar.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Has none of AppCompat's additions, such as getSupportActionBar.
 */
public class AppCompatActivity extends Activity {
}

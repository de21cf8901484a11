// Stand-in for appcompat-v7's AppCompatActivity (android.support.v7.app): a plain Activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}

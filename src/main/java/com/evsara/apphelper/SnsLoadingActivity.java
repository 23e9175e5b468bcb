/*
 * An Activity that adds nothing to the platform class.
 */
package com.evsara.apphelper;

import android.app.Activity;

public class SnsLoadingActivity extends Activity {
}

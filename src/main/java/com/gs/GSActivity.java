/*
 * A plain Activity subclass that adds no behaviour of its own.
 */
package com.gs;

import android.app.Activity;

public class GSActivity extends Activity {
}

/*
 * Activity base that adds only a protected pageName field for subclasses.
 */
package com.cj.xinhai.show.pay.activity;

import android.app.Activity;

public class BasePayActivity extends Activity {

	protected String pageName;
}

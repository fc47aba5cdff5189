/*
 * Stand-in for the Umeng share library, which no registry serves: the activity
 * WeChat calls back into. Without the WeChat service there is nothing to receive, so it is a
 * plain Activity.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}

/*
 * Activity that takes all its behaviour from the Umeng social library's WXCallbackActivity and
 * adds nothing.
 */
package com.torvero.shiping.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}

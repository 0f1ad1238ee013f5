/*
 * Republishes WeChatPayEntryActivity under this package's wxapi path, adding no members.
 */
package com.bradaria.android.pdteditor.wxapi;

import com.bradaria.sdkplay.wxapi.WeChatPayEntryActivity;

public class WXPayEntryActivity extends WeChatPayEntryActivity {
}

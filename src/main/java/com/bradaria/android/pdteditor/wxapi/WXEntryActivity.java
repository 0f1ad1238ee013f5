/*
 * Republishes WeChatEntryActivity under this package's wxapi path, adding no members.
 */
package com.bradaria.android.pdteditor.wxapi;

import com.bradaria.sdkplay.wxapi.WeChatEntryActivity;

public class WXEntryActivity extends WeChatEntryActivity {
}

// Stand-in for the Umeng share SDK: content for a share to WeChat Moments.
package com.umeng.socialize.f;

import com.umeng.socialize.ShareContent;

public class c extends ShareContent {
}

// Stand-in for the Umeng share SDK: content for a share to a WeChat friend.
package com.umeng.socialize.f;

import com.umeng.socialize.ShareContent;

public class d extends ShareContent {
}

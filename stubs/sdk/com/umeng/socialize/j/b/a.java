// Stand-in for the Umeng share SDK: content for a share to QQ.
package com.umeng.socialize.j.b;

import com.umeng.socialize.ShareContent;

public class a extends ShareContent {
}

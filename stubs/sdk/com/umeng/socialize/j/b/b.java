// Stand-in for the Umeng share SDK: content for a share as a web link.
package com.umeng.socialize.j.b;

import com.umeng.socialize.ShareContent;

public class b extends ShareContent {
}

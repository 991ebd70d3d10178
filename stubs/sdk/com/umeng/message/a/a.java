// Stand-in for the Umeng push SDK: the push message under the name the newer code uses
// (s: extras, q: activity to open, f: text, e: title); PushAgent makes one from each UMessage it delivers.
package com.umeng.message.a;

import java.util.HashMap;
import java.util.Map;

public class a {

    public Map<String, String> s = new HashMap<String, String>();
    public String q;
    public String f;
    public String e;
}

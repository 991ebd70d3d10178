// Stand-in for the Umeng push SDK: one push message (title, text, activity to open, extras).
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public String title;
    public String text;
    /** Class name of the activity the message opens. */
    public String activity;
    public Map<String, String> extra = new HashMap<String, String>();
}

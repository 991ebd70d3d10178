// Stand-in for the Umeng push SDK: the push agent under the name the newer code uses: a(Context) gives the
// agent (the one PushAgent), a() turns push on, b() turns it off. The switch is kept in SharedPreferences
// "umeng_push" (on until turned off).
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class f {

    static final String PREFS = "umeng_push";

    final Context context;

    f(Context context) {
        this.context = context;
    }

    public static f a(Context context) {
        return PushAgent.getInstance(context);
    }

    public void a() {
        // Only a flag is kept here; the Umeng SDK's enable also registers for push.
        prefs().edit().putBoolean("enabled", true).commit();
    }

    public void b() {
        prefs().edit().putBoolean("enabled", false).commit();
    }

    public boolean isEnabled() {
        return prefs().getBoolean("enabled", true);
    }

    SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

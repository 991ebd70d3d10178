/*
 * Part of the host stand-in: Robolectric's own TabHost and TabSpec shadows keep added tabs away from the
 * TabWidget, where a phone puts them. These empty shadows take their place, so TabHost runs its real
 * code (robolectric.properties names it for the tests and the start command).
 */
package com.lorlebex.recovery.start;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}

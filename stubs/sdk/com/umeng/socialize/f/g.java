// Stand-in for the Umeng share SDK: the image of a share, from a bitmap or a drawable id.
package com.umeng.socialize.f;

import android.content.Context;
import android.graphics.Bitmap;

public class g {

    private final Bitmap bitmap;
    private final int resourceId;

    public g(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resourceId = 0;
    }

    public g(Context context, int resourceId) {
        this.bitmap = null;
        this.resourceId = resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }
}

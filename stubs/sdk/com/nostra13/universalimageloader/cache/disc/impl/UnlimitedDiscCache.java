// Hand-on for universal-image-loader 1.9.5, which renamed this class: the older name UnlimitedDiscCache,
// used by com.lorlebex.recovery.RecoveryApplication, as UnlimitedDiskCache.
package com.nostra13.universalimageloader.cache.disc.impl;

import java.io.File;

public class UnlimitedDiscCache extends UnlimitedDiskCache {

    public UnlimitedDiscCache(File cacheDir) {
        super(cacheDir);
    }
}

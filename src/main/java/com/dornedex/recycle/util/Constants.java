package com.dornedex.recycle.util;

/**
 * 常量
 */
public class Constants {
    /** 图片缓存文件夹(与Application中图片加载器的缓存一致) */
    public static final String IMAGE_CACHE_DIR = "recycleIM/Cache";
}

package com.dornedex.recycle.newmain;

/**
 * 首页列表的一行
 */
public interface DisplayItem {
}

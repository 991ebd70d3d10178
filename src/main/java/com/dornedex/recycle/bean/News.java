/*
 * Empty marker interface that NewsEntity and NewsListEntity implement.
 */
package com.dornedex.recycle.bean;

public interface News {
}

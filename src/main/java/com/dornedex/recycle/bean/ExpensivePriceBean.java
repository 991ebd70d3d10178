package com.dornedex.recycle.bean;

/**
 * 首页高价回收
 */
public class ExpensivePriceBean {
}

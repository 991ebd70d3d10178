/*
 * Wraps a list of ExpensivePriceBean entries as one RecycleBin display item.
 */
package com.dornedex.recycle.newmain;

import com.dornedex.recycle.bean.ExpensivePriceBean;

import java.util.List;

public class MainExpensiveRecycle extends RecycleBin<ExpensivePriceBean> {
	public MainExpensiveRecycle(List<ExpensivePriceBean> items) {
		super(items);
	}
}

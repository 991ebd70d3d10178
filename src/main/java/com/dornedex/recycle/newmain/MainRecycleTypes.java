/*
 * Wraps the GridView pages of resource types as one display item for the paging row.
 */
package com.dornedex.recycle.newmain;

import android.widget.GridView;

import java.util.List;

public class MainRecycleTypes extends RecycleBin<GridView> {
	public MainRecycleTypes(List<GridView> items) {
		super(items);
	}
}

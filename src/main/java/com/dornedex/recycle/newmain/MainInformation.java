/*
 * Wraps the image-information list as one RecycleBin display item.
 */
package com.dornedex.recycle.newmain;

import com.dornedex.recycle.bean.BannerBean;

import java.util.List;

public class MainInformation extends RecycleBin<BannerBean> {
	public MainInformation(List items) {
		super(items);
	}
}

/*
 * A display item holding one PeripheralServiceBean, which NewMainTabAdapter.initPeripheralList
 * binds into a service row.
 */
package com.dornedex.recycle.newmain;

import com.dornedex.recycle.bean.PeripheralServiceBean;

public class MainPeripheralServices implements DisplayItem {

	private PeripheralServiceBean bean;

	public MainPeripheralServices(PeripheralServiceBean bean) {
		this.bean = bean;
	}

	public PeripheralServiceBean getBean() {
		return bean;
	}
}

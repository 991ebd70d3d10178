package com.dornedex.recycle.config;

/**
 * 应用配置
 *
 */
public class AppConfig {

	/**
	 * 调试模式：为true时无网络也进入主页
	 */
	public static final boolean debug = false;

}

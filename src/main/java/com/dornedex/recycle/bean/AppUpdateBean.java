/*
 * Holds the details of an available app update. It is Serializable, so it can be passed whole in
 * an Intent or Bundle.
 */
package com.dornedex.recycle.bean;

import java.io.Serializable;

public class AppUpdateBean implements Serializable {

	public AppUpdateBean() {

	}

	/**
	 * Fills the six main fields; cancel, commit and title stay null and need their setters.
	 */
	public AppUpdateBean(String version, String downloadHref, String remarks,
            int forceUpdate, int needUpdate, long size) {
		this.version = version;
		this.downloadHref = downloadHref;
		this.remarks = remarks;
		this.forceUpdate = forceUpdate;
		this.needUpdate = needUpdate;
		this.size = size;
	}

	/**
	 * 版本号
	 */
	private String version;
	/**
	 * 下载地址
	 */
	private String downloadHref;
	/**
	 * 更新说明
	 */
	private String remarks;
	
	/**
	 * cancel and commit are set only through their setters.
	 */
	private String cancel;
	
	private String commit;
	/**
	 * 标题
	 */
	private String title;

	
	public String getTitle() {
        return title;
    }

	public void setTitle(String title) {
        this.title = title;
    }

	/**
	 * 是否强制更新
	 */
	private int forceUpdate;
	/**
	 * 是否需要更新
	 */
	private int needUpdate;
	/**
	 * 包大小
	 */
	private long size;

	/**
	 * getAppFile and setAppFile read and write downloadHref; no separate appFile field exists.
	 */
	public String getAppFile() {
		return downloadHref;
	}

	public String getCancel() {
        return cancel;
    }

	public String getCommit() {
        return commit;
    }

	public int getForceUpdate() {
		return forceUpdate;
	}

	public int getNeedUpdate() {
		return needUpdate;
	}

	public String getRemarks() {
		return remarks;
	}

	public long getSize() {
		return size;
	}

	public String getVersion() {
		return version;
	}

	public void setAppFile(String appFile) {
		this.downloadHref = appFile;
	}
	
	public void setCancel(String cancel) {
        this.cancel = cancel;
    }

	public void setCommit(String commit) {
        this.commit = commit;
    }

	public void setForceUpdate(int forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public void setNeedUpdate(int needUpdate) {
		this.needUpdate = needUpdate;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}

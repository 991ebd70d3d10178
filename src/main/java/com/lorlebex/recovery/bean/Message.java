/*
 * One message with id, title, type, content and creation time, all strings and read-only from
 * outside.
 */
package com.lorlebex.recovery.bean;

/** @category 消息bean */
public class Message {
	private String id;
	private String title;
	private String type;
	private String content;
	private String createTime;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}
}

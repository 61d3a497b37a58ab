/*
 * An immutable holder for one string message carried as an event.
 */
package com.td.utils;

/**
 * EventBus事件，"refresh"表示刷新便签列表
 */
public class MessageEvent {

	private String message;

	public MessageEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}

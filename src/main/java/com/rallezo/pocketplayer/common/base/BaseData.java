package com.rallezo.pocketplayer.common.base;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Common base of the entities: passed in Bundles and Intents, and stamped with the time a row was
 * last changed and last refreshed from the server.
 */
public class BaseData implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "__modifyTime")
	private long __modifyTime;

	@DatabaseField(columnName = "__updataTime")
	private long __updataTime;

	public long get__modifyTime() {
		return __modifyTime;
	}

	public void set__modifyTime(long __modifyTime) {
		this.__modifyTime = __modifyTime;
	}

	public long get__updataTime() {
		return __updataTime;
	}

	public void set__updataTime(long __updataTime) {
		this.__updataTime = __updataTime;
	}
}

/*
 * Holds one recorded analytics event, both as a row of the events table through ORMLite and as
 * JSON through fastjson annotations. The five-argument constructor fills in the event time, device
 * id and network type at creation. The no-argument constructor leaves every field at its default,
 * which ORMLite needs when reading rows back.
 */
package com.rallezo.pocketplayer.statistics.data;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.util.DateUtil;
import com.rallezo.pocketplayer.common.util.NetworkStatus;

@DatabaseTable(tableName = "events")
public class EventData extends BaseData{
	
	@JSONField(serialize = false)
	private static final long serialVersionUID = 4420233537482555946L;

	/**
	 * ORMLite generates this key on insert, and it is excluded from JSON so uploads carry no local
	 * row id.
	 */
	@JSONField(serialize = false)
	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField(columnName = "operationCode")
	private int operationCode;
	
	@DatabaseField(columnName = "resourceId")
	private String resourceId;
	
	@DatabaseField(columnName = "msg")
	private String msg;
	
	/**
	 * A local marker for whether the row has been sent; it is neither written to nor read from
	 * JSON, so a parsed payload cannot set it.
	 */
	@JSONField(deserialize = false, serialize = false)
	@DatabaseField(columnName = "isUpload")
	private boolean isUpload = false;
	
	@DatabaseField(columnName = "uuid")
	private String uuid;
	
	@DatabaseField(columnName = "operationTime")
	private String operationTime;
	
	@DatabaseField(columnName = "netstatus")
	private String netstatus;
	
	public EventData() {
		super();
	}

	public EventData(int operationCode, String resourceId, String msg, boolean isUpload, Context context) {
		super();
		this.operationCode = operationCode;
		this.resourceId = resourceId;
		this.msg = msg;
		this.isUpload = isUpload;
		// The time is stored as a String formatted by DateUtil for the server, not as epoch
		// millis.
		this.operationTime = DateUtil.getDataServerFormat(System.currentTimeMillis());
		this.uuid = ApplicationManager.getInstance().getImeiNum();
		// Without a context, netstatus stays null.
		if(context != null){
			this.netstatus = NetworkStatus.getNetType(context);
		}
		// Each timestamp takes its own currentTimeMillis reading, so the two base times and
		// operationTime may differ by a few milliseconds.
		set__updataTime(System.currentTimeMillis());
		set__modifyTime(System.currentTimeMillis());
	}

	public int getOperationCode() {
		return operationCode;
	}

	public void setOperationCode(int operationCode) {
		this.operationCode = operationCode;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isUpload() {
		return isUpload;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getOperationTime() {
		return operationTime;
	}

	public void setOperationTime(String operationTime) {
		this.operationTime = operationTime;
	}

	public String getNetstatus() {
		return netstatus;
	}

	public void setNetstatus(String netstatus) {
		this.netstatus = netstatus;
	}
}

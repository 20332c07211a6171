/*
 * Records one user operation as a row in the ORMLite table events and as a fastjson object. The
 * five-argument constructor fills the operation fields and stamps the time, device id and network
 * type. The isUpload flag is stored in the database but kept out of JSON in both directions, so
 * upload state is tracked only locally.
 */
package com.rallezo.pocketplayer.entitys.log;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.util.DateUtil;
import com.rallezo.pocketplayer.common.util.NetworkStatus;

/**
 * 操作事件记录，保存在 events 表中，isUpload 标记该记录是否已上传
 */
@DatabaseTable(tableName = "events")
public class EventData extends BaseData {
	@JSONField(serialize = false)
	private static final long serialVersionUID = 4420233537482555946L;

	//主键形式，按增长
	@JSONField(serialize = false)
	@DatabaseField(generatedId = true)
	private int id;

	//操作代号
	@DatabaseField(columnName = "operationCode")
	private int operationCode;

	//操作频道和节目id
	@DatabaseField(columnName = "resourceId")
	private String resourceId;

	//当前执行得到的数据，备用
	@DatabaseField(columnName = "msg")
	private String msg;
	
	//这条记录是否已经上传
	@JSONField(deserialize = false, serialize = false)
	@DatabaseField(columnName = "isUpload")
	private boolean isUpload = false;

	//对于一个用户的唯一标记
	@DatabaseField(columnName = "uuid")
	private String uuid;

	//操作的时间
	@DatabaseField(columnName = "operationTime")
	private String operationTime;

	//当前的网络状况
	@DatabaseField(columnName = "netstatus")
	private String netstatus;

	/**
	 * ORMLite builds rows read from the table through this no-argument constructor, leaving every
	 * field at its default until column values are set.
	 */
	public EventData() {

	}

	/**
	 * 根据构造函数参数填充一个点击事件对象
	 * @param operationCode
	 * @param resourceId
	 * @param msg
	 * @param isUpload
	 * @param context
	 */
	public EventData(int operationCode, String resourceId, String msg, boolean isUpload,
			Context context) {
		this.operationCode = operationCode;
		this.resourceId = resourceId;
		this.msg = msg;
		this.isUpload = isUpload;
		// The time is captured once here and formatted by DateUtil.getDataServerFormat; later
		// changes go through setOperationTime.
		this.operationTime = DateUtil.getDataServerFormat(System.currentTimeMillis());
		// uuid comes from ApplicationManager's getImeiNum, not from the caller.
		this.uuid = ApplicationManager.getInstance().getImeiNum();
		// With a null context netstatus stays null instead of throwing.
		if (context != null) {
			netstatus = NetworkStatus.getNetType(context);
		}
		// Each stamp calls currentTimeMillis separately, so the two BaseData times can differ by a
		// millisecond.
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

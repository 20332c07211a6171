package com.rallezo.pocketplayer.entitys.setting;

import com.rallezo.pocketplayer.common.base.BaseData;

/**
 * The checkVersion answer, read by fastjson. JSON keys: version, versionName, text, url, update.
 */
public class UpdateData extends BaseData {

	private static final long serialVersionUID = 1L;

	/**
	 * Compared with the installed versionCode; a larger one means a newer build.
	 */
	private int version;

	private String versionName;

	/**
	 * The change notes shown in the upgrade dialog.
	 */
	private String text;

	/**
	 * Where the new APK is downloaded from.
	 */
	private String url;

	/**
	 * true forces the upgrade.
	 */
	private boolean update;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}
}

package com.rallezo.pocketplayer.entitys.tag;

import com.rallezo.pocketplayer.common.base.BaseData;

import java.util.List;

/**
 * The getFirstTags answer, read by
 * fastjson. JSON keys: data, min.
 */
public class FirstTagsCategoryResult extends BaseData {

	private static final long serialVersionUID = 1L;

	private List<TagCategory> data;

	/**
	 * How many tags the user has to pick at least.
	 */
	private int min;

	public List<TagCategory> getData() {
		return data;
	}

	public void setData(List<TagCategory> data) {
		this.data = data;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}
}

package com.rallezo.pocketplayer.entitys.tag;

import com.rallezo.pocketplayer.common.base.BaseData;

import java.util.Arrays;

/**
 * One group of tags on the first-run tag
 * page, read by fastjson. JSON keys: name, color, bgColor, tags.
 */
public class TagCategory extends BaseData {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * A colour Color.parseColor accepts, such as "#rrggbb".
	 */
	private String color;

	/**
	 * The colour of a selected tag, in the same form.
	 */
	private String bgColor;

	private String[] tags;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	@Override
	public String toString() {
		return "TagCategory [name=" + name + ", color=" + color + ", bgColor=" + bgColor
				+ ", tags=" + Arrays.toString(tags) + "]";
	}
}

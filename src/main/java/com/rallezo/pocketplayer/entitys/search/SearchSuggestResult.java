package com.rallezo.pocketplayer.entitys.search;

import com.rallezo.pocketplayer.common.base.BaseData;

import java.util.List;

/**
 * The keyword suggestions for a
 * typed search text, read by fastjson. JSON keys: results (each item: name).
 */
public class SearchSuggestResult extends BaseData {

	private static final long serialVersionUID = 1L;

	private List<SearchSuggestItem> results;

	public List<SearchSuggestItem> getResults() {
		return results;
	}

	public void setResults(List<SearchSuggestItem> results) {
		this.results = results;
	}

	/**
	 * One suggested keyword.
	 */
	public static class SearchSuggestItem extends BaseData {

		private static final long serialVersionUID = 1L;

		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}

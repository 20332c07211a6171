/*
 * Holder with one field, a TagView reference named topicName.
 */
package com.rallezo.pocketplayer.pages.search;

import com.rallezo.pocketplayer.common.widget.tags.TagView;

final class ViewHolder {
		public TagView topicName;
}

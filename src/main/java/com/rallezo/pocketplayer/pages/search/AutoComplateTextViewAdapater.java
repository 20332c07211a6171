/*
 * List adapter for search suggestions that lets an AutoCompleteTextView filter through it. Each
 * row is a TextView in which the first occurrence of the current keyword is coloured. The
 * suggestion list is shared with SearchFilter, and all changes to it, as well as the filter's copy
 * of it, happen under mLock. publishResults updates the list and the keyword, then notifies the
 * view.
 */
package com.rallezo.pocketplayer.pages.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.Logger;

import java.util.ArrayList;
import java.util.List;

public class AutoComplateTextViewAdapater extends BaseAdapter implements
		ListAdapter, Filterable {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<String> mSuggestTexts = new ArrayList<String>();
	/**
	 * Starts empty: indexOf("") returns 0, so getView takes the span branch with a zero-length
	 * span that colours nothing.
	 */
	private String mKeyWord = "";
	private SearchFilter mFilter;
	private final Object mLock = new Object();

	public AutoComplateTextViewAdapater(Context context) {
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mSuggestTexts == null ? 0 : mSuggestTexts.size();
	}

	@Override
	public String getItem(int position) {
		// A position at or past the end gives null instead of throwing.
		return (mSuggestTexts == null || mSuggestTexts.size() <= position) ? null
				: mSuggestTexts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		try {
			synchronized (mLock) {
				mSuggestTexts.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	public void addAll(List<String> items) {
		try {
			synchronized (mLock) {
				mSuggestTexts.addAll(items);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	/**
	 * Clearing and refilling inside one lock means the filter's copy never sees the emptied list
	 * in between; a null items list throws after the clear, the exception is printed, and no
	 * notification is sent.
	 */
	public void clearAndAddAll(List<String> items) {
		try {
			synchronized (mLock) {
				mSuggestTexts.clear();
				mSuggestTexts.addAll(items);
			}
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tx = (TextView) mInflater.inflate(
				R.layout.search_page_autocomplate_textview, null);
		String item = getItem(position);
		mSuggestTexts.get(position);
		// With keyword "abc" and item "xabcd", start is 1 and end is 4, so characters 1 to 3 are
		// coloured; only the first match is marked.
		int start = item.indexOf(mKeyWord);
		if (start >= 0) {
			SpannableString msp = new SpannableString(item);
			int end = start + mKeyWord.length();
			msp.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(
							R.color.search_result_num_text_color)), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tx.setText(msp);
		} else {
			tx.setText(item);
		}
		return tx;
	}

	@Override
	public Filter getFilter() {
		// Created once and reused on later calls.
		if (mFilter == null) {
			mFilter = new SearchFilter();
		}
		return mFilter;
	}

	class SearchFilter extends Filter {

		/**
		 * Holds the list reference taken at creation. Filtering does not narrow it and returns a
		 * copy of it whole.
		 */
		List<String> strsContains = mSuggestTexts;

		public SearchFilter() {
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			Logger.d(" constraint ", "constraint == " + constraint);
			FilterResults result = new FilterResults();
			synchronized (mLock) {
				// performFiltering runs on a worker thread while the list is changed on the UI
				// thread, so the copy is taken under mLock and handed over as the result.
				ArrayList<String> snapshot = new ArrayList<String>(strsContains);
				result.count = snapshot.size();
				result.values = snapshot;
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			ArrayList<String> tempList = (ArrayList<String>) results.values;
			if (tempList != null) {
				// The same constraint as last time clears the suggestions. A new one swaps in the
				// result list and becomes the keyword. The change is then notified.
				if (mKeyWord != null && constraint != null
						&& mKeyWord.equals(constraint.toString())) {
					synchronized (mLock) {
						mSuggestTexts.clear();
					}
				} else {
					synchronized (mLock) {
						mSuggestTexts.clear();
						mSuggestTexts.addAll(tempList);
					}
					// A null constraint is stored as "", and a later null constraint goes down
					// this branch again because the equality test needs a non-null constraint.
					mKeyWord = constraint == null ? "" : constraint.toString();
				}
				notifyDataSetChanged();
			}
		}
	}
}

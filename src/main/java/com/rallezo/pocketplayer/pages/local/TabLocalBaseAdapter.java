/*
 * Shared base for the two local-tab list adapters: holds the row list, a normal/selected mode, a
 * select-all flag and selected ids as strings. FeedChannel rows are keyed by channel id and
 * FeedVideo rows by video id; getSeleted and seleteAll map rows to those keys, while the fragment
 * edits the id list directly on click. notifyDataSetChanged is rerouted through a Handler, so a
 * redraw asked for from a worker runs on the Handler's thread.
 */
package com.rallezo.pocketplayer.pages.local;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoClass;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class TabLocalBaseAdapter<T> extends BaseAdapter {
    public enum Model {
        normal, selected
    }

    protected Context mContext;
    protected List<T> datas = new ArrayList<T>();
    protected Model mModel = Model.normal;
    protected boolean mIsSelectedAll = false;
    protected List<String> mSelectedIds = new ArrayList<String>();
    private Handler mHandler = new Handler();

    /**
     * Keeps the given list by reference, so the caller's later changes show after a notify; a null
     * list leaves the empty default.
     */
    public TabLocalBaseAdapter(List<T> datas, Context context) {
        if (datas != null) {
            this.datas = datas;
        }
        if (context != null) {
            this.mContext = context;
        }
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        // Returns null for a position past the end instead of throwing.
        return datas != null && datas.size() > position ? datas.get(position) : null;
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public void switchModel(Model model) {
        if (model != null) {
            this.mModel = model;
            notifyDataSetChanged();
        }
    }

    public void clearSeleted() {
        this.mIsSelectedAll = false;
        if (mSelectedIds != null && !mSelectedIds.isEmpty()) {
            this.mSelectedIds.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Walks rows in display order, so the result follows list order rather than click order; with
     * no rows or no ids it returns an empty list.
     */
    public List<T> getSeleted() {
        List<T> mSeleted = new ArrayList<T>();

        if (datas == null || datas.isEmpty() || mSelectedIds == null || mSelectedIds.isEmpty()) {
            return mSeleted;
        }

        for (T t : datas) {
            String mId;
            if (t instanceof FeedChannel) {
                mId = String.valueOf(((FeedChannel) t).getChannelId());
            } else if (t instanceof FeedVideo) {
            	mId = String.valueOf(((FeedVideo) t).getId());
            } else {
                return mSeleted;
            }
            if (mSelectedIds.contains(mId)) {
                mSeleted.add(t);
            }
        }

        return mSeleted;
    }

    /**
     * seleteAll(false) clears every id and the flag; seleteAll(true) sets the flag even when there
     * are no rows.
     */
    public void seleteAll(boolean seleted) {
        if (seleted) {
            this.mIsSelectedAll = true;
            if (datas == null || datas.isEmpty()) {
                return;
            }
            for (T t : datas) {
                String mId;
                if (t instanceof FeedChannel) {
                    mId = String.valueOf(((FeedChannel) t).getChannelId());
                } else if (t instanceof FeedVideo) {
                	mId = String.valueOf(((FeedVideo) t).getId());
                } else {
                    return;
                }
                mSelectedIds.add(mId);
            }
        } else {
            this.mIsSelectedAll = false;
            mSelectedIds.clear();
        }

        notifyDataSetChanged();
    }

    public boolean isSelectedAll() {
        return mIsSelectedAll;
    }

    /**
     * TV rows compare by number and others by __modifyTime, with the class taken from lhs; a null
     * side or any exception counts as equal.
     */
    protected Comparator<FeedVideo> feedVideoNumberComparator = new Comparator<FeedVideo>() {
        @Override
        public int compare(FeedVideo lhs, FeedVideo rhs) {
            if (lhs != null && rhs != null) {
                try {
                    VideoClass vClass = lhs.getVideoClassEmun();
                    if (vClass != null && vClass == VideoClass.TV) {
                        return lhs.getNumber().compareTo(rhs.getNumber());
                    } else {
                        return Long.valueOf(lhs.get__modifyTime()).compareTo(rhs.get__modifyTime());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }
    };
    
    /**
     * postAtFrontOfQueue runs the real notify ahead of other pending messages on the Handler's
     * Looper.
     */
    @Override
    public void notifyDataSetChanged() {
        mHandler.postAtFrontOfQueue(new Runnable() {

            @Override
            public void run() {
                notifyDataSetChangedSupper();
            }
        });
    }

    /**
     * Lets the Runnable reach BaseAdapter's notify; calling notifyDataSetChanged there would only
     * post again.
     */
    private void notifyDataSetChangedSupper() {
        super.notifyDataSetChanged();
    }

}

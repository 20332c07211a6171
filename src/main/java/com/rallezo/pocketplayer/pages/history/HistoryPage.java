/*
 * Shows the playback history as a list. On creation it reads stored PlayerHistory records through
 * DbHelper.queryForAll, passing 20L and ordering on the __modifyTime column, into the videos list
 * that backs HistoryAdapter. Tapping a row hands the matching record to
 * PlayerPageHelper.openPlayerPage.
 */
package com.rallezo.pocketplayer.pages.history;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.pages.player.PlayerPageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放历史
 *
 */
public class HistoryPage extends BasePage implements AdapterView.OnItemClickListener{

    static final String TAG = "HistoryPage";
    
    ListView listView;
    HistoryAdapter historyAdapter;
    /**
     * The same list object is passed to HistoryAdapter in onCreate. initData appends to it and
     * then notifies the adapter, so rows are filled in place rather than through a new adapter.
     */
    List<PlayerHistory> videos = new ArrayList<PlayerHistory>();

    @Override
    public String getStatisticsYoumentPageName() {
        return "HistoryPage";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.page_history);
        
        listView = (ListView) this.findViewById(R.id.history_lv);
        historyAdapter = new HistoryAdapter(this,videos);
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(this);
        listView.setDivider(null);
        // Replaces the list's default row selector with an empty BitmapDrawable, so a pressed row
        // shows no highlight.
        listView.setSelector(new BitmapDrawable());
        // Must run after historyAdapter is assigned, because initData calls notifyDataSetChanged
        // on it.
        initData();
        
        
    }

    /**
     * <p>Title: initData<／p>      
     * <p>Description: 初始化播放记录的数据。</p>
     */
    private void initData() {
        DbHelper<PlayerHistory, String> db = new DbHelper<PlayerHistory, String>();
        List<PlayerHistory> phs = db.queryForAll(PlayerHistory.class, 20L, "__modifyTime", false);
        // Records are appended. This runs only from onCreate, so the list starts empty each time.
        videos.addAll(phs);
        historyAdapter.notifyDataSetChanged();
    }
    
    /**
     * The position is used directly as an index into videos, the list the adapter was given.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击后进入播放页面
        PlayerPageHelper.openPlayerPage(this,videos.get(position));
    }
}

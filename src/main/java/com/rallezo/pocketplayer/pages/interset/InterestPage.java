/*
 * Shows the user's interest tags and channels in a grid. onCreate wires an InterestAdapter over
 * interestDatas and an empty-state TextView. Every onResume posts GetInterestAction again, and its
 * response replaces the grid's contents on the page's mHandler. Because of this, coming back to
 * the page always refetches.
 */
package com.rallezo.pocketplayer.pages.interset;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.actions.tag.GetInterestAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.base.BasePage;
import com.rallezo.pocketplayer.common.base.IAction;

import java.util.ArrayList;
import java.util.List;

/** 兴趣页面。
 * <p>Title: InterestPage<／p>      
 */
public class InterestPage extends BasePage {

    static final String TAG = "InterestPage";
    
    GridView gridView;

    InterestAdapter interestAdapter;
    /**
     * Shared with InterestAdapter, which reads this exact list. Mutations happen only inside the
     * runnable posted to mHandler, followed by notifyDataSetChanged.
     */
    List<BaseData> interestDatas = new ArrayList<BaseData>();
    
    TextView emptyView;
    
    @Override
    public String getStatisticsYoumentPageName() {
        return "InterestPage";
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.page_interest);
        initView();
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate means subscriptions changed elsewhere show up
        // when the page returns to the foreground.
        loadData();
    }

    /**
     * <p>Title: loadData<／p>      
     * <p>Description: 加载订阅Tag和Channel数据。</p>
     */
    private void loadData() {
        ActionController.post(this, GetInterestAction.class, null, new GetInterestAction.IRespones() {
            @Override
            public void onResponse(final List<BaseData> datas, IAction.ActionError error) {
                // The response is applied through mHandler so that the list the adapter reads and
                // the notify call both happen on the handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The grid is replaced by the returned list. A null or empty
                        // response clears the items already shown.
                        interestDatas.clear();
                        if (datas != null) {
                            interestDatas.addAll(datas);
                        }
                        interestAdapter.notifyDataSetChanged();
                    }
                });
            }
        },true);
    }
    
    
    /**
     * <p>Title: initView<／p>      
     * <p>Description: 初始化视图</p>
     */
    private void initView() {
        gridView = (GridView) this.findViewById(R.id.gridView);
        interestAdapter = new InterestAdapter(this, interestDatas);
        gridView.setAdapter(interestAdapter);
        emptyView = (TextView) findViewById(R.id.empty);
        // The grid shows this view instead of cells whenever the adapter reports zero items, for
        // example after a null response clears the list.
        gridView.setEmptyView(emptyView);
    }
}

/*
 * Fragment for the channel square. It shows a sticky-header list of channels grouped by category,
 * a list header holding an auto-scrolling carousel of premiere channels, and an overlay grid of
 * all categories toggled by the left checkbox. Data comes from three ActionController requests
 * started in initData when, on resume, the premiere or category-channel list is empty. Each
 * success callback posts its UI work to mHander and refills a shared list in place before
 * notifying its adapter. Checking the box shows the overlay, and clicks, grid picks and the back
 * key close it by unchecking the box. Category taps and header taps open CategoryChannelsPage with
 * id, name and type extras.
 */
package com.rallezo.pocketplayer.square.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.rallezo.pocketplayer.R;
import com.rallezo.pocketplayer.channel.page.CategoryChannelsPage;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.search.page.SearchPage;
import com.rallezo.pocketplayer.square.action.PremiereChannelAction;
import com.rallezo.pocketplayer.square.action.SquareAllCateogriesAction;
import com.rallezo.pocketplayer.square.action.SquareCategoryChannelAction;
import com.rallezo.pocketplayer.square.data.CategoryHead;
import com.rallezo.pocketplayer.square.data.PremiereChannel;
import com.rallezo.pocketplayer.square.data.SquareCategoryChannel;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.LayersLayout;
import org.taptwo.android.widget.ViewFlow;

/**
 * 频道广场
 */
public class SquareTab extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        View.OnKeyListener {

    /**
     * Set in onAttach, which runs before onCreate uses it to build the adapters.
     */
    private Activity mContext;
    private int layoutResource;
    private TextView mTitleView;
    private ImageButton mRightImageBtn;
    private StickyListHeadersListView stickyList;
    private TextView mEmptyView;

    private CheckBox mAllChannelBtn;
    // 所有分类网格
    private GridView mCatagoryGridViewNavigation;
    // 所有分类网格的适配器
    private CategoryHeadImageAdapter mCategoryGridViewNavigationAdapte;
    private View mCatagoryGridViewLayer;
    private ViewFlow viewFlow;
    private CircleFlowIndicator indic;
    private TextView mPosterText;
    private View mTopView;
    private ImageAdapter mAdapter;
    private LayersLayout layersLayout;
    private ImageView mCategoryGirdViewFooter;

    /**
     * Bound to the looper of the thread that constructs the fragment. Request callbacks post
     * through it before they touch any view.
     */
    private Handler mHander = new Handler();

    // 特殊频道数据模型
    private List<PremiereChannel> premieres = new ArrayList<PremiereChannel>(0);
    /**
     * These lists are handed to adapters once and afterwards only cleared and refilled.
     * Reassigning one would leave its adapter showing the old list.
     */
    private List<SquareCategoryChannel> squareCategorys = new ArrayList<SquareCategoryChannel>();
    // 所有分类数据
    private List<CategoryHead> mCategoryHeads = new ArrayList<CategoryHead>();
    private HorizontalChannelAdapter mListAdapter;;

    /**
     * Passes the layout through the arguments bundle, which the framework keeps when it re-creates
     * the fragment; onCreate reads it back.
     */
    static SquareTab newInstance(int resource) {
        SquareTab squareTab = new SquareTab();
        // Supply the layout resource as an argument.
        Bundle args = new Bundle();
        args.putInt("layoutResource", resource);
        squareTab.setArguments(args);

        return squareTab;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutResource = R.layout.tab_square;

        // 从bundle中获取布局资源参数
        Bundle args = getArguments();
        // getInt returns 0 for a missing key, so 0 means no override and tab_square stays.
        if (args != null && args.getInt("layoutResource") != 0) {
            layoutResource = args.getInt("layoutResource");
        }

        // The adapters are built before any view exists, so they belong to the fragment and are
        // reused if onCreateView runs again.
        mListAdapter = new HorizontalChannelAdapter(mContext, squareCategorys);
        mCategoryGridViewNavigationAdapte = new CategoryHeadImageAdapter(mContext, mCategoryHeads);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(layoutResource, container, false);
        // 导航栏的左侧按钮
        v.findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);

        // 导航栏右侧按钮
        v.findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
        mRightImageBtn = (ImageButton) v.findViewById(R.id.right_image_btn);
        mRightImageBtn.setVisibility(View.VISIBLE);
        mRightImageBtn.setOnClickListener(this);

        mTitleView = (TextView) v.findViewById(R.id.title);
        mTitleView.setText(R.string.tab_label_channels);
        mTitleView.setOnClickListener(this);

        stickyList = (StickyListHeadersListView) v.findViewById(R.id.list);
        stickyList.setItemsCanFocus(false);
        stickyList.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {

            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                // 点击标题，加载分类下面的所有频道列表
                SquareCategoryChannel category = mListAdapter.getItem(itemPosition);
                // The tapped header's item is looked up in mListAdapter. The page gets the same
                // three extra keys as openCategoryListChannelPage, here filled from a
                // SquareCategoryChannel.
                Intent i = new Intent(mContext, CategoryChannelsPage.class);
                i.putExtra("category_id_key", category.getCategoryID());
                i.putExtra("category_name_key", category.getCategoryName());
                i.putExtra("category_type_key", category.getCategoryAttribute());
                mContext.startActivity(i);
            }
        });
        // Inflated with the application context and no parent. It holds the carousel views that
        // initData looks up later.
        mTopView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.tab_square_header, null);
        stickyList.addHeaderView(mTopView);

        mEmptyView = (TextView) v.findViewById(R.id.empty);

        // 设置悬浮的标题数据和左侧频道列表数据适配器
        stickyList.setAdapter(mListAdapter);

        layersLayout = (LayersLayout) v.findViewById(R.id.layerslayout);

        // 所有的分类
        mCatagoryGridViewNavigation = (GridView) v.findViewById(R.id.catagoryGridView);
        mCatagoryGridViewNavigation.setOnItemClickListener(this);
        mCatagoryGridViewNavigation.setAdapter(mCategoryGridViewNavigationAdapte);
        mCatagoryGridViewNavigation.requestFocusFromTouch();

        mCatagoryGridViewLayer = v.findViewById(R.id.catagoryGridViewLayer);
        // 显示以后，在catagory界面之外点击，消失掉。
        mCatagoryGridViewLayer.setOnClickListener(this);

        // The key listener is on the grid because the grid takes focus when the overlay opens.
        mCatagoryGridViewNavigation.setOnKeyListener(this);

        // 分类列表的footer，点击后分类消失
        mCategoryGirdViewFooter = (ImageView) v.findViewById(R.id.allcategory_gridview_footer);
        // Clicks on the layer and on the footer go to onClick, whose first step unchecks the box
        // and so closes the overlay.
        mCategoryGirdViewFooter.setOnClickListener(this);

        // 频道广场所有分类按钮
        mAllChannelBtn = (CheckBox) v.findViewById(R.id.left_checkbox);
        // 导航栏左侧按钮
        mAllChannelBtn.setVisibility(View.VISIBLE);
        // Other handlers close the overlay by unchecking the box, which leads here.
        mAllChannelBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    mCatagoryGridViewLayer.setVisibility(View.VISIBLE);
                    // Focus moves to the grid so its key listener receives the back key.
                    mCatagoryGridViewNavigation.requestFocus();
                } else {
                    mCatagoryGridViewLayer.setVisibility(View.GONE);
                }

            }
        });

        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Covers the fragment being shown again through show/hide, which does not pass through
        // onResume. A pending open request is therefore honoured on both paths.
        if (!hidden) {
            // 显示所有分类按钮。
            showAllCategory();
        }
    }

    private void showAllCategory() {
        // 自动点击所有分类按钮，显示所有分类信息。
        if (ApplicationManager.getInstance().isShowAllCategory) {
            // The flag is a one-shot request. It is cleared before the box is checked so that
            // later resumes or shows do not reopen the overlay.
            ApplicationManager.getInstance().isShowAllCategory = false;
            mAllChannelBtn.setChecked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only while the premiere or category-channel list is empty; the all-category list
        // is not checked. Posting defers initData until after onResume returns.
        if (premieres == null || squareCategorys == null || premieres.isEmpty() || squareCategorys.isEmpty()) {

            mHander.post(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            });
        }
        // 显示所有分类按钮。
        showAllCategory();
    }

    /**
     * The three requests are independent, and their replies may arrive in any order.
     */
    private void initData() {
        // 加载特殊频道数据
        ActionController.post(mContext, PremiereChannelAction.class, null, new PremiereChannelAction.IPremiereChannelListener() {

            @Override
            public void onFail(int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
            }

            @Override
            public void onFinish(final List<PremiereChannel> premiereChannel) {
                mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves the previous premieres and carousel untouched.
                        if (premiereChannel != null) {
                            premieres.clear();
                            premieres.addAll(premiereChannel);
                            // 设置特殊频道
                            int size = premiereChannel.size();

                            viewFlow = (ViewFlow) mTopView.findViewById(R.id.viewflow);
                            indic = (CircleFlowIndicator) mTopView.findViewById(R.id.viewflowindic);
                            mPosterText = (TextView) mTopView.findViewById(R.id.poster_text);

                            viewFlow.setmSideBuffer(size); // 设置孪生倍数

                            // 添加上面需要显示的图片view，和中间的圈
                            viewFlow.setFlowIndicator(indic);
                            // 设置添加的view
                            layersLayout.setView(viewFlow);

                            // Wraps the shared premieres list, which was refilled just above.
                            mAdapter = new ImageAdapter(mContext, premieres);
                            viewFlow.setAdapter(mAdapter);
                            indic.requestLayout();
                            viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
                                @Override
                                public void onSwitched(View view, int position) {
                                    // 切换图片上的文字信息
                                    mPosterText.setText(mAdapter.getItem(position).getName());
                                }
                            });

                            // 加载第一个数据
                            int selectedIndex = size * 1000;
                            mPosterText.setText(mAdapter.getItem(selectedIndex).getName());
                            viewFlow.setSelection(selectedIndex);
                            viewFlow.setTimeSpan(5000);
                            viewFlow.startAutoFlowTimer(); // 启动自动播放

                        }
                    }
                });
            }
        }, true);

        // 获取所有分类标题
        ActionController.post(mContext, SquareCategoryChannelAction.class, null,
                new SquareCategoryChannelAction.ISquareCategoryChannelListener() {

                    @Override
                    public void onFail(final int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
                        // Only a positive message resource id is shown; any other failure is
                        // silent.
                        if (msgStringId > 0) {
                            mHander.post(new Runnable() {

                                @Override
                                public void run() {
                                    // 显示msg
                                    ToastUtil.showShort(mContext, msgStringId);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFinish(final List<SquareCategoryChannel> squCategorys) {

                        mHander.post(new Runnable() {
                            @Override
                            public void run() {
                                // 初始化频道及频道下对应的标题信息
                                if (squCategorys != null) {

                                    squareCategorys.clear();
                                    squareCategorys.addAll(squCategorys);
                                    mListAdapter.notifyDataSetChanged();

                                    // The empty view is attached only after a non-null reply, so
                                    // the empty text does not show while the first load is
                                    // pending.
                                    stickyList.setEmptyView(mEmptyView);
                                }
                            }
                        });
                    }
                }, true);

        // 加载所有的分类图片等信息
        ActionController.post(mContext, SquareAllCateogriesAction.class, null,
                new SquareAllCateogriesAction.ISquareAllCateogriesListener() {

                    @Override
                    public void onFail(final int msgStringId, String errCode, String getmErrorMsg, String getmModule, String getmMethod) {
                        if (msgStringId > 0) {
                            mHander.post(new Runnable() {

                                @Override
                                public void run() {
                                    // 显示msg
                                    ToastUtil.showShort(mContext, msgStringId);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFinish(final List<CategoryHead> squCategorys) {

                        mHander.post(new Runnable() {
                            @Override
                            public void run() {

                                // Replaces the grid's categories when the reply is non-empty, or
                                // when nothing is shown yet. A null reply, or an empty one
                                // arriving over existing data, keeps the current grid; for
                                // example, 0 new items with 5 shown keeps the 5.
                                if (squCategorys != null && ((squCategorys != null && !squCategorys.isEmpty()) || mCategoryHeads.isEmpty())) {
                                    mCategoryHeads.clear();
                                    mCategoryHeads.addAll(squCategorys);
                                    mCategoryGridViewNavigationAdapte.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }, true);

    }

    @Override
    public void onClick(View v) {

        // Runs before the switch, so every click routed here, including on the overlay layer and
        // footer, closes the category overlay.
        mAllChannelBtn.setChecked(false);

        int id = v.getId();

        switch (id) {
        case R.id.title:
            // 点击置顶
            stickyList.setSelection(0);
            break;
        case R.id.right_image_btn:
            // 搜索按钮点击
            Intent i = new Intent(mContext, SearchPage.class);
            startActivity(i);
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // 点击分类图标，显示分类下频道列表信息
        if (mCatagoryGridViewLayer.getVisibility() == View.VISIBLE) {
            // The layer is hidden directly here; the uncheck below then brings the checkbox back
            // in step.
            mCatagoryGridViewLayer.setVisibility(View.GONE);
        }
        CategoryHead category = mCategoryGridViewNavigationAdapte.getItem(position);
        // 跳转
        openCategoryListChannelPage(category);
        mAllChannelBtn.setChecked(false);

    }

    private void openCategoryListChannelPage(CategoryHead category) {
        // 点击分类缩略图，显示该category下频道列表信息
        if (category != null) {
            Intent i = new Intent(mContext, CategoryChannelsPage.class);
            // Uses the same extra keys as the header click, but the id and type come from
            // CategoryHead getters.
            i.putExtra("category_id_key", category.getCategoryId());
            i.putExtra("category_name_key", category.getCategoryName());
            i.putExtra("category_type_key", category.getVideoClass());
            mContext.startActivity(i);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // 按下back键。退出gridview图片操作界面，并且将退出按键屏蔽。
        if (keyCode == KeyEvent.KEYCODE_BACK && mCatagoryGridViewLayer.getVisibility() == View.VISIBLE
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            mAllChannelBtn.setChecked(false);
            return true;
        }

        return false;
    }
}

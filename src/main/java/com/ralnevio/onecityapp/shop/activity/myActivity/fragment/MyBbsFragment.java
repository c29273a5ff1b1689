/*
 * Shows the user's saved forum posts in a pull-to-refresh list that pages, opens and deletes
 * entries. onCreateView inflates the layout, and initView wires the adapter over entityList, sets
 * the refresh and click listeners, and starts the first load through setProgressDialog. Each load
 * or delete runs on a new thread. That thread builds a collection request with type 5 and, when a
 * login entry is cached, the user id, then submits it through ProtocolManager. The listener
 * callbacks then update entityList, mPage, mDataListSize and the list's pull mode. Positions
 * reported by the list view include a header row, so they are reduced by one before indexing
 * entityList.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralnevio.onecityapp.bbs.activity.ForumDetailActivity;
import com.ralnevio.onecityapp.bbs.adapter.ForumListAdapter;
import com.ralnevio.onecityapp.bbs.model.ForumListItem;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.CollectionListAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.DeleteCollectionAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.CollectionListResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.DeleteCollectionResult;
import com.ralnevio.onecityapp.widget.CustomDialog;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyBbsFragment extends Fragment {
    private View rootView;
    private Context mContext;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Built on the first long press and reused, with new texts and listeners each time, until
     * cancel or confirm sets it back to null.
     */
    private CustomDialog mDeleteDialog;
    /**
     * Backs the adapter. This same instance is cleared and appended to but never replaced, so the
     * adapter sees each change once notifyDataSetChanged runs.
     */
    private List<ForumListItem> entityList;
    private ForumListAdapter mAdapter;
    /**
     * Zero-based page sent with the next list request. A pull-up increments it before loading, and
     * a failed or rejected reply steps it back.
     */
    private int mPage = 0;
    /**
     * Item count of the last accepted page. Pull-up loading continues only while this equals 10.
     */
    private int mDataListSize = 0;
    /**
     * Non-null only while the first load is pending. Both list callbacks dismiss it and set it
     * back to null.
     */
    private CustomTweenProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.csl_my_collect_list, container, false);
        // The context is taken from the inflated view, so it is available before initView builds
        // the adapter and dialogs.
        mContext = rootView.getContext();
        initView();
        return rootView;
    }

    private void initView() {
        mPullToRefreshListView = ( PullToRefreshListView ) rootView.findViewById(R.id.collect_info_lv);
        entityList = new ArrayList<ForumListItem>();
        mAdapter = new ForumListAdapter(mContext, entityList);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh( PullToRefreshBase<ListView> refreshView) {
                // Stamps the header with the current date and time before the reload starts.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后刷新时间: " + label);
                onDownToRefresh();
            }

            @Override
            public void onPullUpToRefresh( PullToRefreshBase<ListView> refreshView) {
                onUpToRefresh();
            }
        });
        // Returning true consumes the long press, so the item click listener does not also open
        // the post.
        mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int positon, long id) {
                if (mDeleteDialog == null){
                    mDeleteDialog = new CustomDialog(mContext, R.style.mystyle);
                }
                mDeleteDialog.setDialogTitle("提示");
                mDeleteDialog.setDialogContent("您确定要删除该收藏?");
                mDeleteDialog.setCancelBtn("取消");
                mDeleteDialog.setConfirmBtn("确定");
                mDeleteDialog.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDeleteDialog.dismiss();
                        mDeleteDialog = null;
                    }
                });
                // The raw view position is captured here, header row included. The minus-one is
                // applied later, when the confirm button is pressed.
                mDeleteDialog.setConfirmClickListener(new YesOnClicListener(positon));
                mDeleteDialog.show();
                return true;
            }
        });
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                Intent itemIntent = new Intent(mContext, ForumDetailActivity.class);
                // 列表带有下拉头部，位置需减一
                itemIntent.putExtra("forumId", entityList.get(position - 1).getId());
                startActivity(itemIntent);
            }

        });
        // The labels are set before the first request, because setProgressDialog starts loading
        // page 0 straight away.
        setPullMode();
        setProgressDialog();
    }
    /**
     * 设置dialog
     */
    private void setProgressDialog() {
        // A load starts only when no progress dialog is pending. The callbacks set it back to
        // null, so a view created again starts a new page-0 load with a fresh dialog.
        if (mProgressDialog == null){
            mProgressDialog = new CustomTweenProgressDialog(mContext, "加载中...");
            mProgressDialog.show();
            mPage = 0;
            getDataListThread();
        }
    }

    /** 点击下拉的事件 **/
    private void onDownToRefresh() {
        // Resets to the first page. The success callback then clears entityList before adding the
        // new results.
        mPage = 0;
        getDataListThread();
    }

    /** 点击上拉的事件 **/
    private void onUpToRefresh() {
        // A pull-up requests more only after a page of exactly 10 items. Otherwise the mode is
        // already PULL_FROM_START, so no new request is made.
        if(mDataListSize == 10){
            mPage ++;
            getDataListThread();
        }
    }
    /**
     * 下拉上拉的显示
     */
    private void setPullMode() {
        // The (false, true) proxies target the footer that loads more, and the (true, false)
        // proxies target the header that refreshes.
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载更多...");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开加载更多...");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false)
                .setPullLabel("下拉刷新...");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false)
                .setReleaseLabel("松开刷新...");
    }


    /**
     *线程请求数据
     */
    private void getDataListThread(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final CollectionListAction action = new CollectionListAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "collectionlist");
                action.setType(5);
                // mPage is read here, on the worker thread, when run executes rather than when the
                // thread is created.
                action.setPage(mPage);

                // If no entry is cached under this key, the request is submitted without a user
                // id.
                LoginEntity loginEntity = (LoginEntity)DataCache.getInstance().get("isLogined");
                if(loginEntity != null){
                    action.setUserId(loginEntity.id);
                }
                ProtocolManager.getProtocolManager().submitAction(action);

                action.setActionListener(new SoapAction.ActionListener<CollectionListResult>() {
                    @Override
                    public void onSucceed(CollectionListResult result) {
                        // The refresh spinner and progress dialog are cleared for every reply
                        // before its status is checked.
                        mPullToRefreshListView.onRefreshComplete();
                        if (mProgressDialog != null){
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        // Only info 500 together with flag 1 is accepted. Any other reply for a
                        // later page steps mPage back, so the next pull-up asks for the same page
                        // again.
                        if(result.info == 500 && result.flag == 1){
                            List<ForumListItem> resultList = parseJson(result.msg);
                            // Page 0 replaces the list and later pages append. For example, 10
                            // items on page 0 then 4 on page 1 leave 14 entries, with mode set to
                            // PULL_FROM_START.
                            if(mPage == 0){
                                entityList.clear();
                            }
                            mDataListSize = resultList.size();
                            if(mDataListSize == 10){
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }else{
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            // The loading labels are applied again after the mode change.
                            setPullMode();
                            entityList.addAll(resultList);
                            mAdapter.notifyDataSetChanged();
                        }else if(mPage > 0){
                            mPage--;
                        }

                    }

                    @Override
                    public void onError(int resultCode) {
                        // A failed request for a later page is undone here, so the page number
                        // matches the items shown.
                        if(mPage > 0){
                            mPage--;
                        }
                        if (mProgressDialog != null){
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        mPullToRefreshListView.onRefreshComplete();

                    }
                });
            }
        });
        thread.start();
    }

    /**
     *线程删除收藏
     */
    private void deteteDataInfoThread(final String id, final int position){
        // Position 1 maps to index 0 because of the header row. The item is taken now, on the
        // calling thread, so the later removal uses the object rather than an index.
        final ForumListItem item = entityList.get(position - 1);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final DeleteCollectionAction action = new DeleteCollectionAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "deletecollection");
                action.setType(5);
                // The id passed in from YesOnClicListener identifies the post to delete. The type
                // and user id are filled in the same way as in the list request.
                action.setSubjectId(id);
                LoginEntity loginEntity = (LoginEntity)DataCache.getInstance().get("isLogined");
                if(loginEntity != null){
                    action.setUserId(loginEntity.id);
                }
                ProtocolManager.getProtocolManager().submitAction(action);

                action.setActionListener(new SoapAction.ActionListener<DeleteCollectionResult>() {
                    @Override
                    public void onSucceed(DeleteCollectionResult result) {
                        // Only 500 changes the list. Codes 501 to 503 show a toast each, while
                        // other codes and onError change nothing.
                        switch (result.info) {
                            case 500:
                                // The entry removed is the one chosen at confirm time. Removal
                                // happens only after the server reports 500.
                                entityList.remove(item);
                                mAdapter.notifyDataSetChanged();
                                Toast.makeText(mContext, "删除收藏成功!", Toast.LENGTH_SHORT).show();
                                break;
                            case 501:
                                Toast.makeText(mContext, "删除收藏失败!", Toast.LENGTH_SHORT).show();
                                break;
                            case 502:
                                Toast.makeText(mContext, "没有找到对应的收藏!", Toast.LENGTH_SHORT).show();
                                break;
                            case 503:
                                Toast.makeText(mContext, "接口异常!", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(int resultCode) {

                    }
                });
            }
        });
        thread.start();
    }


    /**
     * 解析json
     */
    private List<ForumListItem> parseJson(String msg) {
        // Each array element becomes one ForumListItem. If msg is not a JSON array the result is
        // empty, and a bad element stops parsing but keeps the items read before it.
        List<ForumListItem> parseList = new ArrayList<ForumListItem>();
        try {
            JSONArray array = new JSONArray(msg);
            for(int i = 0; i < array.length(); i++){
                ForumListItem findProdListEntity = new ForumListItem(array.getJSONObject(i));
                parseList.add(findProdListEntity);
            }
        } catch (JSONException e) {
            // The exception is only logged. An empty result on page 0 still clears the list and
            // sets mDataListSize to 0.
            e.printStackTrace();
        }

        return parseList;
    }

    /**
     * Handles the confirm button for one long-pressed row, keeping that row's raw view position.
     */
    private class YesOnClicListener implements View.OnClickListener {
        private int position;
        public YesOnClicListener(int positon) {
            position = positon;
        }

        @Override
        public void onClick(View v) {
            // Dismissing and clearing the dialog lets the next long press start from a fresh
            // dialog.
            if (mDeleteDialog != null){
                mDeleteDialog.dismiss();
                mDeleteDialog = null;
            }
            // The post id is turned into a String by concatenation. The raw position is passed on,
            // and deteteDataInfoThread subtracts one again to find the same item.
            deteteDataInfoThread(entityList.get(position - 1).getId() + "", position);
        }
    }
}

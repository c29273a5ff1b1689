/*
 * Shows the user's saved news items in a pull-to-refresh list that pages, opens and deletes
 * entries, much like the forum collection screen. onCreateView inflates the shared collection
 * layout, and initView wires InfoItemAdapter over entityList, sets the listeners, and starts the
 * first load through setProgressDialog. Each request runs on a new thread that sends type 3, the
 * page number and, when cached, the user id through ProtocolManager. The callbacks update
 * entityList, mPage, mDataListSize and the pull mode. Deleting asks for confirmation in a fresh
 * AlertDialog each time, and the item is removed only after the server accepts.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.infoActivity.InfodetailsActivity;
import com.ralnevio.onecityapp.shop.activity.infoActivity.adapter.InfoItemAdapter;
import com.ralnevio.onecityapp.shop.activity.infoActivity.result.NewsListResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.CollectionListAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.DeleteCollectionAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.CollectionListResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.DeleteCollectionResult;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyInfoFragment extends Fragment{
    private View rootView;
    private Context mContext;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Backs the adapter. This same instance is cleared and appended to but never replaced, so
     * notifyDataSetChanged is enough to refresh the list.
     */
    private List<NewsListResult.NewListItem> entityList;
    private InfoItemAdapter mAdapter;
    /**
     * Zero-based page for the next request. It is incremented before a pull-up load and stepped
     * back on a failed or rejected reply.
     */
    private int mPage = 0;
    /**
     * Item count of the last accepted page. Only a count of exactly 10 lets pull-up request
     * another page.
     */
    private int mDataListSize = 0;
    /**
     * Non-null only while the first load is pending. Both callbacks dismiss it and set it back to
     * null.
     */
    private CustomTweenProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.csl_my_collect_list, container, false);
        mContext = rootView.getContext();
        initView();
        return rootView;
    }
    private void initView() {
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.collect_info_lv);
        entityList = new ArrayList<NewsListResult.NewListItem>();
        mAdapter = new InfoItemAdapter(mContext,entityList);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the header with the current date and time before reloading page 0.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后刷新时间: " + label);
                onDownToRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onUpToRefresh();
            }
        });
        mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int positon, long id) {
                // A new dialog is built for each long press. Cancelable is false, so only its
                // buttons close it.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("亲,您真的要删除该收藏?")
                        .setCancelable(false)
                        .setPositiveButton("确定", new YesOnClicListener(positon))
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                builder.create();
                return true;
            }
        });
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                Intent intent = new Intent(mContext, InfodetailsActivity.class);
                // 列表带有下拉头部，位置需减一
                int i = 0;
                // Row 1 and above are shifted down by one for the header, while a position of 0
                // maps to index 0. For example, position 3 opens entityList index 2.
                if(position>0){
                    i = position-1;
                }else{
                    i = position;
                }


                intent.putExtra("values", entityList.get(i).id);
                // The detail screen receives the news id under "values" and is started with
                // request code 203.
                startActivityForResult(intent,203);

            }

        });

        // The labels are set before setProgressDialog, because it starts loading page 0 straight
        // away.
        setPullMode();
        setProgressDialog();
    }
    /**
     * 设置dialog
     */
    private void setProgressDialog() {
        // A first-page load starts only when no progress dialog is pending. Because the callbacks
        // set it back to null, a view created again loads again.
        if (mProgressDialog == null){
            mProgressDialog = new CustomTweenProgressDialog(mContext, "加载中...");
            mProgressDialog.show();
            mPage = 0;
            getDataListThread();
        }
    }

    /** 点击下拉的事件 **/
    private void onDownToRefresh() {
        mPage = 0;
        getDataListThread();
    }

    /** 点击上拉的事件 **/
    private void onUpToRefresh() {
        // A pull-up does nothing unless the last page held exactly 10 items.
        if(mDataListSize == 10){
            mPage ++;
            getDataListThread();
        }
    }
    /**
     * 下拉上拉的显示
     */
    private void setPullMode() {
        // (false, true) sets the footer labels for loading more, and (true, false) sets the header
        // labels for refreshing.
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
                action.setType(3);
                // mPage is read when the worker thread runs, not when it is created.
                action.setPage(mPage);

                // Without a cached login entry, the request is sent without a user id.
                LoginEntity loginEntity = (LoginEntity)DataCache.getInstance().get("isLogined");
                if(loginEntity != null){
                    action.setUserId(loginEntity.id);
                }
                ProtocolManager.getProtocolManager().submitAction(action);

                action.setActionListener(new SoapAction.ActionListener<CollectionListResult>() {
                    @Override
                    public void onSucceed(CollectionListResult result) {
                        // The spinner and progress dialog are cleared for every reply, before its
                        // status is checked.
                        mPullToRefreshListView.onRefreshComplete();
                        if (mProgressDialog != null){
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        // Only info 500 with flag 1 is accepted. Other replies for later pages
                        // step mPage back, so the same page is requested again.
                        if(result.info == 500 && result.flag == 1){
                            List<NewsListResult.NewListItem> resultList = parseJson(result.msg);
                            // Page 0 replaces the list and later pages append. For example, 10
                            // items then 7 items give 17 entries, with pull-up turned off.
                            if(mPage == 0){
                                entityList.clear();
                            }
                            mDataListSize = resultList.size();
                            if(mDataListSize == 10){
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }else{
                                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            // The labels are applied again after setMode.
                            setPullMode();
                            entityList.addAll(resultList);
                            mAdapter.notifyDataSetChanged();
                        }else if(mPage > 0){
                            mPage--;
                        }

                    }

                    @Override
                    public void onError(int resultCode) {
                        // The error path clears the progress dialog and spinner and steps mPage
                        // back, just as a rejected reply does.
                        if (mProgressDialog != null){
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        mPullToRefreshListView.onRefreshComplete();
                        if(mPage > 0){
                            mPage--;
                        }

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
        // The header row shifts positions, so position 1 is index 0. The item object is taken
        // before the thread starts, so removal targets that object and not an index.
        final NewsListResult.NewListItem item = entityList.get(position - 1);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final DeleteCollectionAction action = new DeleteCollectionAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "deletecollection");
                action.setType(3);
                // The id passed in from YesOnClicListener identifies the news item to delete, with
                // type 3 as in the list request.
                action.setSubjectId(id);
                LoginEntity loginEntity = (LoginEntity)DataCache.getInstance().get("isLogined");
                if(loginEntity != null){
                    action.setUserId(loginEntity.id);
                }
                ProtocolManager.getProtocolManager().submitAction(action);

                action.setActionListener(new SoapAction.ActionListener<DeleteCollectionResult>() {
                    @Override
                    public void onSucceed(DeleteCollectionResult result) {
                        // Only 500 removes the entry. Codes 501 to 503 show a toast each, while
                        // other codes and onError leave the list as it was.
                        switch (result.info) {
                            case 500:
                                // The entry removed is the one chosen at confirm time. Removal only
                                // happens on a 500 reply.
                                entityList.remove(item);
                                mAdapter.notifyDataSetChanged();
                                // A duration of 0 is the value of Toast.LENGTH_SHORT.
                                Toast.makeText(mContext, "删除收藏成功!", 0).show();
                                break;
                            case 501:
                                Toast.makeText(mContext, "删除收藏失败!", 0).show();
                                break;
                            case 502:
                                Toast.makeText(mContext, "没有找到对应的收藏!", 0).show();
                                break;
                            case 503:
                                Toast.makeText(mContext, "接口异常!", 0).show();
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
    private List<NewsListResult.NewListItem> parseJson(String msg) {
        // Each array element becomes one NewListItem. A message that is not a JSON array gives an
        // empty list, and a bad element keeps the items parsed before it.
        List<NewsListResult.NewListItem> parseList = new ArrayList<NewsListResult.NewListItem>();
        try {
            JSONArray array = new JSONArray(msg);
            for(int i = 0; i < array.length(); i++){
                // NewListItem is an inner class, so it needs an enclosing NewsListResult instance.
                // A new one is made for each element.
                NewsListResult findProdListEntity = new NewsListResult();
                NewsListResult.NewListItem item = findProdListEntity.new NewListItem(array.getJSONObject(i));
                parseList.add(item);
            }
        } catch (JSONException e) {
            // The exception is only logged. An empty result on page 0 still clears the list and
            // sets mDataListSize to 0.
            e.printStackTrace();
        }

        return parseList;
    }

    /**
     * Confirm-button handler that keeps the raw view position of the long-pressed row. AlertDialog
     * dismisses itself after this button, so no dismiss call is needed here.
     */
    private class YesOnClicListener implements DialogInterface.OnClickListener {
        private int position;

        public YesOnClicListener(int positon) {
            position = positon;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The id is turned into a String by concatenation. The raw position is passed on, and
            // deteteDataInfoThread subtracts one again to find the same item.
            deteteDataInfoThread(entityList.get(position - 1).id+"", position);
        }
    }
}

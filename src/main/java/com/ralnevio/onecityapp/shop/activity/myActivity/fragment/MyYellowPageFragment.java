/*
 * Shows a pull-to-refresh list of the user's collected entries of type 2. Pages are loaded from
 * the server, and the user can open an entry or delete it after a confirm dialog. Each load runs
 * on a new thread that builds a CollectionListAction for the current mPage and the cached
 * logged-in user; its listener parses the JSON message, replaces or extends entityList and
 * refreshes the adapter. mPage and mDataListSize are shared between the pull handlers and that
 * listener: a page of exactly 10 items enables pulling up for more, and failures roll mPage back.
 * Deletes follow the same pattern with a DeleteCollectionAction.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction.ACTION_TYPE;
import com.ralnevio.onecityapp.core.protocol.SoapAction.ActionListener;
import com.ralnevio.onecityapp.shop.activity.ECYellowPageDetailActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.CollectionListAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.DeleteCollectionAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.CollectionListResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.DeleteCollectionResult;
import com.ralnevio.onecityapp.shop.adapter.ECYellowPageAdapter;
import com.ralnevio.onecityapp.shop.model.YellowPageListEntity;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.widget.CustomDialog;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment that displays the yellow pages the user has collected.
 */
public class MyYellowPageFragment extends Fragment
{
	private View rootView;
	private Context mContext;
	private PullToRefreshListView mPullToRefreshListView;
	private DisplayImageOptions imageOptions;
	/**
	 * Backing list shared with mAdapter, changed in place by clearing, appending and removing,
	 * with notifyDataSetChanged after each change.
	 */
	private List<YellowPageListEntity> entityList;
	/**
	 * Non-null from the first load until its result or error arrives; both listeners dismiss it
	 * and set it back to null.
	 */
	private CustomTweenProgressDialog mProgressDialog;
	/**
	 * Reused while it exists and set to null on cancel or confirm, so the next long press builds a
	 * new dialog.
	 */
	private CustomDialog mDeleteDialog;
	private ECYellowPageAdapter mAdapter;
	/**
	 * Zero-based page index sent with each list request; 0 means the result replaces the list, and
	 * larger values append to it.
	 */
	private int mPage = 0;
	/**
	 * Size of the last page received; onUpToRefresh fetches another page only when this is 10.
	 */
	private int mDataListSize = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.csl_my_collect_list, container, false);
		// The context comes from the inflated view and is later used for the adapter, dialogs,
		// toasts and the detail intent.
		mContext = rootView.getContext();
		initView();
		return rootView;
	}
	
	private void initView()
	{
		ImageLoaderOptions options = new ImageLoaderOptions();
		// The same drawable is passed for all three image states.
		imageOptions = options.getLoaderOptions(R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon);
		
		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.collect_info_lv);
		entityList = new ArrayList<YellowPageListEntity>();
		mAdapter = new ECYellowPageAdapter(mContext, entityList, imageOptions);
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后刷新时间: " + label);
				onDownToRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				onUpToRefresh();
			}
		});
		mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int positon, long id)
			{
				// Texts and listeners are reset on every long press, and the confirm listener
				// captures this press's position.
				if(mDeleteDialog == null)
				{
					mDeleteDialog = new CustomDialog(mContext, R.style.mystyle);
				}
				mDeleteDialog.setDialogTitle("提示");
				mDeleteDialog.setDialogContent("您确定要删除该收藏?");
				mDeleteDialog.setCancelBtn("取消");
				mDeleteDialog.setConfirmBtn("确定");
				mDeleteDialog.setCancelClickListener(new OnClickListener() {

					@Override
					public void onClick(View v)
					{
						mDeleteDialog.dismiss();
						mDeleteDialog = null;
					}
				});
				mDeleteDialog.setConfirmClickListener(new YesOnClicListener(positon));
				mDeleteDialog.show();
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});
		mPullToRefreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent  intent = new Intent(mContext,ECYellowPageDetailActivity.class);
				// Row positions run one past the entityList index; for example, tapping position 3
				// opens the shop of entityList.get(2).
				intent.putExtra("shop_id", entityList.get(position-1).shopid);
				startActivity(intent);
			}
		});
		// setPullMode sets labels for both ends, then setProgressDialog starts the first load.
		setPullMode();
		setProgressDialog();
	}
	
	private void setProgressDialog()
	{
		// The spinner and the page-0 request start only when no load dialog exists.
		if(mProgressDialog == null)
		{
			mProgressDialog = new CustomTweenProgressDialog(mContext, "加载中...");
			mProgressDialog.show();
			mPage = 0;
			getDataListThread();
		}
	}
	
	private void onDownToRefresh()
	{
		// A pull-down always restarts from page 0, which the success handler treats as clearing
		// the list before adding results.
		mPage = 0;
		getDataListThread();
	}
	
	private void onUpToRefresh()
	{
		// After a short page, for example 7 items, no further request is made; mPage is raised
		// before the request and lowered again if it fails.
		if(mDataListSize == 10)
		{
			mPage++;
			getDataListThread();
		}
	}
	
	private void setPullMode()
	{
		// getLoadingLayoutProxy(false, true) addresses the pull-up layout at the end, and (true,
		// false) addresses the pull-down layout at the start.
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新...");
	}
	
	private void getDataListThread()
	{
		new Thread(new Runnable() {

			@Override
			public void run()
			{
				// The user id is added only when a login entity is cached under that key;
				// otherwise the request is sent without it.
				CollectionListAction action = new CollectionListAction(ACTION_TYPE.ACTION_COMMON, "collectionlist");
				action.setType(2);
				action.setPage(mPage);
				LoginEntity entity = (LoginEntity) DataCache.getInstance().get("isLogined");
				if(entity != null)
				{
					action.setUserId(entity.id);
				}
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new ActionListener<CollectionListResult>() {

					@Override
					public void onError(int resultCode)
					{
						// An error stops the spinner and the refresh animation and undoes a page
						// increment, so the next pull-up asks for the same page again; page 0 is
						// never decremented.
						if(mProgressDialog != null)
						{
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						if(mPage > 0)
						{
							mPage--;
						}
						mPullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void onSucceed(CollectionListResult result)
					{
						mPullToRefreshListView.onRefreshComplete();
						if(mProgressDialog != null)
						{
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						// Only info 500 with flag 1 is treated as data; any other combination
						// leaves the list as it is and steps mPage back.
						if(result.info == 500)
						{
							if(result.flag == 1)
							{
								List<YellowPageListEntity> resultList = parseJson(result.msg);
								// For example, after pages 0 and 1 have loaded 20 items, a
								// pull-down clears them and reloads the first 10.
								if(mPage == 0)
								{
									entityList.clear();
								}
								mDataListSize = resultList.size();
								// a full page of 10 means more data may follow
								if(mDataListSize == 10)
								{
									mPullToRefreshListView.setMode(Mode.BOTH);
								}
								else
								{
									mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
								}
								// The labels are applied again after each mode change.
								setPullMode();
								entityList.addAll(resultList);
								mAdapter.notifyDataSetChanged();
							}
							else if(mPage > 0)
							{
								mPage--;
							}
						}
						else if(mPage > 0)
						{
							mPage--;
						}
					}
				});
			}
		}).start();
	}
	
	private void deteteDataInfoThread(final String id,final int position) 
	{
		final YellowPageListEntity item = entityList.get(position-1);
		new Thread(new Runnable() {

			@Override
			public void run()
			{
				// The request has the same shape as the list load: type 2, the shop id as subject,
				// and the cached user id when present.
				DeleteCollectionAction action = new DeleteCollectionAction(ACTION_TYPE.ACTION_COMMON, "deletecollection");
				action.setType(2);
				action.setSubjectId(id);
				LoginEntity entity = (LoginEntity) DataCache.getInstance().get("isLogined");
				if(entity != null)
				{
					action.setUserId(entity.id);
				}
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new ActionListener<DeleteCollectionResult>() {

					@Override
					public void onError(int resultCode)
					{
					}

					@Override
					public void onSucceed(DeleteCollectionResult result)
					{
						// Codes 500 to 503 each show a toast, and only 500 changes the list; any
						// other code does nothing.
						switch(result.info)
						{
						case 500:
							// The item removed is the entry chosen at confirm time, taken at
							// index position-1 when the delete was started.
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
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Builds one entity from each element of the JSON array. If parsing fails, the entities built
	 * before the failure are returned, so a message that is not an array gives an empty list.
	 */
	private List<YellowPageListEntity> parseJson(String msg)
	{
		List<YellowPageListEntity> parseList = new ArrayList<YellowPageListEntity>();
		try
		{
			JSONArray array = new JSONArray(msg);
			for(int i=0;i<array.length();i++)
			{
				YellowPageListEntity findProdListEntity = new YellowPageListEntity(array.getJSONObject(i));
				parseList.add(findProdListEntity);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return parseList;
	}
	
	/**
	 * Confirm handler for the delete dialog, holding the list position of the long-pressed row.
	 */
	private class YesOnClicListener implements OnClickListener
	{
		private int position;
		
		public YesOnClicListener(int positon)
		{
			this.position = positon;
		}
		
		@Override
		public void onClick(View v)
		{
			// The dialog is closed and forgotten first, so the next long press builds a new one.
			if(mDeleteDialog != null)
			{
				mDeleteDialog.dismiss();
				mDeleteDialog = null;
			}
			// position is still the raw list position, one past the entityList index, and
			// deteteDataInfoThread subtracts one again when it starts. The shop id is sent as its
			// string form.
			deteteDataInfoThread(entityList.get(position-1).shopid+"", position);
		}
		
	}
}

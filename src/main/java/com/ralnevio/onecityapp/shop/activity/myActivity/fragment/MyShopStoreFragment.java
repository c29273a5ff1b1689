/*
 * Shows the signed-in user's collected shops in a pull-to-refresh list, loads them page by page
 * from a remote collection service, and deletes one after a long-press confirmation. initView
 * wires the list, its refresh and click listeners, and starts the first load through
 * setProgressDialog. getDataListThread sends a list request for the current mPage on a new thread.
 * Its success callback either replaces entityList (page 0) or appends to it, then decides whether
 * pull-up paging is offered. deteteDataInfoThread sends a delete request for one entry and removes
 * that entry from entityList only when the server answers 500.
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

import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.ECShopsDetailsActivity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.adapter.Recommend_shop_adapter;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.BusinessShopEntity;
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

public class MyShopStoreFragment extends Fragment {

	private View rootView;
	private Context mContext;

	/**
	 * Zero-based page index sent with each list request. A pull-down refresh resets it to 0, a
	 * pull-up raises it, and a failed request lowers it again, so it keeps pointing at the last
	 * page actually loaded.
	 */
	private int mPage = 0;
	/**
	 * Size of the last page received; a value of 10 is read as a full page, meaning more entries
	 * may follow.
	 */
	private int mDataListSize = 0;

	private PullToRefreshListView mPullToRefreshListView;
	private Recommend_shop_adapter mAdapter;
	/**
	 * Backing list shared with mAdapter; it is cleared and refilled in place, never replaced, so
	 * the adapter keeps seeing the same object.
	 */
	private List<BusinessShopEntity> entityList;
	private CustomTweenProgressDialog mProgressDialog;
	private CustomDialog mDeleteDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.csl_my_collect_list, container,
				false);
		mContext = rootView.getContext();
		initView();
		return rootView;
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.collect_info_lv);
		entityList = new ArrayList<BusinessShopEntity>();
		mAdapter = new Recommend_shop_adapter(mContext, entityList);
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						// 更新最后更新的时间
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_SHOW_YEAR
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								"最后刷新时间: " + label);
						onDownToRefresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉获取更多
						onUpToRefresh();
					}
				});
		// The long press asks for confirmation before deleting; the dialog is created when
		// mDeleteDialog is null, and cancel or confirm sets it back to null, so the next long
		// press builds a fresh one.
		mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int positon, long id) {
						// 长按删除
						if (mDeleteDialog == null) {
							mDeleteDialog = new CustomDialog(mContext,
									R.style.mystyle);
						}
						mDeleteDialog.setDialogTitle("提示");
						mDeleteDialog.setDialogContent("您确定要删除该收藏?");
						mDeleteDialog.setCancelBtn("取消");
						mDeleteDialog.setConfirmBtn("确定");
						mDeleteDialog
								.setCancelClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										mDeleteDialog.dismiss();
										mDeleteDialog = null;
									}
								});
						// The listener keeps the pressed row's position, so the confirm step
						// deletes the row that was long-pressed.
						mDeleteDialog.setConfirmClickListener(new YesOnClicListener(positon));
						mDeleteDialog.show();
						// Returning true consumes the long press, so no item click is delivered
						// for it.
						return true;
					}
				});
		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(mContext,
								ECShopsDetailsActivity.class);
						// Positions are offset by one against entityList: the code reads position
						// 1 as entityList index 0.
						intent.putExtra("intent.id", entityList
								.get(position - 1).getShopid());
						mContext.startActivity(intent);
					}
				});
		// setPullMode runs again after each successful load, right after setMode changes the
		// list's mode.
		setPullMode();
		setProgressDialog();
	}

	private void setProgressDialog() {
		// The null check starts the initial load only when no progress dialog exists; both
		// callbacks dismiss the dialog and set it to null once the request ends.
		if (mProgressDialog == null) {
			mProgressDialog = new CustomTweenProgressDialog(mContext, "加载中...");
			mProgressDialog.show();
			mPage = 0;
			getDataListThread();
		}
	}

	/**
	 * 下拉刷新
	 */
	private void onDownToRefresh() {
		mPage = 0;
		getDataListThread();
	}

	/**
	 * 上拉获取更多
	 */
	private void onUpToRefresh() {
		// Only a full page of 10 suggests more data; after a page of 7, a pull-up does nothing and
		// mPage stays where it is.
		if (mDataListSize == 10) {
			mPage++;
			getDataListThread();
		}
	}

	private void setPullMode() {
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载更多...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("松开加载更多...");

		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉刷新...");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新...");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("松开刷新...");
	}

	/**
	 * 获取收藏店铺列表
	 */
	private void getDataListThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				CollectionListAction action = new CollectionListAction(
						SoapAction.ACTION_TYPE.ACTION_COMMON, "collectionlist");
				action.setType(4);
				action.setPage(mPage);
				LoginEntity loginEntity = (LoginEntity) DataCache.getInstance()
						.get("isLogined");
				// Without a cached login no user id is set, but the request is still sent.
				if (loginEntity != null) {
					action.setUserId(loginEntity.id);
				}
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new SoapAction.ActionListener<CollectionListResult>() {

					@Override
					public void onSucceed(CollectionListResult result) {
						mPullToRefreshListView.onRefreshComplete();
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						// A page is applied only when info is 500 and flag is 1. Any other answer,
						// like onError, lowers mPage by one when it is above zero, so a failed
						// pull-up for page 2 leaves mPage at 1 for the next try.
						if (result.info == 500) {
							if (result.flag == 1) {
								List<BusinessShopEntity> resultList = parseJson(result.msg);
								// Page 0 clears the list instead of appending, which is how a
								// pull-down refresh discards the old rows.
								if (mPage == 0) {
									entityList.clear();
								}
								mDataListSize = resultList.size();
								// A full page of 10 enables pulling from both ends; a shorter
								// page, for example 4 rows, leaves only pull-down refresh, since
								// no further page is expected.
								if (mDataListSize == 10) {
									mPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									mPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								setPullMode();
								entityList.addAll(resultList);
								mAdapter.notifyDataSetChanged();
							} else if (mPage > 0) {
								mPage--;
							}
						} else if (mPage > 0) {
							mPage--;
						}
					}

					@Override
					public void onError(int resultCode) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						if (mPage > 0) {
							mPage--;
						}
						mPullToRefreshListView.onRefreshComplete();
					}
				});
			}
		}).start();
	}

	/**
	 * 删除收藏
	 */
	private void deteteDataInfoThread(final String id, final int position) {
		// The entity is looked up now, before the request, and later removed by reference, so the
		// same row goes even if positions shift while the request is running.
		final BusinessShopEntity entity = entityList.get(position - 1);
		new Thread(new Runnable() {

			@Override
			public void run() {
				DeleteCollectionAction action = new DeleteCollectionAction(
						SoapAction.ACTION_TYPE.ACTION_COMMON, "deletecollection");
				action.setType(4);
				action.setSubjectId(id);
				LoginEntity loginEntity = (LoginEntity) DataCache.getInstance()
						.get("isLogined");
				if (loginEntity != null) {
					action.setUserId(loginEntity.id);
				}
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new SoapAction.ActionListener<DeleteCollectionResult>() {

					@Override
					public void onSucceed(DeleteCollectionResult result) {
						// Codes 500 to 503 each show their own message; any other code shows
						// nothing.
						switch (result.info) {
						case 500:
							// Removes the entry that was confirmed for deletion. The row is
							// removed only after the server confirms the delete with 500.
							entityList.remove(entity);
							mAdapter.notifyDataSetChanged();
							Toast.makeText(mContext, "删除收藏成功!",
									Toast.LENGTH_SHORT).show();
							break;
						case 501:
							Toast.makeText(mContext, "删除收藏失败!",
									Toast.LENGTH_SHORT).show();
							break;
						case 502:
							Toast.makeText(mContext, "没有找到对应的收藏!",
									Toast.LENGTH_SHORT).show();
							break;
						case 503:
							Toast.makeText(mContext, "接口异常!",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}

					@Override
					public void onError(int resultCode) {
						Toast.makeText(mContext, "删除收藏失败!",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	/**
	 * 解析收藏店铺列表
	 * 
	 */
	private List<BusinessShopEntity> parseJson(String msg) {
		List<BusinessShopEntity> parseList = new ArrayList<BusinessShopEntity>();
		try {
			// A malformed msg is only logged. Entries parsed before the error are kept, and an
			// unreadable array yields an empty list, which the caller treats as a short page.
			JSONArray array = new JSONArray(msg);
			for (int i = 0; i < array.length(); i++) {
				BusinessShopEntity findProdListEntity = new BusinessShopEntity(
						array.getJSONObject(i));
				parseList.add(findProdListEntity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parseList;
	}

	/**
	 * Confirm handler for the delete dialog: it closes the dialog and sets it to null, then starts
	 * the delete for the stored position.
	 */
	private class YesOnClicListener implements View.OnClickListener {
		
		private int position;

		public YesOnClicListener(int positon) {
			position = positon;
		}

		@Override
		public void onClick(View v) {
				if (mDeleteDialog != null) {
					mDeleteDialog.dismiss();
					mDeleteDialog = null;
				}
				// The shop id becomes a string through + "" for setSubjectId, and the same
				// position is passed on so the entity to remove can be found.
				deteteDataInfoThread(
						entityList.get(position - 1).getShopid() + "",
						position);
		}
	}
}

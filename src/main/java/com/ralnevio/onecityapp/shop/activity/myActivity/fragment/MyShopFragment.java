/*
 * Shows the logged-in user's collected products as a paged pull-to-refresh list, loading and
 * deleting entries through background-thread requests to the protocol layer. onCreateView inflates
 * the layout, initView wires the adapter and listeners, and a request for the first page starts.
 * Pull-down resets mPage to 0, and pull-up advances it only after a full page. Results are parsed
 * from a JSON array into entityList, the adapter's backing list, which the success callbacks
 * clear, extend or shrink. A long press opens a confirm dialog whose confirm listener sends a
 * delete request for that row.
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
import com.ralnevio.onecityapp.shop.activity.ECSupplyDetailsActivity;
import com.ralnevio.onecityapp.shop.activity.findActivity.adapter.FindProductListAdapter;
import com.ralnevio.onecityapp.shop.activity.findActivity.result.FindProdListEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.CollectionListAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.DeleteCollectionAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.CollectionListResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.DeleteCollectionResult;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.widget.CustomDialog;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyShopFragment extends Fragment {

	private View rootView;
	private Context mContext;

	/**
	 * Zero-based page index sent with each list request. Pull-down resets it to 0, and it steps
	 * back by one when a later page fails.
	 */
	private int mPage=0;
	private PullToRefreshListView mPullToRefreshListView;
	
	private CustomDialog mDeleteDialog;
	/**
	 * Size of the last successful page. A value of 10 marks a full page, so more may follow and
	 * pull-up loading is allowed.
	 */
	private int mDataListSize = 0;
	
	/**
	 * Backing list of the adapter, shared with the click handlers, which index it with the list
	 * position minus one.
	 */
	private List<FindProdListEntity> entityList;
	private FindProductListAdapter mAdapter;
	private DisplayImageOptions imageOptions;
	private CustomTweenProgressDialog mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.csl_my_collect_list, container,false);
		mContext = rootView.getContext();
		// Resetting here makes a recreated view start from page 0, so the success callback clears
		// stale rows before adding new ones.
		mPage = 0;
		initView();
		getDataListThread();
		return rootView;
	}

	private void initView() {
		imageOptions = new ImageLoaderOptions().getRoundOptions(100, R.drawable.csl_pub_small_icon,
				R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon);

		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.collect_info_lv);
		
		
		entityList = new ArrayList<FindProdListEntity>();
		ImageLoader mImageLoader = ImageLoader.getInstance();
		mAdapter = new FindProductListAdapter(mContext, entityList, imageOptions, mImageLoader, 2);
		mPullToRefreshListView.setAdapter(mAdapter);
		// Pauses image loading while the list is scrolled or flung, per the two true flags.
		mPullToRefreshListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
								| DateUtils.FORMAT_ABBREV_ALL);
				// Labels the header with the time of this pull-down, then reloads from page 0.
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
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int positon, long id) {

				// The dialog is created lazily, and both buttons null the field on close, so a
				// later long press builds a fresh dialog.
				if (mDeleteDialog == null) {
					mDeleteDialog = new CustomDialog(mContext, R.style.mystyle);
				}
				mDeleteDialog.setDialogTitle("提示");
				mDeleteDialog.setDialogContent("您确定要删除该收藏?");
				mDeleteDialog.setCancelBtn("取消");
				mDeleteDialog.setConfirmBtn("确定");
				mDeleteDialog.setCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDeleteDialog.dismiss();
						mDeleteDialog = null;
					}
				});
				// Only the row position is captured here; the entity's id is looked up when
				// confirm is pressed.
				mDeleteDialog.setConfirmClickListener(new YesOnClicListener(positon));
				mDeleteDialog.show();
				// Returning true consumes the long press.
				return true;

			}
		});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext,ECSupplyDetailsActivity.class);
				// List positions count the pull-to-refresh header row, so position 1 maps to
				// entityList index 0. The id string must parse as an integer or parseInt throws.
				intent.putExtra("intent.id",Integer.parseInt(entityList.get(position-1).id));
				mContext.startActivity(intent);
			}
		});
		setPullMode();
		setProgressDialog();
	}
	
	private void setProgressDialog() {
		// Only the first call shows the dialog and starts a request. The callbacks dismiss it and
		// null the field afterwards.
		if (mProgressDialog == null) {
			mProgressDialog = new CustomTweenProgressDialog(mContext, "加载中...");
			mProgressDialog.show();

			getDataListThread();
		}
	}

	private void onDownToRefresh() {
		mPage = 0;
		getDataListThread();
	}

	private void onUpToRefresh() {
		// Pull-up requests a next page only after the last page came back full with 10 rows;
		// otherwise nothing is sent.
		if(mDataListSize == 10){			
			mPage ++;
			getDataListThread();
		}
	}

	/**
	 * Sets the labels for both ends of the list. It is called again after setMode in the success
	 * callback.
	 */
	private void setPullMode() {
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");

		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新...");
	}

	/**
	 * 网上请求数据列表
	 */
	private void getDataListThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Builds a type-1 list request for the current mPage. The user id is set only when
				// a login entity is cached under "isLogined".
				CollectionListAction action = new CollectionListAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "collectionlist");
				action.setType(1);
				action.setPage(mPage);
				
				LoginEntity entity = (LoginEntity)DataCache.getInstance().get("isLogined");
				if(entity != null){					
					action.setUserId(entity.id);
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
						// Any other info/flag pair leaves the list untouched and steps the page
						// back. The pull and the progress dialog are still finished above.
						if (result.info == 500 && result.flag == 1) {
							List<FindProdListEntity> resultList = parseJson(result.msg);
							// Page 0 replaces the existing rows; later pages append to them.
							if (mPage == 0) {
								entityList.clear();
							}
							mDataListSize=resultList.size();
							// Example: 10 rows switch the mode to BOTH, enabling pull-up for page
							// mPage+1. 4 rows switch it to PULL_FROM_START only, which ends
							// paging.
							if(mDataListSize==10){
								mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							}else{
								mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							setPullMode();
							entityList.addAll(resultList);
							mAdapter.notifyDataSetChanged();
						} else if (mPage > 0) {
							// Undoes the increment from onUpToRefresh, so the next pull-up retries
							// the same page number.
							mPage--;
						}
					}
					
					@Override
					public void onError(int resultCode) {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						// Same rollback as a failed success result: a later pull-up asks for the
						// page that did not load.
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
	 * Sends a type-1 delete for the given subject id. The position is kept so the matching row can
	 * be removed when the server confirms.
	 */
	private void deteteDataInfoThread(final String id,final int position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DeleteCollectionAction action = new DeleteCollectionAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "deletecollection");
				action.setType(1);
				action.setSubjectId(id);
				LoginEntity entity = (LoginEntity)DataCache.getInstance().get("isLogined");
				if(entity != null){					
					action.setUserId(entity.id);
				}
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new SoapAction.ActionListener<DeleteCollectionResult>() {
					@Override
					public void onSucceed(DeleteCollectionResult result) {
						switch (result.info) {
						case 500: // 删除成功
							// Only code 500 changes the list. It removes the row the dialog was
							// opened for, using the same header offset of one.
							entityList.remove(position-1);
							mAdapter.notifyDataSetChanged();
							Toast.makeText(mContext, "删除收藏成功!", Toast.LENGTH_SHORT).show();
							break;
						case 501: // 删除失败
							Toast.makeText(mContext, "删除收藏失败!", Toast.LENGTH_SHORT).show();
							break;
						case 502: // 没有找到对应的收藏
							Toast.makeText(mContext, "没有找到对应的收藏!", Toast.LENGTH_SHORT).show();
							break;
						case 503: // 接口异常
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
		}).start();
	}

	/**
	 * Turns JSON array text into entities. On a JSONException, entries parsed before the failing
	 * element are still returned, and text that is not an array gives an empty list.
	 */
	private List<FindProdListEntity> parseJson(String msg) {
		List<FindProdListEntity> parseList = new ArrayList<FindProdListEntity>();
		try {
			JSONArray array = new JSONArray(msg);
			for (int i = 0; i < array.length(); i++) {
				FindProdListEntity findProdListEntity = new FindProdListEntity(array.getJSONObject(i));
				parseList.add(findProdListEntity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parseList;
	}

	/**
	 * Confirm handler bound to the position of one long-pressed row.
	 */
	private class YesOnClicListener implements View.OnClickListener {
		private int position;

		public YesOnClicListener(int positon) {
			position = positon;
		}

		@Override
		public void onClick(View v) {
			// Dismisses and drops the dialog before sending, so the next long press creates a new
			// one with its own position.
			if (mDeleteDialog != null) {
				mDeleteDialog.dismiss();
				mDeleteDialog = null;
			}
			// Resolves the subject id from entityList at position minus one. The original position
			// is passed on for removal after a successful delete.
			deteteDataInfoThread(entityList.get(position-1).id,position);
		}
	}
}

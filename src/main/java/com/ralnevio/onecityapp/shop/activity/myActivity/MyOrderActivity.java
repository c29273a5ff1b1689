/*
 * Shows the signed-in user's orders for one status in a pull-to-refresh list, where the int extra
 * "code" (1 to 4) picks the status. initView runs once from onCreate: it builds the adapter over
 * the shared orderList and sets the title and refresh listeners. onStart then wires the item and
 * long-press handlers and loads page 0. Each load submits OrderListsAction from a new thread, and
 * its success callback clears the list on page 0, appends the results, toggles the empty view, and
 * turns on pull-up paging only when a full page of 10 arrives. Long presses and confirm buttons
 * open one shared CustomDialog, whose confirm listener deletes an unpaid order or marks a shipped
 * one as received, removing the row on success.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction.ACTION_TYPE;
import com.ralnevio.onecityapp.core.protocol.SoapAction.ActionListener;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.OrderSubmitActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.DelOrderAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.OrderListsAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.adapter.MyOrderAdapter;
import com.ralnevio.onecityapp.shop.activity.myActivity.adapter.MyOrderAdapter.OrderItemClickListener;
import com.ralnevio.onecityapp.shop.activity.myActivity.adapter.MyOrderAdapter.OrderItemListener;
import com.ralnevio.onecityapp.shop.activity.myActivity.adapter.MyOrderAdapter.SureOrderOnClickListener;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.OrderListsEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.DelOrderResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.OrderListsResult;
import com.ralnevio.onecityapp.shop.protocol.action.UpdateOrderStatusAction;
import com.ralnevio.onecityapp.shop.protocol.result.UpdateOrderStatusResult;
import com.ralnevio.onecityapp.widget.CustomDialog;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 我的订单主页面
 *
 */
public class MyOrderActivity extends BaseActivity implements OnClickListener{

    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Placeholder for the empty state. Making it visible inflates it, and only after that can the
     * no_order_default image inside it be found and wired.
     */
    private ViewStub noOrderVs;
    /**
     * A single dialog is shared by the delete and confirm-receipt prompts. Every dismiss path sets
     * it back to null, so the next prompt builds a fresh one.
     */
    private CustomDialog deleteDialog;
    
    // 订单状态标识 1 待付款 2 待发货 3 待收货 4 已完成(交易成功)
    // 默认为 -1
    private int orderStatus=-1;
    /**
     * Size of the last page received. onUpToRefresh requests another page only when this is
     * exactly 10, since a shorter page means the end was reached.
     */
    private int getOrderListSize = 0;
    
    /*
     * 滚动翻页参数
     */
    private int mPage = 0;
    
    /**
     * 标题控件
     */
    private TextView titleTv;
    private MyOrderAdapter adapter;
    
    /**
     * Same list instance the adapter was constructed with, so it is changed in place and followed
     * by notifyDataSetChanged rather than replaced.
     */
    private List<OrderListsEntity> orderList;
    
    // 确认付款界面的标识(查看详情界面标识) 1 待付款 2 待发货 3 待收货 4 交易成功
    public static final int WAIT_PAY_CODE = 1;
    public static final int WAIT_GOODS_CODE = 2;
    public static final int WAIT_RECEIVE_CODE = 3;
    public static final int SURE_PAY_CODE = 4;
    /**
     * Intent extra key carrying one of the four codes above. The same value drives the title, the
     * adapter type and which dialog actions apply.
     */
    public static final String COME_CODE = "code";
    
    /**
     * Creates the list before onCreate so that initView can hand it to the adapter.
     */
    public MyOrderActivity(){
        super();
        orderList = new ArrayList<OrderListsEntity>();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csl_my_order_mian_layout);
        
        // Must run here, once, because onStart uses the adapter that initView creates.
        initView();
        
    }

    @Override
    protected void onStart(){
        super.onStart();
        
        // Runs on every onStart, so the listeners are set again and the list reloads from page 0
        // each time the screen comes back into view.
        adapter.setOrderItemClickListener(new OrderItemClickListener() {
            
            @Override
            public void OnOrderItemClickListener(int position,int childPosition) {
                //进入确认订单界面
                Intent intent=new Intent(MyOrderActivity.this,OrderSubmitActivity.class);
                intent.putExtra("type", "order");
                // position indexes orderList directly and childPosition is unused. The cast means
                // the entity must implement Serializable, or it throws ClassCastException.
                intent.putExtra("myOrder", (Serializable)orderList.get(position));
                intent.putExtra("orderstats", orderStatus);
                // Request code 201 is matched in onActivityResult, where result 202 triggers a
                // reload.
                startActivityForResult(intent, 201);
            }
        });
        setDialog();
        // 显示正在加载进度框
        showProgress();
        // 开启线程去连接服务器 获取订单不同状态的数据
        mPage = 0;
        setOrderListThread();
    }
    
    /**
     * 初始化控件
     */
    private void initView(){
        
        ImageView return_iv = (ImageView) findViewById(R.id.return_iv);
        
        //给返回按钮设置点击监听
        return_iv.setOnClickListener(this);
        
        titleTv = (TextView) findViewById(R.id.title_tv);
        noOrderVs = (ViewStub) findViewById(R.id.no_order_view);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.my_order_lv);
        setPullMode();
        //给ListView设置刷新监听
        mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                
                onDownToRefresh();
                
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                
               onUpToRefresh();
               
            }
        });
        
        int type=0;
        //获取订单状态值
        orderStatus = getIntent().getExtras().getInt(COME_CODE, 0);
        boolean isMy = getIntent().getBooleanExtra("isMy", false);
        if (!isMy) {
			Constants.isShopSuccess = true;
		}
        // Maps the status code to an adapter type one lower. For example, WAIT_RECEIVE_CODE 3
        // gives type 2 and the awaiting-receipt title.
        switch (orderStatus)
        {
        //根据订单值来确定界面title
        case WAIT_PAY_CODE:
            titleTv.setText("待付款订单");
            type = 0;
            break;
        case WAIT_GOODS_CODE:
            titleTv.setText("待发货订单");
            type = 1;
            break;
        case WAIT_RECEIVE_CODE:
            titleTv.setText("待收货订单");
            type = 2;
            break;
        case SURE_PAY_CODE:
            titleTv.setText("已完成订单");
            type = 3;
            break;
        }
        // 设置适配器
        adapter = new MyOrderAdapter(this, orderList, type);
        mPullToRefreshListView.setAdapter(adapter);
        // Only the awaiting-receipt screen gets a confirm-receipt button handler. The same prompt
        // is also reachable by long press through setDialog.
        if (orderStatus == WAIT_RECEIVE_CODE)
        {
            adapter.setSureOrederOnClickListener(new SureOrderOnClickListener() {
                
                @Override
                public void onOrderClickListener(int position,String orderId) {
                    // Reuses the dialog if the field still holds one; otherwise it builds a new
                    // one. The cancel and confirm paths null the field after dismissing.
                    if (deleteDialog == null)deleteDialog = new CustomDialog(MyOrderActivity.this, R.style.mystyle);
                    deleteDialog.setCancelable(false);
                    deleteDialog.setDialogTitle("提示");
                    deleteDialog.setDialogContent("是否确认收货?");
                    deleteDialog.setCancelBtn("取消");
                    deleteDialog.setConfirmBtn("确定");
                    deleteDialog.setCancelClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View arg0) {
                            deleteDialog.dismiss();
                            deleteDialog = null;
                        }
                    });
                    // Confirm hands the position and orderId to YesOnClicListener, which sends the
                    // receipt update because orderStatus is 3 on this screen.
                    deleteDialog.setConfirmClickListener(new YesOnClicListener(position,orderId));
                    deleteDialog.show();
                }
                
            });
        };
    }
    
    
    
    
    
    /**
     * 子界面返回结果处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        
        // 根据结果码判断是否需要刷新订单数据
        if (requestCode == 201)
        {
            // Reloads with the current mPage without resetting it. On page 0 this clears the list
            // and fetches it again.
            if (resultCode == 202) setOrderListThread();
        }
    }
    /**
     * 长按后 对话框监听
     */
    private void setDialog() {
    	
        // Long-press behaviour depends on the status: status 1 offers deletion, status 3 offers
        // receipt confirmation, and status 2 or 4 opens nothing.
        adapter.setOrderItemListener(new OrderItemListener() {
            
            @Override
            public void OnOrderItemLongClickListener(int position,String orderId) {
                switch (orderStatus){
                case WAIT_PAY_CODE:
                    if (deleteDialog == null)deleteDialog = new CustomDialog(MyOrderActivity.this, R.style.mystyle);
                    deleteDialog.setCancelable(false);
                    deleteDialog.setDialogTitle("提示");
                    deleteDialog.setDialogContent("亲,您真的要删除该订单?");
                    deleteDialog.setCancelBtn("取消");
                    deleteDialog.setConfirmBtn("确定");
                    deleteDialog.setCancelClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View arg0) {
                            deleteDialog.dismiss();
                            deleteDialog = null;
                        }
                    });
                    // YesOnClicListener checks orderStatus again on click, so the delete request
                    // is chosen here because orderStatus is 1.
                    deleteDialog.setConfirmClickListener(new YesOnClicListener(position,orderId));
                    deleteDialog.show();
                    break;
                case WAIT_RECEIVE_CODE:
                	if (deleteDialog == null)deleteDialog = new CustomDialog(MyOrderActivity.this, R.style.mystyle);
                    deleteDialog.setCancelable(false);
                    deleteDialog.setDialogTitle("提示");
                    deleteDialog.setDialogContent("是否确认收货?");
                    deleteDialog.setCancelBtn("取消");
                    deleteDialog.setConfirmBtn("确定");
                    deleteDialog.setCancelClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View arg0) {
                            deleteDialog.dismiss();
                            deleteDialog = null;
                        }
                    });
                    deleteDialog.setConfirmClickListener(new YesOnClicListener(position,orderId));
                    deleteDialog.show();
                    break;
                }
            }
        });
    }
    
    /**
     * View触发的点击事件监听
     *
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
        case R.id.return_iv:
            finish();
            System.gc();
            break;
        }
    }
    
    private void setPullMode(){
        
        // getLoadingLayoutProxy(false, true) addresses the pull-up footer labels, and (true,
        // false) below addresses the pull-down header labels.
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
        .setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
        .setRefreshingLabel("正在加载");// 刷新时
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
        .setReleaseLabel("松开加载更多");
        
        mPullToRefreshListView.getLoadingLayoutProxy(true, false)
        .setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        mPullToRefreshListView.getLoadingLayoutProxy(true, false)
        .setRefreshingLabel("正在加载");// 刷新时
        mPullToRefreshListView.getLoadingLayoutProxy(true, false)
        .setReleaseLabel("释放开始刷新");
        
    }
    
    /**
     * 下拉刷新方法
     * 当PullToRefresh监听到手势为下拉时
     * 调用该方法
     */
    private void onDownToRefresh()
    {
        // Pull-down always restarts at page 0, so the success callback replaces the whole list.
        mPage = 0;
        setOrderListThread();
    }
    
    /**
     * 上拉刷新方法
     * 当PullToRefresh监听到手势为上拉时
     * 调用该方法
     */
    private void onUpToRefresh()
    {
        // Pages only after a full page of 10. For example, page 0 with 10 rows lets this request
        // page 1, but if page 1 returned 4 rows, later pull-ups return here without a request.
        if (getOrderListSize != 10) return;
        mPage++;
        setOrderListThread();
    }
    
    /**
     * 确认收货
     * 连接服务器，更新订单状态
     */
    private void updateOrderStatusThread(String orderId,int position){
        
        // Submits on the calling thread, unlike the other two requests. It is reached only from
        // YesOnClicListener when orderStatus is 3.
        UpdateOrderStatusAction action = new UpdateOrderStatusAction(ACTION_TYPE.ACTION_COMMON, "Upgradeorders");

            LoginEntity entity = (LoginEntity) DataCache.getInstance().get("isLogined");
            // The user id is set only when the cached login entry exists and has a non-empty id;
            // otherwise the request is submitted without one.
            if (entity != null && !entity.id.isEmpty())
            {
                action.setUserId(entity.id);
            }
            action.setOrderId(orderId);
            action.setOrderStatus(6);
            ProtocolManager.getProtocolManager().submitAction(action);
            action.setActionListener(new ActionListener<UpdateOrderStatusResult>() {
                @Override
                public void onSucceed(UpdateOrderStatusResult result) {
                    // Only result 500 changes the list, removing the row at the position captured
                    // when the dialog opened. Results 501 and 503 only show a toast, and unlisted
                    // codes are ignored.
                    switch (result.info) {
                    case 500:
                        orderList.remove(position);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(MyOrderActivity.this, "签收成功!", 0).show();
                        break;
                    case 501:
                        Toast.makeText(MyOrderActivity.this, "订单不存在!", 0).show();
                        break;
                    case 503:
                        Toast.makeText(MyOrderActivity.this, "接口异常!", 0).show();
                        break;
                    }
                }
                
                @Override
                public void onError(int resultCode) {
                    Toast.makeText(MyOrderActivity.this, "网络状况不太好,请检查网络!", 0).show();
                }
            });
    }
    
    
    /**
     * Confirm-button handler that captures the row position and order id when the dialog is built.
     * At click time it picks the request from orderStatus: 1 deletes, 3 confirms receipt, and
     * anything else only closes the dialog.
     */
    private class YesOnClicListener implements OnClickListener{

        private String orderId;
        private int position;
        public YesOnClicListener(int positon,String id){
            orderId = id;
            this.position = positon;
        }
        @Override
        public void onClick(View v) {
            switch (orderStatus)
            {
            case 1:
                  deleteOrderThread(orderId,position);
                break;
            case 3:
                updateOrderStatusThread(orderId,position);
                break;
            }
            // Closing the dialog and nulling the field here matches the cancel handlers, so the
            // next prompt starts from a new dialog.
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        
    }
    /**
     * 删除订单
     * 开启线程连接服务器
     */
    private void deleteOrderThread(final String orderId,final int position){
        
        // The delete request is built and submitted on a new background thread.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                
                DelOrderAction action = new DelOrderAction(ACTION_TYPE.ACTION_COMMON, "DelOrder");
                
                JSONArray array = new JSONArray();
                
                // The single order id is wrapped in a one-element JSON array, which is the form
                // setOrderId takes here.
                array.put(orderId);
                
                action.setOrderId(array);
                
                ProtocolManager.getProtocolManager().submitAction(action);
                
                action.setActionListener(new ActionListener<DelOrderResult>() {
                    @Override
                    public void onSucceed(DelOrderResult result) {
                        switch (result.info) {
                        // 成功
                        case 500:
                            // On result 500 the row is removed by the position captured when the
                            // dialog opened, then the adapter is refreshed.
                            orderList.remove(position);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(MyOrderActivity.this, "取消订单成功!", 0).show();
                            break;
                        // 参数不正确
                        case 501:
                            Toast.makeText(MyOrderActivity.this, "参数不正确!", 0).show();
                            break;
                        // 删除失败
                        case 502:
                            Toast.makeText(MyOrderActivity.this, "删除订单失败!", 0).show();
                            break;
                        case 503:
                            Toast.makeText(MyOrderActivity.this, "接口异常!", 0).show();
                            break;
                        // 没有可删除的订单
                        case 504:
                            Toast.makeText(MyOrderActivity.this, "没有可以删除的订单!", 0).show();
                            break;
                        }
                    }
                    
                    @Override
                    public void onError(int resultCode) {
                        Toast.makeText(MyOrderActivity.this, "网络状况不太好,取消订单失败!", 0).show();
                    }
                });
            }
        }).start();
    }
    /**
     * 获取订单列表
     * 开启线程连接服务器，获取数据
     */
    private void setOrderListThread(){
        // Each load builds and submits the request on a new background thread, reading orderStatus
        // and mPage when the thread runs.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                        OrderListsAction action = new OrderListsAction(ACTION_TYPE.ACTION_COMMON, "OrderLists");
                        // Expects a signed-in user: the LoginEntity cached under "isLogined"
                        // supplies the user id for the request.
                        LoginEntity loginEntity = (LoginEntity) DataCache.getInstance().get("isLogined");
                        action.setUserId(loginEntity.id);
                        action.setOrderStatus(orderStatus);
                        action.setPage(mPage);
                        ProtocolManager.getProtocolManager().submitAction(action);
                        action.setActionListener(new ActionListener<OrderListsResult>() {
                            @Override
                            public void onSucceed(OrderListsResult result) {
                                
                                // Ends both the pull indicator and the initial progress box,
                                // whichever of them started this load.
                                mPullToRefreshListView.onRefreshComplete();
                                //当请求结束时，隐藏正在加载进度框
                                dismissProgress();
                                
                                List<OrderListsEntity> resutList = result.orderList;
                                
                                getOrderListSize = resutList.size();
                                
                                // A full page of 10 enables pull-up paging through Mode.BOTH,
                                // while a shorter page leaves only pull-down. setPullMode then
                                // applies the custom labels again after the mode change.
                                if (getOrderListSize == 10)mPullToRefreshListView.setMode(Mode.BOTH);
                                else mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
                                setPullMode();
                                // Page 0 replaces the list and later pages append to it. For
                                // example, page 0 with 10 rows followed by page 1 with 3 rows
                                // leaves 13 rows.
                                if (mPage == 0)orderList.clear();
                                if (getOrderListSize != 0 && mPage == 0)
                                {
                                    noOrderVs.setVisibility(View.GONE);
                                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                                }
                                // An empty first page swaps the list for the empty-state view. An
                                // empty later page changes only the pull mode.
                                if (getOrderListSize == 0 && mPage == 0)
                                {
                                    noOrderVs.setVisibility(View.VISIBLE);
                                    mPullToRefreshListView.setVisibility(View.GONE);
                                    ImageView noOrderDefaultIv = (ImageView) findViewById(R.id.no_order_default);
                                    noOrderDefaultIv.setOnClickListener(new OnClickListener() {
                                        
                                        @Override
                                        public void onClick(View arg0) {
                                            // Tapping the empty-state image asks the parent
                                            // container to switch to its "main_find" tab and
                                            // closes this screen. Nothing happens if there is no
                                            // container instance.
                                            ECMainContainerActivity mParentActivity = ECMainContainerActivity.getInstance();
                                            if(mParentActivity!=null){
                                                mParentActivity.toIntentTable("main_find");
                                                finish();
                                                System.gc();
                                            } 
                                            
                                        }
                                    });
                                }
                                
                                orderList.addAll(resutList);
                                
                                adapter.notifyDataSetChanged();
                            }
                            
                            @Override
                            public void onError(int resultCode) {
                                dismissProgress();
                                mPullToRefreshListView.onRefreshComplete();
                                // Steps mPage back so the next pull-up requests the failed page
                                // again. For example, a failure loading page 2 leaves mPage at 1,
                                // and the next pull-up asks for page 2 once more.
                                if (mPage > 0) mPage--;
                                Toast.makeText(MyOrderActivity.this, "网络状态不好,请检查网络!", 500).show();
                            }
                        });
            }
        }).start();
    }
}

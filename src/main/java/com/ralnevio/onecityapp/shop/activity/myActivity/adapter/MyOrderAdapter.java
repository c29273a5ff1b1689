/*
 * Lists a user's orders. Each row shows a status label chosen by one adapter-wide payType, the
 * shop name, the item count, the total in money or points, and a nested MyListView of the order's
 * goods. Each row holder owns one MyOrderItemAdapter, created when the row is inflated and
 * refilled with that order's sub list on every bind. User actions are forwarded to host listeners
 * through small inner listener classes. New instances are built on each bind, capturing the
 * current order position and orderid. Confirm taps go to SureOrderOnClickListener, nested item
 * taps to OrderItemClickListener, and long presses on the row or its nested items to
 * OrderItemListener.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.activity.myActivity.model.OrderListsEntity;
import com.ralnevio.onecityapp.widget.MyListView;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

    /**
     * Used only when payType is 2, the only case that shows the confirm icon and wires its click.
     */
    public SureOrderOnClickListener mSureOrderOnClickListener;

    /**
     * Receives the order's list position and its orderid.
     */
    public interface SureOrderOnClickListener {
        public void onOrderClickListener(int position, String orderId);
    }

    /**
     * Receives the order position and the tapped goods position inside that order's nested list.
     */
    public OrderItemClickListener mOrderItemClickListener;

    public interface OrderItemClickListener {
        public void OnOrderItemClickListener(int parentPosition,
                int ListPosition);
    }

    public OrderItemListener mOrderItemListener;

    /**
     * Receives the order position and, despite the parameter name, the order's orderid field.
     */
    public interface OrderItemListener {
        public void OnOrderItemLongClickListener(int position,
                String order_sn);
    }

    private Context mContext;
    private List<OrderListsEntity> orderList;
    private LayoutInflater mInflater;
    /**
     * Fixed at construction and applied to every row. Values 0 to 3 select the status label and
     * how the nested rows show prices.
     */
    private int payType = 0;

    public MyOrderAdapter(Context context, List<OrderListsEntity> orders,
            int type) {
        this.mContext = context;
        this.orderList = orders;
        this.payType = type;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            // Inflated against the parent without attaching, so the row keeps its XML layout
            // params and ListView attaches it itself.
            convertView = mInflater.inflate(R.layout.csl_my_order_item, parent,
                    false);
            mViewHolder.itemParentLl = (LinearLayout) convertView
                    .findViewById(R.id.item_parent_ll);
            mViewHolder.stateTv = (TextView) convertView
                    .findViewById(R.id.state_tv);
            mViewHolder.infoTitleTv = (TextView) convertView
                    .findViewById(R.id.info_title_tv);
            mViewHolder.numberCountTv = (TextView) convertView
                    .findViewById(R.id.number_count_tv);
            mViewHolder.priceCountTv = (TextView) convertView
                    .findViewById(R.id.price_count_tv);
            mViewHolder.orderItemLv = (MyListView) convertView
                    .findViewById(R.id.order_item_lv);
            // Built with the context-only constructor, so it holds no data until setListData below
            // is called on each bind.
            mViewHolder.itemAdapter = new MyOrderItemAdapter(mContext);
            mViewHolder.sureIv = (ImageView) convertView
                    .findViewById(R.id.sure_iv);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        String orderId = orderList.get(position).orderid;
        // For example, payType 2 hides the status text, shows the confirm icon and routes its
        // click to SureItemClickListener with this row's position and orderid. The other cases
        // only set the label text.
        switch (payType) {
        case 0:
            mViewHolder.stateTv.setText("待付款");
            break;
        case 1:
            mViewHolder.stateTv.setText("待发货");
            break;
        case 2:
            mViewHolder.stateTv.setText("待收货");
            mViewHolder.sureIv.setVisibility(View.VISIBLE);
            mViewHolder.stateTv.setVisibility(View.GONE);
            mViewHolder.sureIv
                    .setOnClickListener(new SureItemClickListener(position,orderId));
            break;
        case 3:
            mViewHolder.stateTv.setText("已完成");
            break;
        // Any other payType leaves the status text as inflated or as last bound.
        default:
            break;
        }
        mViewHolder.infoTitleTv.setText(orderList.get(position).shop_name);
        // The count is wrapped in fixed text before and after it, for example 3 gives the prefix,
        // "3", then the suffix.
        mViewHolder.numberCountTv.setText("共"
                + orderList.get(position).goodscount + "件,合计");
        // Orders paid with "jifen" show the points total jfcount instead of money; pay_way must be
        // non-null here.
        if (orderList.get(position).pay_way.equals("jifen")) {
            mViewHolder.priceCountTv.setText(orderList.get(position).jfcount
                    + "积分");
        } else {
            // shipping_fee must parse as a number. For example, actual_fee "25.00" with
            // shipping_fee "5" shows the total plus the fee in brackets. With "0", only "￥25.00"
            // shows.
            if (Double.parseDouble(orderList.get(position).shipping_fee) > 0) {
                mViewHolder.priceCountTv
                        .setText("￥" + orderList.get(position).actual_fee
                                + "(含运费￥ "
                                + orderList.get(position).shipping_fee + ")");
            } else {
                mViewHolder.priceCountTv.setText("￥"
                        + orderList.get(position).actual_fee);
            }
        }
        // The child adapter gets this order's goods, plus payType and pay_way, which decide the
        // nested price and icon display.
        mViewHolder.itemAdapter.setListData(orderList.get(position).sub, payType, orderList.get(position).pay_way);
        // setListData does not notify observers, so the adapter is set on the nested list again
        // after each refill.
        mViewHolder.orderItemLv.setAdapter(mViewHolder.itemAdapter);
        mViewHolder.orderItemLv.setOnItemClickListener(new ListItemClickListener(position));
        // Long-pressing the row or any nested goods item reports the same order position and
        // orderid.
        mViewHolder.itemParentLl.setOnLongClickListener(new OrderItemLongClickListener(position,orderId));
        mViewHolder.orderItemLv.setOnItemLongClickListener(new MyListViewItemLongClickListener(position, orderId));
        return convertView;
    }

    public void setSureOrederOnClickListener(
            SureOrderOnClickListener onClickListener) {
        this.mSureOrderOnClickListener = onClickListener;
    }

    public void setOrderItemClickListener(OrderItemClickListener listener) {
        this.mOrderItemClickListener = listener;
    }

    public void setOrderItemListener(OrderItemListener orderItemListener) {
        this.mOrderItemListener = orderItemListener;
    }

    /**
     * Holds the views of one order row together with its own child adapter, so a recycled row
     * reuses both.
     */
    public static class ViewHolder {
        TextView stateTv;
        ImageView sureIv;
        TextView infoTitleTv;
        TextView numberCountTv;
        TextView priceCountTv;
        MyListView orderItemLv;
        LinearLayout itemParentLl;
        MyOrderItemAdapter itemAdapter;
    }

    /**
     * Captures the outer order position. The nested list supplies the inner position of the tapped
     * goods.
     */
    public class ListItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {

        private int mPosition;

        public ListItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int ListPosition,
                long arg3) {
            mOrderItemClickListener.OnOrderItemClickListener(mPosition,
                    ListPosition);
        }
    }

    /**
     * Carries the order position and orderid bound when the row was last shown in payType 2.
     */
    public class SureItemClickListener implements View.OnClickListener {

        private int mPosition;
        private String orderId;

        public SureItemClickListener(int position,String orderid) {
            this.mPosition = position;
            this.orderId = orderid;
        }

        @Override
        public void onClick(View v) {
            mSureOrderOnClickListener.onOrderClickListener(mPosition,orderId);
        }
    }

    /**
     * Returns false, so the long press is not consumed and the view's default long-press handling
     * still runs.
     */
    public class OrderItemLongClickListener implements View.OnLongClickListener {

        private int position;
        private String orderId;

        public OrderItemLongClickListener(int position, String orderId) {
            this.position = position;
            this.orderId = orderId;
        }

        @Override
        public boolean onLongClick(View v) {
            mOrderItemListener.OnOrderItemLongClickListener(position, orderId);
            return false;
        }

    }

    /**
     * The nested item position (arg2) is ignored; only the order position and orderid are
     * reported.
     */
    public class MyListViewItemLongClickListener implements
            AdapterView.OnItemLongClickListener {

        private int itemPosition;
        private String orderId;

        public MyListViewItemLongClickListener(int position, String orderid) {
            this.itemPosition = position;
            this.orderId = orderid;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                int arg2, long arg3) {
            mOrderItemListener.OnOrderItemLongClickListener(itemPosition,
                    orderId);
            return false;
        }

    }
}

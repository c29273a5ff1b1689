/*
 * Shows a list of delivery addresses, each row with contact, phone, the assembled address text, a
 * default marker and check, delete and edit icons. Rows are recycled through a ViewHolder kept in
 * each view's tag, and every bind refills the texts and icon states from the Address at that
 * position. Taps on the icons are not handled here. They are forwarded to three host-supplied
 * listeners, which get either the address id or the whole Address. refreshAdapter swaps in a new
 * list and rebinds all visible rows.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.activity.myActivity.model.Address;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, not copied, so later changes the caller makes to this list show up on the
     * next bind; refreshAdapter replaces it outright.
     */
    private List<Address> addressLists;
    private LayoutInflater mInflater;

    /**
     * Called from a row's check icon, and only when that row's address is not yet the default; it
     * must be set before such a tap.
     */
    public CheckDefault checkDefault;

    public void setCheckDeFaultListener(CheckDefault checkDefault) {
        this.checkDefault = checkDefault;
    }

    /**
     * Receives the address_id of the row the user wants to make the default.
     */
    public interface CheckDefault {
        public void checkDefault(int addressId);
    }

    /**
     * Called from a row's delete icon with that row's address_id; it must be set before the tap.
     */
    public DeleteAddressListener deleteAddressListener;

    public void setDeleteAddressListener(
            DeleteAddressListener deleteAddressListener) {
        this.deleteAddressListener = deleteAddressListener;
    }

    public interface DeleteAddressListener {
        public void deleteAddress(int addressId);
    }
    
    /**
     * Called from a row's edit icon with the whole Address object, so the host can prefill an edit
     * form.
     */
    public UpdateAddressListener updateAddressListener;

    public void setUpdateAddressListener(
            UpdateAddressListener updateAddressListener) {
        this.updateAddressListener = updateAddressListener;
    }

    public interface UpdateAddressListener {
        public void updateAddress(Address address);
    }

    public AddressListAdapter(Context context, List<Address> addressLists) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.addressLists = addressLists;
    }

    @Override
    public int getCount() {
        return addressLists.size();
    }

    @Override
    public Object getItem(int position) {
        return addressLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is reordered or replaced.
        return position;
    }

    /**
     * The new list is used directly. notifyDataSetChanged makes the ListView call getCount and
     * getView again.
     */
    public void refreshAdapter(List<Address> list) {
        addressLists = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listeners created below can capture the Address for this
        // exact row.
        final Address address = addressLists.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.csl_item_address, null);
            holder.tv_contact = (TextView) convertView
                    .findViewById(R.id.contact);
            holder.tv_moible = (TextView) convertView.findViewById(R.id.phone);
            holder.tv_address = (TextView) convertView
                    .findViewById(R.id.item_address);
            holder.iv_default = (ImageView) convertView
                    .findViewById(R.id.address_default);
            holder.iv_delete = (ImageView) convertView
                    .findViewById(R.id.address_delete);
            holder.iv_edit = (ImageView) convertView
                    .findViewById(R.id.address_edit);
            holder.iv_check = (ImageView) convertView.findViewById(R.id.check_img);
            // Storing the holder lets a recycled row skip the findViewById lookups on later binds.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_contact.setText(address.getContact());
        holder.tv_moible.setText(address.getMobile());
        // Province, city and district are joined with no separator, then two spaces, then the
        // street address. For example, "P", "C", "D" and "No.1" give the label followed by "PCD
        // No.1".
        holder.tv_address.setText("收货地址：" + address.getProvince()
                + address.getCity() + address.getDistrict() + "  "
                + address.getAddress());
        // The default marker and checked box show only when the row is first and its default_flag
        // is 1. A flagged address at any other position shows as unchecked. Both branches set both
        // views, so a recycled row never keeps the previous row's state.
        if (position == 0 && address.getDefault_flag() ==1) {
            holder.iv_default.setVisibility(View.VISIBLE);
            holder.iv_check.setBackgroundResource(R.drawable.checkbox_checked);
        } else {
            holder.iv_check.setBackgroundResource(R.drawable.checkbox_normal);
            holder.iv_default.setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind, so a recycled view always reports the address it
        // currently shows.
        holder.iv_check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the check on the address that is already the default (flag 1) does
                // nothing.
                if(address.getDefault_flag()==0){	    
            	 checkDefault.checkDefault(address.getAddress_id());
                }
            }
           
        });
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAddressListener.deleteAddress(address.getAddress_id());
            }
        });
        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAddressListener.updateAddress(address);
            }
        });
        return convertView;
    }

    /**
     * Caches the child views of one inflated row; the texts and click handlers are refreshed on
     * every bind.
     */
    private static class ViewHolder {
        TextView tv_contact;
        TextView tv_moible;
        TextView tv_address;
        ImageView iv_default;
        ImageView iv_delete;
        ImageView iv_edit;
        ImageView iv_check;
    }
}

/*
 * Lists the logged-in user's addresses and lets them add, edit, delete or choose a default one.
 * When the screen is opened with isOrderSubmit, tapping a row hands that address back to the
 * caller with result code 2. Each server call is an AsyncTask whose doInBackground builds an
 * action carrying the user id of the cached "isLogined" entity and submits it through
 * ProtocolManager. The action's success listener then updates addressList and refreshes the
 * adapter. The default address is tracked in defaultAddress and isSetDefault and mirrored into the
 * "orderAddress" preferences, and leaving while a default is set returns it with result code 2.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.AddAddressActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.AddressListAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.ChangeDefaultAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.DeleteAddressAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.adapter.AddressListAdapter;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.Address;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.AddressListResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.ChangeDefaultResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.DeleteAddressResult;
import com.ralnevio.onecityapp.widget.CustomDialog;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 类描述：地址列表
 */
public class AddressListActivity extends BaseActivity implements AddressListAdapter.CheckDefault, AddressListAdapter.DeleteAddressListener, AddressListAdapter.UpdateAddressListener {

    private ListView address_list;
    private View addAddressView;
    private AddressListAdapter adapter;
    /**
     * Replaced as a whole by each successful load and handed to the adapter again through
     * refreshAdapter.
     */
    private List<Address> addressList;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private LoginEntity mLoginEntity;
    /**
     * Read from the launching intent; only when true does tapping a row return that address.
     */
    private boolean isOrderSubmit;
    /**
     * True once a default address is known; both the back row and the back key then return
     * defaultAddress to the caller.
     */
    private boolean isSetDefault = false;
    private Address defaultAddress;
    private LinearLayout recommend_shop_back;
    private TextView tv_title;
    /**
     * Non-null while the delete confirmation is showing, so further delete requests are ignored
     * until it closes.
     */
    private CustomDialog exitDialog;
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csl_activity_my_addresslist);
        // Message 0 shows progress and reloads the list. Setting a default posts it here, so the
        // new AsyncTask is started from the main thread, where AsyncTask.execute must be called.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        showProgress();
                        new LoadAddressListAsy().execute();
                        break;

                }
            }
        };
        initView();
        initData();

    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.recommend_shop_title);
        recommend_shop_back = (LinearLayout) findViewById(R.id.recommend_shop_back);
        recommend_shop_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the known default before going back, so the caller gets it even when no
                // row was tapped.
                if (isSetDefault) {
                    Intent intent = new Intent();
                    intent.putExtra("address", defaultAddress);
                    setResult(2, intent);
                }
                onBackPressed();
            }
        });
        tv_title.setText("地址管理");
        address_list = (ListView) findViewById(R.id.address_lv);
        addAddressView = findViewById(R.id.addAddress);
        address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (isOrderSubmit) {
                    Address address = addressList.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("address", address);
                    setResult(2, intent);
                    onBackPressed();
                }
            }
        });
        addAddressView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddressListActivity.this, AddAddressActivity.class);
                // Request code 0 adds an address; onActivityResult switches on the result code,
                // not on this request code.
                startActivityForResult(intent, 0);
            }
        });
    }

    private void initData() {
        isOrderSubmit = getIntent().getBooleanExtra("isOrderSubmit", false);
        sp = getSharedPreferences("orderAddress", MODE_PRIVATE);
        editor = sp.edit();
        addressList = new ArrayList<Address>();
        adapter = new AddressListAdapter(AddressListActivity.this, addressList);
        adapter.setCheckDeFaultListener(this);
        adapter.setDeleteAddressListener(this);
        adapter.setUpdateAddressListener(this);
        address_list.setAdapter(adapter);
        // Dereferenced without a check by every task for its "userid" parameter.
        mLoginEntity = (LoginEntity) DataCache.getInstance().get("isLogined");
        showProgress("正在加载");
        new LoadAddressListAsy().execute();
    }


    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Only result code 0 triggers a reload. That value equals Activity.RESULT_CANCELED, so
        // returning from the add or edit screen by pressing back also reloads.
        switch (result) {
            case 0:
                showProgress("正在加载");
                new LoadAddressListAsy().execute();
            default:
                break;
        }
    }

    @Override
    public void updateAddress(Address address) {
        Intent intent = new Intent(AddressListActivity.this, AddAddressActivity.class);
        intent.putExtra("isUpdate", true);
        intent.putExtra("address", address);
        // Request code 1 edits the given address in the same add screen, marked by the "isUpdate"
        // extra.
        startActivityForResult(intent, 1);
    }

    @Override
    public void checkDefault(int addressId) {
        showProgress("正在设置");
        new ChangeDefualtAddressAsy().execute(addressId);

    }

    @Override
    public void deleteAddress(final int addressId) {
        // The confirm listener captures this call's addressId, which is why both buttons null the
        // dialog so the next delete builds a fresh one with its own id.
        if (exitDialog ==null) {
            exitDialog = new CustomDialog(this, R.style.mystyle);
            exitDialog.setCancelable(false);
            exitDialog.setDialogTitle("提示");
            exitDialog.setDialogContent("您确定要删除这个地址吗?");
            exitDialog.setCancelBtn("取消");
            exitDialog.setConfirmBtn("确定");
            exitDialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                    exitDialog = null;
                }
            });
            exitDialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                    exitDialog = null;
                    showProgress();
                    new DeleteAddressAsy().execute(addressId);
                }
            });
            exitDialog.show();
        }
    }

    View.OnClickListener onCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first press of back, with a default known, is taken over here to return the
        // default; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isSetDefault) {
            Intent intent = new Intent();
            Log.i("info", "返回" + defaultAddress.getAddress());
            intent.putExtra("address", defaultAddress);
            setResult(2, intent);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Stores each field of the address as a string under fixed keys, with numeric ids converted
     * through String.valueOf. commit writes them synchronously.
     */
    private void saveShare(Address address) {
        editor.putBoolean("has_default_address", true);
        editor.putString("address_id", String.valueOf(address.getAddress_id()));
        editor.putString("userid", address.getUserid());
        editor.putString("contact", address.getContact());
        editor.putString("mobile", address.getMobile());
        editor.putString("address", address.getAddress());
        editor.putString("postcode", String.valueOf(address.getZipcode()));
        editor.putString("province", address.getProvince());
        editor.putString("city", address.getCity());
        editor.putString("district", address.getDistrict());
        editor.putString("provinceId", String.valueOf(address.getProvince_id()));
        editor.putString("cityId", String.valueOf(address.getCity_id()));
        editor.putString("districtId", String.valueOf(address.getDistrict_id()));
        editor.commit();
    }


    /**
     * doInBackground only builds and submits the action; the outcome arrives later through the
     * listener. The address id is passed as the task's first parameter.
     */
    private class ChangeDefualtAddressAsy extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(final Integer... params) {
            ChangeDefaultAction action = new ChangeDefaultAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "setdefaultaddress");
            action.addJsonParam("userid", mLoginEntity.id);
            action.addJsonParam("address_id", params[0]);
            action.setActionListener(new SoapAction.ActionListener<ChangeDefaultResult>() {
                @Override
                public void onSucceed(ChangeDefaultResult results) {
                    dismissProgress();
                    // An info value of 500 is treated as success; any other value only hides the
                    // progress.
                    if (results.info == 500) {
                        isSetDefault = true;
                        for (Address address : addressList) {
                            if (address.getAddress_id() == params[0]) {
                                defaultAddress = new Address();
                                defaultAddress = address;
                                // Only the chosen entry is flagged locally; the handler message
                                // that follows reloads the list from the server.
                                address.setDefault_flag(1);
                                //向共享参数保存默认地址
                                saveShare(address);
                                break;
                            }
                        }
                        handler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onError(int i) {
                    dismissProgress();
                }
            });
            ProtocolManager.getProtocolManager().submitAction(action);
            return null;
        }
    }

    /**
     * 删除地址
     */
    private class DeleteAddressAsy extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(final Integer... params) {
            DeleteAddressAction action = new DeleteAddressAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "deleteaddress");
            action.addJsonParam("userid", mLoginEntity.id);
            // The server takes address_id as a JSON array, here holding just the one id being
            // deleted.
            JSONArray json = new JSONArray();
            json.put(params[0]);
            action.addJsonParam("address_id", json);
            action.setActionListener(new SoapAction.ActionListener<DeleteAddressResult>() {
                @Override
                public void onSucceed(DeleteAddressResult results) {
                    dismissProgress();
                    if (results.info == 500) {
                        int size = addressList.size();
                        for (int i = 0; i < size; i++) {
                            if (addressList.get(i).getAddress_id() == params[0]) {
                                Log.i("info", "addressId" + String.valueOf(params[0]) + "duibi " + addressList.get(i).getAddress_id());
                                // Deleting the current default clears the in-memory default and
                                // sets has_default_address to false. The other saved fields stay
                                // in preferences.
                                if (defaultAddress != null && defaultAddress.getAddress_id() == params[0]) {
                                    isSetDefault = false;
                                    defaultAddress = null;
                                    editor.putBoolean("has_default_address", false);
                                    editor.commit();
                                }
                                // Removes only the first matching entry and stops, so the loop
                                // never reads past the shortened list.
                                addressList.remove(i);
                                break;
                            }
                        }
                        adapter.refreshAdapter(addressList);
                    }
                }

                @Override
                public void onError(int i) {
                    dismissProgress();
                }
            });
            ProtocolManager.getProtocolManager().submitAction(action);
            return null;
        }
    }

    /**
     * 获取地址列表
     */
    private class LoadAddressListAsy extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            AddressListAction action = new AddressListAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "addresslist");
            action.addJsonParam("userid", mLoginEntity.id);
            action.setActionListener(new SoapAction.ActionListener<AddressListResult>() {
                @Override
                public void onSucceed(AddressListResult result) {
                    dismissProgress();
                    addressList = result.addressLists;
                    // Only the first entry is checked for default_flag 1; a default anywhere else
                    // in the list is not picked up here.
                    if (addressList.size() > 0) {
                        //第一条为默认地址时
                        if (addressList.get(0).getDefault_flag() == 1) {
                            //向共享参数保存默认地址
                            saveShare(addressList.get(0));

                            // A default already chosen during this session is kept; the loaded one
                            // is adopted only when none is known yet.
                            if (defaultAddress == null && !isSetDefault) {
                                defaultAddress = new Address();
                                defaultAddress = addressList.get(0);
                                Log.i("info", "defalut" + defaultAddress.getAddress());
                                isSetDefault = true;
                            }
                        }
                    }
                    adapter.refreshAdapter(addressList);
                }

                @Override
                public void onError(int i) {
                    dismissProgress();
                }
            });
            ProtocolManager.getProtocolManager().submitAction(action);
            return null;
        }
    }
}

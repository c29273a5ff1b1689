/*
 * Hosts the search results screen and switches between a merchant fragment and a commodity
 * fragment through a two-button radio group. onCreate inflates the layout, reads the launch extras
 * "showtype", "parent_id" and "parent_item_id", and then checks one button. Checking a button
 * fires onCheckedChanged, which swaps a new fragment into the find_parent_fl container. The parent
 * ids stay on the activity's intent.
 */
package com.ralnevio.onecityapp.shop.activity.findActivity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralnevio.onecityapp.shop.activity.findActivity.fragment.FindCommodityFragment;
import com.ralnevio.onecityapp.shop.activity.findActivity.fragment.FindMerchantFragment;
import com.ralnevio.wanbotongcheng.R;

/**
 * 点击搜索之后的页面
 */
public class FindMainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Tab picked at launch: 0 opens the commodity tab, 1 opens the merchant tab.
     */
    private int type;
    private int parent_id;
    /**
     * initView overwrites this from the intent; the initializer of 0 matches that read's default.
     */
    private int parent_item_id = 0;
    private RadioButton commodityRb;
    private RadioButton merchant_rb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        setContentView(R.layout.csl_find_main_activity);
        initView();
    }

    private void initView() {
        RadioGroup find_radio_rg = (RadioGroup) findViewById(R.id.find_radio_rg);
        commodityRb = (RadioButton) findViewById(R.id.commodity_rb);
        merchant_rb = (RadioButton) findViewById(R.id.merchant_rb);
        // The listener is registered before the switch below calls setChecked, so the first check
        // already runs onCheckedChanged and loads a fragment. Reversing the order would leave the
        // container without a fragment from this code.
        find_radio_rg.setOnCheckedChangeListener(this);
        // "showtype" defaults to 1, so an intent without it opens on the merchant tab.
        type = getIntent().getIntExtra("showtype", 1);
        parent_id = getIntent().getIntExtra("parent_id", 0);
        parent_item_id = getIntent().getIntExtra("parent_item_id", 0);
        // Only positive ids are written back under the same keys they were read from.
        if(parent_id > 0){
            getIntent().putExtra("parent_id", parent_id);
        }
        if(parent_item_id > 0){
            getIntent().putExtra("parent_item_id", parent_item_id);
        }
        // Any value other than 0 or 1 checks neither button, so this code loads no fragment.
        switch (type) {
            case 0:
                commodityRb.setChecked(true);
                break;
            case 1:
                merchant_rb.setChecked(true);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The current checked id is read from the group instead of from checkedId. Each change
        // builds a fresh fragment instance, and replace() drops whatever fragment was in
        // find_parent_fl. An id matching neither case commits an empty transaction.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.merchant_rb:
                /*商家*/
                FindMerchantFragment merchantFragment = new FindMerchantFragment();
                ft.replace(R.id.find_parent_fl, merchantFragment);
                break;
            case R.id.commodity_rb:
                /*商品*/
                FindCommodityFragment commoditFragment = new FindCommodityFragment();
                ft.replace(R.id.find_parent_fl, commoditFragment);
                break;
        }

        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

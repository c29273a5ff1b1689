/*
 * Collects a merchant's entry application from a form and submits it as a "shoprequest" action.
 * The submit button runs RequestEntry, which asks isContaintNull for the first empty or malformed
 * field. It then checks the region text through getProviceandCity before starting
 * RequestEntryAsyTask. getProviceandCity writes the looked-up province and city ids into static
 * Constants fields, and RequestEntry sets Constants.IS_SHOPPINGUNIT, so these values are shared
 * outside the activity. The task builds the action from the form text, and its listener turns the
 * numeric reply into a toast.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.model.LbsAreaItem;
import com.ralnevio.onecityapp.shop.protocol.action.ShoppingGunitAction;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;

/** 入驻申请页面 **/
public class ShoppinggunitActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Free-text application message; isContaintNull requires it to be non-empty, and it is sent as
     * "message".
     */
    private EditText et_message;
    private EditText et_recruitmentName; // 商家名称编辑

    private EditText et_recruitmentSport; // 主营业务编辑

    /**
     * Despite the prefix this is a TextView; its text must take the form "province-city" to pass
     * getProviceandCity.
     */
    private TextView et_recruitmentRegionText; // 地区选择

    private EditText et_recruitmentStreet; // 街道编辑

    private EditText et_recruitmentPeople; // 联系人编辑

    private EditText et_recruitmentPhone; // 联系电话编辑

    private ImageView recruitmentSubmintBtn;// 提交按钮

    private TextView tv_title;

    /**
     * Created anew on each background run, replacing any earlier action reference.
     */
    private ShoppingGunitAction shoppinggunitAction; // 入驻请求类

    /**
     * Assigned by RequestEntry only when validation passes, and cancelled in onPostExecute.
     */
    private ProgressDialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_shoppinggunit);
        initView();
    }

    /**
     * Binds every view later read by isContaintNull and the task, so it must run after
     * setContentView; only the back and submit views get this activity as click listener.
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.ec_title);
        tv_title.setText("入驻申请");

        et_recruitmentName = (EditText) findViewById(R.id.recruitmentName);
        et_recruitmentSport = (EditText) findViewById(R.id.recruitmentSport);
        findViewById(R.id.ec_back).setOnClickListener(this);

        et_recruitmentRegionText = (TextView) findViewById(R.id.recruitmentRegionText);
        et_recruitmentStreet = (EditText) findViewById(R.id.recruitmentStreet);
        et_recruitmentPeople = (EditText) findViewById(R.id.recruitmentPeople);
        et_recruitmentPhone = (EditText) findViewById(R.id.recruitmentPhone);
        et_message = (EditText) findViewById(R.id.gunit_message);
        recruitmentSubmintBtn = (ImageView) findViewById(R.id.recruitmentSubmintBtn);
        recruitmentSubmintBtn.setOnClickListener(this);
    }

    /** 发送入驻申请 **/
    private void RequestEntry() {
        // Set before validation, so it is true even when the form is rejected below.
        Constants.IS_SHOPPINGUNIT = true;

        // Each nonzero code from isContaintNull maps to one toast below; 0 means every field
        // passed.
        switch (isContaintNull()) {
            case 0: {
                // 验证地址的省市
                if (getProviceandCity(et_recruitmentRegionText.getText().toString())) {
                    // The dialog is created before the task starts, so onPostExecute always has
                    // one to cancel.
                    progressdialog = ProgressDialog.show(ShoppinggunitActivity.this, "请稍等...",
                            "申请中...", true);
                    new RequestEntryAsyTask().execute();
                }else{
                    // For example "广东省深圳市" without a dash splits into one part and lands here.
                    Toast.makeText(ShoppinggunitActivity.this, "地区格式填写错误(例广东省-深圳市)", Toast.LENGTH_SHORT)
                    .show();
                }
                break;
            }
            case 1: {
                Toast.makeText(ShoppinggunitActivity.this, "商家名称不能为空", Toast.LENGTH_SHORT).show();
                break;
            }
            case 2: {
                Toast.makeText(ShoppinggunitActivity.this, "主营业务不能为空", Toast.LENGTH_SHORT).show();
                break;
            }
            case 3: {
                Toast.makeText(ShoppinggunitActivity.this, "地区不能为空", Toast.LENGTH_SHORT).show();
                break;
            }
            case 4: {
                Toast.makeText(ShoppinggunitActivity.this, "街道不能为空", Toast.LENGTH_SHORT).show();
                break;
            }
            case 5: {
                Toast.makeText(ShoppinggunitActivity.this, "联系人不能为空", Toast.LENGTH_SHORT).show();
                break;
            }
            case 6: {
                Toast.makeText(ShoppinggunitActivity.this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
                break;
            }
            case 7: {
                Toast.makeText(ShoppinggunitActivity.this, "入驻留言不能为空", Toast.LENGTH_SHORT).show();
                break;
            }
            case 8: {
                // Code 8 is only possible once every field is non-empty, so a blank phone reports
                // code 6 and not a format error.
                Toast.makeText(ShoppinggunitActivity.this, "号码格式不对", Toast.LENGTH_SHORT).show();
                break;
            }

        }
    }

    /** 发送请求线程 **/
    class RequestEntryAsyTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the AsyncTask worker thread: reads the form text, builds the action, attaches
         * the listener and hands it to ProtocolManager.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // 入驻申请类
            shoppinggunitAction = new ShoppingGunitAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "shoprequest");
            shoppinggunitAction.addJsonParam("shop_name", et_recruitmentName.getText().toString());
            shoppinggunitAction.addJsonParam("main_products", et_recruitmentSport.getText()
                    .toString());
            shoppinggunitAction.addJsonParam("contact", et_recruitmentPeople.getText().toString());
            shoppinggunitAction
                    .addJsonParam("telephone", et_recruitmentPhone.getText().toString());
            shoppinggunitAction.addJsonParam("message", et_message.getText().toString());
            // Only the street is sent as "address"; the region text itself is not added as a
            // parameter.
            shoppinggunitAction.addJsonParam("address", et_recruitmentStreet.getText().toString());
            shoppinggunitAction.setActionListener(new SoapAction.ActionListener<String>() {

                @Override
                public void onSucceed(String result) {
                    // The reply is parsed as a decimal code: 500 shows success and leaves the form
                    // through onBackPressed, 501 to 503 show a failure reason, and any other code
                    // shows nothing.
                    int resultCode = Integer.parseInt(result);

                    switch (resultCode) {
                        case 500: {
                            Toast.makeText(ShoppinggunitActivity.this, "申请成功",
                                    Toast.LENGTH_SHORT).show();
                            onBackPressed();
                            break;
                        }
                        case 501: {
                            Toast.makeText(ShoppinggunitActivity.this, "申请失败",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case 502: {
                            Toast.makeText(ShoppinggunitActivity.this, "参数不正确",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case 503: {
                            Toast.makeText(ShoppinggunitActivity.this, "接口异常",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                }

                @Override
                public void onError(int resultCode) {
                    Toast.makeText(ShoppinggunitActivity.this, "申请失败",
                            Toast.LENGTH_SHORT).show();
                }
            });
            ProtocolManager.getProtocolManager().submitAction(shoppinggunitAction);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Cancels the dialog once doInBackground has returned from submitAction.
            progressdialog.cancel();
        }

    }

    /** 判断是否有空的文本框 **/
    private int isContaintNull() {
        // Checks run in form order and the first empty field wins: with the name filled and the
        // main business empty the result is 2, whatever the later fields hold. It returns 0 only
        // when all seven fields are non-empty and Util.isMobileNum accepts the phone.
        int isCheck = 0;
        if (et_recruitmentName.getText().toString().equals("")) {
            isCheck = 1;
        } else if (et_recruitmentSport.getText().toString().equals("")) {
            isCheck = 2;
        } else if (et_recruitmentRegionText.getText().toString().equals("")) {
            isCheck = 3;
        } else if (et_recruitmentStreet.getText().toString().equals("")) {
            isCheck = 4;
        } else if (et_recruitmentPeople.getText().toString().equals("")) {
            isCheck = 5;
        } else if (et_recruitmentPhone.getText().toString().equals("")) {
            isCheck = 6;
        } else if (et_message.getText().toString().equals("")) {
            isCheck = 7;
        } else if (!Util.isMobileNum(et_recruitmentPhone.getText().toString())) {
            isCheck = 8;
        }
        return isCheck;
    }

    @Override
    public void onClick(View v) {
        // Only the back and submit views register this listener.
        switch (v.getId()) {
            case R.id.ec_back:
                onBackPressed();
                break;
            case R.id.recruitmentSubmintBtn: {
                RequestEntry();
                break;
            }
        }
    }

    /** 判断地址的省市否符合格式 **/
    private boolean getProviceandCity(String proviceandcity) {
        // Splits on '-': "广东省-深圳市" gives two parts and returns true, while "广东省" gives one part
        // and returns false. Parts after the second are ignored. True is returned even when a name
        // matches nothing, and that id is then the empty string.
        boolean isTure = true;
        String[] provandcitys = proviceandcity.split("-");
        if(provandcitys.length >= 2){
            Constants.SHOPPINGUNIT_PROVICEID = getProvinceId(provandcitys[0]);
            Constants.SHOPPINGUNIT_CITYID = getCityId(provandcitys[1]);
        }else{
            isTure = false;
        }
        

        
        return isTure;
    }

    /** 根据城市名获取id **/
    private String getCityId(String city) {
        String cityid = "";
        try {
            // The loop has no break, so if several cities share a name the last match wins; no
            // match leaves the empty string. An exception, such as iterating a null
            // Constants.CITIES, is caught and also yields the empty string.
            for (LbsAreaItem item : Constants.CITIES) {
                if (city.trim().equals(item.getName())) {
                    cityid = item.getId();
                }
            }
            return cityid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cityid;
    }

    /** 根据省份名获取Id **/
    private String getProvinceId(String provice) {
        String provinceId = "";
        try {
            // Same scan over Constants.PROVINCES: the last matching name wins, and no match or a
            // caught exception returns the empty string.
            for (LbsAreaItem item : Constants.PROVINCES) {
                if (provice.trim().equals(item.getName())) {
                    provinceId = item.getId();
                }
            }
            return provinceId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return provinceId;
    }

}

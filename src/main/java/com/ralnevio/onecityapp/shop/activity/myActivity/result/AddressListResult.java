/*
 * Turns a JSON reply into a list of Address objects, one per element of the array held as text in
 * its "msg" field, kept in array order.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.result;

import android.annotation.SuppressLint;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.Address;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:送货地址列表
 */
public class AddressListResult extends SoapResult{
    public List<Address> addressLists = new ArrayList<Address>();

    @Override
    @SuppressLint("NewApi")
    public void parseData(String response) throws Exception {
        JSONObject obj=new JSONObject(response);
        // "msg" is read as a string and parsed a second time as an array, so a missing key or text
        // that is not an array throws.
        JSONArray jsonArray=new JSONArray(obj.getString("msg"));

        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject addObj=jsonArray.getJSONObject(i);
            Address arrdess=new Address(addObj);
            // Entries are appended to whatever the list already holds.
            addressLists.add(arrdess);
        }

    }


}

/*
 * Reads "flag", "info" and "msg" from a JSON reply; when flag is 1 and info is 500, it builds a
 * LoginEntity from the JSON object held as text in "msg".
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.result;

import android.util.Log;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;

import org.json.JSONObject;

public class MemberProfileChangeResult extends SoapResult {
    public int flag;
    public int info;
    private String msg;
    public LoginEntity loginEntity;
    @Override
    public void parseData(String response) throws Exception {

        JSONObject json = new JSONObject(response);
        flag = json.getInt("flag");
        info = json.getInt("info");
        // A missing "msg" throws even on replies where no LoginEntity will be built.
        msg = json.getString("msg");
        if (flag == 1 && info == 500) {
            if (flag == 1 && info == 500) {
                // Here "msg" is parsed a second time, as an object, so an array or plain text in
                // it throws.
                loginEntity = new LoginEntity(new JSONObject(json.getString("msg")));
            } else {
                loginEntity = new LoginEntity();
            }
        }
        // loginEntity stays null on a failed response
        Log.d("TAG", "loginEntity: " + loginEntity);
    }
}

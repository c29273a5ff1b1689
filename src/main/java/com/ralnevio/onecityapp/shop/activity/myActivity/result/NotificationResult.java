/*
 * Reads "flag", "info" and "msg" from a JSON reply; when flag is 1 and info is 500, msg is read as
 * a JSON array and each element becomes a NotificationEntity in array order. Otherwise the list is
 * left as it was and only the three scalar fields change.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.NotificationEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationResult extends SoapResult {

    private static final long serialVersionUID = -3984997495757344430L;
    public int flag;
    public int info;
    public String msg;
    public List<NotificationEntity> notificationList = new ArrayList<NotificationEntity>();
    private JSONArray jsonarr;

    @Override
    public void parseData(String response) throws Exception {
        JSONObject json = new JSONObject(response);

        flag = json.getInt("flag");
        info = json.getInt("info");
        msg = json.getString("msg");

        if (json.getInt("flag") == 1 && info == 500) {
            // Clearing first means each matching parse replaces the list rather than adding to an
            // earlier one.
            notificationList.clear();
            jsonarr = new JSONArray(json.getString("msg"));
            // Each element must carry "id", "message" and "send_time"; a missing key throws midway
            // and leaves the list partly filled.
            for (int i = 0; i < jsonarr.length(); i++) {
                JSONObject jobject = jsonarr.getJSONObject(i);
                NotificationEntity entity = new NotificationEntity();
                entity.id = jobject.getInt("id");
                entity.message = jobject.getString("message");
                entity.send_time = jobject.getString("send_time");
                entity.userid = jobject.getString("id");

                notificationList.add(entity);
            }
        } else {
            msg = json.getString("msg");
            return;
        }
    }
}

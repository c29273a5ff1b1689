/*
 * Reads "flag", "info" and "msg" from a JSON reply; when flag is 1 and info is 500, msg is parsed
 * as a JSON object into a PersonSelfEntity that getPersonSelf returns.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.PersonSelfEntity;

import org.json.JSONObject;

public class MemberProfileQueryResult extends SoapResult {
    public int flag ;
    public int info ;
    private String msg ;
    private PersonSelfEntity personSelf ;
    @Override
    public void parseData(String response) throws Exception {
        JSONObject jsonObject = new JSONObject(response) ;
        flag = jsonObject.getInt("flag") ;
        info = jsonObject.getInt("info") ;
        msg = jsonObject.getString("msg") ;
        if(flag == 1 && info == 500){
            personSelf = new PersonSelfEntity(new JSONObject(msg));
        }
    }

    public PersonSelfEntity getPersonSelf() {
        // Returns null until a parse meets the flag 1, info 500 case, and a later parse outside
        // that case keeps the earlier value.
        return personSelf;
    }
}

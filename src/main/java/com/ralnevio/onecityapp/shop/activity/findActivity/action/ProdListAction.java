/*
 * Builds a product list request on top of SoapAction. Each setter adds one named JSON parameter to
 * the request, so callers set only the filters they need on an instance. The overridden parseJson
 * turns the response text into a ProdListResult by letting a new result object parse it.
 */
package com.ralnevio.onecityapp.shop.activity.findActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.findActivity.result.ProdListResult;

public class ProdListAction extends SoapAction<ProdListResult> {

    public ProdListAction(ACTION_TYPE type, String httpMethod) {
        super(type, httpMethod);
    }

    @Override
    protected ProdListResult parseJson(String json) throws Exception {
        ProdListResult result = new ProdListResult();
        result.parseData(json);
        return result;
    }


    /**
     * @param memberid
     *             用户ID
     */
    public void setMemberId(String memberid) {
        addJsonParam("memberid", memberid);
    }

    /**
     * @param shopId
     *              店铺ID
     */
    public void setShopId(String shopId) {
        addJsonParam("shopid", shopId);
    }

    /**
     * recommend and panic_buy are sent as ints, while the id and location setters send strings.
     */
    public void setRecommend(int recomm) {
        addJsonParam("recommend", recomm);
    }

    public void setPanicBuy(int panic_buy) {
        addJsonParam("panic_buy", panic_buy);
    }

    /**
     * 显示排序方式
     * @param type
     */
    public void setOrderType(int type){
        // Sent under the key "order_type"; the value is passed on unchecked.
        addJsonParam("order_type",type);
    }
    public void setStype(String stype) {
        addJsonParam("stype", stype);
    }

    public void setPtype(String ptype) {
        addJsonParam("ptype", ptype);
    }

    public void setLatitude(String latitude) {
        addJsonParam("latitude", latitude);
    }

    public void setLongitude(String longitude) {
        addJsonParam("longitude", longitude);
    }

    public void setProvinceid(String provinceid) {
        addJsonParam("provinceid", provinceid);
    }


    public void setCityId(String cityid) {
        addJsonParam("cityid", cityid);
    }

    /**
     * @param page
     *              (int)//当前第几页
     */
    public void setPage(int page) {
        // Page number sent as an int under "page"; no range is checked here.
        addJsonParam("page", page);
    }

}

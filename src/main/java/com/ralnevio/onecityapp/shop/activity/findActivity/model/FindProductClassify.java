/*
 * Product category model with nested subcategories, built from a JSON object or left empty through
 * the no-argument constructor. Scalar fields use optString, so a missing key gives an empty string
 * instead of an exception. The "sub" entry is then read as a JSON array, and each element becomes
 * a ProductClassifySub.
 */
package com.ralnevio.onecityapp.shop.activity.findActivity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindProductClassify implements Serializable {
    public String id;
    public String title;
    public String type;
    public String parent_id;
    public String pic;
    public List<ProductClassifySub> sub;

    public FindProductClassify() {
        super();
    }

    public FindProductClassify(JSONObject sl) {
        id = sl.optString("id");
        title = sl.optString("title");
        type = sl.optString("type");
        parent_id = sl.optString("parent_id");
        pic = sl.optString("pic");
        // sub is created before parsing starts, so it is never null after this constructor, even
        // when "sub" is absent.
        sub = new ArrayList<ProductClassifySub>();

        try {
            // getString throws JSONException when "sub" is missing. That exception, or one raised
            // by a bad element, is caught below, and sub keeps only the entries added before the
            // failure.
            JSONArray jArr = new JSONArray(sl.getString("sub"));
            for (int i = 0; i < jArr.length(); i++) {
                ProductClassifySub s = new ProductClassifySub(jArr.getJSONObject(i));
                sub.add(s);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        return "id=" + id + ", title=" + title + ", type=" + type + ", parent_id=" + parent_id + ", pic=" + pic + ", sub=" + sub;
    }

    public static final class ProductClassifySub implements Serializable {
        public String id;
        public String title;
        public String pic;
        public String type;
        public String parent_id;

        public ProductClassifySub() {
            super();
        }

        public ProductClassifySub(JSONObject sublb) {
            id = sublb.optString("id");
            title = sublb.optString("title");
            pic = sublb.optString("pic");
            type = sublb.optString("type");
            parent_id = sublb.optString("parent_id");
        }

        @Override
        public String toString() {
            return "ProductClassifySub [id=" + id + ", title=" + title + ", pic=" + pic + ", type=" + type + ", parent_id=" + parent_id + "]";
        }
    }

}

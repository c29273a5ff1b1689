package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.model.CartOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartResult extends SoapResult {
	private static final long serialVersionUID = 211243103245135167L;
	public int flag;
	/**
	 * Created once per instance and never cleared, so parsing twice into the same object appends
	 * orders.
	 */
	private ArrayList<CartOrder>  orders=new ArrayList<CartOrder>();
	public String msg;
	public Map<String, List<CartOrder>>mapOrders=new HashMap<String, List<CartOrder>>();

	@Override
	public void parseData(String msg) throws Exception {
		JSONObject json =new JSONObject(msg);
		flag=json.getInt("flag");
		
		// A failure while reading the list is caught, printed and thrown again to the caller.
		// A missing flag still throws, because it is read
		// outside this block.
		try{
			if(flag==1){
				JSONArray array=new JSONArray(json.getString("msg"));
				final int length=array.length();
				
				for (int i = 0; i <length; i++) {
					JSONObject items=array.getJSONObject(i);
					CartOrder cartorder =new CartOrder(items);
					orders.add(cartorder);
				}
			}
		}catch (Exception e) {
		 e.printStackTrace();
		 throw e;
		}
	}
	
	

	public ArrayList<CartOrder> getOrders() {
		return orders;
	}



	public void setOrders(ArrayList<CartOrder> orders) {
		this.orders = orders;
	}

}

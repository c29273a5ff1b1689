/*
 * Request for a page of posts. The setters add the type_id, page and order_type JSON parameters,
 * and parseJson fills a BBSForumListResult from the reply text.
 */
package com.ralnevio.onecityapp.bbs.protocol.action;

import com.ralnevio.onecityapp.bbs.protocol.result.BBSForumListResult;
import com.ralnevio.onecityapp.core.protocol.SoapAction;

/**
 * 帖子列表获取
 **/
public class BBSForumListAction extends SoapAction<BBSForumListResult> {

	public BBSForumListAction(ACTION_TYPE actionType, String apiName) {
		super(actionType, apiName);
	}

	/**
	 * Any exception thrown by parseData is not caught here and passes up to the SoapAction caller.
	 */
	@Override
	protected BBSForumListResult parseJson(String jsonText) throws Exception {
		BBSForumListResult result = new BBSForumListResult();
		result.parseData(jsonText);
		return result;
	}
	
	//设置帖子类型id
	public void setTypeId(int id){
		addJsonParam("type_id", id);
	}
	
	//设置加载页数
	public void setPage(int page){
		addJsonParam("page", page);
	}
	
	//设置排序方式
	public void setOrderType(int type){
		addJsonParam("order_type", type);
	}
}

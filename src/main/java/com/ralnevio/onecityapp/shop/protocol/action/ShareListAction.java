/*
 * Action typed on ProtoPlayer.ForumBBS that extends ShareSoapAction; its parseJson returns null
 * for every response, so no parsed value reaches callers.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer;
import com.ralnevio.onecityapp.core.protocol.ShareSoapAction;

public class ShareListAction extends ShareSoapAction<ProtoPlayer.ForumBBS> {

	private int page = 0;

	@Override
	protected ProtoPlayer.ForumBBS parseJson(String response) throws Exception {
		return null;
	}

}

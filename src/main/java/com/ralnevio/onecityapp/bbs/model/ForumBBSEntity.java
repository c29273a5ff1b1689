package com.ralnevio.onecityapp.bbs.model;

/**
 * A share post (说说) from the socket channel; replies, likes and views name it by its message
 * id (ProtoPlayer's mssage_id, an int64).
 */
public class ForumBBSEntity {

	private long messageId;

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}
}

package com.ralnevio.onecityapp.im.model;

/**
 * One conversation line of the chat list (table chatmsg_list): the owner's id, the peer it is
 * with, the last message and whether it has been read.
 */
public class ChatMsgEntity {

	private long id;// 登录用户Id
	private long from_id;
	private long to_id;
	private String nick_name;
	private String message;
	private long time;
	private int isRead;

	public ChatMsgEntity() {
		super();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getFrom_id() {
		return from_id;
	}

	public void setFrom_id(long from_id) {
		this.from_id = from_id;
	}

	public long getTo_id() {
		return to_id;
	}

	public void setTo_id(long to_id) {
		this.to_id = to_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}

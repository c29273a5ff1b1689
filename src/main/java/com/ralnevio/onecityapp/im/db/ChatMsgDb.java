package com.ralnevio.onecityapp.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.database.DBOpenHelper;
import com.ralnevio.onecityapp.im.model.ChatMsgEntity;

/**
 * The chat list (chatmsg_list in chat_context.db): one row per conversation of the logged-in
 * user, keyed by the peer's id (0 for messages sent to everybody), holding the last message and
 * how many arrived since it was read.
 */
public class ChatMsgDb {

	/**
	 * Files a new message under its conversation: the row of owner msg.getId() and peer fromId
	 * gets the message, its time and read state, and one more in read_count; a new conversation
	 * starts with read_count 1.
	 */
	public static void updateOrInsertChatMsgByNew_Chat(ChatMsgEntity msg, long fromId) {
		DBOpenHelper helper = new DBOpenHelper(WiseSiteApplication.getContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String[] args = { String.valueOf(msg.getId()), String.valueOf(fromId) };
			Cursor c = db.rawQuery("select _id from chatmsg_list where userId=? and fromID=?", args);
			boolean exists = c.moveToFirst();
			c.close();
			if (exists) {
				db.execSQL("update chatmsg_list set nick_name=?,message=?,time=?,isRead=?,read_count=read_count+1 where userId=? and fromID=?",
						new Object[] { msg.getNick_name(), msg.getMessage(), msg.getTime(), msg.getIsRead(), msg.getId(), fromId });
			} else {
				ContentValues values = new ContentValues();
				values.put("userId", msg.getId());
				values.put("fromID", fromId);
				values.put("nick_name", msg.getNick_name());
				values.put("message", msg.getMessage());
				values.put("time", msg.getTime());
				values.put("read_count", 1);
				values.put("isRead", msg.getIsRead());
				db.insert("chatmsg_list", null, values);
			}
		} finally {
			helper.close();
		}
	}
}

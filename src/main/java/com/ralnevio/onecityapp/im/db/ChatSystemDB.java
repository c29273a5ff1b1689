/*
 * Saves one chat message as a row of ChatSystemtb, opening a new database helper for each call and
 * closing it before returning.
 */
package com.ralnevio.onecityapp.im.db;

import android.content.ContentValues;

import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.database.DBOpenHelper;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer;

/**
 * Every chat message sent or received (ChatSystemtb in chat_context.db), one row each.
 */
public class ChatSystemDB {

	/**
	 * The object kind is stored as its protobuf enum number, so a reader of the row must map the
	 * number back to the enum.
	 */
	public static void chatSave(ProtoPlayer.ChatData chat, long userId) {
		DBOpenHelper helper = new DBOpenHelper(WiseSiteApplication.getContext());
		try {
			ContentValues values = new ContentValues();
			values.put("userId", userId);
			values.put("fromID", chat.getFrom());
			values.put("chatObject", chat.getObject().getNumber());
			values.put("toID", chat.getTo());
			values.put("Msg", chat.getMsg());
			values.put("time", chat.getTime());
			values.put("fromName", chat.getFromName());
			values.put("toName", chat.getToName());
			helper.getWritableDatabase().insert("ChatSystemtb", null, values);
		} finally {
			// Closing in finally frees the database even when insert throws; insert signals a
			// failed row by returning -1 rather than throwing.
			helper.close();
		}
	}
}

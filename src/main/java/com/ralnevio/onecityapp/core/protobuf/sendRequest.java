/*
 * Builds the client's protobuf requests for session, profile, friends, chat, user lookup and forum
 * actions, and hands each serialized message to the connection thread from
 * ECMainContainerActivity.getcThread(). Each sending method reads the current user from DataCache,
 * builds an Instruction header with a command, an id and Constants.INDUSTRY_ID, wraps it in a
 * command-specific message, then calls sendMessage with the command's enum number, 0 and the
 * bytes. The class keeps no state of its own; what it shares lives in the DataCache entries
 * "isLogined" and "protubufJoin". The four forum-posting methods send nothing when no login is
 * cached, while most others fail on a missing entry.
 */
package com.ralnevio.onecityapp.core.protobuf;

import com.ralnevio.onecityapp.bbs.model.ForumBBSEntity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protobuf.ProtoBasis.CommonReq;
import com.ralnevio.onecityapp.core.protobuf.ProtoBasis.Instruction;
import com.ralnevio.onecityapp.core.protobuf.ProtoBasis.eChatObject;
import com.ralnevio.onecityapp.core.protobuf.ProtoBasis.eCommand;
import com.ralnevio.onecityapp.core.protobuf.ProtoBasis.eMakeFriendReply;
import com.ralnevio.onecityapp.core.protobuf.ProtoBasis.eReqType;
import com.ralnevio.onecityapp.core.protobuf.ProtoBasis.eSex;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.AccountAnswer;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.Actor;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.ChatData;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.ForumBBS;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.GetActor;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.JoinGame;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.MakeFriend;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.ReplyBBS;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.ReplyMakeFriend;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.SendScanOrZhan;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.UpdataActor;
import com.ralnevio.onecityapp.im.db.ChatSystemDB;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;

import java.util.List;

/**
 * Each method builds one protobuf request and hands its bytes to the connection thread. Methods
 * that read isLogined.id without a check need a LoginEntity cached under "isLogined".
 */
public class sendRequest {

	// 检查用户网络是否断开
	public static void checkloginstate() {
		LoginEntity isLogined = (LoginEntity) DataCache.getInstance().get("isLogined");
		// A cached login joins again (JOIN), so the server session is restored; without one there
		// is no member to join as.
		if (isLogined != null) {
			sendJoin();
			// The reconnect notice is printed only after sendJoin returns, so a failure while
			// building the JOIN request leaves no log line here.
			System.err.println("网络断开，正在重连...");
		}
	}
	
	// 发送通用加载游戏指令
	public static void sendJoin() {
		
		// Needs a cached login whose id parses as an int: no entry gives a NullPointerException
		// and an id such as "abc" a NumberFormatException, while "1024" becomes 1024.
		LoginEntity isLogined = (LoginEntity) DataCache.getInstance().get("isLogined");
		Instruction.Builder infr = ProtoBasis.Instruction.newBuilder()
				.setCmd(eCommand.JOIN).setId(Integer.parseInt(isLogined.id)).setIndustryId(Constants.INDUSTRY_ID);
		// The parsed user id goes both into the header and into playerId, so the two always match.
		JoinGame.Builder req = ProtoPlayer.JoinGame.newBuilder().setCmd(infr)
				.setPlayerId(Integer.parseInt(isLogined.id));
		// The routing number is read back from the header builder, so it always equals the command
		// inside the payload; every call in this class passes 0 as the second argument.
		ECMainContainerActivity.getcThread().sendMessage(infr.getCmd().getNumber(), 0, req.build().toByteArray());
	}
	
	// 让用户下线通知
	public static void sendLogout() {
		
		LoginEntity isLogined = (LoginEntity) DataCache.getInstance().get("isLogined");
		Instruction.Builder infr = ProtoBasis.Instruction.newBuilder()
				.setCmd(eCommand.LOGOUT).setId(Integer.parseInt(isLogined.id)).setIndustryId(Constants.INDUSTRY_ID);
		// CommonReq wraps only the header, so the LOGOUT command and the user id in it are the
		// whole request.
		CommonReq.Builder req = ProtoBasis.CommonReq.newBuilder().setCmd(infr);
		ECMainContainerActivity.getcThread().sendMessage(infr.getCmd().getNumber(), 0, req.build().toByteArray());
	}
	
	//发送修改个人资料指令
	public static void sendUpdataActor(){
		// The user id is taken from the cached AccountAnswer, not from the LoginEntity used
		// elsewhere.
		AccountAnswer ansJoin = (AccountAnswer) DataCache.getInstance().get("protubufJoin");
		// A missing "protubufJoin" entry makes this line throw NullPointerException before
		// anything is sent.
		int id = ansJoin.getUserId();
		Instruction.Builder infr = ProtoBasis.Instruction
				.newBuilder().setCmd(eCommand.Updata_ACTOR).setId(id)
				.setIndustryId(Constants.INDUSTRY_ID);
		// Only the id comes from the cached account; name, address, phone number, sex, head image
		// and user name are fixed literals, so every call sends the same profile values.
		Actor.Builder ab = ProtoPlayer.Actor.newBuilder().setId(id)
				.setName("王小明").setAddress("深圳")
				.setPhoneNumber("1234567890")
				.setSex(eSex.Male).setHeadImage(";").setUserName("hello");// 伪造数据

		UpdataActor.Builder req = ProtoPlayer.UpdataActor.newBuilder()
				.setCmd(infr).setActor(ab);

		ECMainContainerActivity.getcThread().sendMessage(infr.getCmd().getNumber(), 0, req.build().toByteArray());
	}

	// 获取用户好友
	public static void getFriends() {

		LoginEntity isLogined = (LoginEntity) DataCache.getInstance().get("isLogined");
		Instruction.Builder infr = ProtoBasis.Instruction.newBuilder()
				.setCmd(eCommand.GET_FRIENDS).setId(Integer.parseInt(isLogined.id)).setIndustryId(Constants.INDUSTRY_ID);
		// The request has no body beyond the header, so the header's user id is its only
		// parameter.
		CommonReq.Builder req = ProtoBasis.CommonReq.newBuilder().setCmd(infr);
		ECMainContainerActivity.getcThread().sendMessage(infr.getCmd().getNumber(), 0, req.build().toByteArray());
	}

	// 发送聊天消息
	public static void sendChat(Long toId, String toName, String msg,
			eChatObject type, long time) {

		LoginEntity isLogined = (LoginEntity) DataCache.getInstance().get("isLogined");
		AccountAnswer ansJoin = (AccountAnswer) DataCache.getInstance().get("protubufJoin");

		Instruction.Builder infr = ProtoBasis.Instruction.newBuilder()
				.setCmd(eCommand.CHAT).setId(Integer.parseInt(isLogined.id)).setIndustryId(Constants.INDUSTRY_ID);
		// The sender id comes from the cached LoginEntity but the sender name from the cached
		// AccountAnswer, so both entries must be present.
		ChatData.Builder chat = ProtoPlayer.ChatData.newBuilder().setCmd(infr)
				.setObject(type).setMsg(msg).setFrom(Integer.parseInt(isLogined.id))
				.setFromName(ansJoin.getUserName()).setTo(toId).setToName(toName)
				.setTime(time);
		// The chat is stored locally before it reaches the connection thread, so the saved record
		// does not depend on sendMessage succeeding; build() is called twice on the same builder,
		// giving two equal messages.
		ChatSystemDB.chatSave(chat.build(), Integer.parseInt(isLogined.id));
		ECMainContainerActivity.getcThread().sendMessage(infr.getCmd().getNumber(), 0, chat.build().toByteArray());
	}

	// 获取当前用户的粉丝
	public static void getFans() {

		LoginEntity isLogined = (LoginEntity) DataCache.getInstance().get("isLogined");
		Instruction.Builder infr = ProtoBasis.Instruction.newBuilder()
				.setCmd(eCommand.GET_FANS).setId(Integer.parseInt(isLogined.id)).setIndustryId(Constants.INDUSTRY_ID);

		// Like getFriends, this sends only the header, and the command is the only difference
		// between them.
		CommonReq.Builder req = ProtoBasis.CommonReq.newBuilder().setCmd(infr);
		ECMainContainerActivity.getcThread().sendMessage(infr.getCmd().getNumber(), 0, req.build().toByteArray());
	}

	// 通过ID添加好友
	public static void makeFriend(long friendId) {

		LoginEntity isLogined = (LoginEntity) DataCache.getInstance().get("isLogined");
		Instruction.Builder infr = ProtoBasis.Instruction.newBuilder()
				.setCmd(eCommand.MAKE_FRIEND).setId(Integer.parseInt(isLogined.id)).setIndustryId(Constants.INDUSTRY_ID);
		// friendId is a repeated field; this method appends exactly one id per request.
		MakeFriend.Builder req = ProtoPlayer.MakeFriend.newBuilder().setCmd(
				infr).addFriendId(friendId);

		ECMainContainerActivity.getcThread().sendMessage(infr.getCmd().getNumber(), 0, req.build().toByteArray());
	}

	// 加好友回复
	public static void replyMakeFriend(long friendId,
			eMakeFriendReply type) {

		LoginEntity isLogined = (LoginEntity) DataCache.getInstance().get("isLogined");
		Instruction.Builder infr = ProtoBasis.Instruction.newBuilder()
				.setCmd(eCommand.REPLY_MAKE_FRIEND).setId(Integer.parseInt(isLogined.id))
				.setIndustryId(Constants.INDUSTRY_ID);
		// The caller picks the reply type, while rejectMakeFriend below always sends REJECT, so
		// rejectMakeFriend(x) builds the same request as replyMakeFriend(x,
		// eMakeFriendReply.REJECT).
		ReplyMakeFriend.Builder req = ProtoPlayer.ReplyMakeFriend.newBuilder()
				.setCmd(infr).setUerId(friendId).setReply(type);

		ECMainContainerActivity.getcThread().sendMessage(infr.getCmd().getNumber(), 0, req.build().toByteArray());
	}

	// 拒绝添加好友
	public static void rejectMakeFriend(long friendId) {

		LoginEntity isLogined = (LoginEntity) DataCache.getInstance().get("isLogined");
		Instruction.Builder infr = ProtoBasis.Instruction.newBuilder()
				.setCmd(eCommand.REPLY_MAKE_FRIEND).setId(Integer.parseInt(isLogined.id))
				.setIndustryId(Constants.INDUSTRY_ID);
		ReplyMakeFriend.Builder req = ProtoPlayer.ReplyMakeFriend.newBuilder()
				.setCmd(infr).setUerId(friendId)
				.setReply(eMakeFriendReply.REJECT);

		ECMainContainerActivity.getcThread().sendMessage(infr.getCmd().getNumber(), 0, req.build().toByteArray());
	}
	
	// 通过用户id查找
	public static void ActorById(long userId) {

		LoginEntity isLogined = (LoginEntity) DataCache.getInstance().get("isLogined");
		Instruction.Builder infr = ProtoBasis.Instruction.newBuilder()
				.setCmd(eCommand.GET_ACTORS).setId(Integer.parseInt(isLogined.id))
				.setIndustryId(Constants.INDUSTRY_ID);
		// The reptype field states which lookup field is filled: IdForFind goes with userId here,
		// and NameForSearch goes with name in ActorByName.
		GetActor.Builder req = ProtoPlayer.GetActor.newBuilder().setCmd(infr)
				.setUerId(userId).setReptype(eReqType.IdForFind);

		ECMainContainerActivity.getcThread().sendMessage(infr.getCmd().getNumber(), 0, req.build().toByteArray());
	}

	// 通过用户名称查找
	public static void ActorByName(String userName) {

		LoginEntity isLogined = (LoginEntity) DataCache.getInstance().get("isLogined");
		Instruction.Builder infr = ProtoBasis.Instruction.newBuilder()
				.setCmd(eCommand.GET_ACTORS).setId(Integer.parseInt(isLogined.id))
				.setIndustryId(Constants.INDUSTRY_ID);
		GetActor.Builder req = ProtoPlayer.GetActor.newBuilder().setCmd(infr)
				.setName(userName).setReptype(eReqType.NameForSearch);

		ECMainContainerActivity.getcThread().sendMessage(infr.getCmd().getNumber(), 0, req.build().toByteArray());
	}

	// 获取社区BBS列表
	public static void getForumBBS(long page) {
		// The header id is 0 instead of the user's id, so building this request needs no login;
		// any exception from building or sending is caught and dropped, leaving the caller with no
		// sign of failure.
		try {
			LoginEntity isLogined = (LoginEntity) DataCache.getInstance().get("isLogined");
			Instruction.Builder infr = ProtoBasis.Instruction.newBuilder()
					.setCmd(eCommand.Get_ForumBBS_Message).setId(0)
					.setIndustryId(Constants.INDUSTRY_ID);
			// arg1 carries the page number passed by the caller.
			CommonReq.Builder req = ProtoBasis.CommonReq.newBuilder()
					.setCmd(infr).setArg1(page);

			ECMainContainerActivity.getcThread().sendMessage(infr.getCmd().getNumber(), 0, req.build().toByteArray());
		} catch (Exception e) {
		}
	}

	// 发送社区BBS消息
	public static void sendForumBBS(String content,
			List<String> rawImages, List<String> thbImages) {

		LoginEntity isLogined = (LoginEntity) DataCache.getInstance().get("isLogined");
		// Without a cached login the method returns silently; the same guard appears in the reply,
		// like and view methods below.
		if (isLogined != null) {
			Instruction.Builder infr = ProtoBasis.Instruction.newBuilder()
					.setCmd(eCommand.Send_ForumBBS_Message)
					.setId(Integer.parseInt(isLogined.id)) // id 代表当前用户Id UserId;
					.setIndustryId(Constants.INDUSTRY_ID);
			// The time is whole seconds: System.currentTimeMillis() / 1000 turns 1500000000123 ms
			// into 1500000000. The raw and thumbnail image lists are appended as separate repeated
			// fields, so their entries are matched only by the order the caller gives.
			ForumBBS.Builder req = ProtoPlayer.ForumBBS.newBuilder().setCmd(
					infr).setFrom(isLogined.username).setContent(content)
					.setTime(System.currentTimeMillis() / 1000)
					.setUserId(Integer.parseInt(isLogined.id))
					.setHeadImage(isLogined.headimage)
					.addAllImageurl(rawImages)
					.addAllThbImageurl(thbImages);

			ECMainContainerActivity.getcThread().sendMessage(infr.getCmd().getNumber(), 0, req.build().toByteArray());
		}
	}

	// 回复社区BBS消息
	public static void replyForumBBS(ForumBBSEntity forum, String content) {

		LoginEntity isLogined = (LoginEntity) DataCache.getInstance().get("isLogined");
		if (isLogined != null) {
			Instruction.Builder infr = ProtoBasis.Instruction.newBuilder()
					.setCmd(eCommand.ReplyBBS_Message).setId(Integer.parseInt(isLogined.id))
					.setIndustryId(Constants.INDUSTRY_ID);
			// The sender name here is the login's nickname, whereas sendForumBBS sends its
			// username; the target post is identified by the message id taken from the forum
			// entity.
			ReplyBBS.Builder req = ProtoPlayer.ReplyBBS.newBuilder().setCmd(
					infr).setFrom(isLogined.nickname)
					.setMssageId(forum.getMessageId()).setContent(content)
					.setUserId(Integer.parseInt(isLogined.id))
					.setTime(System.currentTimeMillis() / 1000);

			ECMainContainerActivity.getcThread().sendMessage(infr.getCmd().getNumber(), 0, req.build().toByteArray());
		}
	}

	// 点赞社区BBS消息
	public static void zhanForumBBS(ForumBBSEntity forum) {

		LoginEntity isLogined = (LoginEntity) DataCache.getInstance().get("isLogined");
		if (isLogined != null) {
			Instruction.Builder infr = ProtoBasis.Instruction.newBuilder()
					.setCmd(eCommand.Send_ForumBBS_Zhan).setId(Integer.parseInt(isLogined.id)) // id
																				// 代表当前用户Id
																				// UserId;
					.setIndustryId(Constants.INDUSTRY_ID);
			// Likes and views share the SendScanOrZhan message, and only the header command tells
			// them apart; a like sends the nickname as sender.
			SendScanOrZhan.Builder req = ProtoPlayer.SendScanOrZhan.newBuilder()
					.setCmd(infr).setMssageId(forum.getMessageId())
					.setFrom(isLogined.nickname).setUserId(Integer.parseInt(isLogined.id));

			ECMainContainerActivity.getcThread().sendMessage(infr.getCmd().getNumber(), 0, req.build().toByteArray());
		}
	}

	// 浏览社区BBS消息
	public static void scanForumBBS(ForumBBSEntity forum) {

		LoginEntity isLogined = (LoginEntity) DataCache.getInstance().get("isLogined");
		if (isLogined != null) {
			Instruction.Builder infr = ProtoBasis.Instruction.newBuilder()
					.setCmd(eCommand.Send_ForumBBS_Scan).setId(Integer.parseInt(isLogined.id)) // id
																				// 代表当前用户Id
																				// UserId;
					.setIndustryId(Constants.INDUSTRY_ID);
			// A view sends the login's username as sender, unlike the like request above, which
			// sends the nickname.
			SendScanOrZhan.Builder req = ProtoPlayer.SendScanOrZhan.newBuilder()
					.setCmd(infr).setMssageId(forum.getMessageId())
					.setFrom(isLogined.username).setUserId(Integer.parseInt(isLogined.id));

			ECMainContainerActivity.getcThread().sendMessage(infr.getCmd().getNumber(), 0, req.build().toByteArray());
		}
	}

}

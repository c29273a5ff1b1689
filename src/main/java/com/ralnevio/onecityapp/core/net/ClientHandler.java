/*
 * Receives inbound objects from a Netty 3 channel, turns each Cocoon frame into a protobuf message
 * chosen by its command number, and passes it to the app as an ordered Android broadcast whose
 * action groups receivers by feature. A few commands also write shared state on the way: the JOIN
 * answer and friend list go into DataCache, JOIN renames the cached logged-in user, and pushed
 * chat content is saved to the chat databases. On connect, a JOIN is sent when DataCache holds a
 * logged-in user. On any pipeline exception, a connected channel is handed back to NettyClient to
 * reconnect. The handler keeps no fields, so all the state it touches lives in DataCache,
 * WiseSiteApplication and the client thread reached through ECMainContainerActivity.
 */
package com.ralnevio.onecityapp.core.net;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protobuf.ProtoBasis;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer;
import com.ralnevio.onecityapp.core.protobuf.sendRequest;
import com.ralnevio.onecityapp.im.db.ChatMsgDb;
import com.ralnevio.onecityapp.im.db.ChatSystemDB;
import com.ralnevio.onecityapp.im.model.ChatMsgEntity;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

/**
 * Installed as an upstream handler: Netty calls messageReceived for each inbound object,
 * channelConnected once the socket is up, and exceptionCaught for any error raised in the
 * pipeline.
 */
public class ClientHandler extends SimpleChannelHandler {

    public ClientHandler() {
        super();
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        // Called on a Netty I/O thread, not the Android main thread; the parsing, cache writes and
        // database writes below all run on that thread.
        System.out.println("some message received by thread["+Thread.currentThread()+"].");
        // Handling depends on the object already being a Cocoon carrying cmdType and dat; any
        // other object gets no parsing or broadcast from this handler.
        if (!(e.getMessage() instanceof Cocoon)) {
            System.out.println("it isnt my type");
            //if this is not cocoon type, then pass it to next handler.
            ctx.sendUpstream(e);
        } else {
            Cocoon cocoon = (Cocoon) e.getMessage();
            ProtoBasis.eCommand cmd = ProtoBasis.eCommand.valueOf(cocoon.cmdType);
            System.out.println("accept cmd: ["+cmd+"]");
            // A command number with no matching eCommand yields null, and the frame is dropped:
            // nothing is parsed and no broadcast is sent.
            if (cmd == null) {
                return;
            }
            // Each case puts the command under "type" and the parsed message under "package".
            // Receivers of a shared action such as com.test.broadcast (LOGIN, REGISTER, JOIN,
            // LOGOUT, DISSOLVE_FRIENDSHIP) must therefore switch on "type" before casting
            // "package".
            Intent intent = new Intent();
            switch (cmd) {
                case LOGIN:
                    // parseFrom throws when dat is not a valid AccountReq; that exception leaves
                    // messageReceived before the broadcast, so receivers hear nothing for the
                    // frame.
                    ProtoPlayer.AccountReq reqLogin = ProtoPlayer.AccountReq.parseFrom(cocoon.dat);
                    intent.putExtra("type", ProtoBasis.eCommand.LOGIN);
                    intent.putExtra("package", reqLogin);
                    intent.setAction("com.test.broadcast");
                    break;
                case REGISTER:
                    ProtoPlayer.AccountReq reqRegsiter = ProtoPlayer.AccountReq.parseFrom(cocoon.dat);
                    intent.putExtra("type", ProtoBasis.eCommand.REGISTER);
                    intent.putExtra("package", reqRegsiter);
                    intent.setAction("com.test.broadcast");
                    break;
                case JOIN:

                    ProtoPlayer.AccountAnswer ansJoin = ProtoPlayer.AccountAnswer.parseFrom(cocoon.dat);
                    // The JOIN answer is kept under "protubufJoin" so code outside the broadcast
                    // can read it later. It is stored before the user lookup below, so it stays
                    // cached even if that step throws.
                    DataCache.getInstance().put("protubufJoin",ansJoin);
                    intent.putExtra("type", ProtoBasis.eCommand.JOIN);
                    intent.putExtra("package", ansJoin);
                    intent.setAction("com.test.broadcast");
                    // This expects a LoginEntity under "isLogined". channelConnected sends JOIN
                    // only when that entry is present.
                    LoginEntity user = (LoginEntity) DataCache.getInstance().get("isLogined");
                    // The cached user's nickname takes the name from the JOIN answer; if the
                    // lookup or cast throws, the broadcast for this JOIN is skipped.
                    user.nickname=ansJoin.getName();
                    break;
                case CHAT:
                    ProtoPlayer.ChatData ansChat = ProtoPlayer.ChatData.parseFrom(cocoon.dat);
                    intent.putExtra("type", ProtoBasis.eCommand.CHAT);
                    intent.putExtra("package", ansChat);
                    intent.setAction("com.chat.broadcast");
                    break;
                case Updata_ACTOR:
                    ProtoPlayer.UpdataActor reqBroad = ProtoPlayer.UpdataActor.parseFrom(cocoon.dat);
                    intent.putExtra("type", ProtoBasis.eCommand.Updata_ACTOR);
                    intent.putExtra("package", reqBroad);
                    intent.setAction("com.updataActor.broadcast");
                    break;
                case LOGOUT:
                    ProtoBasis.CommonReq reqLogout= ProtoBasis.CommonReq.parseFrom(cocoon.dat);
                    intent.putExtra("type", ProtoBasis.eCommand.LOGOUT);
                    intent.putExtra("package", reqLogout);
                    intent.setAction("com.test.broadcast");
                    break;
                // GET_ACTORS, GET_FANS and GET_FRIENDS all parse an ActorListAnswer, so only the
                // action and "type" tell those lists apart.
                case  GET_ACTORS:
                    ProtoPlayer.ActorListAnswer getAct=ProtoPlayer.ActorListAnswer.parseFrom(cocoon.dat);
                    intent.putExtra("type", ProtoBasis.eCommand.GET_ACTORS);
                    intent.putExtra("package", getAct);
                    intent.setAction("com.getactors.broadcast");
                    break;
                case  MAKE_FRIEND:
                    ProtoPlayer.MakeFriend makeF=ProtoPlayer.MakeFriend.parseFrom(cocoon.dat);
                    intent.putExtra("type", ProtoBasis.eCommand.MAKE_FRIEND);
                    intent.putExtra("package", makeF);
                    intent.setAction("com.makefriend.broadcast");
                    break;
                case DISSOLVE_FRIENDSHIP:
                    ProtoPlayer.DissolveFriendship dissFriend=ProtoPlayer.DissolveFriendship.parseFrom(cocoon.dat);
                    intent.putExtra("type", ProtoBasis.eCommand.DISSOLVE_FRIENDSHIP);
                    intent.putExtra("package", dissFriend);
                    intent.setAction("com.test.broadcast");
                    break;
                case GET_FANS:
                    ProtoPlayer.ActorListAnswer getFans=ProtoPlayer.ActorListAnswer.parseFrom(cocoon.dat);
                    intent.putExtra("type", ProtoBasis.eCommand.GET_FANS);
                    intent.putExtra("package", getFans);
                    intent.setAction("com.getfans.broadcast");
                    break;
                case REPLY_MAKE_FRIEND:
                    ProtoPlayer.ReplyMakeFriend repFriend=ProtoPlayer.ReplyMakeFriend.parseFrom(cocoon.dat);
                    intent.putExtra("type", ProtoBasis.eCommand.REPLY_MAKE_FRIEND);
                    intent.putExtra("package", repFriend);
                    intent.setAction("com.replymakefriend.broadcast");
                    break;
                case GET_FRIENDS:
                    ProtoPlayer.ActorListAnswer friendList=ProtoPlayer.ActorListAnswer.parseFrom(cocoon.dat);
                    intent.putExtra("type", ProtoBasis.eCommand.GET_FRIENDS);
                    intent.putExtra("package", friendList);
                    intent.setAction("com.getfriends.broadcast");
                    // Of the three list answers, only the friend list is also cached, under
                    // "protubufFriends".
                    DataCache.getInstance().put("protubufFriends",friendList);
                    break;
                case Send_ForumBBS_Message:
                    ProtoPlayer.ForumBBS sendForums=ProtoPlayer.ForumBBS.parseFrom(cocoon.dat);
                    intent.putExtra("type", ProtoBasis.eCommand.Send_ForumBBS_Message);
                    intent.putExtra("package", sendForums);
                    intent.setAction("com.sendforums.broadcast");
                    break;
                case ReplyBBS_Message:
                    ProtoPlayer.ReplyBBS replyForums=ProtoPlayer.ReplyBBS.parseFrom(cocoon.dat);
                    intent.putExtra("type", ProtoBasis.eCommand.ReplyBBS_Message);
                    intent.putExtra("package", replyForums);
                    intent.setAction("com.replyforums.broadcast");
                    break;
                case Get_ForumBBS_Message:
                    ProtoPlayer.getForumBBS getForums=ProtoPlayer.getForumBBS.parseFrom(cocoon.dat);
                    intent.putExtra("type", ProtoBasis.eCommand.Get_ForumBBS_Message);
                    intent.putExtra("package", getForums);
                    intent.setAction("com.getforums.broadcast");
                    break;
                case Send_ForumBBS_Zhan:
                    // Zhan and Scan share SendScanOrZhan as their payload; only the command and
                    // the action differ between them.
                    ProtoPlayer.SendScanOrZhan zhanForums=ProtoPlayer.SendScanOrZhan.parseFrom(cocoon.dat);
                    intent.putExtra("type", ProtoBasis.eCommand.Send_ForumBBS_Zhan);
                    intent.putExtra("package", zhanForums);
                    intent.setAction("com.zhanforums.broadcast");
                    break;
                case Send_ForumBBS_Scan:
                    ProtoPlayer.SendScanOrZhan scanForums=ProtoPlayer.SendScanOrZhan.parseFrom(cocoon.dat);
                    intent.putExtra("type", ProtoBasis.eCommand.Send_ForumBBS_Scan);
                    intent.putExtra("package", scanForums);
                    intent.setAction("com.scanforums.broadcast");
                    break;
                case PUSH_CHAT_CONTENT:
                    ProtoPlayer.ChatData chatData = ProtoPlayer.ChatData.parseFrom(cocoon.dat);
                    intent.putExtra("type", ProtoBasis.eCommand.PUSH_CHAT_CONTENT);
                    intent.putExtra("package", chatData);
                    intent.setAction("com.push_chat_content.broadcast");
                    // Storage runs inside its own try, so a missing logged-in user, a non-numeric
                    // id or a database error is printed and swallowed. The chat broadcast still
                    // goes out, and exceptionCaught is not reached.
                    try {
                        // The flag is set first, so it is raised even when storing the message
                        // then fails.
                        WiseSiteApplication.IS_NEW_DATA = true;
                        LoginEntity loginUser;
                        loginUser = (LoginEntity) DataCache.getInstance().get("isLogined");
                        ChatMsgEntity msg = new ChatMsgEntity();
                        msg.setFrom_id(chatData.getFrom());
                        // The entity's id is the logged-in user's id parsed from its string. For
                        // example, "15" gives 15, while an empty or non-numeric id throws into the
                        // catch below.
                        msg.setId(Integer.parseInt(loginUser.id));
                        msg.setTo_id(chatData.getTo());
                        msg.setIsRead(0);
                        msg.setNick_name(chatData.getFromName());
                        msg.setTime(chatData.getTime());
                        msg.setMessage(chatData.getMsg());
                        // The storage key is 0 when the message's target is 0 and the sender
                        // otherwise. A message from 42 to 7 is saved under 42, so all messages
                        // from one sender share a key, while every message addressed to 0 shares
                        // key 0.
                        if(chatData.getTo() == 0){
                            ChatMsgDb.updateOrInsertChatMsgByNew_Chat(msg, 0);
                            ChatSystemDB.chatSave(chatData, 0);
                        }else{
                            ChatMsgDb.updateOrInsertChatMsgByNew_Chat(msg,chatData.getFrom());
                            ChatSystemDB.chatSave(chatData, chatData.getFrom());
                        }
                    } catch (Exception e1) {
                        System.err.println(e1);
                    }
                    break;
                default:
                    break;
            }
            // 发送广播
            Context c = WiseSiteApplication.getContext();
            // Setting the package limits delivery to receivers inside this application's package.
            intent.setPackage(c.getPackageName());
            // An ordered broadcast reaches receivers one at a time in priority order, and any of
            // them can abort it. The null permission means receivers need no permission to get it.
            c.sendOrderedBroadcast(intent, null);
        }
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        Log.i("socket", "通道已连接");
        // Logged in means DataCache holds a LoginEntity under "isLogined". Without that entry, the
        // channel stays connected but no JOIN is sent.
        LoginEntity r = (LoginEntity) DataCache.getInstance().get("isLogined");
        if (r != null) {
            // the connect can end before NettyClient.run has kept its future: JOIN goes on this channel
            ECMainContainerActivity.getcThread().nettyClient.setFuture(e.getFuture());
            sendRequest.sendJoin();
        }
    }

    /**
     * Any exception in this pipeline, including a parse failure above, is logged as a disconnect.
     * When the channel was connected, the thread held by ECMainContainerActivity is passed to
     * NettyClient.thread, which connects again. A failed connect fires this too; retrying that at
     * once would loop without end while the server can't be reached.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception{
        Log.e("socket", "通道已断开",e.getCause());
        if (e.getChannel().isConnected()) {
            NettyClient.thread(ECMainContainerActivity.getcThread(), true);
        }
    }
}

/*
 * Stand-in for the app's socket server (core/net: NettyClient, ClientHandler; requests built in
 * core/protobuf/sendRequest). Netty 3, the frame of Frame.java, the messages of
 * src/main/proto. Its members are the users of the backend's data (the SOAP stand-in's SoapData:
 * id, username, nickname as name), as putAccount or Updata_ACTOR changed them. It keeps its data in
 * memory and computes every answer from the request:
 *   JOIN                    -> the user goes on line; AccountAnswer of the member (none for an
 *                              unknown user), then the chats kept for the user while away
 *   LOGOUT                  -> the CommonReq back; the user goes off line
 *   Updata_ACTOR            -> the account is replaced, the UpdataActor back
 *   CHAT                    -> the ChatData back to the sender; to the addressee (to == 0:
 *                              everybody else on line) as PUSH_CHAT_CONTENT, kept until the
 *                              addressee joins when not on line
 *   GET_ACTORS              -> ActorListAnswer of the member with that id or whose names hold
 *                              the searched text
 *   MAKE_FRIEND             -> the sender adds each friend_id as friend; the MakeFriend back and
 *                              to each friend on line
 *   REPLY_MAKE_FRIEND       -> REJECT takes the replier off the asker's friends; the reply back
 *                              and to the asker when on line
 *   GET_FRIENDS / GET_FANS  -> ActorListAnswer of whom the user added / who added the user
 *   Send_ForumBBS_Message   -> the post is kept with a new mssage_id and sent back
 *   Get_ForumBBS_Message    -> getForumBBS: page arg1 (from 0) of the posts, newest first
 *   Send_ForumBBS_Scan/Zhan -> one more view / like on the post, the SendScanOrZhan back
 *   ReplyBBS_Message        -> the ReplyBBS back when the post exists
 * drop(userId) resets the user's connection (a dropped network) for tests of the reconnect.
 * Start on its own: java -cp <test class path> stubs.socket.SocketServer PORT [DATA_FILE]
 * (the SOAP stand-in's data file, stubs/soap-data.json unless given).
 */
package stubs.socket;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ralnevio.onecityapp.core.protobuf.ProtoBasis.CommonReq;
import com.ralnevio.onecityapp.core.protobuf.ProtoBasis.eCommand;
import com.ralnevio.onecityapp.core.protobuf.ProtoBasis.eMakeFriendReply;
import com.ralnevio.onecityapp.core.protobuf.ProtoBasis.eReqType;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.AccountAnswer;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.Actor;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.ActorListAnswer;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.ChatData;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.ForumBBS;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.GetActor;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.JoinGame;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.MakeFriend;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.ReplyBBS;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.ReplyMakeFriend;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.SendScanOrZhan;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.UpdataActor;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.getForumBBS;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.json.JSONObject;

import stubs.soap.SoapData;
import stubs.soap.SoapServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class SocketServer {

	/** Posts in one page of Get_ForumBBS_Message. */
	static final int PAGE_SIZE = 10;

	private final int port;
	private final SoapData data;
	private ServerBootstrap bootstrap;
	private Channel serverChannel;
	private final ChannelGroup channels = new DefaultChannelGroup("socket-stand-in");

	// All state below is guarded by this server's lock.
	private final Map<Integer, Actor> accounts = new HashMap<Integer, Actor>();
	private final Map<Long, Channel> online = new HashMap<Long, Channel>();
	private final Map<Long, List<ChatData>> waiting = new HashMap<Long, List<ChatData>>();
	private final Map<Long, Set<Long>> friends = new HashMap<Long, Set<Long>>();
	private final List<ForumBBS> posts = new ArrayList<ForumBBS>();
	private long lastPostId = 0;

	/** port 0 takes a free port; getPort() tells which after start(). data: the backend's data. */
	public SocketServer(int port, SoapData data) {
		this.port = port;
		this.data = data;
	}

	/** A member's account as JOIN answers it (user_id, user_name, name), in place of the data's. */
	public synchronized void putAccount(int userId, String userName, String name) {
		accounts.put(userId, Actor.newBuilder().setId(userId).setUserName(userName).setName(name).build());
	}

	/** Cuts the user's connection the way a failing network does: a reset, not a close. */
	public synchronized void drop(long userId) {
		Channel ch = online.remove(userId);
		if (ch != null) {
			ch.getConfig().setOption("soLinger", 0);
			ch.close();
		}
	}

	public synchronized void start() {
		bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			@Override
			public ChannelPipeline getPipeline() {
				return Frame.pipeline(new Handler());
			}
		});
		bootstrap.setOption("child.tcpNoDelay", true);
		serverChannel = bootstrap.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
	}

	public int getPort() {
		return ((InetSocketAddress) serverChannel.getLocalAddress()).getPort();
	}

	public void stop() {
		serverChannel.close().awaitUninterruptibly();
		channels.close().awaitUninterruptibly();
		bootstrap.releaseExternalResources();
	}

	public static void main(String[] args) throws Exception {
		SocketServer server = new SocketServer(Integer.parseInt(args[0]),
				new SoapData(new File(args.length > 1 ? args[1] : SoapServer.DEFAULT_DATA_FILE)));
		server.start();
		System.out.println("socket stand-in listening on 127.0.0.1:" + server.getPort());
	}

	private class Handler extends SimpleChannelHandler {

		@Override
		public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
			channels.add(e.getChannel());
		}

		@Override
		public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
			synchronized (SocketServer.this) {
				online.values().remove(e.getChannel());
			}
		}

		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
			Frame frame = (Frame) e.getMessage();
			synchronized (SocketServer.this) {
				answer(e.getChannel(), frame);
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			System.err.println("socket stand-in: " + e.getCause());
			e.getChannel().close();
		}
	}

	private static void send(Channel ch, eCommand cmd, long id, com.google.protobuf.MessageLite msg) {
		ch.write(new Frame(cmd.getNumber(), id, msg.toByteArray()));
	}

	private void sendTo(long userId, eCommand cmd, com.google.protobuf.MessageLite msg) {
		Channel ch = online.get(userId);
		if (ch != null) {
			send(ch, cmd, 0, msg);
		}
	}

	/** The members: the users of the data, with the accounts put in or updated in their place. */
	private Map<Integer, Actor> members() {
		Map<Integer, Actor> members = new HashMap<Integer, Actor>();
		for (JSONObject u : data.all("users")) {
			members.put(u.optInt("id"), Actor.newBuilder().setId(u.optInt("id"))
					.setUserName(u.optString("username")).setName(u.optString("nickname")).build());
		}
		members.putAll(accounts);
		return members;
	}

	private Actor actor(long userId) {
		Actor a = members().get((int) userId);
		return a != null ? a : Actor.newBuilder().setId((int) userId).build();
	}

	private Set<Long> friendsOf(long userId) {
		Set<Long> set = friends.get(userId);
		if (set == null) {
			set = new LinkedHashSet<Long>();
			friends.put(userId, set);
		}
		return set;
	}

	private int findPost(long messageId) {
		for (int i = 0; i < posts.size(); i++) {
			if (posts.get(i).getMssageId() == messageId) {
				return i;
			}
		}
		return -1;
	}

	private void answer(Channel ch, Frame frame) throws InvalidProtocolBufferException {
		eCommand cmd = eCommand.forNumber(frame.cmd);
		if (cmd == null) {
			System.err.println("socket stand-in: unknown command " + frame.cmd);
			return;
		}
		switch (cmd) {
			case JOIN: {
				JoinGame join = JoinGame.parseFrom(frame.dat);
				long userId = join.getPlayerId();
				online.put(userId, ch);
				Actor a = members().get(join.getPlayerId());
				if (a != null) {
					send(ch, cmd, frame.id, AccountAnswer.newBuilder().setUserId(a.getId())
							.setUserName(a.getUserName()).setName(a.getName()).build());
				} else {
					System.err.println("socket stand-in: JOIN of unknown user " + userId);
				}
				List<ChatData> kept = waiting.remove(userId);
				if (kept != null) {
					for (ChatData chat : kept) {
						send(ch, eCommand.PUSH_CHAT_CONTENT, 0, chat);
					}
				}
				break;
			}
			case LOGOUT: {
				CommonReq req = CommonReq.parseFrom(frame.dat);
				online.remove((long) req.getCmd().getId());
				send(ch, cmd, frame.id, req);
				break;
			}
			case Updata_ACTOR: {
				UpdataActor req = UpdataActor.parseFrom(frame.dat);
				accounts.put(req.getActor().getId(), req.getActor());
				send(ch, cmd, frame.id, req);
				break;
			}
			case CHAT: {
				ChatData chat = ChatData.parseFrom(frame.dat);
				send(ch, cmd, frame.id, chat);
				if (chat.getTo() == 0) {
					for (Map.Entry<Long, Channel> user : online.entrySet()) {
						if (user.getKey() != chat.getFrom()) {
							send(user.getValue(), eCommand.PUSH_CHAT_CONTENT, 0, chat);
						}
					}
				} else if (online.containsKey(chat.getTo())) {
					sendTo(chat.getTo(), eCommand.PUSH_CHAT_CONTENT, chat);
				} else {
					if (!waiting.containsKey(chat.getTo())) {
						waiting.put(chat.getTo(), new ArrayList<ChatData>());
					}
					waiting.get(chat.getTo()).add(chat);
				}
				break;
			}
			case GET_ACTORS: {
				GetActor req = GetActor.parseFrom(frame.dat);
				ActorListAnswer.Builder list = ActorListAnswer.newBuilder();
				Map<Integer, Actor> members = members();
				if (req.getReptype() == eReqType.IdForFind) {
					if (members.containsKey((int) req.getUerId())) {
						list.addActor(members.get((int) req.getUerId()));
					}
				} else {
					for (Actor a : members.values()) {
						if (a.getName().contains(req.getName()) || a.getUserName().contains(req.getName())) {
							list.addActor(a);
						}
					}
				}
				send(ch, cmd, frame.id, list.build());
				break;
			}
			case MAKE_FRIEND: {
				MakeFriend req = MakeFriend.parseFrom(frame.dat);
				long userId = req.getCmd().getId();
				for (long friendId : req.getFriendIdList()) {
					friendsOf(userId).add(friendId);
					sendTo(friendId, cmd, req);
				}
				send(ch, cmd, frame.id, req);
				break;
			}
			case REPLY_MAKE_FRIEND: {
				ReplyMakeFriend req = ReplyMakeFriend.parseFrom(frame.dat);
				long userId = req.getCmd().getId();
				if (req.getReply() == eMakeFriendReply.REJECT) {
					friendsOf(req.getUerId()).remove(userId);
				}
				sendTo(req.getUerId(), cmd, req);
				send(ch, cmd, frame.id, req);
				break;
			}
			case GET_FRIENDS: {
				long userId = CommonReq.parseFrom(frame.dat).getCmd().getId();
				ActorListAnswer.Builder list = ActorListAnswer.newBuilder();
				for (long friendId : friendsOf(userId)) {
					list.addActor(actor(friendId));
				}
				send(ch, cmd, frame.id, list.build());
				break;
			}
			case GET_FANS: {
				long userId = CommonReq.parseFrom(frame.dat).getCmd().getId();
				ActorListAnswer.Builder list = ActorListAnswer.newBuilder();
				for (Map.Entry<Long, Set<Long>> f : friends.entrySet()) {
					if (f.getValue().contains(userId)) {
						list.addActor(actor(f.getKey()));
					}
				}
				send(ch, cmd, frame.id, list.build());
				break;
			}
			case Send_ForumBBS_Message: {
				ForumBBS post = ForumBBS.parseFrom(frame.dat).toBuilder().setMssageId(++lastPostId)
						.setScanCount(0).setZhanCount(0).build();
				posts.add(post);
				send(ch, cmd, frame.id, post);
				break;
			}
			case Get_ForumBBS_Message: {
				long page = CommonReq.parseFrom(frame.dat).getArg1();
				getForumBBS.Builder list = getForumBBS.newBuilder();
				for (long i = posts.size() - 1 - page * PAGE_SIZE, n = 0; i >= 0 && n < PAGE_SIZE; i--, n++) {
					list.addForum(posts.get((int) i));
				}
				send(ch, cmd, frame.id, list.build());
				break;
			}
			case Send_ForumBBS_Scan:
			case Send_ForumBBS_Zhan: {
				SendScanOrZhan req = SendScanOrZhan.parseFrom(frame.dat);
				int i = findPost(req.getMssageId());
				if (i < 0) {
					return;
				}
				ForumBBS post = posts.get(i);
				posts.set(i, cmd == eCommand.Send_ForumBBS_Scan
						? post.toBuilder().setScanCount(post.getScanCount() + 1).build()
						: post.toBuilder().setZhanCount(post.getZhanCount() + 1).build());
				send(ch, cmd, frame.id, req);
				break;
			}
			case ReplyBBS_Message: {
				ReplyBBS req = ReplyBBS.parseFrom(frame.dat);
				if (findPost(req.getMssageId()) >= 0) {
					send(ch, cmd, frame.id, req);
				}
				break;
			}
			default:
				System.err.println("socket stand-in: no answer for " + cmd);
				break;
		}
	}
}

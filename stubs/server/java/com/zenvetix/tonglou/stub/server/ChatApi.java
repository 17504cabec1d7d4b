// Stand-in for the app's server: chat rooms, chat messages (relayed over the im channel), inner messages and pushes.
package com.zenvetix.tonglou.stub.server;

import com.zenvetix.tonglou.stub.server.StubServer.M;
import com.zenvetix.tonglou.stub.server.StubServer.Req;
import com.zenvetix.tonglou.stub.server.StubServer.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static com.zenvetix.tonglou.stub.server.StubServer.*;

final class ChatApi {
	static void install(StubServer s) {
		s.on("/chat/createChatRoom", r -> createRoom(s, r));
		s.on("/chat/createSpecialChatRoom", r -> createRoom(s, r));
		s.on("/chat/getChatRoomList", r -> {
			List<M> found = new ArrayList<>();
			for (M room : s.rooms.values()) {
				if (members(room).contains(r.me().id) && !r.me().hidden.contains(room.lng("chatRoomId"))) {
					found.add(view(r.me(), room));
				}
			}
			return ok("chatRooms", found);
		});
		s.on("/chat/getChatRoomDetail", r -> {
			M room = room(s, r, false);
			List<Long> members = members(room);
			int max = r.s("maxMemberCount") == null ? members.size() : (int) Math.min(members.size(), r.l("maxMemberCount"));
			return ok("chatRoomInfo", view(r.me(), room), "memberList", members.subList(0, max));
		});
		s.on("/chat/joinChatRoom", r -> {
			M room = room(s, r, true);
			for (long id : r.ids("userIds")) {
				s.user(id);
				if (!members(room).contains(id)) {
					members(room).add(id);
				}
			}
			return ok();
		});
		s.on("/chat/leaveChatRoom", r -> {
			M room = room(s, r, true);
			List<Long> leaving = r.ids("userIds");
			if (room.lng("ownerId") != r.me().id && !leaving.equals(Arrays.asList(r.me().id))) {
				return err("0", "只有群主可以移除成员");
			}
			members(room).removeAll(leaving);
			return ok();
		});
		s.on("/chat/updateChatRoom", r -> {
			room(s, r, true).putAll(m("title", r.s("title"), "lastUpdateTime", System.currentTimeMillis()));
			return ok();
		});
		s.on("/chat/hideChatRoom", r -> {
			r.me().hidden.add(room(s, r, true).lng("chatRoomId"));
			return ok();
		});
		s.on("/chat/blockChatRoomPush", r -> {
			long id = room(s, r, true).lng("chatRoomId");
			if (r.b("needPush")) {
				r.me().roomPushBlock.remove(id);
			} else {
				r.me().roomPushBlock.add(id);
			}
			return ok();
		});
		s.on("/chat/blockUserChat", r -> block(s, r, r.me().chatBlock, r.b("isBlock")));
		s.on("/chat/blockUserPush", r -> block(s, r, r.me().pushBlock, !r.b("needPush")));
		s.on("/chat/getBlockUsers", r -> new ArrayList<>(r.me().pushBlock));
		s.on("/chat/getChatBlockUsers", r -> new ArrayList<>(r.me().chatBlock));
		s.on("/im/send", r -> {
			User me = r.me();
			M msg = message(s, r);
			msg.remove("chatRoomId");
			for (Object to : (List<?>) msg.getOrDefault("receivers", new ArrayList<>())) {
				User u = s.user(Long.parseLong(to.toString()));
				if (!u.chatBlock.contains(me.id) && !u.black.contains(me.id)) {
					s.push(u.id, msg);
				}
			}
			return ok();
		});
		s.on("/im/sendChat", r -> {
			M room = room(s, r, true), msg = message(s, r);
			msg.put("chatRoomId", room.lng("chatRoomId"));
			s.roomMessages.computeIfAbsent(room.lng("chatRoomId"), k -> new ArrayList<>()).add(msg);
			room.putAll(m("lastMessage", msg.get("content"), "lastMessageSender", r.me().id, "lastUpdateTime", msg.get("createTime")));
			for (long id : members(room)) {
				s.user(id).hidden.remove(room.lng("chatRoomId"));
				if (id != r.me().id) {
					s.push(id, msg);
				}
			}
			return ok();
		});
		s.on("/im/getChatHistory", r -> {
			M room = room(s, r, true);
			List<M> found = new ArrayList<>();
			for (M msg : s.roomMessages.getOrDefault(room.lng("chatRoomId"), new ArrayList<>())) {
				if (msg.lng("id") > r.l("lastMessageId") && (r.s("maxCount") == null || found.size() < r.l("maxCount"))) {
					found.add(msg);
				}
			}
			return ok("messageList", found);
		});
		s.on("/im/disconnect", r -> {
			if (r.l("userId") != r.me().id) {
				throw new Fail(400);
			}
			s.disconnect(r.me());
			return ok();
		});
		s.on("/message/getUnReadMsg", r -> {
			User me = r.me();
			List<M> found = new ArrayList<>();
			for (Iterator<M> i = (r.l("msgType") == 5 ? me.pending : me.inbox).iterator(); i.hasNext();) {
				M msg = i.next();
				if (msg.lng("name") == r.l("msgType") && msg.lng("id") > r.l("lastMsgId") && !msg.is("read")
						&& (r.s("maxCount") == null || found.size() < r.l("maxCount"))) {
					found.add(msg);
					if (r.l("msgType") == 5) {
						i.remove();
					} else {
						msg.put("read", true);
					}
				}
			}
			return found;
		});
		s.on("/message/getUnReadMsgList", r -> {
			List<M> found = new ArrayList<>();
			for (M msg : r.me().inbox) {
				if (msg.lng("name") == r.l("msgType") && !msg.is("read") && (r.s("maxCount") == null || found.size() < r.l("maxCount"))) {
					found.add(copy(msg));
					msg.put("read", true);
				}
			}
			return ok("messageList", found, "feedList", new ArrayList<>());
		});
		s.on("/message/getMsg", r -> {
			for (M msg : r.me().inbox) {
				if (msg.lng("id") == r.l("msgId")) {
					msg.put("read", true);
					return msg;
				}
			}
			throw new Fail(404);
		});
		s.on("/message/sendPush", r -> {
			User me = r.me(), to = s.user(r.l("receiver"));
			if (!to.pushBlock.contains(me.id) && !to.black.contains(me.id)) {
				to.inbox.add(m("id", s.id(), "name", 0L, "sender", String.valueOf(me.id), "receivers", Arrays.asList(String.valueOf(to.id)),
						"content", r.s("message"), "extraPayload", r.json("payloadJson"), "createTime", System.currentTimeMillis()));
			}
			return ok();
		});
	}

	static List<Long> members(M room) {
		return (List<Long>) room.get("lastMemberList");
	}

	/** The room of the request's chatRoomId; the caller must be in it when member is set. */
	private static M room(StubServer s, Req r, boolean member) {
		M room = s.rooms.get(r.l("chatRoomId"));
		if (room == null || member && !members(room).contains(r.me().id)) {
			throw new Fail(400);
		}
		return room;
	}

	private static M view(User u, M room) {
		M v = ok(room);
		v.put("pushBlocked", u.roomPushBlock.contains(room.lng("chatRoomId")));
		return v;
	}

	private static M createRoom(StubServer s, Req r) {
		List<Long> members = new ArrayList<>(Arrays.asList(r.me().id));
		for (long id : r.ids("userIds")) {
			s.user(id);
			if (!members.contains(id)) {
				members.add(id);
			}
		}
		M room = m("chatRoomId", s.id(), "ownerId", r.me().id, "title", r.s("title"), "chatRoomType", r.s("chatRoomType"), "extra", r.s("extra"),
				"lastUpdateTime", System.currentTimeMillis(), "lastMemberList", members);
		s.rooms.put(room.lng("chatRoomId"), room);
		return view(r.me(), room);
	}

	/** The sent message (MessageBean) with the server's id and time and the caller as sender. */
	private static M message(StubServer s, Req r) {
		M msg = r.json("message");
		if (msg == null) {
			throw new Fail(400);
		}
		msg.putAll(m("id", s.id(), "sender", String.valueOf(r.me().id), "createTime", System.currentTimeMillis()));
		return msg;
	}

	private static M block(StubServer s, Req r, java.util.Set<Long> set, boolean block) {
		long id = s.user(r.l("blockUserId")).id;
		if (block) {
			set.add(id);
		} else {
			set.remove(id);
		}
		return ok();
	}
}

/*
 * Tests the one-to-one and room chat flows end to end against the test server, with several
 * accounts taking turns on one simulated device. Each test sends from one account, then switches
 * to the peer's account and checks its stored history and its screens. user() signs in and purges
 * leftover chats. online() also loads the managers, so that user's im channel runs. The screen
 * helpers drive ChatDetailActivity through its input box, list adapter and fragment. Calls must
 * keep test order: the sender's messages are confirmed as stored before the peer signs in, because
 * the shared ChatManager serves whichever user is signed in.
 */
package com.zenvetix.tonglou.business.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.ServerTest;
import com.zenvetix.tonglou.bean.ChatRoomDetailBean;
import com.zenvetix.tonglou.bean.MessageBean;
import com.zenvetix.tonglou.business.BadgeMananger;
import com.zenvetix.tonglou.business.ContextManager;
import com.zenvetix.tonglou.business.FaceManager;
import com.zenvetix.tonglou.business.ServerConfigManager;
import com.zenvetix.tonglou.business.UserManager;
import com.zenvetix.tonglou.data.AudioInfo;
import com.zenvetix.tonglou.data.ChatHistorySnapshot;
import com.zenvetix.tonglou.data.ChatMessage;
import com.zenvetix.tonglou.data.ChatMessageContent;
import com.zenvetix.tonglou.data.Face;
import com.zenvetix.tonglou.module.chat.detail.BaseChatFragment;
import com.zenvetix.tonglou.module.chat.detail.ChatDetailActivity;
import com.zenvetix.tonglou.module.chat.detail.ChatDetailViewAdapter;
import com.zenvetix.tonglou.module.home.HomeActivity;
import com.zenvetix.tonglou.network.GeneralHttpGetRequest;
import com.zenvetix.tonglou.network.NetworkTask;
import com.zenvetix.tonglou.network.SimpleResponse;
import com.zenvetix.tonglou.network.chat.SendChatMessageRequest;
import com.zenvetix.tonglou.ui.KeyboardInputBoxView;
import com.zenvetix.tonglou.ui.LoadingOnTopListView;
import com.zenvetix.tonglou.util.FlowUtil;
import com.zenvetix.tonglou.util.LocalMediaFileUtil;

public class ChatJobsTest extends ServerTest {

	/**
	 * phone.substring(9) in user() takes the last two digits for the display name, e.g.
	 * "13940000001" gives "用户01".
	 */
	static final String PA = "13940000001", PB = "13940000002", PC = "13940000003";

	/**
	 * A singleton, so its connection state and caches carry over between sign-ins within a test.
	 */
	final ChatManager chat = ChatManager.getInstance();
	/**
	 * Holds the ids already purged by this instance. JUnit 4 builds a fresh instance for each
	 * test, so the first user() call of every test also sweeps every leftover chat.
	 */
	final Set<Long> known = new HashSet<Long>();

	@After
	public void offline() {
		// Closes the im channel so the next test's sign-ins start unconnected.
		chat.stopConnect();
	}

	/** Signs this phone's user up or in and reloads the context as login does, without opening the im channel. */
	long user(String phone) {
		// The previous user's channel is dropped before the account switches.
		chat.stopConnect();
		long id = signUp(phone, "用户" + phone.substring(9), "PASSENGER").getUserId();
		// await waits for the callback; the test fails here if the context reload reports no
		// success.
		assertTrue(this.<Void>await(l -> ContextManager.getInstance().reloadContextFromServer(app, l)).success);
		// earlier tests left chats on this device, some under these users' ids: deleted as the chat list does
		chat.init(app);
		List<Long> stale = new ArrayList<Long>();
		// Only the first call in a test sweeps everything: room chats are cleared by room id, and
		// one-to-one chats are collected by peer uid.
		if (known.isEmpty()) {
			for (ChatHistorySnapshot s : chat.getChatHistorySnapshotsCopy()) {
				if (s.getChatRoomId() != null) {
					chat.clearChatRoomHistoryMessage(app, Arrays.asList(s.getChatRoomId()), null);
				} else {
					stale.add(s.getUid());
				}
			}
		}
		// A given id is purged only once per test. In the unread test, the second user(PB) finds b
		// already known and so keeps the messages A and C sent.
		if (known.add(id)) {
			stale.add(id);
		}
		// Runs even when the list is empty; with a null listener the clear is not waited for.
		chat.clearChat1v1HistoryMessage(app, stale, null);
		return id;
	}

	/** Signs in on this phone as the login screens do: managers loaded, this user's im channel opened. */
	long online(String phone) {
		long id = user(phone);
		FlowUtil.loadManagers(app);
		return id;
	}

	/**
	 * Turns a ChatManager callback query into a return value. r[1] takes the ok flag, so a null
	 * result still ends the wait, and r[0] takes the value.
	 */
	@SuppressWarnings("unchecked")
	<T> T ask(Consumer<ChatManager.IChatMessageActionResult<T>> query) {
		Object[] r = new Object[2];
		query.accept((ok, v) -> {
			r[0] = v;
			r[1] = ok;
		});
		idleUntil(() -> r[1] != null);
		return (T) r[0];
	}

	/** The conversation with this user as its screen loads it. */
	List<ChatMessage> history(long uid) {
		return ask(l -> chat.searchChat1V1MessageHistory(uid, 26, 20, 0, l));
	}

	/** The unread badge of the chat with this user on the home screen's chat list; "" when none shows. */
	static String badge(ActivityController<HomeActivity> home, long uid) {
		// Expects the chat tab's fragment to be in R.id.content already; the unread test switches
		// tabs and runs pending transactions first.
		ListView list = (ListView) home.get().getFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ChatHistorySnapshot) list.getAdapter().getItem(i)).getUid() == uid) {
				// Builds a fresh row view from the adapter, so a row need not be on screen. The
				// first row whose uid matches decides the result.
				TextView badge = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.badge);
				return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
			}
		}
		return "";
	}

	/** Waits until n messages to this user are stored as sent (the device keeps its table by the user then signed in). */
	void stored(long to, int n) {
		// The count and the sent status must both hold in one poll, so a message still sending
		// keeps the wait going.
		idleUntil(() -> history(to).size() == n && history(to).stream().allMatch(m -> m.getStatus() == ChatMessage.MSG_STATUS_SEND_DONE));
	}

	/** The one-to-one chat screen with this user, with the intent FlowUtil.startChat1v1 builds. */
	ActivityController<ChatDetailActivity> open(long uid) {
		// setup() runs the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(ChatDetailActivity.class,
				new Intent(app, ChatDetailActivity.class).putExtra(ChatDetailActivity.KEY_L_USER_ID, uid)).setup();
	}

	static BaseChatFragment fragment(ActivityController<ChatDetailActivity> screen) {
		return (BaseChatFragment) screen.get().getFragmentManager().findFragmentById(R.id.content);
	}

	static ListView list(ActivityController<ChatDetailActivity> screen) {
		return ((LoadingOnTopListView) screen.get().findViewById(R.id.loadingOnTopListView)).getInnerListView();
	}

	static List<ChatMessage> rows(ActivityController<ChatDetailActivity> screen) {
		List<ChatMessage> rows = ((ChatDetailViewAdapter) list(screen).getAdapter()).getCurrentMessageList();
		// A missing list counts as empty, so polls can compare sizes before the first load.
		return rows == null ? new ArrayList<ChatMessage>() : rows;
	}

	static KeyboardInputBoxView keyboard(ActivityController<ChatDetailActivity> screen) {
		return (KeyboardInputBoxView) screen.get().findViewById(R.id.im_chat_input_box);
	}

	void type(ActivityController<ChatDetailActivity> screen, String text) {
		// append keeps any text already in the box, such as a face inserted earlier; type(screen,
		// "") only presses send.
		keyboard(screen).getEditText().append(text);
		keyboard(screen).findViewById(R.id.send_button).performClick();
	}

	boolean rowsDone(ActivityController<ChatDetailActivity> screen, int n, int status) {
		return rows(screen).size() == n && rows(screen).stream().allMatch(m -> m.getStatus() == status);
	}

	void shownSent(ActivityController<ChatDetailActivity> screen, long to, int n) {
		// Waits for the screen rows first, then for the same messages in storage.
		idleUntil(() -> rowsDone(screen, n, ChatMessage.MSG_STATUS_SEND_DONE));
		stored(to, n);
	}

	@Test
	public void textSentOnTheChatScreenReachesThePeerOverTheImChannel() {
		// b is created first without a channel; a is signed in last and stays the active user.
		long b = user(PB), a = online(PA);
		ActivityController<ChatDetailActivity> screen = open(b);
		type(screen, "明早七点楼下见");
		shownSent(screen, b, 1);

		// Signing B in with the channel open is what delivers the waiting message into B's table
		// under a.
		online(PB);
		idleUntil(() -> history(a).size() == 1);
		assertEquals("明早七点楼下见", history(a).get(0).getContent().getContent());
		assertEquals(a, ChatMessage.getSenderLongValue(history(a).get(0)));
		ActivityController<ChatDetailActivity> peer = open(a);
		idleUntil(() -> rows(peer).size() == 1);
		assertEquals("明早七点楼下见", rows(peer).get(0).getContent().getContent());
	}

	@Test
	public void unreadCountsAndTheChatBadgeFollowEachConversationUntilItIsRead() {
		// C sends before A signs in. Tables are kept per signed-in user, so C's table holds 1
		// message while A's grows from 1 to 2.
		long b = user(PB), c = online(PC);
		chat.sendChat1v1TextMessage(app, b, "到了");
		stored(b, 1);
		long a = online(PA);
		chat.sendChat1v1TextMessage(app, b, "一");
		stored(b, 1);
		chat.sendChat1v1TextMessage(app, b, "二");
		stored(b, 2);

		// B's device connects: the messages that waited are fetched in one batch (the step the channel runs first)
		user(PB);
		// Called directly with no channel open, so this batch fetch is the only delivery.
		assertTrue(chat.onPreConnect());
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Switches to the chat tab; the fragment transaction is executed at once so badge() can
		// find the fragment.
		home.get().onChatClicked(null);
		home.get().getFragmentManager().executePendingTransactions();
		// Once A's badge shows, the per-chat badges count messages: "2" for A's two and "1" for
		// C's one.
		idleUntil(() -> !badge(home, a).isEmpty() && BadgeMananger.getInstance().getChatBadgeCount() == 1);
		assertEquals("2", badge(home, a));
		assertEquals("1", badge(home, c));
		assertEquals(Arrays.asList("一", "二"), Arrays.asList(history(a).get(0).getContent().getContent(), history(a).get(1).getContent().getContent()));

		// Opening A's screen and pausing it marks that chat read; C's count is untouched.
		open(a).pause();
		idleUntil(() -> badge(home, a).isEmpty());
		assertEquals("1", badge(home, c));
		assertEquals(1, BadgeMananger.getInstance().getChatBadgeCount());
		open(c).pause();
		idleUntil(() -> BadgeMananger.getInstance().getChatBadgeCount() == 0);
	}

	@Test
	public void aFaceTypedInTheInputBoxShowsAsAnImageOnThePeersScreen() {
		long b = user(PB), a = online(PA);
		ActivityController<ChatDetailActivity> screen = open(b);
		// Placing the cursor after "早" puts the face at offset 1.
		keyboard(screen).getEditText().append("早");
		keyboard(screen).getEditText().setSelection(1);
		keyboard(screen).onKeyboardFaceClicked(FaceManager.getInstance().getFaces(Face.FaceType.Default).get(0));
		// Empty text, so only the send button is pressed.
		type(screen, "");
		shownSent(screen, b, 1);

		online(PB);
		idleUntil(() -> history(a).size() == 1);
		// The stored source holds the face as its bracketed name after the typed text.
		assertEquals("早[微笑]", ChatMessage.contentOfFaceHtmlInfo(history(a).get(0)).getSrc());
		ActivityController<ChatDetailActivity> peer = open(a);
		idleUntil(() -> rows(peer).size() == 1);
		Spanned shown = (Spanned) ((TextView) list(peer).getAdapter().getView(0, null, list(peer))
				.findViewById(R.id.im_chat_message_item_left).findViewById(R.id.chat_content_text).findViewById(R.id.text)).getText();
		ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(1, shown.getSpanStart(spans[0]));
		// The span covers offsets 1 to 5, exactly the four characters of "[微笑]" after "早".
		assertEquals(5, shown.getSpanEnd(spans[0]));
	}

	@Test
	public void aPictureAndAVoiceAreUploadedThenSentAndThePeerFetchesThem() throws Exception {
		long b = user(PB), a = online(PA);
		// A bundled drawable supplies real image bytes, which are later compared with the server's
		// copy.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/face_tn0_1.png")), amr = "#!AMR\n1394".getBytes();
		LocalMediaFileUtil.store(app, "pic-1394.png", png);
		File recording = new File(app.getCacheDir(), "rec-1394.amr");
		Files.write(recording.toPath(), amr);
		ActivityController<ChatDetailActivity> screen = open(b);
		fragment(screen).onSendImageMessage("pic-1394.png");
		shownSent(screen, b, 1);
		// A duration of 2500 is given here; it reads back as 2.
		fragment(screen).onSendVoiceMessage(recording.getPath(), 2500);
		shownSent(screen, b, 2);
		// Once the picture is sent, the manager no longer keeps it among its local resources.
		assertFalse(chat.getKeptLocalResources().contains("pic-1394.png"));

		online(PB);
		idleUntil(() -> history(a).size() == 2);
		ChatMessage voice = history(a).stream().filter(m -> ChatMessage.getContentType(m) == ChatMessage.MSG_TYPE_VOICE).findFirst().get();
		ChatMessage picture = history(a).stream().filter(m -> ChatMessage.getContentType(m) == ChatMessage.MSG_TYPE_IMAGE).findFirst().get();
		assertEquals("pic-1394.png", ChatMessage.contentOfAssetInfo(picture).getAssetId());
		// Fetches the picture by its asset id from the image URL and compares it byte for byte.
		assertArrayEquals(png, NetworkTask.executeSync(new GeneralHttpGetRequest(app,
				ServerConfigManager.getInstance().getImageUrl(app, "pic-1394.png"))).getResponse());
		AudioInfo audio = ChatMessage.contentOfAudioInfo(voice);
		assertEquals(2, audio.getDuration());
		// B's own device holds no copy of the recording: it is downloaded
		new File(LocalMediaFileUtil.getMediaFilePath(app, audio.getAudioId())).delete();
		// The voice file's path comes back in the answer's data and must hold the recorded bytes.
		Answer<String> file = await(l -> chat.requestDownloadVoice(app, audio.getAudioId(), l));
		assertArrayEquals(amr, Files.readAllBytes(Paths.get(file.data)));
	}

	@Test
	public void aSendThatFailsIsMarkedFailedAndItsRetryArrivesOnce() throws Exception {
		long b = user(PB), a = online(PA);
		ActivityController<ChatDetailActivity> screen = open(b);
		// With the server stopped, the send fails.
		server.stop();
		type(screen, "在吗");
		idleUntil(() -> rowsDone(screen, 1, ChatMessage.MSG_STATUS_SEND_FAIL));
		// The first snapshot carries the failed status as well as the screen row.
		assertEquals(ChatMessage.MSG_STATUS_SEND_FAIL, chat.getChatHistorySnapshotsCopy().get(0).getMessageStatus());
		// This query returns one message while the send stands failed, and none once the retry
		// succeeds.
		assertEquals(1, this.<List<ChatMessage>>ask(l -> chat.searchChat1V1MessageHistory(b, 5, 0, 0, l)).size());

		server.start();
		// The retry goes through the row's error icon, as a tap on it would.
		fragment(screen).onChatItemErrorIconClicked(0, rows(screen).get(0));
		shownSent(screen, b, 1);
		assertTrue(this.<List<ChatMessage>>ask(l -> chat.searchChat1V1MessageHistory(b, 5, 0, 0, l)).isEmpty());

		online(PB);
		idleUntil(() -> history(a).size() == 1);
		// The peer gets the message once, with its text unchanged.
		assertEquals("在吗", history(a).get(0).getContent().getContent());
	}

	@Test
	public void chatRoomsAreCreatedJoinedShownAndLeft() {
		// b and c must exist before a creates the room with b.
		long b = user(PB), c = user(PC), a = online(PA);
		ChatRoomDetailBean room = this.<ChatRoomDetailBean>await(
				l -> chat.requestCreateChatRoom(app, "顺路群", new ArrayList<Long>(Arrays.asList(b)), l)).data;
		long id = room.getChatRoomInfo().getChatRoomId();
		assertTrue(chat.isChatRoomExistLocalAndContainUser(id, a) && chat.isChatRoomExistLocalAndContainUser(id, b));
		assertTrue(this.<ChatRoomDetailBean>await(l -> chat.joinChatRoom(app, id, Arrays.asList(c), l)).success);
		assertTrue(this.<ChatRoomDetailBean>await(l -> chat.requestChatRoomDetail(app, id, l)).data.getMemberList().contains(c));
		assertTrue(this.<Void>await(l -> chat.requestDeleteUserInRoom(app, id, Arrays.asList(c), l)).success);
		// After removal, the local room no longer lists c.
		assertFalse(chat.isChatRoomExistLocalAndContainUser(id, c));

		user(PB);
		ChatRoomDetailBean seen = this.<ChatRoomDetailBean>await(l -> chat.requestChatRoomDetail(app, id, l)).data;
		assertEquals("顺路群", seen.getChatRoomInfo().getTitle());
		// The two members left are A and B.
		assertEquals(2, seen.getMemberList().size());
		// a member's message to the room, as the app sends one, reaches the other member
		MessageBean said = new MessageBean();
		said.setSender(String.valueOf(b));
		said.setName(5L);
		said.setAttachmentType("custom");
		said.setChatRoomId(id);
		ChatMessage message = new ChatMessage();
		message.setMessage(said);
		ChatMessageContent text = new ChatMessageContent();
		text.setType("text");
		text.setContent("出发了");
		message.setContent(text);
		assertTrue(new SimpleResponse(NetworkTask.executeSync(new SendChatMessageRequest(app, message))).isSuccess());
		// After B leaves, the room is gone from B's cache.
		assertTrue(this.<Void>await(l -> chat.requestLeaveChatRoom(app, id, l)).success);
		assertNull(chat.getCachedChatRoom(id));
		user(PA);
		// A's view of the room lists only a.
		assertEquals(Arrays.asList(a), this.<ChatRoomDetailBean>await(l -> chat.requestChatRoomDetail(app, id, l)).data.getMemberList());
		// as the im channel does on connecting
		chat.requestReloadAllChatRoomMessage(app, false);
		// Polls the room history until the message sent by B shows up.
		idleUntil(() -> this.<List<ChatMessage>>ask(l -> chat.searchChatRoomMessageHistory(id, 26, 20, 0, l)).stream()
				.anyMatch(m -> "出发了".equals(m.getContent().getContent())));
	}

	@Test
	public void aBlockedUsersMessagesNeverReachTheBlocker() {
		// b signs in last, so B is the one who blocks A and toggles chat with C.
		long a = user(PA), c = user(PC), b = user(PB);
		// as the user profile screen's blacklist item does
		assertTrue(this.<Void>await(l -> UserManager.getInstance().addBlackUser(app, a, l)).success);
		// Chat with C is turned off and then on again, so only A stays blocked.
		assertTrue(this.<Void>await(l -> chat.requestMarkUserChatEnable(app, c, false, l)).success);
		assertFalse(chat.isChatEnableForUser(c));
		assertTrue(this.<Void>await(l -> chat.requestMarkUserChatEnable(app, c, true, l)).success);
		assertTrue(chat.isChatEnableForUser(c));
		online(PA);
		chat.sendChat1v1TextMessage(app, b, "在吗");
		stored(b, 1);
		online(PC);
		chat.sendChat1v1TextMessage(app, b, "到了");
		stored(b, 1);

		// Once C's message has arrived, A's can be checked: the assertion expects none.
		online(PB);
		idleUntil(() -> history(c).size() == 1);
		assertTrue(history(a).isEmpty());
	}
}

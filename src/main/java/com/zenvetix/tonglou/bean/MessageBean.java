/*
 * Carries one push or chat message as a mutable bean: int MESSAGE_NAME_* codes and string
 * attachment-type constants, plain properties for sender, receivers, content, timing and payloads,
 * and static helpers that read or compare instances. Jackson's NON_NULL setting drops null object
 * properties from serialized output, while primitive fields such as id, createTime, count, name
 * and read are always written, with 0 or false when unset. The parse and compare helpers catch
 * exceptions themselves, print the stack trace and return 0 or false instead of throwing.
 */
package com.zenvetix.tonglou.bean;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**@Description <p>消息对象.</p>
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MessageBean {
	
	/**
	 * 系统消息/应用通知
	 * */
	public static final int MESSAGE_NAME_SYSTEM_NOTIFICATION = 0;
	
	/**
	 * 邀请上豆聊平台
	 * */
	public static final int MESSAGE_NAME_IM_INVITE = 5;
	
	/**
	 * 重复登录
	 * */
	public static final int MESSAGE_NAME_DUPLICATE_LOGIN = 49;
	
	/**
	 * 上豆聊有新消息 该消息可能是为到达的新消息/未读的我关注的用户的新Feed/未确认的动态评论
	 * */
	public static final int MESSAGE_NAME_NEWS = 51;
	
	/**
	 * 有新的活动消息
	 * */
	public static final int MESSAGE_NAME_ACTIVITY = 52;
	
	/** 有新的兑换好物 */
	public static final int MESSAGE_NAME_NEW_COIN_GOOD = 53;
	
	/**
	 * 推荐用户消息
	 * */
	public static final int MESSAGE_NAME_RECOMMEND_USER = 54;
	
	/**
	 * 提醒完善个人信息
	 * */
	public static final int MESSAGE_NAME_EDIT_PROFILE = -99;
	
	/**
	 *打开App
	 * */
	public static final int MESSAGE_NAME_OPEN_APP = -98;
	
	/**
	 * 新区用户
	 * */
	public static final int MESSAGE_NAME_NEW_ZONE_USERS = -97;
	/**
	 * 抢单通知消息
	 */
	public static final int MESSAGE_NAME_QIANG_DAN_MATCH = 67;
	
	public static final int MESSAGE_NAME_QIANG_DAN_SUCCESS = 66;
	/**
	 * 有新的需求推送
	 */
	public static final int MESSAGE_NAME_NEWDEMAND = 69;
	/**
	 * 取消需求  即删除需求
	 * 例如:
	 * 帖子无效
	 * 私单链接过期
	 * 已结单
	 */
	public static final int MESSAGE_NAME_DEMAND_CANCEL = 68;
	/**
	 * 我更新了头像
	 */
	public static final int MESSAGE_NAME_CHANGEAVATAR = 71;
	
	/**
	 * 拼车订单付款消息
	 */
	public static final int MESSAGE_NAME_CARPOOL_PAY_ORDER = 48;
	/**
	 * Has the same value 48 as MESSAGE_NAME_CARPOOL_PAY_ORDER, so a numeric check against either
	 * constant matches both.
	 */
	public static final int MESSAGE_NAME_CARPOOL_HAD_PAY = 48;
	
	public static final int MESSAGE_NAME_CARPOOL_REMIND_ORDER = 38;
	
	
	/**
	 * 拼车订单的状态变更推送, 由双方均接收
	 */
	public static final int MESSAGE_NAME_ORDER_CANCEL = 39;
	
	/**
	 * 拼车提供者：发布Offer后收到的匹配乘客信息
	 */
	public static final int MESSAGE_NAME_CARPOOL_OFFER_GET_MATCHED_PASSENGER = 55;
	
	/**
	 * 拼车需求者：发布Passenger后收到的匹配Offer信息
	 */
	public static final int MESSAGE_NAME_CARPOOL_PASSENGER_GET_MATCHED_OFFER = 56;
	
	/**
	 * 乘客需求者请求评论司机的通知：
	 * 
	 * 仅乘客接受
	 */
	public static final int MESSAGE_NAME_CARPOOL_PASSENGER_ADD_COMMENT = 58;
	
	/**
	 * 乘客需求者请求评论乘客的通知
	 * 仅司机接受
	 */
	public static final int MESSAGE_NAME_CARPOOL_OFFER_ADD_COMMENT = 59;
	
	public static final int MESSAGE_NAME_CARPOOL_GOT_ON = 63;
	
	public static final int MESSAGE_NAME_CARPOOL_GOT_OFF = 64;
	/**
	 * 优惠券快到期的推送
	 */
	public static final int MESSAGE_NAME_CARPOOL_VOUCHER_EXPIRE = 65;
	
	
	
	/**
	 * The attachment types from here through carpool_order_addr are all marked deprecated;
	 * MESSAGE_ATTACHMENT_TYPE_CUSTOM below is the only attachment type constant without that mark.
	 */
	@Deprecated
	public static final String MESSAGE_ATTACHMENT_TYPE_MEET = "meet";
	
	@Deprecated
	public static final String MESSAGE_ATTACHMENT_TYPE_VOICE = "voice";
	
	@Deprecated
	public static final String MESSAGE_ATTACHMENT_TYPE_IMAGE = "image";
	
	@Deprecated
	public static final String MESSAGE_ATTACHMENT_TYPE_VIDEO = "video";
	
	@Deprecated
	public static final String MESSAGE_ATTACHMENT_TYPE_FACE = "face";
	@Deprecated
	public static final String MESSAGE_ATTACHMENT_TYPE_FACE_HTML = "face_html";
	@Deprecated
	public static final String MESSAGE_ATTACHMENT_TYPE_EDIT_CHATROOM_TITLE = "edit_chatroom_title";
	@Deprecated
	public static final String MESSAGE_ATTACHMENT_TYPE_CARPOOL_INFO = "carpool_info";

	@Deprecated
	public static final String MESSAGE_ATTACHMENT_TYPE_CARPOOL_ORDER_ADDRESS = "carpool_order_addr";
	
	public static final String MESSAGE_ATTACHMENT_TYPE_CUSTOM = "custom";
	
	private String message;
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Both carpool source flags are primitives, so they start false and are always serialized,
	 * with no null state for unknown.
	 */
	private boolean isMessageFromCarpoolOffer;
	
	private boolean isMessageFromCarpoolPassenger;
	
	public boolean isMessageFromCarpoolPassenger() {
		return isMessageFromCarpoolPassenger;
	}
	public void setMessageFromCarpoolPassenger(boolean isMessageFromCarpoolPassenger) {
		this.isMessageFromCarpoolPassenger = isMessageFromCarpoolPassenger;
	}
	public boolean isMessageFromCarpoolOffer() {
		return isMessageFromCarpoolOffer;
	}
	public void setMessageFromCarpoolOffer(boolean isMessageFromCarpoolOffer) {
		this.isMessageFromCarpoolOffer = isMessageFromCarpoolOffer;
	}
	/**
	 * ID.
	 */
	private long id;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * 消息发送者
	 */
	private String sender;
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	/**
	 *消息接收者.
	 */
	private List<String> receivers;
	
	/**
	 * Returns the stored list reference itself, so changes a caller makes to it show up here and
	 * in getReceiverLongValue.
	 */
	public List<String> getReceivers() {
		return receivers;
	}
	public void setReceivers(List<String> receivers) {
		this.receivers = receivers;
	}
	
	private String attachmentType;
	
	public String getAttachmentType() {
		return attachmentType;
	}
	public void setAttachmentType(String attachmentType) {
		this.attachmentType = attachmentType;
	}
	
	/**
	 * Primitive, so an unset attachment ID reads and serializes as 0 rather than being omitted
	 * like a null attachmentType.
	 */
	private long attachmentId;
	
	public long getAttachmentId() {
		return attachmentId;
	}
	public void setAttachmentId(long attachmentId) {
		this.attachmentId = attachmentId;
	}
	private String title;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	private String icon;
	
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	private String content;
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * timestamp.
	 */
	private long createTime;
	
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	/**
	 *  优先级 .
	 */
	private long priority;
	
	public long getPriority() {
		return priority;
	}
	public void setPriority(long priority) {
		this.priority = priority;
	}
	
	/** 系统总的未读消息数. */
	private long count;
	
	public long getCount() {
		return count;
	}
	public void setCount(long count) {
		this.count = count;
	}
	
	/**
	 * 聊天室的ID.
	 */
	private Long chatRoomId;
	
	public Long getChatRoomId() {
		return chatRoomId;
	}
	public void setChatRoomId(Long chatRoomId) {
		this.chatRoomId = chatRoomId;
	}
	
	/**
	 * Defaults to 0, the same value as MESSAGE_NAME_SYSTEM_NOTIFICATION, so the number alone does
	 * not show whether it was ever set.
	 */
	private long name;
	
	public long getName() {
		return name;
	}
	public void setName(long name) {
		this.name = name;
	}
	private String status;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * 扩展负载.
	 */
	private Map<String, String> extraPayload;
	
	public Map<String, String> getExtraPayload() {
		return extraPayload;
	}
	public void setExtraPayload(Map<String, String> extraPayload) {
		this.extraPayload = extraPayload;
	}
	
	/**
	 * 是否需要发送到IM
	 */
	private Boolean needImPush;
	public Boolean isNeedImPush() {
		return needImPush;
	}
	public void setNeedImPush(Boolean needImPush) {
		this.needImPush = needImPush;
	}
	/**
	 * IM的推送文案
	 */
	private String imPushContent;

	public String getImPushContent() {
		return imPushContent;
	}
	public void setImPushContent(String content) {
		this.imPushContent = content;
	}
	
	/**
	 * 表情名称
	 */
	private String faceName;
	public String getFaceName() {
		return faceName;
	}
	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}
	
	private String alt;
	public String getAlt() {
		return alt;
	}
	public void setAlt(String alt) {
		this.alt = alt;
	}
	/**
	 * Returns true only for a non-null message whose chatRoomId is non-null; a null message yields
	 * false instead of throwing.
	 */
	public static boolean isChatRoomMessage(MessageBean message){
		if(message != null && message.getChatRoomId() != null){
			return true;
		}
		return false;
	}
	/**
	 * Parses the sender string as a long; any failure, such as a null message, a null sender or
	 * text like "abc", prints the stack trace and returns 0, so sender "123" gives 123 but 0 is
	 * also the failure result.
	 */
	public static final long getSenderLongValue(MessageBean message){
		long longSender = 0;
		try{
			longSender = Long.parseLong(message.getSender());
		}catch(Exception e){
			e.printStackTrace();
		}
		return longSender;
	}
	/**
	 * Same parse-or-0 rule for the receiver at index: receivers ["5", "x"] give 5 for index 0, and
	 * 0 for index 1, for index 2 or for a null list.
	 */
	public static final long getReceiverLongValue(MessageBean message, int index) {
		long longReceiver = 0;
		try{
			longReceiver = Long.parseLong(message.getReceivers().get(index));
		}catch(Exception e){
			e.printStackTrace();
		}
		return longReceiver;
	}
	@Deprecated
	public static final boolean isSameMessage(MessageBean message1, MessageBean message2){
		boolean retValue = false;
		if(message1 != message2){
			if(message1 == null || message2 == null){
				return retValue;
			}
			try{
				// Without a matching positive ID, compare sender and creation time instead
				if( message1.getId() <= 0 || message1.getId() != message2.getId() ){
					if( !message1.getSender().equals(message2.getSender()) ){
						return retValue;
					}
					if( message1.getCreateTime() != message2.getCreateTime() ){
						return retValue;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				return retValue;
			}
		}
		return true;
	}
	

    /**
     * Nested remind and feed beans; when null they are omitted from serialized output.
     */
    private RemindBean remind;
	public RemindBean getRemind() {
		return remind;
	}
	public void setRemind(RemindBean remind) {
		this.remind = remind;
	}
	private FeedBean feed;
	public FeedBean getFeed() {
		return feed;
	}
	public void setFeed(FeedBean feed) {
		this.feed = feed;
	}
	/**
	 * Primitive, so every message serializes a read value, false unless set.
	 */
	private boolean read;
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
	private String pushType;

	public String getPushType() {
		return pushType;
	}
	public void setPushType(String pushType) {
		this.pushType = pushType;
	}
	/**
	 * Holds untyped values, unlike the String-only extraPayload map above; like it, a null map is
	 * left out of serialized output.
	 */
	private Map<String, Object> pushPayload;

	public Map<String, Object> getPushPayload() {
		return pushPayload;
	}
	public void setPushPayload(Map<String, Object> pushPayload) {
		this.pushPayload = pushPayload;
	}

	
}

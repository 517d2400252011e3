/*
 * Mutable bean for one direct message, sent or received, filled through setters and read back
 * through getters with no checks or conversion. A sent/received flag, several ids, text and date
 * strings, image URLs and three optional payload objects (game item, game invite, attachment) sit
 * side by side, so callers decide which fields matter for a given message.
 */
package com.daldavel.hub.api.resource.dm;

public class DirectMessage {
	
	//수신된 메시지 구분
	private boolean isSendMessage;
	
	//수신된 메시지일때 사용하는 항목
	private String msgId;
	private String opponentUserUid;
	/**
	 * Created eagerly, so getMessageViaInfo returns a non-null object unless setMessageViaInfo is
	 * given null.
	 */
	private MessageViaInfo messageViaInfo = new MessageViaInfo();
	
	//송신/수신 메시지 공용
	private String msgContext;
	/**
	 * Kept as the raw string it was set with; no date parsing or format check happens here.
	 */
	private String writeDate;
	private boolean isNew;
	
	private String attachedImageThumbURL;
	private String attachedImageURL;
	
	/**
	 * The optional payloads default to null and stay null until set, so readers must null-check
	 * getHubgameitem and getHubgameinvite before use.
	 */
	private GameItemDM hubgameitem = null;
	
	private GameInviteDM hubgameinvite = null;
	
	/**
	 * These id fields are separate from msgId and opponentUserUid; nothing here copies or
	 * reconciles values between them.
	 */
	private String senderuid;
	private String recipientuid;
	private String viaid;
	private String from;
	
	//멀티메시지 첨부 처리
	private Attachment attachment = null;
	
	public boolean isSendMessage() {
		return isSendMessage;
	}
	/**
	 * Bean-style setter name for the isSendMessage flag, matching the isSendMessage getter.
	 */
	public void setSendMessage(boolean isSendMessage) {
		this.isSendMessage = isSendMessage;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getOpponentUserUid() {
		return opponentUserUid;
	}
	public void setOpponentUserUid(String opponentUserUid) {
		this.opponentUserUid = opponentUserUid;
	}
	public MessageViaInfo getMessageViaInfo() {
		return messageViaInfo;
	}
	public void setMessageViaInfo(MessageViaInfo messageViaInfo) {
		this.messageViaInfo = messageViaInfo;
	}
	public String getMsgContext() {
		return msgContext;
	}
	public void setMsgContext(String msgContext) {
		this.msgContext = msgContext;
	}
	public String getWriteDate() {
		return writeDate;
	}
	public void setWriteDate(String writeDate) {
		this.writeDate = writeDate;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	public String getAttachedImageThumbURL() {
		return attachedImageThumbURL;
	}
	public void setAttachedImageThumbURL(String attachedImageThumbURL) {
		this.attachedImageThumbURL = attachedImageThumbURL;
	}
	public String getAttachedImageURL() {
		return attachedImageURL;
	}
	public void setAttachedImageURL(String attachedImageURL) {
		this.attachedImageURL = attachedImageURL;
	}
	public GameItemDM getHubgameitem() {
		return hubgameitem;
	}
	public void setHubgameitem(GameItemDM hubgameitem) {
		this.hubgameitem = hubgameitem;
	}
	public GameInviteDM getHubgameinvite() {
		return hubgameinvite;
	}
	public void setHubgameinvite(GameInviteDM hubgameinvite) {
		this.hubgameinvite = hubgameinvite;
	}
	public String getSenderuid() {
		return senderuid;
	}
	public void setSenderuid(String senderuid) {
		this.senderuid = senderuid;
	}
	public String getRecipientuid() {
		return recipientuid;
	}
	public void setRecipientuid(String recipientuid) {
		this.recipientuid = recipientuid;
	}
	public String getViaid() {
		return viaid;
	}
	public void setViaid(String viaid) {
		this.viaid = viaid;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	/**
	 * Returns null unless setAttachment was called with an Attachment.
	 */
	public Attachment getAttachment() {
		return attachment;
	}
	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}
}

/*
 * Data holder for one chat message: sender and queue names, content, send time and timestamp,
 * avatar, message type, voice flag and duration, attachment details, and the layout ID the chat
 * list inflates for it. Every value is a string except the layout ID. q_id, q_name, send_time,
 * avatar_url, msg_type_name, isvoicemsg, attachment_url, attachment_name and duration can only be
 * set through the constructor.
 */
package com.td.lib;

public class ChatEntity {
	
	private String q_id;
	private String msg_id;
	
	private String q_name;
	private String send_time;
	private String content;
	private String avatar_url;
	private String msg_type_name;
	/**
	 * Kept as a string, not a boolean, so callers compare its text.
	 */
	private String isvoicemsg;
	private String attachment_url;
	private String attachment_name;
	private String duration;
	private String send_name;
	
	private String attachment_exp;
	private String attachment_size;
	
	private String timestamp;
	
	//布局id
	private int layoutID;
	
	/**
	 * The argument order does not follow the field order: content comes before send_time, and
	 * layoutID sits between attachment_name and duration, so check positions carefully when
	 * calling this constructor.
	 */
	public ChatEntity(String q_id,String msg_id,String q_name, String content,	String send_time,
			String avatar_url,String msg_type_name,String isvoicemsg,String attachment_url,
			String attachment_name,int layoutID,String duration,String send_name,String timestamp,
			String attachment_exp,String attachment_size) {
		super();
		this.q_name = q_name;
		this.content = content;
		this.send_time = send_time;
		this.avatar_url = avatar_url;
		this.layoutID = layoutID;
		this.msg_type_name = msg_type_name;
		this.isvoicemsg = isvoicemsg;
		this.attachment_url = attachment_url;
		this.attachment_name=attachment_name;
		this.q_id = q_id;
		this.duration=duration;
		this.send_name=send_name;
		this.timestamp=timestamp;
		this.msg_id=msg_id;
		this.attachment_exp=attachment_exp;
		this.attachment_size=attachment_size;
	}
	
	public String getq_id(){
		return q_id;
	}
	public String getq_Name() {
		return q_name;
	}

	public String getContent() {
		return content;
	}

	public String getsend_Time() {
		return send_time;
	}

	public String getavatar_Url() {
		return avatar_url;
	}

	public String getisvoicemsg(){
		return isvoicemsg;
	}
	
	public String getattachment_url(){
		return attachment_url;
	}
	
	public String getattachment_name(){
		return attachment_name;
	}
	
	public String getMsg_type_name(){
		return msg_type_name;
	}
	public void setContent(String content){
		this.content=content;
	}

	
	public String getDuration(){
		return duration;
	}

	public int getLayoutID(){
		return this.layoutID;
	}
	
	/**
	 * Lets the list switch a message to a different layout after it has been built.
	 */
	public void setLayoutID(int layoutID){
		this.layoutID=layoutID;
	}

	public String getSend_name() {
		return send_name;
	}

	public void setSend_name(String send_name) {
		this.send_name = send_name;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getAttachment_exp() {
		return attachment_exp;
	}

	public void setAttachment_exp(String attachment_exp) {
		this.attachment_exp = attachment_exp;
	}

	public String getAttachment_size() {
		return attachment_size;
	}

	public void setAttachment_size(String attachment_size) {
		this.attachment_size = attachment_size;
	}

	
}

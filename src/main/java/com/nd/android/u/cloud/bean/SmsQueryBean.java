/*
 * Holds the summary of one SMS query, filled from a JSON object through JSONObjecthelper or set
 * field by field: receiver type, message body, status, and four counters named total, success,
 * failed and reply.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.helper.JSONObjecthelper;

import org.json.JSONObject;

public class SmsQueryBean {
	
	private int receiver_type;
		private int receiver_admit;
		private String smsbody;
		private String time1;
		private int status;
		private int total;
		private int success;
		private int failed;
		private int reply;

		/**
		 * Fills only smsbody and status. Every other field keeps the value it held before, so
		 * calling this after initValueByJson overwrites just those two.
		 */
		public void initValueByReplyJson(JSONObject json) {
			smsbody = JSONObjecthelper.getString(json, "smsbody");
			status = JSONObjecthelper.getInt(json, "status");
		}
		/**
		 * Reads eight fields. receiver_admit comes from the key "name", not from a key of its own
		 * name. time1 is never read here, so it stays null unless setTime1 is called.
		 */
		public void initValueByJson(JSONObject json) {
			receiver_type = JSONObjecthelper.getInt(json, "receiver_type");
			smsbody = JSONObjecthelper.getString(json, "smsbody");
			receiver_admit = JSONObjecthelper.getInt(json, "name");
			status = JSONObjecthelper.getInt(json, "status");
			total = JSONObjecthelper.getInt(json, "total");
			success = JSONObjecthelper.getInt(json, "success");
			failed = JSONObjecthelper.getInt(json, "failed");
			reply = JSONObjecthelper.getInt(json, "reply");
		}

		public int getReceiver_type() {
			return receiver_type;
		}

		public void setReceiver_type(int receiverType) {
			this.receiver_type = receiverType;
		}

		public int getReceiver_admit() {
			return receiver_admit;
		}

		public void setReceiver_admit(int receiverAdmit) {
			this.receiver_admit = receiverAdmit;
		}

		public String getSmsbody() {
			return smsbody;
		}

		public void setSmsbody(String smsbody) {
			this.smsbody = smsbody;
		}

		public String getTime1() {
			return time1;
		}

		public void setTime1(String time1) {
			this.time1 = time1;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		public int getSuccess() {
			return success;
		}

		public void setSuccess(int success) {
			this.success = success;
		}

		public int getFailed() {
			return failed;
		}

		public void setFailed(int failed) {
			this.failed = failed;
		}

		public int getReply() {
			return reply;
		}

		public void setReply(int reply) {
			this.reply = reply;
		}
}

/*
 * Holds the backend endpoint URLs the client calls. Each URL joins the configurable HOST, the
 * fixed ACTION segment and an endpoint name. The nested classes group these by area (app version,
 * user and account, events, notes and comments, talk and chat, gifts) and only hold static
 * strings. Most constants end with '?' so a caller can append its query string directly, while
 * getUrl builds the same kind of URL on demand without the '?'.
 */
package com.solnelix.android.net;

public class RestApi {

	// the backend; -Dtong.host points the app at another one (e.g. the replacement server on this machine)
	public static final String HOST = System.getProperty("tong.host", "http://203.0.113.10/");
	/**
	 * Every endpoint shares this path segment, because each constant and getUrl concatenate it
	 * after HOST.
	 */
	public static final String ACTION = "tong/";
	
	/**
	 * Joins HOST, ACTION and path with no separator or query mark, so callers add '?' and any
	 * parameters themselves. For example, getUrl("getQiniuToken") gives HOST followed by
	 * "tong/getQiniuToken". By Java string concatenation, a null path ends the URL with the text
	 * "null".
	 */
	public static final String getUrl(String path) {
		return HOST + ACTION + path;
	}

	/**
	 * Each nested class is initialized on its first access and copies HOST at that moment. HOST
	 * comes from a method call, so it is not a compile-time constant and is not inlined into
	 * callers; all these URLs therefore follow the tong.host property.
	 */
	public static class Index {
		public static final String getLatestVersionInfo = HOST + ACTION + "getLatestVersionInfo?";
	}

	public static class User {
		/**
		 * Several paths carry a V2 or V3 suffix that the field name lacks, for example register
		 * maps to registerV2, so read the string rather than the field name when matching server
		 * routes.
		 */
		public static final String autoRegisterOrLoginFromDeviceId = HOST + ACTION + "autoRegisterOrLoginFromDeviceIdV2?";
		
		public static final String isShielding = HOST + ACTION + "isShielding?";
		public static final String postShielding = HOST + ACTION + "postShielding?";
		public static final String deleteShielding = HOST + ACTION + "deleteShielding?";
		public static final String getShieldings = HOST + ACTION + "getShieldings?";
		
		public static final String addLike = HOST + ACTION + "addLike?";
		public static final String deleteLike = HOST + ACTION + "deleteLike?";
		public static final String getLikes = HOST + ACTION + "getLikes?";
		public static final String setLikeUserUnlock = HOST + ACTION + "setLikeUserUnlock?";
		public static final String getLikesUser = HOST + ACTION + "getLikesUser?";
		public static final String getUserLikedNotes = HOST + ACTION + "getUserLikedNotes?";
		public static final String getUserLikedUsers = HOST + ACTION + "getUserLikedUsers?";
		
		public static final String register = HOST + ACTION + "registerV2?";
		public static final String bindUser = HOST + ACTION + "bindUser?";
		public static final String login = HOST + ACTION + "loginV2?";
		public static final String modifyHeadImg = HOST + ACTION + "modifyHeadImgV2?";
		public static final String sendMail = HOST + ACTION + "sendMail?";
		public static final String findAcount = HOST + ACTION + "findAcount?";

		public static final String getUser = HOST + ACTION + "getUser?";
		public static final String getUsers = HOST + ACTION + "getUsers?";
		/**
		 * getUsers and getUsersV2 are separate fields with different paths, so the field a caller
		 * picks decides which server route it reaches.
		 */
		public static final String getUsersV2 = HOST + ACTION + "getUsersV2?";
		public static final String getUsersHasPhoto = HOST + ACTION + "getUsersHasPhoto?";
		public static final String modifyInfo = HOST + ACTION + "modifyInfo?";
		public static final String checkUserName = HOST + ACTION + "checkUserName?";
		public static final String checkEmail = HOST + ACTION + "checkEmail?";

		public static final String uploadPhoto = HOST + ACTION + "uploadPhotoV2?";
		public static final String deletePhoto = HOST + ACTION + "deletePhotoV2?";

		// encounters
		public static final String encounter = HOST + ACTION + "encounter?";

		// Attentions
		public static final String postAttention = HOST + ACTION + "postAttention?";
		public static final String deleteAttention = HOST + ACTION + "deleteAttention?";
		public static final String getFans = HOST + ACTION + "getFans?";
		public static final String getAttentions = HOST + ACTION + "getAttentions?";
		public static final String isAttention = HOST + ACTION + "isAttentionV2?";

		// report
		public static final String postReport = HOST + ACTION + "postReport?";
		public static final String getReports = HOST + ACTION + "getReports?";

		//私聊
		public static final String getChatMembers = HOST + ACTION + "user/getChatMembersV3?";
		public static final String getChatMembersOfNotRead = HOST + ACTION + "user/getChatMembersOfNotRead?";
		
		// vip
		public static final String buyVip = HOST + ACTION + "buyVip?";
		public static final String getVip = HOST + ACTION + "getVip?";


		// point
		public static final String postPointrecord = HOST + ACTION + "postPointrecord?";
		public static final String getPointRecords = HOST + ACTION + "getPointRecords?";
		public static final String getPointByUserId = HOST + ACTION + "getPointByUserId?";
		
		// sign record
		public static final String signIn = HOST + ACTION + "signIn?";
		public static final String isSignIn = HOST + ACTION + "isSignIn";
		public static final String getLastDaysSign = HOST + ACTION + "getLastDaysSign?";
	}
	
	public static class Event {
		public static final String getEvents = HOST + ACTION + "getEvents?";
		public static final String getEventsCountNotRead = HOST + ACTION + "getEventsCountNotRead?";
		public static final String setEventIsRead = HOST + ACTION + "setEventIsRead?";
		public static final String deleteEvent = HOST + ACTION + "deleteEvent?";
	}

	public static class Note {
		public static final String getNote = HOST + ACTION + "getNote?";
		public static final String getNoteByUserId = HOST + ACTION + "getNoteByUserId?";
		public static final String getNotes = HOST + ACTION + "getNotes?";
		public static final String getNoteHasPhoto = HOST + ACTION + "getNoteHasPhoto?";
		public static final String getHotNotes = HOST + ACTION + "getHotNotes?";
		public static final String getComment = HOST + ACTION + "getComment?";
		public static final String getComments = HOST + ACTION + "getCommentsV2?";
		public static final String postNote = HOST + ACTION + "postNoteV2?";
		public static final String postComment = HOST + ACTION + "postCommentV2?";
		public static final String passNote = HOST + ACTION + "passNote?";
		public static final String deleteNote = HOST + ACTION + "deleteNote?";
		public static final String deleteComment = HOST + ACTION + "deleteComment?";
		public static final String recTags = HOST + ACTION + "recTagsV2?";
	}
	
	public static class Talk {
		
		public static final String ogle = HOST + ACTION + "ogle?";
		public static final String getTalkCount = HOST + ACTION + "getTalkCount?";
		public static final String closeTalk = HOST + ACTION + "closeTalk?";
		public static final String checkOnTalk = HOST + ACTION + "checkOnTalk?";
		public static final String joinTalk = HOST + ACTION + "joinTalk?";
		public static final String closeJoinTalk = HOST + ACTION + "closeJoinTalk?";

		/**
		 * postChat sends to postChatV2, while postChatV3 is a separate field with its own path.
		 */
		public static final String postChat = HOST + ACTION + "postChatV2?";
		public static final String postChatV3 = HOST + ACTION + "postChatV3?";

		public static final String getChats = HOST + ACTION + "getChatsV2?";
		public static final String getLatestChat = HOST + ACTION + "getLatestChat?";

		public static final String deleteChat = HOST + ACTION + "user/deleteChat?";
		public static final String deleteChatsOfUser = HOST + ACTION + "user/deleteChatsOfUser?";
	}

	public static class Gift {
		public static final String giveGift = HOST + ACTION + "giveGift?";
		public static final String getGifts = HOST + ACTION + "getGifts?";
		public static final String getGiftsOfUser = HOST + ACTION + "getGiftsOfUser?";
		public static final String getGiftRecords = HOST + ACTION + "getGiftRecords?";
	}
}

package com.tencent.imsdk.android.help.imsdk.base.beans;

import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;

import java.io.Serializable;

public class ConversationStatusBean implements Serializable {
   private static final long serialVersionUID = -8517747205522873955L;

   private int conversationId;
   private int status;
   private String title;
   private String lastUpdate;
   // 最后更新的支持人员时间
   private String lastUpdateSupportTeam = Constants.DEFAULT_TIME;
   private int feedbackCategoryId;
   private int unreadMessageCount = 0;

   public static final int STATUS_END_SUPPORTER = 0; // End
   public static final int STATUS_SUPPORTER_HAVE_REPLIED = 1; // Supportor Reply
   public static final int STATUS_PLAYER_NEW_FEEDBACK = 2; // Player New
   public static final int STATUS_SUPPORTER_HAVE_REPLIED_AUTO = 3; // Auto

   public static final String STATUS = "status";

   public static final String CONVERSTAION_INFO = "conversation_instance";
   public static final String CONVERSATION_ID = "consaid";
   public static final String IS_NEW_CONVERSATION_ID = "new_consaid";
   public static final String TITLE = "title";
   public static final String CONVERSATION_TITLE = "consaTitle";
   public static final String TIME = "time";
   public static final String IMAGE_LIST = "image_list";

   public ConversationStatusBean() {
   }

   public ConversationStatusBean(int conversationId, int status, String title, String lastUpdate,
         int feedbackCategoryId, int unreadMessageCount, String lastUpdateSupportTeam) {

      this.conversationId = conversationId;
      this.status = status;
      this.title = title;
      this.lastUpdate = lastUpdate;
      this.feedbackCategoryId = feedbackCategoryId;
      this.unreadMessageCount = unreadMessageCount;
      this.lastUpdateSupportTeam = lastUpdateSupportTeam;
   }

   public ConversationStatusBean(int conversationId, int status, String title, String lastUpdate,
         int feedbackCategoryId) {

      this.conversationId = conversationId;
      this.status = status;
      this.title = title;
      this.lastUpdate = lastUpdate;
      this.feedbackCategoryId = feedbackCategoryId;
      this.unreadMessageCount = 0;
   }

   public ConversationStatusBean(int conversationId, int status, String title, String lastUpdate,
         int feedbackCategoryId, int unreadMessageCount) {

      this.conversationId = conversationId;
      this.status = status;
      this.title = title;
      this.lastUpdate = lastUpdate;
      this.feedbackCategoryId = feedbackCategoryId;
      this.unreadMessageCount = unreadMessageCount;
   }

   public int getConversationId() {
      return conversationId;
   }

   public void setConversationId(int conversationId) {
      this.conversationId = conversationId;
   }

   public int getStatus() {
      return status;
   }

   public void setStatus(int status) {
      this.status = status;
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   @Override
   public String toString() {
      return "sConversiontId : " + conversationId + " , Status : " + status + " , Title : " + title
            + " , LastUpdate : " + lastUpdate + " , lastUpdateSupportTeam : " + lastUpdateSupportTeam + " , feedbackCategoryId : "
            + feedbackCategoryId + " , unreadMessageCount : " + unreadMessageCount;
   }

   public String getLastUpdate() {
      return lastUpdate;
   }

   public void setLastUpdate(String lastUpdate) {
      this.lastUpdate = lastUpdate;
   }

   public String getLastUpdateSupportTeam() {
      return lastUpdateSupportTeam;
   }

   public void setLastUpdateSupportTeam(String lastUpdateSupportTeam) {
      this.lastUpdateSupportTeam = lastUpdateSupportTeam;
   }

   public int getUnreadMessageCount() {
      return unreadMessageCount;
   }

   public void setUnreadMessageCount(int unreadMessageCount) {
      this.unreadMessageCount = unreadMessageCount;
   }

   public int getFeedbackCategoryId() {
      return feedbackCategoryId;
   }

   public void setFeedbackCategoryId(int feedbackCategoryId) {
      this.feedbackCategoryId = feedbackCategoryId;
   }
}

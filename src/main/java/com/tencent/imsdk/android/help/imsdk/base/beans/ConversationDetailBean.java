package com.tencent.imsdk.android.help.imsdk.base.beans;

import com.tencent.imsdk.android.tools.json.JsonProp;
import com.tencent.imsdk.android.tools.json.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationDetailBean extends JsonSerializable implements Serializable {

   private static final long serialVersionUID = -4796161770182062120L;
   @JsonProp("sAuthor")
   public String sAuthor;
   @JsonProp("sContent")
   public String sContent;
   @JsonProp("dtCreateTime")
   public String sLateUpdateDate;
   @JsonProp("iAddType")
   public int sAddType;

   public ArrayList<String> imageList;

   public ConversationDetailBean() {

   }

   public ConversationDetailBean(String sAuthor, String sContent, String sLateUpdateDate, ArrayList<String> imageList) {
      this.sAuthor = sAuthor;
      this.sContent = sContent;
      this.sLateUpdateDate = sLateUpdateDate;
      this.imageList = imageList;
   }

   public ConversationDetailBean(String jsonInfoString) throws JSONException {
      super(jsonInfoString);
   }

   public ConversationDetailBean(JSONObject jsonInfoObject) throws JSONException {
      super(jsonInfoObject);
   }

   @Override
   public String toString() {
      if (imageList == null || imageList.size() < 1) {
         return "sAuthor : " + sAuthor + " , sContent : " + sContent + " , sLateUpdateDate : "
               + sLateUpdateDate;
      } else {
         return "sAddType; " + sAddType + "sAuthor : " + sAuthor + " , sContent : " + sContent
               + " , sLateUpdateDate : " + sLateUpdateDate + ", imageList : "
               + imageList.toString();
      }

   }

}

package com.tencent.imsdk.android.help.imsdk.base.beans;

import com.tencent.imsdk.android.tools.json.JsonProp;
import com.tencent.imsdk.android.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackReportRetBean  extends JsonSerializable {

   @JsonProp("iConversationId")
   public int conversationId;
   
   public FeedbackReportRetBean() {
      
   }
   
   public FeedbackReportRetBean(String jsonInfoString) throws JSONException {
      super(jsonInfoString);
   }


   public FeedbackReportRetBean(JSONObject jsonInfoObject) throws JSONException {
      super(jsonInfoObject);
   }
}

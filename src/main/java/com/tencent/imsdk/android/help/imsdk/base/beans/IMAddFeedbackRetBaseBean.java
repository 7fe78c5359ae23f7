package com.tencent.imsdk.android.help.imsdk.base.beans;

import com.tencent.imsdk.android.tools.json.JsonProp;
import com.tencent.imsdk.android.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

// 服务器返回的FeedBack信息，标准格式
public class IMAddFeedbackRetBaseBean extends JsonSerializable {

   @JsonProp("code")
   public int code;

   @JsonProp("msg")
   public String msg;

   @JsonProp("serverTime")
   public String serverTime;

   @JsonProp(value = "data")
   public FeedbackReportRetBean data;

   public IMAddFeedbackRetBaseBean() {

   }

   public IMAddFeedbackRetBaseBean(String jsonInfoString) throws JSONException {
      super(jsonInfoString);
   }

   public IMAddFeedbackRetBaseBean(JSONObject jsonInfoObject) throws JSONException {
      super(jsonInfoObject);
   }
}

package com.tencent.imsdk.android.help.imsdk.base.beans;

import com.tencent.imsdk.android.tools.json.JsonProp;
import com.tencent.imsdk.android.tools.json.JsonSerializable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FAQContentBean extends JsonSerializable implements Serializable {

   private static final long serialVersionUID = 3407538495979880743L;

   @JsonProp("iCategoryId")
   public String iCategoryId;
   @JsonProp("sCategoryName")
   public String sCategoryName;
   @JsonProp("iFaqId")
   public String iFaqId;
   @JsonProp("sFaqTitle")
   public String sFaqTitle;
   @JsonProp("sUrl")
   public String sUrl;

   public static final String FAQ_ID = "faq_id";

   public FAQContentBean() {

   }

   public FAQContentBean(String jsonInfoString) throws JSONException {
      super(jsonInfoString);
   }

   public FAQContentBean(JSONObject jsonInfoObject) throws JSONException {
      super(jsonInfoObject);
   }

   @Override
   public String toString() {

      return "iCategoryId : " + iCategoryId + " , sCategoryName : " + sCategoryName + " , iFaqId : " + iFaqId + " , sFaqTitle : " + sFaqTitle
            + " , sUrl : " + sUrl;
   }

}

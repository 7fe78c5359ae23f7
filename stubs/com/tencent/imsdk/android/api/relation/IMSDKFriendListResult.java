package com.tencent.imsdk.android.api.relation;

import com.tencent.imsdk.android.api.IMSDKResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the IMSDK friend list result; toString is JSON (the codes, page, friendInfoList).
 */
public class IMSDKFriendListResult extends IMSDKResult {
    public int page;

    public IMSDKFriendListResult(int retCode) {
        super(retCode);
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("imsdkRetCode", imsdkRetCode).put("imsdkRetMsg", imsdkRetMsg)
                    .put("thirdRetCode", thirdRetCode).put("thirdRetMsg", thirdRetMsg).put("page", page)
                    .put("friendInfoList", new JSONArray()).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}

package com.centauri.oversea.api;

import com.centauri.oversea.business.pay.CTIResponse;

/**
 * Stand-in for the Centauri pay result callback.
 */
public interface ICTICallBack {
    void CentauriPayCallBack(CTIResponse response);

    void CentauriPayNeedLogin();
}

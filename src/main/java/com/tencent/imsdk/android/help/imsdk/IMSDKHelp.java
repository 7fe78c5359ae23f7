/*
 * Connects the help-base interface to the built-in help screens. The constructor passes the
 * context to IMSDKHelpInfo and to the IMSDKHelpManager singleton. Each setter keeps a local copy
 * and forwards it to IMSDKHelpInfo, and the getters read only those copies. showHelpCenter starts
 * IMSDKHelpActivity from the stored context, showFAQ and showCustomerService just report a fixed
 * result code, and getNewMessages hands the listener to the manager.
 */
package com.tencent.imsdk.android.help.imsdk;

import android.content.Context;
import android.content.Intent;

import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.help.IMSDKHelpShowResult;
import com.tencent.imsdk.android.base.help.IMSDKHelpBase;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKHelpActivity;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKHelpManager;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.tools.log.IMLogger;

public class IMSDKHelp extends IMSDKHelpBase {
	/**
	 * These defaults are what the getters return until a setter runs. The setters accept any
	 * value, null included.
	 */
	public String mLanguage = "en";
	public String mZone = "USA";
	public String mCharacter = "Admin";
	public Context mCtx;

	public IMSDKHelp(Context ctx) {
		IMLogger.d("IMSDKHelp initialize...");
		mCtx = ctx;
		IMSDKHelpInfo.initialize(mCtx);
		IMSDKHelpManager.getInstance().initialize(mCtx);
	}

	@Override
	public void setLanguage(String language) {
		IMLogger.d("IMSDKHelp setLanguage with : " + language);
		mLanguage = language;
		IMSDKHelpInfo.setLanguage(mLanguage);
	}

	@Override
	public void setZone(String zone) {
		IMLogger.d("IMSDKHelp setZone with : " + zone);
		mZone = zone;
		IMSDKHelpInfo.setZone(mZone);
	}

	@Override
	public void setCharacter(String characterId) {
		IMLogger.d("IMSDKHelp setCharacter with : " + characterId);
		mCharacter = characterId;
		IMSDKHelpInfo.setCharacter(mCharacter);
	}

	/**
	 * Returns only the copy kept by setLanguage, or "en" if setLanguage was never called;
	 * IMSDKHelpInfo is not queried.
	 */
	@Override
	public String getLanguage() {
		return mLanguage;
	}

	@Override
	public String getZone() {
		return mZone;
	}

	@Override
	public String getCharacter() {
		return mCharacter;
	}

	@Override
	public void showHelpCenter(IMSDKResultListener imsdkCallBack, String extend) {
		IMLogger.d("IMSDKHelp showHelpCenter...");
		// mCtx is assigned only in the constructor, so this test fails only when a null context
		// was passed in.
		if (null != mCtx) {
			Intent intent = new Intent(mCtx, IMSDKHelpActivity.class);
			// NEW_TASK lets startActivity work when mCtx is not an Activity, for example an
			// application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mCtx.startActivity(intent);
			if (null != imsdkCallBack) {
				// The listener fires as soon as startActivity returns, so it reports that the
				// launch was requested, not that the screen has appeared.
				imsdkCallBack.onResult(new IMSDKHelpShowResult(1));
			}
		} else {
			IMLogger.w("IMSDKHelp showHelpCenter, mCurCtx is null, "
					+ "please call initialize() first");
			if (null != imsdkCallBack) {
				imsdkCallBack.onResult(new IMSDKHelpShowResult(17));
			}
		}
	}

	@Override
	public void showFAQ(IMSDKResultListener imsdkCallBack, String extend) {
		IMLogger.d("IMSDKHelp not support showFAQ, use showHelpCenter instead");
		if (null != imsdkCallBack) {
			imsdkCallBack.onResult(new IMSDKHelpShowResult(7));
		}
	}

	@Override
	public void showCustomerService(IMSDKResultListener imsdkCallBack, String extend) {
		IMLogger.d("IMSDKHelp not support showCustomerService, use showHelpCenter instead");
		if (null != imsdkCallBack) {
			imsdkCallBack.onResult(new IMSDKHelpShowResult(7));
		}
	}

	@Override
	public void getNewMessages(IMSDKResultListener imsdkCallBack, String extend) {
		IMLogger.d("IMSDKHelp getNewMessages...");
		// A thrown exception is only logged, and in that case the listener is never called.
		try {
			IMSDKHelpManager.getInstance().getNewMessages(imsdkCallBack);
		} catch (Exception e) {
			IMLogger.d("IMSDKHelp getNewMessages...catch exception : " + e.getMessage());
		}
	}
}

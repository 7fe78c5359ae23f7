package com.tencent.imsdk.android.help.imsdk.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;
import com.tencent.imsdk.android.help.imsdk.base.utils.Helper;

import java.util.Locale;

public class IMSDKHelpActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
   private FragmentTabHost mTabHost;
   private String currentTabId;
   public Fragment currentFragment;

   private View faq_tab_view_tab;
   private View message_tab_view_tab;

   private ImageView faq_tab_view_tab_faqImage;
   private TextView faq_tab_view_tab_faqText;

   private ImageView message_tab_view_tab_messageImage;
   private TextView message_tab_view_tab_messageText;
   private ImageView message_tab_view_tab_messageRedPot;

   public Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         if (msg.what == Constants.COMMON_UPDATE_QUESTION_BUTTON) {
            message_tab_view_tab_messageRedPot.setVisibility(View.VISIBLE);
         }
      }
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      dynamicLanguage();
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉信息栏
      setContentView(R.layout.imsdk_feedback_main_activity);

      IMSDKHelpManager.getInstance().pullFeedback(null);

      mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
      mTabHost.setup(this, getSupportFragmentManager(), R.id.content);

      faq_tab_view_tab = getLayoutInflater().inflate(R.layout.imsdk_feedback_faq_tab_view_tab, null);
      message_tab_view_tab = getLayoutInflater().inflate(R.layout.imsdk_feedback_message_tab_view_tab, null);

      faq_tab_view_tab_faqImage = (ImageView) faq_tab_view_tab.findViewById(R.id.feedback_faq_image_indicator);
      faq_tab_view_tab_faqText = (TextView) faq_tab_view_tab.findViewById(R.id.feedback_faq_text_indicator);

      message_tab_view_tab_messageImage = (ImageView) message_tab_view_tab.findViewById(R.id.feedback_message_image_indicator);
      message_tab_view_tab_messageText = (TextView) message_tab_view_tab.findViewById(R.id.feedback_message_text_indicator);
      message_tab_view_tab_messageRedPot = (ImageView) message_tab_view_tab.findViewById(R.id.feedback_message_redpot_indicator);

      mTabHost.addTab(mTabHost.newTabSpec("FAQ").setIndicator(faq_tab_view_tab), IMSDKFaqFragment.class, null);
      mTabHost.addTab(mTabHost.newTabSpec("Message").setIndicator(message_tab_view_tab), IMSDKFeedbackFragment.class, null);

      mTabHost.setCurrentTabByTag("FAQ"); // 设置第一个tab为选中状态
      currentTabId = "FAQ";
      IMSDKHelpManager.getInstance().setMainHandler(handler);
      new Thread(new PrepareData4MessageButton()).start();
      mTabHost.setOnTabChangedListener(this);

   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   @Override
   public void onTabChanged(String tabId) {
      this.currentTabId = tabId;
      mTabHost.setCurrentTabByTag(tabId);
      currentFragment = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
      Log.i("onTabChanged", "tabId: " + tabId);
      if (tabId.equals("FAQ")) {
         faq_tab_view_tab_faqImage.setImageResource(R.drawable.faqico_01);
         faq_tab_view_tab_faqText.setTextColor(getResources().getColor(R.color.imsdk_feedback_bottom_tab_text_color_select));

         message_tab_view_tab_messageImage.setImageResource(R.drawable.messageico_00);
         message_tab_view_tab_messageText.setTextColor(getResources().getColor(R.color.imsdk_feedback_bottom_tab_text_color));

      } else if (tabId.equals("Message")) {
         faq_tab_view_tab_faqImage.setImageResource(R.drawable.faqico_00);
         faq_tab_view_tab_faqText.setTextColor(getResources().getColor(R.color.imsdk_feedback_bottom_tab_text_color));

         message_tab_view_tab_messageImage.setImageResource(R.drawable.messageico_01);
         message_tab_view_tab_messageText.setTextColor(getResources().getColor(R.color.imsdk_feedback_bottom_tab_text_color_select));
         message_tab_view_tab_messageRedPot.setVisibility(View.INVISIBLE);
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      currentFragment = getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         if (currentFragment instanceof IMSDKFaqFragment) {
            ((IMSDKFaqFragment) currentFragment).backButtonListener.onClick(null);
         } else if (currentFragment instanceof IMSDKFeedbackFragment) {
            finish();
         } else {
            finish();
         }
      }
      return false;
   }

   private void dynamicLanguage() {
      String language = IMSDKHelpInfo.getLanguage();
      language = Helper.changeLanguage(language);

      Locale locale = new Locale(language, IMSDKHelpInfo.getCountry());
      Locale.setDefault(locale);
      Configuration config = new Configuration();
      config.locale = locale;
      getResources().updateConfiguration(config, null);
   }

   private class PrepareData4MessageButton implements Runnable {
      @Override
      public void run() {
         if (IMSDKHelpManager.getInstance().getTotalUnreadMessageFromLocal() > 0) {
            if (handler != null) {
               handler.sendEmptyMessage(Constants.COMMON_UPDATE_QUESTION_BUTTON);
            }
         }
      }
   }

}

/*
 * Full-screen page that shows one FAQ entry. It takes the entry's id, local HTML file path and
 * category from the launching intent, shows the category, and loads the file in a WebView. It also
 * lets the user vote on whether the entry helped: the yes and no buttons each send one vote
 * through IMSDKHelpManager with the stored FAQ id and then disable both buttons.
 */
package com.tencent.imsdk.android.help.imsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;
import com.tencent.imsdk.android.tools.log.IMLogger;

public class IMSDKFeedbackItemActivity extends Activity
{
    private Button faq_detail_back_button;
    private TextView faq_detail_category_textview;
    private WebView faq_item_webview;
    private Button faq_detail_helpful_yes_button;
    private Button faq_detail_helpful_no_button;

    private String faq_detail_faqId;
    private String faq_detail_file_path;
    private String faq_detail_category;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView or Android throws; the
        // fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imsdk_feedback_faq_item_view);

        // The static package name is shared with the other help screens and is set here only if
        // none of them has set it yet.
        if (null == Constants.CURRENT_PACKAGE_NAME)
        {
            Constants.CURRENT_PACKAGE_NAME = getPackageName();
        }

        Intent intent = getIntent();
        if (null != intent)
        {
            // Without extras the id, path and category fields stay null, and no page is loaded
            // below.
            if (null != intent.getExtras())
            {
                this.faq_detail_faqId = intent.getStringExtra("faq_id");
                this.faq_detail_file_path = intent.getStringExtra(Constants.DETAIL_FILE_PATH);
                this.faq_detail_category = intent.getStringExtra(Constants.DETAIL_FILE_ITEM_CATEGORY);
            }
            else
            {
                IMLogger.e("Extras is Empty ... ");
            }
        }

        faq_detail_back_button = (Button) findViewById(R.id.feedback_webview_back);
        faq_detail_category_textview = (TextView) findViewById(R.id.feedback_webview_category);
        faq_item_webview = (WebView) findViewById(R.id.feedback_item_webview);
        faq_detail_helpful_yes_button = (Button) findViewById(R.id.feedback_helpfulornot_yes);
        faq_detail_helpful_no_button = (Button) findViewById(R.id.feedback_helpfulornot_no);

        faq_detail_category_textview.setText(faq_detail_category);

        if (faq_detail_file_path != null)
        {
            faq_item_webview.loadUrl("file://" + faq_detail_file_path);
        }

        faq_detail_back_button.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                IMSDKFeedbackItemActivity.this.finish();
            }
        });

        faq_detail_helpful_yes_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                IMSDKHelpManager.getInstance().voteFAQ(Constants.FEEDBACK_YES_VOTE, faq_detail_faqId);
                // Disabling both buttons after either vote allows only one vote while this screen
                // stays open.
                faq_detail_helpful_yes_button.setEnabled(false);
                faq_detail_helpful_no_button.setEnabled(false);
            }
        });

        faq_detail_helpful_no_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                IMSDKHelpManager.getInstance().voteFAQ(Constants.FEEDBACK_NO_VOTE, faq_detail_faqId);
                faq_detail_helpful_yes_button.setEnabled(false);
                faq_detail_helpful_no_button.setEnabled(false);
            }
        });
    }

}

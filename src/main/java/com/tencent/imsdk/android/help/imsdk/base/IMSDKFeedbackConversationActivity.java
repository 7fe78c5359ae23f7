/*
 * Shows one feedback conversation and sends text or image replies to it. onCreate takes the
 * conversation and its title from the intent and builds the path of that conversation's detail
 * file. Each onResume marks the conversation read in the status file and reloads the list from the
 * detail file. A reply goes to IMSDKHelpManager with a ReplyAnswer callback. On success the
 * callback merges the new entry into the detail file, stamps the status record with the server's
 * time, and reloads the list. Picked images are copied into app files first, using the report
 * screen's helpers.
 */
package com.tencent.imsdk.android.help.imsdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.help.imsdk.base.beans.ConversationDetailBean;
import com.tencent.imsdk.android.help.imsdk.base.beans.ConversationStatusBean;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpRequestInfo;
import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;
import com.tencent.imsdk.android.help.imsdk.base.utils.Helper;
import com.tencent.imsdk.android.help.imsdk.base.utils.IInformUser;
import com.tencent.imsdk.android.help.imsdk.base.utils.IMFileUtils;
import com.tencent.imsdk.android.help.imsdk.base.utils.IMViewHolder;
import com.tencent.imsdk.android.help.imsdk.base.utils.WaitingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * One conversation of the Message tab: its entries from the detail file, and text or image replies.
 */
public class IMSDKFeedbackConversationActivity extends Activity
{
    private ConversationStatusBean conversation;
    private String title;
    private String detailPath;
    /**
     * Used for both reading in loadDetails and merging writes in ReplyAnswer, always against
     * detailPath.
     */
    private final IMFileUtils<ConversationDetailBean> detailUtils = new IMFileUtils<>();
    /**
     * Backing list of DetailAdapter; it is cleared and refilled whole on each load and is never
     * edited in place.
     */
    private final ArrayList<ConversationDetailBean> details = new ArrayList<>();
    private DetailAdapter adapter;
    private EditText replyInput;
    private View largeImageLayout;
    private ImageView largeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imsdk_feedback_conversation);

        // The caller must put the conversation bean in the intent; without it the path built below
        // dereferences null.
        conversation = (ConversationStatusBean) getIntent().getSerializableExtra(ConversationStatusBean.CONVERSTAION_INFO);
        title = getIntent().getStringExtra(ConversationStatusBean.CONVERSATION_TITLE);
        // Per-user folder keyed by the open id, with one detail file per conversation id.
        detailPath = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId()
                + File.separator + Constants.CONVERSATION_DETAIL_DIRECTORY + conversation.getConversationId();

        ((TextView) findViewById(R.id.feedback_reply_title)).setText(title);
        replyInput = (EditText) findViewById(R.id.feedback_reply_input);
        largeImageLayout = findViewById(R.id.feedback_conversation_show_large_image_linearlayout);
        largeImage = (ImageView) findViewById(R.id.feedback_conversation_show_large_image);
        adapter = new DetailAdapter(this);
        ((ListView) findViewById(R.id.feedback_conversation_listview)).setAdapter(adapter);

        findViewById(R.id.feedback_reply_back).setOnClickListener(v -> finish());
        // Tapping the overlay hides it and drops the full-size bitmap, so the image is no longer
        // held by the view.
        largeImageLayout.setOnClickListener(v -> {
            largeImageLayout.setVisibility(View.GONE);
            largeImage.setImageBitmap(null);
        });
        // The picker result comes back to this activity's onActivityResult, because pickImage
        // starts it for result on the activity passed in.
        findViewById(R.id.feedback_reply_image).setOnClickListener(v -> IMSDKFeedbackReportActivity.pickImage(this));
        findViewById(R.id.feedback_reply_sumbit).setOnClickListener(v -> sendText());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        WaitingDialog.getInstance().onResumeDialog(this);
        // Runs on every return to the screen, including coming back from the image picker, so
        // status and list always reflect the files at that moment.
        markRead();
        loadDetails();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and results without data are ignored.
        if (requestCode != Constants.SELECT_PICTURE_BY_PICK_PHOTO || resultCode != RESULT_OK || data == null)
        {
            return;
        }
        // The content uri is turned into a real file path, which the upload request needs; null
        // means the copy failed.
        String path = IMSDKFeedbackReportActivity.copyPickedImage(this, data.getData());
        if (path == null)
        {
            Toast.makeText(this, R.string.imsdk_feedback_report_send_message_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> images = new ArrayList<>();
        images.add(path);
        // Same builder as a text reply, but with empty content and a last argument of 2 instead of
        // 1.
        HashMap<String, String> params = IMSDKHelpInfo.buildSendFeedbackMapParams(title, "",
                conversation.getFeedbackCategoryId(), conversation.getConversationId(), 2, 2);
        IMSDKHelpManager.getInstance().uploadFeedbackConversationImage(params,
                new IMSDKHelpRequestInfo.UploadFeedbackConversationImageRequest(path, conversation.getConversationId()),
                new ReplyAnswer("", images));
    }

    private void sendText()
    {
        // Trimmed, so input of only whitespace counts as empty and gets the hint instead of being
        // sent.
        String text = replyInput.getText().toString().trim();
        if (text.length() == 0)
        {
            Toast.makeText(this, R.string.imsdk_feedback_report_content_lessormore_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = IMSDKHelpInfo.buildSendFeedbackMapParams(title, text,
                conversation.getFeedbackCategoryId(), conversation.getConversationId(), 2, 1);
        IMSDKHelpManager.getInstance().sendFeedbackConversationText(params,
                new IMSDKHelpRequestInfo.FeedbackConversationTextRequest(text,
                        getString(R.string.imsdk_feedback_author_from_me), conversation.getFeedbackCategoryId(),
                        conversation.getConversationId()),
                new ReplyAnswer(text, null));
    }

    /**
     * Status 1 and 3 (a support reply) show the red dot; 2 keeps the conversation open without it.
     * The status file is read again, since a pull may have changed it since the list was shown.
     */
    private void markRead()
    {
        String statusPath = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId()
                + File.separator + Constants.CONVERSATION_STATUS_FILE;
        // Falls back to the status from the intent when the status file has no record for this id.
        int status = conversation.getStatus();
        for (ConversationStatusBean bean : new IMFileUtils<ConversationStatusBean>().objectRead(statusPath))
        {
            // Ids are ints, so == compares values; the first match wins.
            if (bean.getConversationId() == conversation.getConversationId())
            {
                status = bean.getStatus();
                break;
            }
        }
        boolean unread = status == ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED
                || status == ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED_AUTO;
        // Example: status 3 counts as unread, so the record becomes STATUS_PLAYER_NEW_FEEDBACK;
        // status 2 passes -1 instead of a status. The last argument, 0, is the same in both cases.
        IMFileUtils.IMFileStatusUtils.updateStatusAndUnreadByConversationID(conversation.getConversationId(),
                unread ? ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK : -1, 0);
    }

    /**
     * Each merging write puts its new entries before the old ones, so the file is not in time order;
     * entries are shown oldest first by their GMT+8 "yyyy-MM-dd HH:mm:ss" time (a stable sort).
     */
    private void loadDetails()
    {
        details.clear();
        details.addAll(detailUtils.objectRead(detailPath));
        // The fixed-width date text makes character order match time order. String.valueOf turns a
        // null date into "null", which sorts after any digit-led time, so such entries go last
        // instead of throwing.
        Collections.sort(details, (a, b) -> String.valueOf(a.sLateUpdateDate).compareTo(String.valueOf(b.sLateUpdateDate)));
        adapter.notifyDataSetChanged();
    }

    private void showLargeImage(String path)
    {
        // Loads the original bitmap, while list rows use getLocalBitmap.
        largeImage.setImageBitmap(Helper.getOriginalLocalBitmap(path, this));
        largeImageLayout.setVisibility(View.VISIBLE);
    }

    /** Stores what the server accepted, with the server's time, and shows it. */
    private class ReplyAnswer implements IInformUser
    {
        /**
         * Empty for image replies; tested below to decide whether to clear the input.
         */
        private final String text;
        /**
         * Null for text replies; the list of the one copied image for image replies.
         */
        private final ArrayList<String> images;

        ReplyAnswer(String text, ArrayList<String> images)
        {
            this.text = text;
            this.images = images;
        }

        @Override
        public void informUser(Object bean)
        {
            // The manager must pass a ConversationStatusBean on success; any other type fails at
            // the cast.
            if (bean != null)
            {
                // stored even when the screen has closed meanwhile: the server has the reply
                String serverTime = ((ConversationStatusBean) bean).getLastUpdate();
                // The true flag makes the write merge with the file's existing entries rather than
                // replace them, using the server time as the entry's date.
                detailUtils.objectWrite(new ConversationDetailBean(getString(R.string.imsdk_feedback_author_from_me),
                        text, serverTime, images), detailPath, true);
                // Keeps the conversation's status record at the same server time as the entry just
                // stored.
                IMFileUtils.IMFileStatusUtils.updateLastDateByConversationID(conversation.getConversationId(), serverTime);
            }
            // File work is done before this check; only UI updates are skipped once the activity
            // is finishing or destroyed.
            if (isFinishing() || isDestroyed())
            {
                return;
            }
            if (bean == null)
            {
                Toast.makeText(IMSDKFeedbackConversationActivity.this,
                        R.string.imsdk_feedback_report_send_message_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // Reloads from the file, so the new entry appears in its sorted place instead of being
            // appended to the list directly.
            loadDetails();
            // Only a text reply clears the input; an image reply leaves any draft in place.
            if (text.length() > 0)
            {
                replyInput.setText("");
            }
        }
    }

    private class DetailAdapter extends BaseAdapter
    {
        private final LayoutInflater mInflater;

        DetailAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return details.size();
        }

        @Override
        public ConversationDetailBean getItem(int position)
        {
            return details.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.imsdk_feedback_conversation_list_item, parent, false);
            }
            ConversationDetailBean item = getItem(position);
            IMViewHolder.<TextView>get(convertView, R.id.feedback_conversation_item_fromwho).setText(item.sAuthor);
            // A missing date shows as blank; otherwise the stored GMT+8 time is converted to the
            // device's time zone.
            IMViewHolder.<TextView>get(convertView, R.id.feedback_conversation_item_updatetime)
                    .setText(item.sLateUpdateDate == null ? ""
                            : Helper.convertGMT8ToTimeZone(item.sLateUpdateDate, Helper.getTimeZone()));
            TextView content = IMViewHolder.<TextView>get(convertView, R.id.feedback_conversation_item_content);
            content.setText(item.sContent);
            // Image-only entries have empty content, so the text view is hidden.
            content.setVisibility(item.sContent == null || item.sContent.length() == 0 ? View.GONE : View.VISIBLE);
            LinearLayout imageRow = IMViewHolder.<LinearLayout>get(convertView,
                    R.id.feedback_conversation_horizontal_image_list_view);
            // Recycled rows still hold the previous row's thumbnails, so they are removed before
            // adding this entry's images.
            imageRow.removeAllViews();
            if (item.imageList != null)
            {
                for (final String path : item.imageList)
                {
                    ImageView image = (ImageView) mInflater.inflate(
                            R.layout.imsdk_feedback_conversation_list_item_image_listview, imageRow, false);
                    image.setImageBitmap(Helper.getLocalBitmap(path));
                    // Each thumbnail captures its own path, so tapping it opens that image in the
                    // overlay.
                    image.setOnClickListener(v -> showLargeImage(path));
                    imageRow.addView(image);
                }
            }
            return convertView;
        }
    }
}

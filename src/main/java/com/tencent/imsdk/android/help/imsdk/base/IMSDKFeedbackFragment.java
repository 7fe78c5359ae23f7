/*
 * Shows the user's saved feedback conversations as a list and lets them open one, start a new
 * report, or leave. Each onResume reads the stored conversation-status list from a per-user file
 * and passes it to updateDisplayListAdapterContent. That method turns each bean into a map row and
 * hands the rows to MessageAdapter, which picks mail and red-dot icons from each row's status. The
 * adapter is created in onCreateView, which the fragment lifecycle runs before onResume, and rows
 * are pushed only once it exists. Tapping a row sends that row's own bean to the conversation
 * screen.
 */
package com.tencent.imsdk.android.help.imsdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.help.imsdk.base.beans.ConversationStatusBean;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;
import com.tencent.imsdk.android.help.imsdk.base.utils.Helper;
import com.tencent.imsdk.android.help.imsdk.base.utils.IMFileUtils;
import com.tencent.imsdk.android.help.imsdk.base.utils.IMViewHolder;
import com.tencent.imsdk.android.help.imsdk.base.utils.ListViewUpDown;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class IMSDKFeedbackFragment extends Fragment
{
    private ListViewUpDown message_listview = null;
    private Button message_back_button = null;
    private Button message_contactus_button = null;

    /**
     * Last list read from the status file in onResume; it is null until the first resume, which
     * the item-click handler checks before opening anything.
     */
    private ArrayList<ConversationStatusBean> arrayListConversationStatus;
    private MessageAdapter messageAdapter = null;

    /**
     * Recreated on every resume and used only to read the status file.
     */
    private IMFileUtils<ConversationStatusBean> fileUtils = null;

    /* rebuilds the adapter rows from the conversation statuses, skipping duplicate conversation ids */
    private void updateDisplayListAdapterContent(ArrayList<ConversationStatusBean> conversations)
    {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        // bexist and consaid are reused across iterations; bexist is reset before each scan of the
        // rows gathered so far.
        boolean bexist = false;
        int consaid = 0;
        for (int i = 0; i < conversations.size(); ++i)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            ConversationStatusBean conversationStatusBean = conversations.get(i);
            IMLogger.d(conversationStatusBean.toString());
            map.put("title", conversationStatusBean.getTitle());
            // The row keeps the converted time text, not the raw timestamp, and getView prints it
            // with toString.
            map.put("time",
                    Helper.convertGMT8ToTimeZone(conversationStatusBean.getLastUpdate(), Helper.getTimeZone()));
            map.put("status", conversationStatusBean.getStatus());
            map.put("consaid", conversationStatusBean.getConversationId());
            map.put("bean", conversationStatusBean);

            // The first bean always goes in; later ones are compared against every row so far. For
            // example, ids 5, 7, 5 give two rows (5, then 7), and the second bean with id 5 is
            // dropped, so the first one's title, time and status are shown.
            if (listItem.size() != 0) // current list has items
            {
                bexist = false;
                for (int k = 0; k < listItem.size(); ++k)
                {
                    HashMap<String, Object> lastitem = listItem.get(k);
                    if (lastitem != null && lastitem.containsKey("consaid"))
                    {
                        // The row stores the id boxed as an Integer, so it is unboxed here before
                        // the == comparison with the bean's id.
                        consaid = (Integer) lastitem.get("consaid");
                        if (conversationStatusBean.getConversationId() == consaid)
                        {
                            bexist = true;
                            break;
                        }
                    }
                }
                if (!bexist)
                {
                    listItem.add(map);
                }
            }
            else
            {
                listItem.add(map);
            }
            // The same listItem object is handed over after every bean, so the adapter ends up
            // holding the growing list itself, and notifyDataSetChanged makes the ListView redraw
            // from it. Nothing is pushed if the adapter has not been built yet.
            if (messageAdapter != null)
            {
                messageAdapter.setData(listItem);
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.imsdk_feedback_message_tab_view_content, container, false);

        // CURRENT_PACKAGE_NAME is a shared static; it is filled once from the host activity and
        // left alone on later calls, so whichever screen runs first sets it.
        if (null == Constants.CURRENT_PACKAGE_NAME)
        {
            Constants.CURRENT_PACKAGE_NAME = getActivity().getPackageName();
            IMLogger.d("Activity mCurCtx Constants.CURRENT_PACKAGE_NAME is : " + Constants.CURRENT_PACKAGE_NAME);
            IMLogger.d("Application context Constants.CURRENT_PACKAGE_NAME is : "
                    + getActivity().getApplicationContext().getPackageName());
        }
        message_back_button = view.findViewById(R.id.message_back_button);
        message_contactus_button = view.findViewById(R.id.message_contactus_button);
        message_listview = view.findViewById(R.id.feedback_ticket_listview);

        // Back closes the whole host activity, not just this fragment.
        message_back_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getActivity().finish();
            }
        });
        // The report screen opens on top; this list stays beneath it and reloads in onResume when
        // the user returns.
        message_contactus_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), IMSDKFeedbackReportActivity.class);
                startActivity(intent);
            }
        });

        // The adapter starts with an empty row list; rows arrive from onResume, which runs after
        // this method.
        messageAdapter = new MessageAdapter(getActivity());
        message_listview.setAdapter(messageAdapter);

        message_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                // Before the first resume the list is null and taps do nothing.
                if (arrayListConversationStatus != null)
                {
                    Intent intent = new Intent(getActivity(), IMSDKFeedbackConversationActivity.class);
                    // The rows skip repeated ids, so the row's own bean is opened, not the one at
                    // its index in the unfiltered list.
                    ConversationStatusBean conversationStatusBean = (ConversationStatusBean) messageAdapter
                            .getItem(position).get("bean");
                    IMLogger.d("NewFeebackListView onItemClick at = " + position + " , and its conversationId is "
                            + conversationStatusBean.getConversationId());
                    intent.putExtra(ConversationStatusBean.CONVERSTAION_INFO, conversationStatusBean);
                    // false marks this as an existing conversation rather than a new one being
                    // started.
                    intent.putExtra(ConversationStatusBean.IS_NEW_CONVERSATION_ID, false);
                    intent.putExtra(ConversationStatusBean.CONVERSATION_TITLE, conversationStatusBean.getTitle());
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reading here rather than in onCreateView reloads the statuses each time the fragment
        // comes back to the front, so changes written to the file while another screen was showing
        // appear on return.
        fileUtils = new IMFileUtils<ConversationStatusBean>();
        // The path is root + users directory + openId + separator + status file name, so each
        // openId gets its own status file.
        String conversation_status_file = Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY
                + IMSDKHelpInfo.getOpenId() + File.separator + Constants.CONVERSATION_STATUS_FILE;

        arrayListConversationStatus = fileUtils.objectRead(conversation_status_file);
        updateDisplayListAdapterContent(arrayListConversationStatus);

        for (int i = 0; i < arrayListConversationStatus.size(); i++)
        {
            IMLogger.d("arrayListConversationStatus" + i + ":" + arrayListConversationStatus.get(i).toString());
        }
    }

    /**
     * Holds the row maps built by updateDisplayListAdapterContent, each with title, time, status,
     * consaid and bean keys, and draws one list item per map.
     */
    public static class MessageAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private ArrayList<HashMap<String, Object>> listItem;

        public MessageAdapter(Context context)
        {
            this.mInflater = LayoutInflater.from(context);
            listItem = new ArrayList<HashMap<String, Object>>();
        }

        /**
         * Keeps a reference to the caller's list, not a copy, so later additions to that list show
         * up after the next notifyDataSetChanged.
         */
        public void setData(ArrayList<HashMap<String, Object>> listItem)
        {
            this.listItem = listItem;
        }

        @Override
        public int getCount()
        {
            return listItem.size();
        }

        @Override
        public HashMap<String, Object> getItem(int pos)
        {
            // Positions past the end yield null instead of throwing; getView checks for this
            // before filling the row.
            if (pos < listItem.size())
            {
                return listItem.get(pos);
            }
            else
            {
                return null;
            }

        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                // Inflated without a parent; recycled views skip this and are refilled below.
                convertView = mInflater.inflate(R.layout.imsdk_feedback_message_tab_view_content_listview_item, null);
            }
            if (getItem(position) != null)
            {
                IMViewHolder.<TextView> get(convertView, R.id.message_title_textview).setText(
                        getItem(position).get("title").toString());
                IMViewHolder.<TextView> get(convertView, R.id.message_lastupdatetime_textview).setText(
                        getItem(position).get("time").toString());
                ImageView close = IMViewHolder.<ImageView> get(convertView, R.id.message_status_mail_closed);
                ImageView redPot = IMViewHolder.<ImageView> get(convertView, R.id.message_status_redpot);
                ImageView new_unopen = IMViewHolder.<ImageView> get(convertView, R.id.message_status_mail_open);
                HashMap<String, Object> item = getItem(position);
                if (item != null && item.size() != 0)
                {
                    // Status is stored boxed in the map and unboxed here. Ended shows only the
                    // closed-mail icon; a supporter reply, manual or automatic, shows the red dot
                    // and the closed mail; a new player feedback shows only the open-mail icon.
                    // Any other value leaves the three icons as the reused view last had them.
                    int status = (Integer) item.get("status");
                    switch (status)
                    {
                        case ConversationStatusBean.STATUS_END_SUPPORTER:
                            new_unopen.setVisibility(View.GONE);
                            redPot.setVisibility(View.GONE);
                            close.setVisibility(View.VISIBLE);
                            break;
                        case ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED:
                            new_unopen.setVisibility(View.GONE);
                            redPot.setVisibility(View.VISIBLE);
                            close.setVisibility(View.VISIBLE);
                            break;
                        case ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK:
                            new_unopen.setVisibility(View.VISIBLE);
                            redPot.setVisibility(View.GONE);
                            close.setVisibility(View.GONE);
                            break;
                        case ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED_AUTO:
                            new_unopen.setVisibility(View.GONE);
                            redPot.setVisibility(View.VISIBLE);
                            close.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            }
            return convertView;
        }

    }
}

/*
 * Builds and sends a new feedback report. The category comes from a popup list; title and content
 * come from text fields; up to MAX_IMAGE_COUNT images are copied into app files and shown in a
 * removable list. submit checks the fields, disables the button, and sends a text-only or
 * text-and-image request, depending on whether any image was added. Success closes the screen;
 * failure enables the button again. The static pickImage and copyPickedImage helpers are also used
 * by the conversation screen.
 */
package com.tencent.imsdk.android.help.imsdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpRequestInfo;
import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;
import com.tencent.imsdk.android.help.imsdk.base.utils.Helper;
import com.tencent.imsdk.android.help.imsdk.base.utils.IInformUser;
import com.tencent.imsdk.android.help.imsdk.base.utils.IMViewHolder;
import com.tencent.imsdk.android.help.imsdk.base.utils.WaitingDialog;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * "Contact us": a new report with category, title, content and up to MAX_IMAGE_COUNT images.
 */
public class IMSDKFeedbackReportActivity extends Activity
{
    /**
     * Checked both before opening the picker and again when its result arrives.
     */
    public static final int MAX_IMAGE_COUNT = 3;

    private TextView categorySelect;
    private EditText titleInput;
    private EditText contentInput;
    private Button submitButton;
    private PopupWindow categoryPopup;
    /**
     * Absolute paths of the copies made by copyPickedImage, in pick order; the adapter reads this
     * list directly.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();
    private ImageAdapter imageAdapter;
    /** category id = position in the issue_type array + 1; 0 while none is chosen */
    private int category = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imsdk_feedback_report_view);

        categorySelect = (TextView) findViewById(R.id.feedback_report_issue_issuetype_select);
        titleInput = (EditText) findViewById(R.id.feedback_report_issue_title);
        contentInput = (EditText) findViewById(R.id.feedback_report_issue_reportcontent);
        submitButton = (Button) findViewById(R.id.feedback_report_issue_submit);
        imageAdapter = new ImageAdapter(this);
        ((ListView) findViewById(R.id.feedback_report_issue_image_listview)).setAdapter(imageAdapter);

        findViewById(R.id.report_back_button).setOnClickListener(v -> finish());
        categorySelect.setOnClickListener(v -> showCategoryPopup());
        findViewById(R.id.feedback_report_issue_image_button).setOnClickListener(v -> {
            // The limit is checked before opening the picker, so no pick is started once the list
            // is full.
            if (canAddImage())
            {
                pickImage(this);
            }
        });
        submitButton.setOnClickListener(v -> submit());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        WaitingDialog.getInstance().onResumeDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The limit is checked again on the result; a result arriving while the list is already
        // full is dropped with the toast.
        if (requestCode != Constants.SELECT_PICTURE_BY_PICK_PHOTO || resultCode != RESULT_OK || data == null
                || !canAddImage())
        {
            return;
        }
        String path = copyPickedImage(this, data.getData());
        if (path != null)
        {
            // A failed copy is dropped without a message.
            imagePaths.add(path);
            imageAdapter.notifyDataSetChanged();
        }
    }

    private boolean canAddImage()
    {
        if (imagePaths.size() >= MAX_IMAGE_COUNT)
        {
            Toast.makeText(this, R.string.imsdk_feedback_report_imagenum_more_hint, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void showCategoryPopup()
    {
        // Inflated with no parent, because the PopupWindow hosts the view.
        View view = LayoutInflater.from(this).inflate(R.layout.imsdk_feedback_report_category_popupwindow, null);
        final String[] categories = getResources().getStringArray(R.array.issue_type);
        ListView listView = (ListView) view.findViewById(R.id.feedback_report_category_listview);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.imsdk_feedback_report_category_popupwindow_listview,
                R.id.feedback_report_category_item, categories));
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // Example: the first item (position 0) gives category 1, so 0 keeps meaning "none
            // chosen".
            category = position + 1;
            categorySelect.setText(categories[position]);
            categoryPopup.dismiss();
        });
        // The last argument makes the popup focusable; a new popup is built on every tap.
        categoryPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.showAsDropDown(categorySelect);
    }

    private void submit()
    {
        String title = titleInput.getText().toString().trim();
        String content = contentInput.getText().toString().trim();
        // Checks run in the order category, title, content, and the first failure picks the hint.
        // Example: with a category chosen and both fields empty, only the title hint shows. 0
        // means every check passed.
        int hint = category == 0 ? R.string.imsdk_feedback_spinner_select
                : title.length() == 0 ? R.string.imsdk_feedback_report_title_less_hint
                : content.length() == 0 ? R.string.imsdk_feedback_report_content_lessormore_hint : 0;
        if (hint != 0)
        {
            Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
            return;
        }
        String fromWho = getString(R.string.imsdk_feedback_author_from_me);
        // Conversation id 0, since the report does not belong to an existing conversation; the
        // trailing arguments are 1 and 1 here.
        HashMap<String, String> params = IMSDKHelpInfo.buildSendFeedbackMapParams(title, content, category, 0, 1, 1);
        // UI work is skipped if the screen has closed meanwhile. Success finishes the screen;
        // failure is the only path that enables the button again.
        IInformUser informUser = bean -> {
            if (isFinishing() || isDestroyed())
            {
                return;
            }
            if (bean != null)
            {
                Toast.makeText(this, R.string.imsdk_feedback_report_send_message_successful, Toast.LENGTH_SHORT).show();
                finish();
            }
            else
            {
                submitButton.setEnabled(true);
                Toast.makeText(this, R.string.imsdk_feedback_report_send_message_failed, Toast.LENGTH_SHORT).show();
            }
        };
        // Disabled before sending so repeated taps cannot send the report twice while a request is
        // pending.
        submitButton.setEnabled(false);
        if (imagePaths.isEmpty())
        {
            IMSDKHelpManager.getInstance().sendFeedbackReportText(params,
                    new IMSDKHelpRequestInfo.FeedbackReportTextRequest(title, category, fromWho, content), informUser);
        }
        else
        {
            IMSDKHelpManager.getInstance().sendFeedbackReportTextAndImage(params,
                    new IMSDKHelpRequestInfo.FeedbackReportTextAndImageRequest(new ArrayList<>(imagePaths), title,
                            category, fromWho, content), informUser);
        }
    }

    /** Asks the system for one image; the answer comes to onActivityResult. */
    static void pickImage(Activity activity)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, Constants.SELECT_PICTURE_BY_PICK_PHOTO);
    }

    /** Copies a picked image into the app's files so a real path can be uploaded; null on failure. */
    static String copyPickedImage(Context context, Uri uri)
    {
        if (uri == null)
        {
            return null;
        }
        // Copies live under the app's internal files directory, in one folder created on first
        // use.
        File dir = new File(context.getFilesDir(), "feedback_images");
        try (InputStream in = context.getContentResolver().openInputStream(uri))
        {
            // A null stream, or a folder that neither exists nor can be created, yields null.
            if (in == null || (!dir.isDirectory() && !dir.mkdirs()))
            {
                return null;
            }
            // Example: a uri typed image/png gives the extension "png"; an unknown type falls back
            // to "jpg".
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            // createTempFile makes a unique name, so repeated picks never overwrite earlier
            // copies.
            File file = File.createTempFile("picked", "." + (ext != null ? ext : "jpg"), dir);
            try (OutputStream out = new FileOutputStream(file))
            {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop.
                while ((n = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, n);
                }
            }
            // Both streams are closed by try-with-resources before the path is returned.
            return file.getAbsolutePath();
        }
        catch (IOException | SecurityException e)
        {
            // SecurityException is caught too, so a uri the app may not read gives null instead of
            // crashing.
            IMLogger.w("copyPickedImage failed : " + e.getMessage());
            return null;
        }
    }

    private class ImageAdapter extends BaseAdapter
    {
        private final LayoutInflater mInflater;

        ImageAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return imagePaths.size();
        }

        @Override
        public String getItem(int position)
        {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.imsdk_feedback_report_image_listview, parent, false);
            }
            IMViewHolder.<ImageView>get(convertView, R.id.feedback_report_issue_image_imageview)
                    .setImageBitmap(Helper.getLocalBitmap(getItem(position)));
            IMViewHolder.<Button>get(convertView, R.id.feedback_report_issue_image_imagebutton)
                    .setOnClickListener(v -> {
                        // Removes the path and deletes its copied file. notifyDataSetChanged
                        // rebinds every row, so each button's captured position matches the list
                        // again.
                        new File(imagePaths.remove(position)).delete();
                        notifyDataSetChanged();
                    });
            return convertView;
        }
    }
}

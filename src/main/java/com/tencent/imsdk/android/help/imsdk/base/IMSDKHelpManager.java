/*
 * Singleton that runs the help-desk features against a web API: it pulls FAQ entries and feedback
 * replies over HTTP, posts feedback text and images, uploads image files, and stores the results
 * as serialized bean lists under a root directory, per language for FAQs and per open id for
 * conversations. Each request goes through mClient. Its onNotify callback receives a response body
 * and hands it to a private manage* method, while onResult receives failures. The manage* methods
 * parse the JSON, write detail and status files through the three IMFileUtils helpers, and report
 * to an IInformUser, an IMSDKResultListener or the common and main Handlers. Most calls depend on
 * initialize having run, since it creates mClient and the file helpers. Reply pulls share
 * arrayListConversationStatus between reading, updating and rewriting the status file, and the
 * multi-image report flow shares sendCount, sumCount, isSuccess and isReturn across its callbacks.
 */
package com.tencent.imsdk.android.help.imsdk.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.help.IMSDKHelpGetResult;
import com.tencent.imsdk.android.base.IMSDKListener;
import com.tencent.imsdk.android.help.imsdk.R;
import com.tencent.imsdk.android.help.imsdk.base.beans.ConversationDetailBean;
import com.tencent.imsdk.android.help.imsdk.base.beans.ConversationStatusBean;
import com.tencent.imsdk.android.help.imsdk.base.beans.FAQContentBean;
import com.tencent.imsdk.android.help.imsdk.base.beans.IMAddFeedbackRetBaseBean;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpRequestInfo;
import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;
import com.tencent.imsdk.android.help.imsdk.base.utils.Helper;
import com.tencent.imsdk.android.help.imsdk.base.utils.IInformUser;
import com.tencent.imsdk.android.help.imsdk.base.utils.IMFileUtils;
import com.tencent.imsdk.android.help.imsdk.base.utils.IMHandlerThread;
import com.tencent.imsdk.android.help.imsdk.base.utils.WaitingDialog;
import com.tencent.imsdk.android.tools.FileUtils;
import com.tencent.imsdk.android.tools.log.IMLogger;
import com.tencent.imsdk.android.tools.net.IMSDKHttpClient;
import com.tencent.imsdk.android.tools.net.volley.upload.UploadCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMSDKHelpManager
{
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile IMSDKHelpManager instance;
    /**
     * HTTP client created in initialize; every GET, POST, upload and download in this class goes
     * through it, so requests made before initialize have no client.
     */
    private IMSDKHttpClient mClient;
    /**
     * Context kept from initialize, used for the vote toast and for the localized author label of
     * image requests.
     */
    private Context mCtx;
    /**
     * Serializer for the message lists of single conversations; one file per conversation id under
     * the open id's detail directory.
     */
    private IMFileUtils<ConversationDetailBean> fileDetailUtils = null;
    /**
     * Serializer for the conversation status file. readConversationStatus and buildPullFeedbackMap
     * replace it with a fresh instance on each pull.
     */
    private IMFileUtils<ConversationStatusBean> fileStatusUtils = null;
    /**
     * Serializer for the per-language FAQ list file that managePullFAQResult writes and
     * getFAQContentList reads.
     */
    private IMFileUtils<FAQContentBean> fileFAQUtils = null;

    /**
     * In-memory copy of the status file, loaded by readConversationStatus at the start of each
     * pull. The pull handlers change its beans in place and then write the whole list back to the
     * file.
     */
    private ArrayList<ConversationStatusBean> arrayListConversationStatus = null;
    /**
     * Soft-held cache of the deduped FAQ list, built by getFAQContentList, and its language.
     */
    private SoftReference<ArrayList<FAQContentBean>> FAQArrayListSoftReference = null;
    /**
     * Language of the cached FAQ list; when a caller asks for another language, the list is read
     * from that language's file instead.
     */
    private String FAQArrayListLanguage = null;


    /**
     * Receives the FAQ list refresh message from managePullFAQResult and the question-button
     * message from the first-pull handler; while it is null, those results are stored but no
     * message is sent.
     */
    private Handler commonHandler;
    /**
     * Receives the question-button message from the handler for pulls of known conversations.
     */
    private Handler mainHandler;

    /**
     * Keeps the context and builds the client and the three file helpers. The status list starts
     * empty and is filled only when a pull runs readConversationStatus.
     */
    public void initialize(Context context)
    {
        IMLogger.d("IMSDKHelpManager initialize...");
        mCtx = context;
        mClient = new IMSDKHttpClient(mCtx);
        fileDetailUtils = new IMFileUtils<>();
        fileStatusUtils = new IMFileUtils<>();
        fileFAQUtils = new IMFileUtils<>();
        arrayListConversationStatus = new ArrayList<>();
    }

    /**
     * Lazily creates the single instance; the class lock is taken only while instance is still
     * null, so later calls skip synchronization.
     */
    public static IMSDKHelpManager getInstance()
    {
        if (instance == null)
        {
            synchronized (IMSDKHelpManager.class)
            {
                if (instance == null)
                {
                    instance = new IMSDKHelpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Number of images already finished in the current text-and-image report; each image chain
     * ends with one informUser call, which increments it.
     */
    private int sendCount;
    /**
     * Number of images in the current text-and-image report, set from request.path before the
     * uploads start.
     */
    private int sumCount;
    /**
     * Cleared by any failed upload or image post of the multi-image flow; the completion callback
     * writes files only while it is still true.
     */
    private boolean isSuccess = true;
    /**
     * Set once the failure of a multi-image report has been passed to the caller, so later image
     * callbacks of the same report stay silent.
     */
    private boolean isReturn = false;
    /**
     * Guards the increment of sendCount, which callbacks of several concurrent image chains may
     * perform.
     */
    private Object lock = new Object();

    /**
     * Set by the caller; while no handler is set, pulls still update files but send no messages.
     */
    public void setCommonHandler(Handler commonHandler)
    {
        this.commonHandler = commonHandler;
    }

    public void setMainHandler(Handler mainHandler)
    {
        this.mainHandler = mainHandler;
    }

    /**
     * Runs pullFeedback on the IMHandlerThread handler instead of the caller's thread, so the
     * status file reads happen there. The listener is answered later from the response callbacks.
     */
    public void getNewMessages(final IMSDKResultListener listener)
    {
        IMLogger.d("getNewMessages...");
        //run pullFeedback
        IMHandlerThread.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                pullFeedback(listener);
            }
        });
    }

    /**
     * Counts conversations, not messages: one for each bean in the status file whose status is one
     * of the two replied values. Example: beans with statuses replied, replied-auto and new
     * feedback give 2.
     */
    public int getTotalUnreadMessageFromLocal()
    {
        String conversationStatusDir = Constants.FILES_STORE_ROOT_PATH
                                          + File.separator + Constants.USERS_DIRECTORY
                                          + IMSDKHelpInfo.getOpenId()
                                          + File.separator + Constants.CONVERSATION_STATUS_FILE;
        int total = 0;
        // Before initialize has run this guard fails and the count is 0.
        if (fileDetailUtils != null)
        {
            // The file is read again on every call, so the count reflects the latest write by a
            // pull handler.
            ArrayList<ConversationStatusBean> conversationStatusList = fileStatusUtils.objectRead(conversationStatusDir);

            for (ConversationStatusBean bean : conversationStatusList)
            {
                if (bean.getStatus() == ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED || bean.getStatus() == ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED_AUTO)
                {
                    total += 1;
                }
            }
        }
        return total;
    }

    /**
     * Returns the FAQ list for language with repeated iFaqId entries removed, keeping the first.
     * Example: ids A, B, A give A, B. The list is held through a SoftReference, so it is rebuilt
     * from disk once the collector clears it, when it is empty, or after an FAQ pull.
     */
    public ArrayList<FAQContentBean> getFAQContentList(String language)
    {
        // The cache holds the list of one language; a call with another language reads its own.
        if (FAQArrayListSoftReference == null || FAQArrayListSoftReference.get() == null || FAQArrayListSoftReference.get().size() == 0
                || !language.equals(FAQArrayListLanguage))
        {
            // Same path that managePullFAQResult writes when the language passed here equals
            // IMSDKHelpInfo.getLanguage().
            String FAQDir = Constants.FILES_STORE_ROOT_PATH
                    + Constants.FAQ_DETAIL_DIRECTORY
                    + language
                    + Constants.EACH_LANGUAGE_FAQ_FILE;

            ArrayList<FAQContentBean> FAQArrayList = fileFAQUtils.objectRead(FAQDir);
            ArrayList<FAQContentBean> FAQListNotDuplicate = new ArrayList<>();
            // Each entry is compared with every entry kept so far, so the cost grows with the
            // square of the list size.
            for (int i=0;i<FAQArrayList.size();i++)
            {
                FAQContentBean detailsTmp = FAQArrayList.get(i);
                boolean isFound = false;
                if (FAQListNotDuplicate.size() != 0)
                {
                    for (int j = 0; j < FAQListNotDuplicate.size(); j++)
                    {
                        FAQContentBean details = FAQListNotDuplicate.get(j);
                        if (detailsTmp.iFaqId.equals(details.iFaqId))
                        {
                            isFound = true;
                            break;
                        }
                    }
                }

                if (!isFound)
                {
                    // Only non-null entries are kept in the returned list.
                    if (detailsTmp != null)
                    {
                        FAQListNotDuplicate.add(detailsTmp);
                    }
                }
            }

            // The cache and its language are replaced together, so a later call with the same
            // language reuses this list while the collector keeps it.
            FAQArrayListSoftReference = new SoftReference<>(FAQListNotDuplicate);
            FAQArrayListLanguage = language;
        }

        return FAQArrayListSoftReference.get();
    }

    /**
     * Sends the params as a query string. A returned body goes to managePullFAQResult; a failure
     * is only logged and nothing is reported to any caller.
     */
    public void pullFAQ(Map<String, String> params)
    {
        IMLogger.d("pullFAQ params:" + params.toString());
        // encodeParams builds the query; the map's iteration order decides the order of the pairs.
        String url = Constants.getUrl("index.php/api/ClientApi/pullFaq") + "?" + encodeParams(params);

        mClient.get(url, new IMSDKListener<byte[]>()
        {
            @Override
            public void onNotify(byte[] response)
            {
                IMLogger.d("pullFAQ onNotify");
                managePullFAQResult(response);
            }

            @Override
            public void onResult(IMSDKResult result)
            {
                IMLogger.d("pullFAQ onResult : " + result.toString());
            }
        });
    }

    /**
     * Reloads the status list first, because the response handlers update the beans of that list.
     * The query lists every conversation that has not ended, and its form decides which handler
     * parses the reply.
     */
    public void pullFeedback(final IMSDKResultListener listener)
    {
        readConversationStatus();
        final Map<String, String> params = buildPullFeedbackMap();
        if (params == null)
        {
            if(listener != null)
            {
                IMSDKHelpGetResult getResult = new IMSDKHelpGetResult(11);
                getResult.count = 0;
                listener.onResult(getResult);
            }
            return;
        }
        // Logged after the null check, since params is dereferenced by toString.
        IMLogger.d("pullFeedback params : " + params.toString());

        String url = Constants.getUrl("index.php/api/ClientApi/pullReponse") + "?" + encodeParams(params);
        mClient.get(url, new IMSDKListener<byte[]>()
        {
            @Override
            public void onNotify(byte[] response)
            {
                // When known conversation ids and their last support update times were sent, the
                // reply is treated as updates to those conversations; otherwise it is a first pull
                // by open id. The flag passed on is isFirstPull.
                if (params.containsKey("sConversationIdStr") && params.containsKey("sConvLastUpdateStr"))
                {
                    managePullFeedbackResult(response, false, params,listener);
                }
                else
                {
                    managePullFeedbackResult(response, true, params,listener);
                }
            }

            @Override
            public void onResult(IMSDKResult result)
            {
                // Failure path: the error codes of the client result are copied into the result
                // for the listener, with a count of 0.
                IMLogger.w("pullFeedback onResult : " + result.toString());
                if(listener!=null)
                {
                    //return error info
                    IMSDKHelpGetResult getResult = new IMSDKHelpGetResult(result.imsdkRetCode, result.imsdkRetMsg, result.thirdRetCode, result.thirdRetMsg);
                    getResult.count = 0;
                    listener.onResult(getResult);
                }
            }
        });
    }

    /**
     * Sends the vote option for one FAQ id. Any returned body shows the success toast; its content
     * is only logged, and a failure is only logged.
     */
    public void voteFAQ(int option, String iFaqId)
    {
        final Map<String, String> params = buildVoteFaqMap(option, iFaqId);
        String url = Constants.getUrl("index.php/api/ClientApi/voteFaq") + "?" + encodeParams(params);
        mClient.get(url, new IMSDKListener<byte[]>()
        {

            @Override
            public void onNotify(byte[] response)
            {
                try
                {
                    String responseStr = new String(response, "UTF-8");
                    IMLogger.w("voteFAQ = " + responseStr);
                    // Without an initialized context the toast is skipped and the reply is only
                    // logged.
                    if (mCtx != null)
                    {
                        Toast.makeText(mCtx, R.string.imsdk_feedback_OK, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    IMLogger.w("voteFAQ catch UnsupportedEncodingException : " + e.getMessage());
                }
            }

            @Override
            public void onResult(IMSDKResult result)
            {
                IMLogger.w("voteFAQ wrong : " + result.toString());
            }
        });
    }

    /**
     * Posts a text message to a conversation and shows the waiting dialog, which every callback
     * path schedules to hide. informUser receives a bean carrying only the server time on success,
     * and null on a failed request, a non-zero code, missing data or a parse error. A null request
     * is only logged and the post still goes out.
     */
    public void sendFeedbackConversationText(Map<String, String> params, final IMSDKHelpRequestInfo.FeedbackConversationTextRequest request, final IInformUser informUser)
    {
        if (request == null)
        {
            IMLogger.w("One of parametrs is null except for userConfirm , make sure all of them are valuable");
        }

        IMLogger.d("sendFeedbackConversationText with params : ");
        // show the progress bar
        WaitingDialog.getInstance().showDialog();

        String url = Constants.getUrl("index.php/api/ClientApi/addFeedback");
        // The params map is posted as given, so the caller fills in the conversation id and the
        // message fields.
        mClient.post(url, params, new IMSDKListener<byte[]>()
        {
            @Override
            public void onNotify(byte[] response)
            {
                try
                {
                    String responseStr = new String(response, "UTF-8");

                    IMAddFeedbackRetBaseBean ret = new IMAddFeedbackRetBaseBean(responseStr);
                    IMLogger.d(ret.toUnityString());
                    // Success needs both a zero code and a data object; either failing counts as
                    // failure for the caller.
                    if (ret.code != 0 || ret.data == null)
                    {
                        if (informUser != null)
                        {
                            informUser.informUser(null);
                        }
                    }
                    else
                    {
                        if (informUser != null)
                        {
                            IMLogger.d("sendfeedbackmessage success userinform");
                            // Only the last update time is set on this bean; the caller gets no
                            // conversation id or status from it.
                            ConversationStatusBean statusBean = new ConversationStatusBean();
                            statusBean.setLastUpdate(ret.serverTime);
                            informUser.informUser(statusBean);
                        }
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    IMLogger.w("sendFeedbackConversationText catch UnsupportedEncodingException : " + e.getMessage());
                    if (informUser != null)
                    {
                        informUser.informUser(null);
                    }
                }
                catch (JSONException e)
                {
                    IMLogger.w("sendFeedbackConversationText catch JSONException : " + e.getMessage());
                    if (informUser != null)
                    {
                        informUser.informUser(null);
                    }
                }
                finally
                {
                    // hide the progress bar
                    WaitingDialog.getInstance().scheduleHideDialog();
                }
            }

            @Override
            public void onResult(IMSDKResult result)
            {
                IMLogger.w("sendFeedbackConversationText wrong : ");
                // hide the progress bar
                WaitingDialog.getInstance().scheduleHideDialog();
                if (informUser != null)
                {
                    informUser.informUser(null);
                }
            }
        });
    }

    /**
     * Posts the text of a new report. A null request is answered with null before any request is
     * sent. This method shows no dialog itself, yet both callbacks schedule a hide.
     */
    public void sendFeedbackReportText(Map<String, String> params, final IMSDKHelpRequestInfo.FeedbackReportTextRequest request, final IInformUser informUser)
    {
        if (request == null)
        {
            IMLogger.w("One of parametrs is null except for userConfirm , make sure all of them are valuable");
            if (informUser != null)
            {
                informUser.informUser(null);
            }
            return;
        }

        IMLogger.d("sendFeedbackReportText with params : ");

        String url = Constants.getUrl("index.php/api/ClientApi/addFeedback");

        mClient.post(url, params, new IMSDKListener<byte[]>()
        {
            @Override
            public void onNotify(byte[] response)
            {
                // manageFeedbackReportTextResult parses the reply and writes the new
                // conversation's status and first message to disk.
                manageFeedbackReportTextResult(response, request, informUser);
            }

            @Override
            public void onResult(IMSDKResult result)
            {
                // hide the progress bar
                WaitingDialog.getInstance().scheduleHideDialog();
                if (informUser != null)
                {
                    informUser.informUser(null);
                }
            }
        });
    }

    /**
     * Two steps: a multipart upload of the file, then, when the upload returns code 0, an
     * addFeedback post of the returned image URL through sendFeedbackConversationImage. paramsMap
     * is the caller's map and is changed in place for that second post.
     */
    public void uploadFeedbackConversationImage(final Map<String, String> paramsMap, final IMSDKHelpRequestInfo.UploadFeedbackConversationImageRequest request, final IInformUser informUser)
    {
        if (request == null)
        {
            if (informUser != null)
            {
                informUser.informUser(null);
            }
            return;
        }

        // With a null path the file stays null and is still put under uploadfile.
        File file = null;
        if (request.path != null)
        {
            file = new File(request.path);
        }

        // The upload needs Object values to carry the File, so the text params are copied into a
        // separate map and the original String map is kept for the follow-up post.
        Map<String, Object> newParamsMap = new HashMap<String, Object>();
        newParamsMap.putAll(paramsMap);
        try
        {
            newParamsMap.put("uploadfile", file);
        }
        catch (Exception e)
        {
            IMLogger.d("catch exception : " + e.getMessage());
        }

        // show the progress bar
        WaitingDialog.getInstance().showDialog();
        String url = Constants.getUrl("index.php/api/ClientApi/uploadImg");
        mClient.upload(url, newParamsMap,
                new UploadCallback()
                {
                    @Override
                    public void onSucceed(String response)
                    {
                        try
                        {
                            // The data field is read as a string and parsed again, so it can
                            // arrive either as a nested object or as a JSON-encoded string.
                            JSONObject retObject = new JSONObject(response);

                            int upCode = retObject.getInt("code");
                            if (upCode == 0)
                            {
                                String retData = retObject.getString("data");
                                JSONObject retDataObject = new JSONObject(retData);
                                String imageUrl = retDataObject.getString("sUrl");
                                // The text-message fields are replaced so that the follow-up post
                                // adds the image URL as a new message of the same conversation,
                                // with iAddType 2 marking it as an image.
                                paramsMap.remove("iConversationId");
                                paramsMap.remove("iNewOrOld");
                                paramsMap.remove("iAddType");
                                paramsMap.remove("sFeedbackContent");
                                paramsMap.put("iNewOrOld", "2");
                                paramsMap.put("iConversationId", String.valueOf(request.conversationId));
                                paramsMap.put("iAddType", "2");
                                paramsMap.put("sFeedbackContent", imageUrl);

                                IMLogger.d("imageRequestParams:" + paramsMap.toString());

                                // Of this request, sendFeedbackConversationImage only checks that
                                // it is not null; the URL it carries goes to the server through
                                // paramsMap.
                                IMSDKHelpRequestInfo.FeedbackConversationImageRequest feedbackConversationImageRequest = new IMSDKHelpRequestInfo.FeedbackConversationImageRequest("", imageUrl, mCtx.getResources().getString(R.string.imsdk_feedback_author_from_me), 0, request.conversationId);

                                // The nested post shows its own dialog; the finally below
                                // schedules the hide of the dialog shown for the upload.
                                sendFeedbackConversationImage(paramsMap, feedbackConversationImageRequest, informUser);
                            }
                            else
                            {
                                if (informUser != null)
                                {
                                    informUser.informUser(null);
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            IMLogger.w("uploadFeedbackConversationImage catch UnsupportedEncodingException : " + e.getMessage());
                            if (informUser != null)
                            {
                                informUser.informUser(null);
                            }
                        }
                        finally
                        {
                            // hide the progress bar
                            WaitingDialog.getInstance().scheduleHideDialog();
                        }
                    }

                    @Override
                    public void onFail(String msg)
                    {
                        IMLogger.e("uploadFeedbackConversationImage wrong :");
                        // hide the progress bar
                        WaitingDialog.getInstance().scheduleHideDialog();
                        if (informUser != null)
                        {
                            informUser.informUser(null);
                        }
                    }
                });
    }

    public void sendFeedbackConversationImage(Map<String, String> params, final IMSDKHelpRequestInfo.FeedbackConversationImageRequest request, final IInformUser informUser)
    {
        if (request == null)
        {
            if (informUser != null)
            {
                informUser.informUser(null);
            }
            return;
        }

        // show the progress bar
        WaitingDialog.getInstance().showDialog();
        String url = Constants.getUrl("index.php/api/ClientApi/addFeedback");
        mClient.post(url, params, new IMSDKListener<byte[]>()
        {
            @Override
            public void onNotify(byte[] response)
            {
                manageFeedbackConversationImageResult(response, informUser);
            }

            @Override
            public void onResult(IMSDKResult result)
            {
                IMLogger.e("sendFeedbackConversationImage onResult : " + result.toString());
                // hide the progress bar
                WaitingDialog.getInstance().scheduleHideDialog();
                if (informUser != null)
                {
                    informUser.informUser(null);
                }
            }
        });
    }

    /**
     * Uploads one image of a multi-image report and then posts its URL through
     * sendFeedbackReportImage with the same informUser. Every failure clears the shared isSuccess
     * before informing, so the counting callback of manageFeedbackReportTextAndImageResult can
     * tell failure from success; this method shows no dialog itself.
     */
    public void uploadFeedbackReportImage(final Map<String, String> paramsMap, final IMSDKHelpRequestInfo.UploadFeedbackReportImageRequest request, final IInformUser informUser)
    {
        if (request == null)
        {
            if (informUser != null)
            {
                informUser.informUser(null);
            }
            return;
        }

        // request.path must not be null here, since new File throws NullPointerException for a
        // null path.
        File file = new File(request.path);

        Map<String, Object> newParamsMap = new HashMap<String, Object>();
        newParamsMap.putAll(paramsMap);

        try
        {
            newParamsMap.put("uploadfile", file);
        }
        catch (Exception e)
        {
            IMLogger.w("catch exception : " + e.getMessage());
        }

        // Same upload endpoint as the conversation image flow; the reply is expected in the same
        // code, data and sUrl shape.
        final String url = Constants.getUrl("index.php/api/ClientApi/uploadImg");
        //1. 上传图片
        mClient.upload(url, newParamsMap,
                new UploadCallback()
                {
                    @Override
                    public void onSucceed(String response)
                    {
                        //2. 上传成功---> addFeedback ； 上传失败 ---> return
                        try
                        {
                            JSONObject retObject = new JSONObject(response);

                            int upCode = retObject.getInt("code");
                            if (upCode == 0)
                            {
                                String retData = retObject.getString("data");
                                JSONObject retDataObject = new JSONObject(retData);
                                String imageUrl = retDataObject.getString("sUrl");
                                // paramsMap is shared by every image of the report, so each image
                                // chain overwrites these four fields with its own URL before its
                                // post.
                                paramsMap.remove("iConversationId");
                                paramsMap.remove("iNewOrOld");
                                paramsMap.remove("iAddType");
                                paramsMap.remove("sFeedbackContent");
                                paramsMap.put("iNewOrOld", "2");
                                paramsMap.put("iConversationId", String.valueOf(request.conversationId));
                                paramsMap.put("iAddType", "2");
                                paramsMap.put("sFeedbackContent", imageUrl);

                                IMLogger.d("imageRequestParams:" + paramsMap.toString());

                                // The conversation id comes from the text post that created the
                                // report, so every image is added to that conversation.
                                IMSDKHelpRequestInfo.FeedbackReportImageRequest feedbackReportImageRequest = new IMSDKHelpRequestInfo.FeedbackReportImageRequest("", imageUrl, mCtx.getResources().getString(R.string.imsdk_feedback_author_from_me), 0, request.conversationId);
                                // The chain continues with the same informUser, so the counting
                                // callback runs once, after this post ends.
                                sendFeedbackReportImage(paramsMap, feedbackReportImageRequest, informUser);

                            }
                            else
                            {
                                // Clearing isSuccess before informUser makes the counting callback
                                // report failure instead of completion.
                                isSuccess = false;
                                if (informUser != null)
                                {
                                    informUser.informUser(null);
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            isSuccess = false;
                            if (informUser != null)
                            {
                                informUser.informUser(null);
                            }
                        }
                        finally
                        {
                            // hide the progress bar
                            WaitingDialog.getInstance().scheduleHideDialog();
                        }
                    }

                    @Override
                    public void onFail(String msg)
                    {
                        // The upload failed; the image post is never sent, and the counting
                        // callback is told right away.
                        isSuccess = false;
                        if (informUser != null)
                        {
                            informUser.informUser(null);
                        }
                        IMLogger.w("IMSDKHelpManager uploadFeedbackReportImage onFailure" );
                    }
                });
    }

    /**
     * Posts one image message of a report. The outcome goes to the caller only through the shared
     * isSuccess: both the response handler and the failure path call informUser with null, so the
     * caller checks isSuccess, not the argument.
     */
    public void sendFeedbackReportImage(Map<String, String> params, final IMSDKHelpRequestInfo.FeedbackReportImageRequest request, final IInformUser informUser)
    {
        if (request == null)
        {
            if (informUser != null)
            {
                informUser.informUser(null);
            }
        }

        // show the progress bar
        WaitingDialog.getInstance().showDialog();
        String url = Constants.getUrl("index.php/api/ClientApi/addFeedback");
        mClient.post(url, params, new IMSDKListener<byte[]>()
        {
            @Override
            public void onNotify(byte[] response)
            {
                IMLogger.d("sendFeedbackReportImage onNotify : " );
                // manageFeedbackReportImageResult clears isSuccess on a bad reply and always calls
                // informUser once.
                manageFeedbackReportImageResult(response, informUser);
            }

            @Override
            public void onResult(IMSDKResult result)
            {
                IMLogger.d("sendFeedbackReportImage onResult : " + request.toString());
                // hide the progress bar
                WaitingDialog.getInstance().scheduleHideDialog();
                isSuccess = false;
                if (informUser != null)
                {
                    informUser.informUser(null);
                }
            }
        });
    }

    /**
     * Posts the text part of a report first; when that succeeds,
     * manageFeedbackReportTextAndImageResult uploads every image path with the conversation id
     * from the reply. A null request is answered with null before any request is sent.
     */
    public void sendFeedbackReportTextAndImage(final Map<String, String> params, final IMSDKHelpRequestInfo.FeedbackReportTextAndImageRequest request, final IInformUser informUser)
    {
        IMLogger.d("sendFeedbackReportTextAndImage");

        if (request == null)
        {
            if (informUser != null)
            {
                informUser.informUser(null);
            }
            return;
        }

        // show the progress bar
        WaitingDialog.getInstance().showDialog();
        String url = Constants.getUrl("index.php/api/ClientApi/addFeedback");
        // params is kept and reused by every image upload, which changes its message fields per
        // image.
        mClient.post(url, params, new IMSDKListener<byte[]>()
        {
            @Override
            public void onNotify(byte[] response)
            {
                manageFeedbackReportTextAndImageResult(response, params, request, informUser);
            }

            @Override
            public void onResult(IMSDKResult result)
            {
                IMLogger.d("sendFeedbackReportTextAndImage onResult : " + request.toString());
                // hide the progress bar
                WaitingDialog.getInstance().scheduleHideDialog();
                if (informUser != null)
                {
                    informUser.informUser(null);
                }
            }
        });
    }


    /**
     * Parses the FAQ reply. For each entry with a category name, it starts a download of the
     * entry's page into a file named by its iFaqId. Then it writes the reply time to the
     * last-update file, stores the deduplicated list, clears the cache and asks the FAQ list view
     * to refresh.
     */
    private void managePullFAQResult(byte[] response)
    {
        try
        {
            // A null or empty array returns here, leaving the stored list, the last-update file
            // and the cache as they were.
            JSONArray json = Helper.headerParse(response);
            if ( json == null || json.length() == 0 )
                return;
            ArrayList<FAQContentBean> faqList = new ArrayList<>();
            int count = json.length();
            // Uses the current language from IMSDKHelpInfo, so getFAQContentList sees this data
            // only when called with that language.
            String FAQRoot = Constants.FILES_STORE_ROOT_PATH
                + Constants.FAQ_DETAIL_DIRECTORY
                + IMSDKHelpInfo.getLanguage();

            String faqDetailsRoot = FAQRoot + Constants.EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY;
            String faqLastUpdateFile = FAQRoot + Constants.EACH_LANGUAGE_LASTUPDATE_FILE;
            String faqFile = FAQRoot + Constants.EACH_LANGUAGE_FAQ_FILE;

            for (int i = 0; i < count; i++)
            {
                JSONObject obj = json.getJSONObject(i);
                FAQContentBean FAQContent = new FAQContentBean(obj);
                // Entries without a category name are still stored in the list below, but no page
                // is downloaded for them.
                if ( FAQContent.sCategoryName != null )
                {
                    // 1. create the directories on the FAQ file path
                    File fileDir = new File(faqFile).getParentFile();
                    if ( !fileDir.exists() )
                    {
                        boolean isCreatedOK = fileDir.mkdirs();
                        if ( !isCreatedOK )
                        {
                        IMLogger.w("make dir failed");
                        }
                    }
                    // 2. create file named with iFaqId under the details directory
                    File file = Helper.createNewFile(faqDetailsRoot + FAQContent.iFaqId);

                    // 3. get detail content url, and download html file to file position
                    downloadPageFromUrl(FAQContent.sUrl, file);
                    IMLogger.d("page storage file =   " + file.toString());
                    IMLogger.d("download page url =  " + FAQContent.sUrl);
                    IMLogger.d("file = " + file);
                }

                // Repeated iFaqId values in one reply keep only the first entry, the same rule
                // getFAQContentList applies on read.
                boolean isExist = false;
                for ( int j = 0; j < faqList.size(); j ++ )
                {
                    FAQContentBean details = faqList.get(j);
                    if ( details.iFaqId.equals(FAQContent.iFaqId))
                    {
                        isExist = true;
                        break;
                    }
                }
                if ( !isExist )
                {
                    faqList.add(FAQContent);
                }
            }


            //write the returned time to the last update file.
            File lastUpdateFile = new File(faqLastUpdateFile);
            String time = Helper.getTime(response);
            // The PrintStream constructor can throw FileNotFoundException, which the IOException
            // clause below catches, and then neither the time nor the list is written.
            PrintStream faqLastUpdateStream = new PrintStream(lastUpdateFile, "UTF-8");
            faqLastUpdateStream.println(time);
            faqLastUpdateStream.close();

            //write the Details list to the FAQ file.
            fileFAQUtils.objectWrite(faqList, faqFile, true);
            // The next getFAQContentList reads the file again.
            FAQArrayListSoftReference = null;

            //notify the listview to refresh.
            if (commonHandler != null)
            {
                IMLogger.d("Send command to refresh listView");
                // The force-update flag in the bundle is read by the handler that refreshes the
                // question list.
                Bundle bundle = new Bundle();
                bundle.putBoolean(Constants.IS_FORCE_UPDATE, true);
                Message msg = new Message();
                msg.what = Constants.COMMON_UPDATE_QUESTION_LISTVIEW;
                msg.setData(bundle);
                commonHandler.sendMessage(msg);
            }

        }
        catch (JSONException e)
        {
            IMLogger.e("JSONException" + e.getMessage());
        }
        catch (UnsupportedEncodingException e)
        {
            IMLogger.e("UnsupportedEncodingException" + e.getMessage());
        }
        catch (IOException e)
        {
            IMLogger.e("IOException" + e.getMessage());
        }
    }



    /**
     * Routes by the kind of query that was sent: known conversation ids go to the handler that can
     * add unknown conversations, while a query with only the open id goes to the first-pull
     * handler.
     */
    private void managePullFeedbackResult(byte[] response,  boolean isFirstPull, Map<String, String> params, final IMSDKResultListener listener)
    {
        if (!isFirstPull)
        {
            managePullFeedbackResultWithoutOpenId(response, params,listener);
        }
        else
        {
            managePullFeedbackResultWithOpenId(response, params,listener);
        }
    }


    /**
     * On success, builds a status bean for the new conversation with the new-feedback status, the
     * title, the server time and the category, and writes the first message to that conversation's
     * detail file. Every path ends by scheduling the hide of the waiting dialog.
     */
    private void manageFeedbackReportTextResult(byte[] response, IMSDKHelpRequestInfo.FeedbackReportTextRequest request, IInformUser informUser)
    {
        try
        {
            String responseStr = new String(response, "UTF-8");

            IMAddFeedbackRetBaseBean ret = new IMAddFeedbackRetBaseBean(responseStr);
            IMLogger.d(ret.toUnityString());
            // A non-zero code or missing data writes nothing and answers with null.
            if (ret.code != 0 || ret.data == null)
            {
                if (informUser != null)
                {
                    informUser.informUser(null);
                }
            }
            else
            {
                String serverTime = ret.serverTime;
                String conversationStatusDir = Constants.FILES_STORE_ROOT_PATH
                                                  + Constants.USERS_DIRECTORY
                                                  + IMSDKHelpInfo.getOpenId()
                                                  + File.separator
                                                  + Constants.CONVERSATION_STATUS_FILE;

                if (informUser != null)
                {
                    // The status entry is written only when informUser is non-null; the detail
                    // file below is written either way.
                    ConversationStatusBean statusBean = new ConversationStatusBean(ret.data.conversationId, ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK, request.feedbackTitle, serverTime, request.categoryId);
                    statusBean.setLastUpdateSupportTeam(serverTime);
                    fileStatusUtils.objectWrite(statusBean, conversationStatusDir, true);
                    informUser.informUser(statusBean);
                }

                // The detail bean holds the author, text and server time of the report, with no
                // image paths.
                ConversationDetailBean detailBean = new ConversationDetailBean(request.fromWho, request.feedbackContent, serverTime, null);
                String conversationDir = Constants.FILES_STORE_ROOT_PATH
                                            + Constants.USERS_DIRECTORY
                                            + IMSDKHelpInfo.getOpenId()
                                            + File.separator
                                            + Constants.CONVERSATION_DETAIL_DIRECTORY + ret.data.conversationId;
                fileDetailUtils.objectWrite(detailBean, conversationDir, true);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            IMLogger.w("sendFeedbackReportText catch UnsupportedEncodingException : " + e.getMessage());
            if (informUser != null)
            {
                informUser.informUser(null);
            }
        }
        catch (JSONException e)
        {
            IMLogger.w("sendFeedbackReportText catch UnsupportedEncodingException : " + e.getMessage());
            if (informUser != null)
            {
                informUser.informUser(null);
            }
        }
        finally
        {
            // hide the progress bar
            WaitingDialog.getInstance().scheduleHideDialog();
        }
    }

    /**
     * Handles a reply to a pull that listed known conversations. For each conversation it builds
     * message beans from aData, downloading image messages, and writes them to the conversation's
     * detail file. Conversations not in the query are added to the status file and list, and
     * matching beans get the new status, unread count and times before the list is written back.
     * The listener is called at the end even when parsing threw.
     */
    private void managePullFeedbackResultWithoutOpenId( byte[] response,  Map<String, String> params, final IMSDKResultListener listener)
    {
        try
        {
            JSONArray responseArray = Helper.headerParse(response);
            if (responseArray == null)
            {
                // Nothing to store; the listener at the end of this method still gets its result.
                responseArray = new JSONArray();
            }
            int totalUnreadCount = 0;
            boolean isUpdate = false;

            for (int i = 0; i < responseArray.length(); ++i)
            {
                JSONObject singleObject = responseArray.getJSONObject(i);
                int conversationId;
                int status;
                JSONArray dataArray;
                String feedbackTitle;
                try
                {
                    // An entry missing any of the four fields is skipped, so one malformed
                    // conversation does not stop the others from being stored.
                    conversationId = singleObject.getInt("iConversationId");
                    status = singleObject.getInt("iStatus");
                    dataArray = singleObject.getJSONArray("aData");
                    feedbackTitle = singleObject.getString("sFeedbackTitle");
                }
                catch (JSONException e)
                {
                    continue;
                }

                ArrayList<ConversationDetailBean> conversationDetailList = new ArrayList<>();
                int dataArrayCount = dataArray.length();
                // Adds the number of messages, not conversations: two conversations with 3 and 2
                // new messages give 5.
                totalUnreadCount += dataArrayCount;
                //记录支持组上次更新的时间
                String lastUpdateSupport = Constants.DEFAULT_TIME;


                for (int j = 0; j < dataArrayCount; ++j)
                {
                    JSONObject dataObject = dataArray.getJSONObject(j);
                    String author = dataObject.getString("sAuthor");
                    String date = dataObject.getString("dtCreateTime");
                    // lastUpdateSupport becomes this message's time whenever
                    // Helper.compareTime(lastUpdateSupport, date) returns true; with an empty
                    // aData it stays DEFAULT_TIME.
                    if (Helper.compareTime(lastUpdateSupport, date))
                    {
                        lastUpdateSupport = date;
                    }

                    ArrayList<String> imagePathList = new ArrayList<>();

                    String content = "";
                    // iAddType 2 marks an image message whose sContent is a URL; any other type
                    // keeps sContent as the text and leaves the path list empty.
                    int addType = dataObject.getInt("iAddType");

                    //addType != 2   ---> 文字
                    if (addType != 2)
                    {
                        content = dataObject.getString("sContent");
                    }
                    else  //addType = 2  ---> 图片
                    {
                        if (addType == 2)
                        {
                            StringBuilder imageFullPathBuilder = new StringBuilder();
                            imageFullPathBuilder.append(Constants.FILES_STORE_ROOT_PATH)
                                        .append(Constants.USERS_DIRECTORY)
                                        .append(IMSDKHelpInfo.getOpenId())
                                        .append(File.separator)
                                        .append(Constants.IMAGE_PATH);
                            StringBuilder imageStringBuilder = new StringBuilder();
                            // The local image path is the open id's image directory followed by
                            // Helper.dataString of the message's creation time.
                            imageStringBuilder.append(imageFullPathBuilder.toString())
                                              .append(Helper.dataString(Helper.getDateFromString(date)));

                            File imageFilePath = new File(imageFullPathBuilder.toString());
                            if (!imageFilePath.exists())
                            {
                                boolean ret = imageFilePath.mkdirs();
                                if (!ret)
                                {
                                    IMLogger.w("make dir failed");
                                }
                            }

                            // The bean records the local path at once, while the file is written
                            // only when the asynchronous download finishes.
                            imagePathList.add(imageStringBuilder.toString());

                            File imageFile = new File(imageStringBuilder.toString());
                            String imageUrl = dataObject.getString("sContent");

                            downloadImageFromUrl(imageUrl, imageFile);
                        }
                    }

                    // For an image message the content stays the empty string and the picture is
                    // reached through the path list.
                    ConversationDetailBean detailBean = new ConversationDetailBean(author, content, date, imagePathList);
                    IMLogger.d("ConversationDetail = " + detailBean.toString());
                    conversationDetailList.add(detailBean);
                }

                // A conversation with no new messages leaves its detail file untouched.
                if (conversationDetailList.size() > 0)
                {
                    StringBuilder fileName = new StringBuilder();
                    fileName.append(Constants.FILES_STORE_ROOT_PATH)
                            .append(File.separator)
                            .append(Constants.USERS_DIRECTORY)
                            .append(IMSDKHelpInfo.getOpenId())
                            .append(File.separator)
                            .append(Constants.CONVERSATION_DETAIL_DIRECTORY)
                            .append(conversationId);
                    //step 1 : write the Details list to the conversation detail file.
                    fileDetailUtils.objectWrite(conversationDetailList, fileName.toString(), true);
                }

                //1 first update
                if (!Arrays.asList(params.get("sConversationIdStr").split(",")).contains(Integer.toString(conversationId)))
                {
                    // Reached for a conversation whose id is not among the requested ids. It is
                    // appended with status 1 to the status file and to the in-memory list, where
                    // the update below may set the server's status before that list rewrites the
                    // file.
                    String filePath = Constants.FILES_STORE_ROOT_PATH
                                        + Constants.USERS_DIRECTORY
                                        + IMSDKHelpInfo.getOpenId()
                                        + File.separator
                                        + Constants.CONVERSATION_STATUS_FILE;
                    // Example: with sConversationIdStr "12,15", replies for 12 and 15 skip this
                    // block and a reply for 20 enters it; ids are matched as whole strings, so "1"
                    // does not match "12". The new bean uses category -1 and the latest message
                    // time for both of its time fields.
                    ConversationStatusBean statusBean = new ConversationStatusBean(conversationId, ConversationStatusBean.STATUS_SUPPORTER_HAVE_REPLIED, feedbackTitle, lastUpdateSupport, -1);
                    statusBean.setLastUpdateSupportTeam(lastUpdateSupport);
                    fileStatusUtils.objectWrite(statusBean, filePath, true);
                    if (arrayListConversationStatus != null)
                    {
                        // Inserted at the front of the list, so a later rewrite of the status file
                        // lists this conversation first.
                        arrayListConversationStatus.add(0, statusBean);
                    }
                }

                // Only conversations in the list loaded by readConversationStatus, or added to it
                // above, are updated. A status of 0 updates the bean even when aData is empty.
                if (status == ConversationStatusBean.STATUS_END_SUPPORTER || conversationDetailList.size() > 0)
                {
                    if (arrayListConversationStatus != null)
                    {
                        for (ConversationStatusBean bean : arrayListConversationStatus)
                        {
                            //update current bean.
                            if (bean.getConversationId() == conversationId)
                            {
                                isUpdate = true;
                                // The unread count is replaced by this reply's message count, not
                                // added to the earlier count.
                                bean.setStatus(status);
                                bean.setUnreadMessageCount(dataArrayCount);
                                // An ended conversation keeps its stored times; any other status
                                // takes the latest message time for both time fields.
                                if (status != ConversationStatusBean.STATUS_END_SUPPORTER)
                                {
                                    bean.setLastUpdate(lastUpdateSupport);
                                    bean.setLastUpdateSupportTeam(lastUpdateSupport);
                                }
                                break;
                            }
                        }
                    }
                }

            }
            // This handler notifies mainHandler, while the with-open-id handler notifies
            // commonHandler. Only the what code is sent.
            // totalUnreadCount counts every aData entry of every conversation in this response.
            if (mainHandler != null && totalUnreadCount > 0)
            {
                IMLogger.d("totalUnreadCount = " + totalUnreadCount);
                // Example: one conversation with 2 new messages makes totalUnreadCount 2, so the
                // message goes out; a reply with only empty aData arrays sends none.
                mainHandler.sendEmptyMessage(Constants.COMMON_UPDATE_QUESTION_BUTTON);
            }

            //update conversation status info.
            if (fileStatusUtils != null && isUpdate)
            {
                IMLogger.d(" status or last_date have updated, Need to refresh conversation_status file ");
                String conversationStatusFile = Constants.FILES_STORE_ROOT_PATH
                                                  + File.separator
                                                  + Constants.USERS_DIRECTORY
                                                  + IMSDKHelpInfo.getOpenId()
                                                  + File.separator
                                                  + Constants.CONVERSATION_STATUS_FILE;
                // Written only when at least one bean changed, so a reply that matched nothing
                // leaves the status file as it was.
                fileStatusUtils.objectWrite(arrayListConversationStatus, conversationStatusFile, false);
            }

        }
        catch (JSONException e)
        {
            IMLogger.e("JSONException = " + e.getMessage());
        }
        catch (UnsupportedEncodingException e)
        {
            IMLogger.e("UnsupportedEncodingException = " + e.getMessage());
        }
        if (listener != null)
        {
            IMSDKHelpGetResult getResult = new IMSDKHelpGetResult(1);
            // The count is read back from the status file, so it counts replied conversations, not
            // the messages counted in totalUnreadCount.
            getResult.count = getTotalUnreadMessageFromLocal();
            listener.onResult(getResult);
        }
    }

    /**
     * Handles a first pull made with only the open id. It stores the messages the same way as the
     * known-conversation handler, and each conversation with messages is added to the status file
     * as new feedback. Beans already in the loaded list are updated and the list is written back,
     * and the question button message goes to commonHandler.
     */
    private void managePullFeedbackResultWithOpenId( byte[] response, Map<String, String> params, final IMSDKResultListener listener)
    {
        try
        {

            JSONArray responseArray = Helper.headerParse(response);
            if (responseArray == null)
            {
                responseArray = new JSONArray();
            }
            boolean isUpdate = false;
            int totalUnreadCount = 0;
            for (int i = 0; i < responseArray.length(); ++i)
            {
                JSONObject singleObject = responseArray.getJSONObject(i);
                int conversationId;
                int status;
                String feedbackTitle;
                JSONArray dataArray;
                try
                {
                    // As in the other handler, a conversation entry missing any required field is
                    // skipped and the loop goes on.
                    conversationId = singleObject.getInt("iConversationId");
                    status = singleObject.getInt("iStatus");
                    feedbackTitle = singleObject.getString("sFeedbackTitle");
                    dataArray = singleObject.getJSONArray("aData");
                }
                catch (JSONException e)
                {
                    continue;
                }

                ArrayList<ConversationDetailBean> conversationDetailList = new ArrayList<>();
                int dataArrayCount = dataArray.length();
                totalUnreadCount += dataArrayCount;
                //记录支持组上次更新的时间
                String lastUpdateSupport = Constants.DEFAULT_TIME;
                for (int j = 0; j < dataArrayCount; ++j)
                {
                    JSONObject dataObject = dataArray.getJSONObject(j);
                    String author = dataObject.getString("sAuthor");
                    String date = dataObject.getString("dtCreateTime");
                    if (Helper.compareTime(lastUpdateSupport, date))
                    {
                        lastUpdateSupport = date;
                    }

                    String content = "";
                    ArrayList<String> imagePathList = new ArrayList<>();
                    // Same rule as the other handler: type 2 is an image downloaded to a path
                    // built from the message time, and any other type is text.
                    int addType = dataObject.getInt("iAddType");
                    if (addType != 2)
                    {
                        content = dataObject.getString("sContent");
                    }
                    else
                    {
                        if (addType == 2)
                        {
                            StringBuilder imageFullPathBuilder = new StringBuilder();
                            imageFullPathBuilder.append(Constants.FILES_STORE_ROOT_PATH)
                                        .append(Constants.USERS_DIRECTORY)
                                        .append(IMSDKHelpInfo.getOpenId())
                                        .append(File.separator)
                                        .append(Constants.IMAGE_PATH);
                            StringBuilder imageStringBuilder = new StringBuilder();
                            imageStringBuilder.append(imageFullPathBuilder.toString())
                                              .append(Helper.dataString(Helper.getDateFromString(date)));
                            File imageFilePath = new File(imageFullPathBuilder.toString());
                            if (!imageFilePath.exists())
                            {
                                boolean ret = imageFilePath.mkdirs();
                                if (!ret)
                                {
                                    IMLogger.w("make dir failed");
                                }
                            }

                            imagePathList.add(imageStringBuilder.toString());

                            File imageFile = new File(imageStringBuilder.toString());
                            String imageUrl = dataObject.getString("sContent");

                            downloadImageFromUrl(imageUrl, imageFile);
                        }
                    }

                    ConversationDetailBean detailBean = new ConversationDetailBean(author, content, date, imagePathList);
                    IMLogger.d("ConversationDetail = " + detailBean.toString());
                    conversationDetailList.add(detailBean);
                }

                if (conversationDetailList.size() > 0)
                {
                    //step 1 : write the Details list to the conversation detail file.
                    StringBuilder fileName = new StringBuilder();
                    fileName.append(Constants.FILES_STORE_ROOT_PATH)
                                .append(File.separator)
                                .append(Constants.USERS_DIRECTORY)
                                .append(IMSDKHelpInfo.getOpenId())
                                .append(File.separator)
                                .append(Constants.CONVERSATION_DETAIL_DIRECTORY)
                                .append(conversationId);
                    fileDetailUtils.objectWrite(conversationDetailList, fileName.toString(), true);

                    String filePath = Constants.FILES_STORE_ROOT_PATH
                                         + Constants.USERS_DIRECTORY
                                         + IMSDKHelpInfo.getOpenId() + File.separator
                                         + Constants.CONVERSATION_STATUS_FILE;
                    // This bean goes only to the status file, not to arrayListConversationStatus,
                    // and it uses category -1 and the latest message time.
                    ConversationStatusBean statusBean = new ConversationStatusBean(conversationId, ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK, feedbackTitle, lastUpdateSupport, -1);
                    statusBean.setLastUpdateSupportTeam(lastUpdateSupport);
                    fileStatusUtils.objectWrite(statusBean, filePath, true);
                }

                if (status == ConversationStatusBean.STATUS_END_SUPPORTER || conversationDetailList.size() > 0)
                {
                    // Only conversations already present in the list loaded by
                    // readConversationStatus can be updated here.
                    if (arrayListConversationStatus != null)
                    {
                        for (ConversationStatusBean bean : arrayListConversationStatus)
                        {
                            //update current bean.
                            if (bean.getConversationId() == conversationId)
                            {
                                isUpdate = true;
                                bean.setStatus(status);
                                bean.setUnreadMessageCount(dataArrayCount);
                                if (status != ConversationStatusBean.STATUS_END_SUPPORTER)
                                {
                                    bean.setLastUpdate(lastUpdateSupport);
                                    bean.setLastUpdateSupportTeam(lastUpdateSupport);
                                }
                                break;
                            }
                        }
                    }
                }
            }
            if (commonHandler != null && totalUnreadCount > 0)
            {
                IMLogger.d("totalUnreadCount = " + totalUnreadCount);
                commonHandler.sendEmptyMessage(Constants.COMMON_UPDATE_QUESTION_BUTTON);
            }

            //update conversation status info.
            if (fileStatusUtils != null && isUpdate)
            {
                IMLogger.d(" status or last_date have updated, Need to refresh conversation_status file ");
                String conversationStatusFile = Constants.FILES_STORE_ROOT_PATH
                                                   + File.separator
                                                   + Constants.USERS_DIRECTORY
                                                   + IMSDKHelpInfo.getOpenId()
                                                   + File.separator
                                                   + Constants.CONVERSATION_STATUS_FILE;
                fileStatusUtils.objectWrite(arrayListConversationStatus, conversationStatusFile, false);
            }
        }
        catch (JSONException e)
        {
            IMLogger.e("JSONException = " + e.getMessage());
        }
        catch (UnsupportedEncodingException e)
        {
            IMLogger.e("UnsupportedEncodingException = " + e.getMessage());
        }

        if (listener != null)
        {
            //callback new messages count & success.
            IMSDKHelpGetResult getResult = new IMSDKHelpGetResult(1);
            // Counted from the status file after the writes above, so it reflects the stored
            // statuses and not this reply's message count.
            getResult.count = getTotalUnreadMessageFromLocal();
            listener.onResult(getResult);
        }

    }

    /**
     * Parses the reply to an image message post; on success the caller gets a bean carrying only
     * the server time. The finally always schedules the hide of the dialog that
     * sendFeedbackConversationImage showed.
     */
    private void manageFeedbackConversationImageResult(byte[] response, IInformUser informUser)
    {
        try
        {
            String responseStr = new String(response, "UTF-8");
            IMAddFeedbackRetBaseBean ret = new IMAddFeedbackRetBaseBean(responseStr);
            IMLogger.d(ret.toUnityString());
            // A non-zero code or missing data is told to informUser as null.
            if (ret.code != 0 || ret.data == null)
            {
                if (informUser != null)
                {
                    informUser.informUser(null);
                }
            }
            else
            {
                if (informUser != null)
                {
                    ConversationStatusBean statusBean = new ConversationStatusBean();
                    statusBean.setLastUpdate(ret.serverTime);
                    informUser.informUser(statusBean);
                }
            }
        }
        catch (UnsupportedEncodingException e)
        {
            IMLogger.w("sendFeedbackConversationImage catch UnsupportedEncodingException : " + e.getMessage());
            if (informUser != null)
            {
                informUser.informUser(null);
            }
        }
        catch (JSONException e)
        {
            IMLogger.w("sendFeedbackConversationImage catch JSONException : " + e.getMessage());
            if (informUser != null)
            {
                informUser.informUser(null);
            }
        }
        finally
        {
            // hide the progress bar
            WaitingDialog.getInstance().scheduleHideDialog();
        }
    }

    /**
     * After the text post succeeds, resets the shared counters and starts one upload per image
     * path; each upload chain calls the anonymous callback once. When sendCount reaches sumCount
     * with isSuccess still true, the callback writes the status and detail files and informs
     * success; after any failure it informs null once. Example with 3 paths: if all succeed, the
     * first two calls do nothing and the third writes; if the second fails, its call reports null
     * and later calls stay silent. With an empty path list no upload starts and informUser is not
     * called.
     */
    private void manageFeedbackReportTextAndImageResult(byte[] response, final Map<String, String> params, final IMSDKHelpRequestInfo.FeedbackReportTextAndImageRequest request, final IInformUser informUser)
    {
        try
        {
            String responseStr = new String(response, "UTF-8");
            final IMAddFeedbackRetBaseBean ret = new IMAddFeedbackRetBaseBean(responseStr);
            IMLogger.d(ret.toUnityString());
            if (ret.code != 0 || ret.data == null)
            {
                if (informUser != null)
                {
                    informUser.informUser(null);
                }
            }
            else
            {
                // The counters are instance fields, so they are reset here at the start of each
                // report.
                sumCount = request.path.size();
                sendCount = 0;
                isSuccess = true;
                isReturn = false;
                for (int i = 0; i < request.path.size(); i++)
                {
                    uploadFeedbackReportImage(params,
                            new IMSDKHelpRequestInfo.UploadFeedbackReportImageRequest(request.path.get(i), ret.data.conversationId),
                            new IInformUser()
                            {
                                @Override
                                public void informUser(Object bean)
                                {
                                    synchronized (lock)
                                    {
                                        sendCount++;
                                    }
                                    IMLogger.d("sendCount is " + sendCount + " sumCount is : " + sumCount + " isSuccess : " + isSuccess);
                                    // The failure check runs only when the success branch is not
                                    // taken, so a failed chain that is also the last one still
                                    // reports null.
                                    if (sendCount >= sumCount && isSuccess)
                                    {
                                        String serverTime = ret.serverTime;
                                        String conversationStatusDir = Constants.FILES_STORE_ROOT_PATH
                                                + Constants.USERS_DIRECTORY
                                                + IMSDKHelpInfo.getOpenId()
                                                + File.separator
                                                + Constants.CONVERSATION_STATUS_FILE;

                                        if (informUser != null)
                                        {
                                            // The status entry is written only when informUser is
                                            // non-null; it uses the server time of the text post.
                                            ConversationStatusBean statusBean = new ConversationStatusBean(ret.data.conversationId, ConversationStatusBean.STATUS_PLAYER_NEW_FEEDBACK, request.feedbackTitle, serverTime, request.categoryId);
                                            fileStatusUtils.objectWrite(statusBean, conversationStatusDir, true);
                                            informUser.informUser(statusBean);
                                        }
                                        // The detail bean stores the report text together with the
                                        // local image paths from the request, not the uploaded
                                        // URLs.
                                        ConversationDetailBean detailBean = new ConversationDetailBean(request.fromWho, request.feedbackContent, serverTime, request.path);
                                        String conversationDir = Constants.FILES_STORE_ROOT_PATH
                                                + Constants.USERS_DIRECTORY
                                                + IMSDKHelpInfo.getOpenId()
                                                + File.separator + Constants.CONVERSATION_DETAIL_DIRECTORY + ret.data.conversationId;
                                        fileDetailUtils.objectWrite(detailBean, conversationDir, true);
                                    }
                                    else if (!isSuccess)
                                    {
                                        // isReturn makes sure that only the first failing chain
                                        // reports null to the caller.
                                        if (!isReturn)
                                        {
                                            if (informUser != null)
                                            {
                                                informUser.informUser(null);
                                            }
                                        }
                                        isReturn = true;
                                    }
                                }
                            });
                }
            }
        }
        catch (UnsupportedEncodingException e)
        {
            IMLogger.w("manageFeedbackReportTextAndImageResult catch UnsupportedEncodingException : " + e.getMessage());
            if (informUser != null)
            {
                informUser.informUser(null);
            }
        }
        catch (JSONException e)
        {
            IMLogger.w("manageFeedbackReportTextAndImageResult catch JSONException : " + e.getMessage());
            if (informUser != null)
            {
                informUser.informUser(null);
            }
        }
        finally
        {
            // hide the progress bar
            WaitingDialog.getInstance().scheduleHideDialog();
        }
    }

    /**
     * Checks the reply to one image post of a multi-image report. A bad code, missing data or a
     * parse error clears isSuccess; the finally always calls informUser with null, so the counting
     * callback advances exactly once per image whatever the result.
     */
    private void manageFeedbackReportImageResult(byte[] response, IInformUser informUser)
    {
        try
        {
            String responseStr = new String(response, "UTF-8");
            final IMAddFeedbackRetBaseBean ret = new IMAddFeedbackRetBaseBean(responseStr);
            IMLogger.d(ret.toUnityString());
            if (ret.code != 0 || ret.data == null)
            {
                isSuccess = false;
            }
        }
        catch (UnsupportedEncodingException e)
        {
            IMLogger.w("manageFeedbackReportImageResult catch UnsupportedEncodingException : " + e.getMessage());
            isSuccess = false;
        }
        catch (JSONException e)
        {
            IMLogger.w("manageFeedbackReportImageResult catch JSONException : " + e.getMessage());
            isSuccess = false;
        }
        finally
        {
            // hide the progress bar
            WaitingDialog.getInstance().scheduleHideDialog();
            if (informUser != null)
            {
                informUser.informUser(null);
            }
        }
    }

    /**
     * Fetches an FAQ page and writes the body into the given file, replacing any earlier content.
     * Failures are only logged and the file keeps whatever it held before.
     */
    private void downloadPageFromUrl(String url, final File file)
    {
        IMLogger.d("IMSDKHelpManager downloadPageFromUrl : " + url);
        mClient.get(url, new IMSDKListener<byte[]>()
        {
                @Override
                public void onNotify(byte[] response)
                {
                    IMLogger.d("downloadPageFromUrl : ");

                    // An empty or missing body leaves the file as it was created before the
                    // download.
                    if (response == null || response.length <= 0)
                        return;

                    BufferedOutputStream writer = null;

                    try {
                        if (null == file) {
                            IMLogger.e("file must not be null !!!");
                            return;
                        }
                        if (!file.exists()) {
                            boolean isCreateSuccess = file.createNewFile();
                            if (!isCreateSuccess) {
                                IMLogger.e("create file failed");
                                return;
                            }
                        }
                        // FileOutputStream opens without append, so the page replaces any earlier
                        // copy.
                        writer = new BufferedOutputStream(new FileOutputStream(file));
                        writer.write(response);
                        writer.flush();
                    } catch (IOException e) {
                        IMLogger.w("downloadPageFromUrl catch IOException : " + e.getMessage() );
                    } finally {
                        if (writer != null) {
                            FileUtils.closeQuietly(writer);
                        }
                    }
                }

                @Override
                public void onResult(IMSDKResult result)
                {
                    IMLogger.w("download page onResult with url : " + url + " with result : " + result.toString());
                }
            });
    }

    /**
     * Same write logic as downloadPageFromUrl, used for images of conversation messages. There is
     * no empty-body check, so an empty body leaves a zero-length file.
     */
    private void downloadImageFromUrl(String url, final File file)
    {
        mClient.get(url, new IMSDKListener<byte[]>()
        {
            @Override
            public void onNotify(byte[] response)
            {

                BufferedOutputStream writer = null;

                try
                {
                    if ( null == file )
                    {
                        IMLogger.e("file must not be null !!!");
                        return;
                    }
                    if ( !file.exists() )
                    {
                        boolean isCreateSuccess = file.createNewFile();
                        if ( !isCreateSuccess )
                        {
                            IMLogger.e("create file failed");
                            return;
                        }
                    }
                    writer = new BufferedOutputStream(new FileOutputStream(file));
                    writer.write(response);
                    writer.flush();
                }
                catch ( IOException e )
                {
                    IMLogger.w("downloadImageFromUrl catch IOException : " + e.getMessage() );
                }
                finally
                {
                    FileUtils.closeQuietly(writer);
                }
            }

            @Override
            public void onResult(IMSDKResult result)
            {
                IMLogger.w("downloadImageFromUrl wrong : " + url + " result : " + result.toString());
            }
        });
    }

    /**
     * Builds the vote query from the game id, the FAQ id, the open id and the option, all as
     * strings.
     */
    private Map<String, String> buildVoteFaqMap(int option, String iFaqId)
    {
        Map<String, String> voteFaqParams = new HashMap<>();
        voteFaqParams.put("iAppId", String.valueOf(IMSDKHelpInfo.getGameId()));
        voteFaqParams.put("iFaqId", iFaqId);
        voteFaqParams.put("sOpenId", IMSDKHelpInfo.getOpenId());
        voteFaqParams.put("iOption", String.valueOf(option));
        IMLogger.d("voteFAQ params: " + voteFaqParams.toString());
        return voteFaqParams;
    }



    /**
     * Replaces both the status helper and the in-memory list with a fresh read of the open id's
     * status file. It must run before a reply is handled, because the handlers update the beans of
     * this list.
     */
    private void readConversationStatus()
    {
        fileStatusUtils = new IMFileUtils<>();
        String filePath = Constants.FILES_STORE_ROOT_PATH
                            + File.separator
                            + Constants.USERS_DIRECTORY
                            + IMSDKHelpInfo.getOpenId()
                            + File.separator
                            + Constants.CONVERSATION_STATUS_FILE;

        arrayListConversationStatus = fileStatusUtils.objectRead(filePath);
    }

    /**
     * Reads the status file again and lists every conversation that has not ended, pairing each id
     * with its last support update time. Example: beans (12, open, t1), (15, ended, t2), (20,
     * open, t3) give "12,20" and "t1,t3". With no open conversation, only the app id and open id
     * are sent, which sends the reply to the first-pull handler.
     */
    private Map<String, String> buildPullFeedbackMap()
    {
        fileStatusUtils = new IMFileUtils<>();
        String filePath = Constants.FILES_STORE_ROOT_PATH
                            + File.separator
                            + Constants.USERS_DIRECTORY
                            + IMSDKHelpInfo.getOpenId()
                            + File.separator
                            + Constants.CONVERSATION_STATUS_FILE;

        ArrayList<ConversationStatusBean> list = fileStatusUtils.objectRead(filePath);
        StringBuffer conversationId = new StringBuffer();
        StringBuffer lastDate = new StringBuffer();

        int count = list.size();
        for (int i = 0; i < count; i++)
        {
            ConversationStatusBean bean = list.get(i);
            if (bean.getStatus() != ConversationStatusBean.STATUS_END_SUPPORTER)
            {
                // Both buffers get their separator in the same step, so the nth id and the nth
                // time always stay at the same position.
                if (conversationId.length() != 0)
                {
                    conversationId.append(",");
                    lastDate.append(",");
                }
                conversationId.append(bean.getConversationId());
                lastDate.append(bean.getLastUpdateSupportTeam());
            }
        }
        IMLogger.d("conversationId = " + conversationId.toString());
        Map<String, String> pullFeedbackParams = new HashMap<>();
        pullFeedbackParams.put("iAppId", String.valueOf(IMSDKHelpInfo.getGameId()));
        if (conversationId.length() != 0)
        {
            pullFeedbackParams.put("sConversationIdStr", conversationId.toString());
            pullFeedbackParams.put("sConvLastUpdateStr", lastDate.toString());

            pullFeedbackParams.put("sOpenId", IMSDKHelpInfo.getOpenId());
        }
        else
        {
            pullFeedbackParams.put("sOpenId", IMSDKHelpInfo.getOpenId());
        }
        return pullFeedbackParams;
    }
    /**
     * 将参数序列化成URL编码格式
     */
    private String encodeParams(Map<String, String> parameters)
    {
        // Joins the non-null pairs as key=value with '&', each part URL-encoded as UTF-8, in the
        // map's iteration order. Example: iAppId 7 and sOpenId "a b" give iAppId=7&sOpenId=a+b, in
        // whichever order the map yields them.
        StringBuilder sb = new StringBuilder();
        try
        {
            Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry<String, String> e = iterator.next();
                String key = e.getKey();
                String value = e.getValue();
                // A pair with a null key or value is left out of the query.
                if (key == null || value == null)
                {
                    continue;
                }
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                if (iterator.hasNext())
                {
                    sb.append('&');
                }
            }
            return sb.toString();
        }
        catch (UnsupportedEncodingException ex)
        {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException("Encoding not supported: UTF-8", ex);
        }
    }


}

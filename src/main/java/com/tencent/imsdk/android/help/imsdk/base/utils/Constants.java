/*
 * Shared constants for the help module: server endpoint paths, feedback author and vote codes, key
 * strings, and path fragments for locally stored files. getUrl builds a request URL from the
 * configured scheme, the configured IMSDK_SERVER_HELP host value and one of the endpoint paths.
 * CURRENT_PACKAGE_NAME and FILES_STORE_ROOT_PATH are mutable; IMSDKHelpInfo.initialize fills them,
 * so file paths built from them depend on that call having run.
 */
package com.tencent.imsdk.android.help.imsdk.base.utils;

import android.os.Environment;

import com.tencent.imsdk.android.api.config.IMSDKConfig;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.io.File;

public class Constants {
    public static final String IS_FORCE_UPDATE = "is_force_update";

    /**
     * Joins the scheme, "://", the configured host, a slash and urlValue. For example, with HTTPS
     * enabled and PULL_FAQ_URL, it yields the https scheme, the host, then
     * "/index.php/api/ClientApi/pullFaq". Config is read again on every call, so a scheme change
     * takes effect on the next URL.
     */
    public static String getUrl(final String urlValue) {
        final StringBuilder url = new StringBuilder();
        url.append(IMSDKHelpInfo.enableHttps() ? "https" : "http");
        url.append("://");
        url.append(IMSDKConfig.getOrMetaData("IMSDK_SERVER_HELP", "IMSDK_SERVER_HELP"));
        url.append("/");
        url.append(urlValue);
        IMLogger.d("request url is : " + url);
        return url.toString();
    }


    /**
     * feedback author is me
     */
    public static final int FEEDBACK_AUTHOR_ME = 1;
    /**
     * feedback author is from support team
     */
    public static final int FEEDBACK_AUTHOR_SUPPORT_TEAM = 2;
    /**
     * feedback author is from support team auto reply
     */
    public static final int FEEDBACK_AUTHOR_SUPPORT_TEAM_AUTO = 3;
    /**
     * feedback author is me
     */
    public static final String FEEDBACK_AUTHOR_FROM_ME = "ME";
    /**
     * feedback blank
     */
    public static final String FEEDBACK_BLANK = "                                                                                                                                                                                                                                              ";
    /**
     * default openId when not login
     */
    public static final String FEEDBACK_DEFAULT_OPENID = "0";
    /**
     * yes vote
     */
    public static final int FEEDBACK_YES_VOTE = 1;
    /**
     * no vote
     */
    public static final int FEEDBACK_NO_VOTE = 2;
    public static final int COMMON_UPDATE_QUESTION_LISTVIEW = 100001;
    public static final int COMMON_UPDATE_QUESTION_BUTTON = 100002;
    /**
     * Start of the Unix epoch, written in the "yyyy-MM-dd HH:mm:ss" form.
     */
    public static final String DEFAULT_TIME = "1970-01-01 00:00:00";

    /**
     * first dir
     */
    public static final int FIRST_DIRECTORY = 0;

    /**
     * second dir
     */
    public static final int Second_DIRECTORY = 1;

    /**
     * detail file path
     */
    public static final String DETAIL_FILE_PATH = "detail_path";
    /**
     * detail file item category
     */
    public static final String DETAIL_FILE_ITEM_CATEGORY = "item_category";
    /**
     * detail title name
     */
    public static final String DETAIL_ITEM_TITLE = "title_name";


    /**
     * Stays empty until IMSDKHelpInfo.initialize sets it; initialize tests for empty length so
     * that its package setup runs once.
     */
    public static String CURRENT_PACKAGE_NAME = "";
    /**
     * This external-storage default is used only until initialize replaces it with the app files
     * directory plus HELP_MODUL_FILE_PATH.
     */
    public static String FILES_STORE_ROOT_PATH = Environment
            .getExternalStorageDirectory()
            + "/Android/data/";
    /**
     * Each fragment begins with File.separator so it can be appended to a base path; those that
     * end with a separator name directories, the rest name files.
     */
    public static final String EACH_LANGUAGE_FAQ_DETAIL_DIRECTORY = File.separator
            + "FAQDetail"
            + File.separator;
    public static final String CONVERSATION_DETAIL_DIRECTORY = File.separator
            + "Converstations"
            + File.separator;
    public static final String FAQ_DETAIL_DIRECTORY = File.separator + "FAQs"
            + File.separator;
    public static final String CONVERSATION_STATUS_FILE = File.separator
            + "ConverstationStatus";
    public static final String CONVERSATION_SUPPORT_NEW_TIME = File.separator
            + "ConversationSupportNewTime";
    public static final String EACH_LANGUAGE_FAQ_FILE = File.separator + "FAQ";
    public static final String EACH_LANGUAGE_LASTUPDATE_FILE = File.separator
            + "Lastupdate";
    public static final String USERS_DIRECTORY = File.separator + "Users"
            + File.separator;
    public static final String IMAGE_PATH = File.separator + "Image"
            + File.separator;
    public static final String HELP_MODUL_FILE_PATH = File.separator + "Help"
            + File.separator;


    public static final int SELECT_PICTURE_BY_PICK_PHOTO = 1;


    /**
     * pull faq url
     */
    public static final String PULL_FAQ_URL = "index.php/api/ClientApi/pullFaq";

    /**
     * vote faq url
     */
    public static final String VOTE_FAQ_URL = "index.php/api/ClientApi/voteFaq";


    /**
     * add feedback url
     */
    public static final String ADD_FEEDBACK_URL = "index.php/api/ClientApi/addFeedback";


    /**
     * send feedback image url
     */
    public static final String SEND_FEEDBACK_IMAGE_URL = "index.php/api/ClientApi/uploadImg";


    /**
     * pullfeedback response url
     */
    public static final String PULL_FEEDBACK_REPONSE_URL = "index.php/api/ClientApi/pullReponse";

}

/*
 * Tests IMSDKHelpManager, the singleton behind the help centre, through both the files it writes
 * under Constants.FILES_STORE_ROOT_PATH and what it tells listeners. The areas covered are FAQ
 * pulls and their cache, the per-player conversation status and detail files, feedback pulls, and
 * reports with images. Tests seed or read those files through IMFileUtils and reuse
 * HelpCenterTest's server helpers, so each check can compare stored state with the server's state.
 * The told list collects every listener answer in arrival order.
 */
package com.tencent.imsdk.android.help.imsdk;

import static com.tencent.imsdk.android.help.imsdk.HelpCenterTest.api;
import static com.tencent.imsdk.android.help.imsdk.HelpCenterTest.entries;
import static org.junit.Assert.*;

import com.tencent.imsdk.android.api.help.IMSDKHelpGetResult;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKHelpManager;
import com.tencent.imsdk.android.help.imsdk.base.beans.ConversationDetailBean;
import com.tencent.imsdk.android.help.imsdk.base.beans.ConversationStatusBean;
import com.tencent.imsdk.android.help.imsdk.base.beans.FAQContentBean;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpRequestInfo;
import com.tencent.imsdk.android.help.imsdk.base.utils.Constants;
import com.tencent.imsdk.android.help.imsdk.base.utils.IMFileUtils;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.GameTest;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMSDKHelpManagerTest extends GameTest {
    private IMSDKHelp help;
    private final IMSDKHelpManager manager = IMSDKHelpManager.getInstance();
    private final List<Object> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        help = new IMSDKHelp(AppActivity.CocosAct);
    }

    @Test
    public void faqPullsKeepTheNewestOfRepeatedIdsAndTheFragmentGroupsByFirstSeenCategory() throws Exception {
        // The cached FAQ list for English, which pullFAQ writes and the help centre reads.
        String faqFile = Constants.FILES_STORE_ROOT_PATH + Constants.FAQ_DETAIL_DIRECTORY + "en"
                + Constants.EACH_LANGUAGE_FAQ_FILE;
        IMFileUtils<FAQContentBean> files = new IMFileUtils<>();
        Map<String, String> params = new HashMap<>();
        params.put("iAppId", String.valueOf(IMSDKHelpInfo.getGameId()));
        params.put("sLanguage", "en");
        // DEFAULT_TIME as the last update asks the server for every FAQ.
        params.put("dtLastUpdate", Constants.DEFAULT_TIME);
        manager.pullFAQ(params);
        host.await(() -> new File(faqFile).isFile());
        // The first pull stores the server's four FAQs.
        assertEquals(4, files.objectRead(faqFile).size());
        // Two stale entries are merged in front: one repeats id 101 with an old title, and one has
        // an id the server lacks.
        files.objectWrite(new ArrayList<>(Arrays.asList(faq("101", "Old title"), faq("901", "Old extra question"))),
                faqFile, true);
        manager.pullFAQ(params);
        // The second pull is also merged in front: 4 new, plus 2 seeded, plus the first 4, gives
        // 10.
        host.await(() -> files.objectRead(faqFile).size() == 10);
        List<String> ids = new ArrayList<>();
        manager.getFAQContentList("en").forEach(f -> ids.add(f.iFaqId));
        // Listing keeps the first entry seen for each id, which is the newest: 101 comes from the
        // last pull, and 901 survives because no later entry replaces it.
        assertEquals(Arrays.asList("101", "102", "201", "301", "901"), ids);
        help.showHelpCenter(null, "");
        host.pump();
        host.await(() -> rows().equals(Arrays.asList("Account", "Gameplay", "Payment")));
        host.item(R.id.faq_listview, 0);
        List<Object> account = rows();
        // Account holds the server's two FAQs plus the seeded 901, in first-seen order.
        assertEquals(3, account.size());
        assertTrue(account.get(0).toString().startsWith("How do I keep my progress"));
        assertTrue(account.get(2).toString().startsWith("Old extra question"));
        // reopened, the lists are built from the cache, then a pull that brings changes is shown
        host.back();
        host.back();
        // A renamed 901 goes in front, and the last-update file is reset so the next open pulls
        // everything again: 1 + 10 + 4 = 15.
        files.objectWrite(new ArrayList<>(Arrays.asList(faq("901", "Renamed extra question"))), faqFile, true);
        Files.write(Paths.get(Constants.FILES_STORE_ROOT_PATH + Constants.FAQ_DETAIL_DIRECTORY + "en"
                + Constants.EACH_LANGUAGE_LASTUPDATE_FILE), Constants.DEFAULT_TIME.getBytes());
        help.showHelpCenter(null, "");
        host.await(() -> files.objectRead(faqFile).size() == 15);
        host.pump();
        host.item(R.id.faq_listview, 0);
        // The renamed title shows, so the lists are rebuilt from the newest entries after the
        // pull.
        assertTrue(rows().get(2).toString().startsWith("Renamed extra question"));
    }

    @Test
    public void aMessageRowOpensItsOwnConversationWhenTheStatusFileRepeatsOne() {
        // Replaces the status file with 1001 twice and 1002 once.
        new IMFileUtils<ConversationStatusBean>().objectWrite(new ArrayList<>(Arrays.asList(
                new ConversationStatusBean(1001, 2, "First", Constants.DEFAULT_TIME, 1),
                new ConversationStatusBean(1001, 2, "First", Constants.DEFAULT_TIME, 1),
                new ConversationStatusBean(1002, 2, "Second", Constants.DEFAULT_TIME, 1))),
                user() + Constants.CONVERSATION_STATUS_FILE, false);
        help.showHelpCenter(null, "");
        host.pump();
        host.tab("Message");
        // Row 1 has to open the conversation titled Second, despite the repeated 1001.
        host.item(R.id.feedback_ticket_listview, 1);
        assertEquals("Second", host.front().getIntent().getStringExtra("consaTitle"));
    }

    @Test
    public void pullFeedbackStoresEveryConversationFirstThenOnlyNewerSupportEntries() {
        // The two conversations created here get ids 1001 and 1002, the ids the later replies and
        // checks use.
        api("addFeedback", "&sFeedbackTitle=First&sFeedbackContent=hello&iNewOrOld=1");
        api("addFeedback", "&sFeedbackTitle=Second&sFeedbackContent=hi&iNewOrOld=1");
        host.helpServer.reply(1001, "Seen it", 1);
        pull();
        // The first pull stores both conversations with status 2 and counts nothing new, although
        // 1001 already had a reply.
        assertEquals(0, count(0));
        assertEquals(2, statuses().size());
        assertEquals(Arrays.asList(2, 2), Arrays.asList(status(1001), status(1002)));
        assertEquals(2, details(1001).size());
        host.helpServer.reply(1002, "Working on it", 1);
        pull();
        // The second pull counts only 1002's new reply and sets 1002 to status 1; 1001 keeps its
        // two entries.
        assertEquals(1, count(1));
        assertEquals(Arrays.asList(2, 1), Arrays.asList(status(1001), status(1002)));
        assertEquals(2, details(1001).size());
        // The new reply is stored ahead of 1002's original message.
        assertEquals("Working on it", details(1002).get(0).sContent);
        assertEquals(2, details(1002).size());
    }

    @Test
    public void imageReplyToAnEndedConversationIsToldNull() throws Exception {
        api("addFeedback", "&sFeedbackTitle=First&sFeedbackContent=hello&iNewOrOld=1");
        host.helpServer.reply(1001, "Solved", 0);
        // A reply with status 0 ends conversation 1001, and an image upload to it must tell the
        // listener null.
        manager.uploadFeedbackConversationImage(IMSDKHelpInfo.buildSendFeedbackMapParams("First", "", 1, 1001, 2, 2),
                new IMSDKHelpRequestInfo.UploadFeedbackConversationImageRequest(HelpCenterTest.png(host).getPath(), 1001),
                told::add);
        host.await(() -> told.size() == 1);
        assertNull(told.get(0));
    }

    @Test
    public void reportWithImagesIsStoredAndToldOnceAfterEveryUpload() throws Exception {
        File png = HelpCenterTest.png(host);
        // The same image twice gives three server entries, one status row, one detail entry
        // carrying both images, and a single answer with the new status.
        report(png, png);
        host.await(() -> told.size() == 1);
        assertEquals(1001, ((ConversationStatusBean) told.get(0)).getConversationId());
        assertEquals(3, entries(0).length());
        assertEquals(1, statuses().size());
        assertEquals(2, details(1001).get(0).imageList.size());
        // With an empty first image the listener is told null, the server still ends up with two
        // entries for the new conversation, and no status row is added.
        File empty = new File(host.app.getCacheDir(), "empty.png");
        assertTrue(empty.createNewFile());
        report(empty, png);
        host.await(() -> told.size() == 2);
        host.await(() -> entries(1).length() == 2);
        host.pump();
        // Pumping first lets any late answer arrive, so an extra notification would fail this
        // check.
        assertEquals(Arrays.asList(told.get(0), null), told);
        assertEquals(1, statuses().size());
    }

    private void report(File first, File second) {
        String title = "Board freezes";
        manager.sendFeedbackReportTextAndImage(IMSDKHelpInfo.buildSendFeedbackMapParams(title, "It broke", 1, 0, 1, 1),
                new IMSDKHelpRequestInfo.FeedbackReportTextAndImageRequest(
                        new ArrayList<>(Arrays.asList(first.getPath(), second.getPath())), title, 1, "ME", "It broke"),
                told::add);
    }

    /**
     * Waits for any answer beyond those already told, whatever its type.
     */
    private void pull() {
        int before = told.size();
        manager.pullFeedback(told::add);
        host.await(() -> told.size() > before);
    }

    private int count(int index) {
        return ((IMSDKHelpGetResult) told.get(index)).count;
    }

    private static FAQContentBean faq(String id, String title) {
        FAQContentBean faq = new FAQContentBean();
        faq.iFaqId = id;
        faq.sCategoryName = "Account";
        faq.sFaqTitle = title;
        return faq;
    }

    private List<Object> rows() {
        return HelpCenterTest.rows(host, R.id.faq_listview);
    }

    private static String user() {
        return Constants.FILES_STORE_ROOT_PATH + Constants.USERS_DIRECTORY + IMSDKHelpInfo.getOpenId();
    }

    private static List<ConversationStatusBean> statuses() {
        return new IMFileUtils<ConversationStatusBean>().objectRead(user() + Constants.CONVERSATION_STATUS_FILE);
    }

    /**
     * Returns -1 when no stored row has the id.
     */
    private static int status(int id) {
        for (ConversationStatusBean bean : statuses()) {
            if (bean.getConversationId() == id) {
                return bean.getStatus();
            }
        }
        return -1;
    }

    private static List<ConversationDetailBean> details(int id) {
        return new IMFileUtils<ConversationDetailBean>().objectRead(user() + Constants.CONVERSATION_DETAIL_DIRECTORY + id);
    }
}

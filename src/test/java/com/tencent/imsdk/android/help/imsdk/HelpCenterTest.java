/*
 * Exercises the help centre end to end against the help server named by the IMSDK_SERVER_HELP
 * system property: FAQ browsing, voting and search, the contact form, conversation replies and the
 * new-message count. Each test opens the centre through IMSDKHelp and drives views by id through
 * the host. It then checks both the adapter rows on screen and what the server stored, by calling
 * the server's client API directly. The static helpers png, rows, entries, api and fetch are
 * shared with the other help tests in this package.
 */
package com.tencent.imsdk.android.help.imsdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;

import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.help.IMSDKHelpGetResult;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKFeedbackItemActivity;
import com.tencent.imsdk.android.help.imsdk.base.IMSDKHelpActivity;
import com.tencent.imsdk.android.help.imsdk.base.beans.ConversationDetailBean;
import com.tencent.imsdk.android.help.imsdk.base.info.IMSDKHelpInfo;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.GameHost;
import org.cocos2dx.javascript.GameTest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class HelpCenterTest extends GameTest {
    /**
     * Image bytes that png writes to the cache and that tests compare with what the server returns
     * for an uploaded image.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private IMSDKHelp help;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        help = new IMSDKHelp(AppActivity.CocosAct);
        // Every test starts in English; the settings test switches language itself.
        help.setLanguage("English");
    }

    @Test
    public void faqCategoriesPageVoteAndSearch() throws Exception {
        open();
        assertEquals(1, code(0));
        assertTrue(host.front() instanceof IMSDKHelpActivity);
        // The category list fills in asynchronously, so the test waits for all three categories
        // before tapping one.
        host.await(() -> rows(host, R.id.faq_listview).equals(Arrays.asList("Account", "Gameplay", "Payment")));
        // Tapping the first category, Account, replaces the rows with that category's two FAQs.
        host.item(R.id.faq_listview, 0);
        List<Object> faqs = rows(host, R.id.faq_listview);
        assertEquals(2, faqs.size());
        assertTrue(faqs.get(1).toString().startsWith("I cannot sign in"));
        host.item(R.id.faq_listview, 1);
        assertTrue(host.front() instanceof IMSDKFeedbackItemActivity);
        assertEquals("Account", ((TextView) host.view(R.id.feedback_webview_category)).getText().toString());
        host.tap(R.id.feedback_helpfulornot_yes);
        host.await(() -> host.app.getString(R.string.imsdk_feedback_OK).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(host.view(R.id.feedback_helpfulornot_yes).isEnabled());
        assertFalse(host.view(R.id.feedback_helpfulornot_no).isEnabled());
        // A second vote is sent straight to the server for another open id with option 2; a tally
        // of one yes and one no then proves the tap was stored as this player's yes.
        assertTrue(api("voteFaq", "&iFaqId=102&iOption=2&sOpenId=other").contains("\"iYes\":1,\"iNo\":1"));
        host.back();
        host.back();
        host.back();
        // the pages arrive after the list; a help centre opened later searches their text too:
        // one word of each FAQ's page that no title or category holds
        open();
        ((SearchView) host.view(R.id.faq_listview_searchview)).setQuery("guest network six minutes", true);
        host.pump();
        // FileAdapter matches any one word of the query, so four rows mean every FAQ was found
        // through its page text.
        assertEquals(4, rows(host, R.id.faq_listview).size());
    }

    @Test
    public void contactUsRefusesIncompleteThenSendsTextAndImage() throws Exception {
        open();
        host.tap(R.id.faq_contactus_button);
        // Submit is tried three times, each time with one more field filled (category, then title,
        // then content), and each refusal must toast its own hint.
        refused(R.string.imsdk_feedback_spinner_select);
        host.tap(R.id.feedback_report_issue_issuetype_select);
        host.item(R.id.feedback_report_category_listview, 1);
        refused(R.string.imsdk_feedback_report_title_less_hint);
        host.type(R.id.feedback_report_issue_title, "Coins missing");
        refused(R.string.imsdk_feedback_report_content_lessormore_hint);
        report("Coins missing", false);
        host.tab("Message");
        // The new ticket row's text carries the title of the report just sent.
        assertTrue(rows(host, R.id.feedback_ticket_listview).get(0).toString().contains("title=Coins missing"));
        host.tap(R.id.message_contactus_button);
        // The second report, started from the Message tab, attaches the image.
        report("Game freezes", true);
        assertEquals(2, rows(host, R.id.feedback_ticket_listview).size());
        // entries(1) is the second conversation; its second entry has iAddType 2, and its sContent
        // is a URL whose bytes equal the uploaded image.
        JSONArray entries = entries(1);
        assertEquals(2, entries.getJSONObject(1).getInt("iAddType"));
        assertArrayEquals(PNG, fetch(entries.getJSONObject(1).getString("sContent")));
    }

    @Test
    public void conversationRepliesAndSupportReplyRedDot() throws Exception {
        open();
        host.tap(R.id.faq_contactus_button);
        report("Coins missing", false);
        host.tab("Message");
        host.item(R.id.feedback_ticket_listview, 0);
        host.type(R.id.feedback_reply_input, "It was the 100 coins pack");
        host.tap(R.id.feedback_reply_sumbit);
        // Two rows are the original report plus the reply, once the server has answered.
        host.await(() -> rows(host, R.id.feedback_conversation_listview).size() == 2);
        // the reply showed the waiting dialog and its answer hid it
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog && !waiting.isShowing());
        host.tap(R.id.feedback_reply_image);
        host.pick(png(host));
        host.await(() -> rows(host, R.id.feedback_conversation_listview).size() == 3);
        assertEquals(1, ((ConversationDetailBean) rows(host, R.id.feedback_conversation_listview).get(2)).imageList.size());
        // The server keeps the entries in order: the report, the text reply, then the image link.
        JSONArray entries = entries(0);
        assertEquals("It was the 100 coins pack", entries.getJSONObject(1).getString("sContent"));
        assertArrayEquals(PNG, fetch(entries.getJSONObject(2).getString("sContent")));
        host.back();
        host.back();
        // The support reply goes to conversation 1001, the first conversation on this server;
        // getNewMessages' answer is results index 1 because showHelpCenter answered at index 0.
        host.helpServer.reply(1001, "We refunded your coins.", 1);
        help.getNewMessages(results::add, "");
        host.await(() -> results.size() == 2);
        assertEquals(1, ((IMSDKHelpGetResult) results.get(1)).count);
        open();
        host.await(() -> host.view(R.id.feedback_message_redpot_indicator).getVisibility() == View.VISIBLE);
    }

    @Test
    public void settingsReachRequestsAndUnsupportedScreensAnswer7() {
        help.setLanguage("Chinese");
        help.setZone("EU");
        help.setCharacter("Hero");
        assertEquals(Arrays.asList("Chinese", "EU", "Hero"),
                Arrays.asList(help.getLanguage(), help.getZone(), help.getCharacter()));
        // The built request carries the language mapped to "zh" and the zone and character as set.
        Map<String, String> sent = IMSDKHelpInfo.buildSendFeedbackMapParams("t", "c", 1, 0, 1, 1);
        assertEquals(Arrays.asList("zh", "EU", "Hero"),
                Arrays.asList(sent.get("sLanguage"), sent.get("sArea"), sent.get("sCharacter")));
        help.showFAQ(results::add, "");
        help.showCustomerService(results::add, "");
        host.pump();
        // Both unsupported screens answer 7 and open nothing, leaving the Cocos activity in front.
        assertEquals(7, code(0));
        assertEquals(7, code(1));
        assertSame(AppActivity.CocosAct, host.front());
    }

    private int code(int index) {
        return ((IMSDKResult) results.get(index)).imsdkRetCode;
    }

    private void open() {
        help.showHelpCenter(results::add, "");
        host.pump();
    }

    /**
     * Taps submit and requires the latest toast to be the given hint string.
     */
    private void refused(int hint) {
        host.tap(R.id.feedback_report_issue_submit);
        assertEquals(host.app.getString(hint), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills category row 1, the title and a fixed content, optionally attaches the cached image
     * through the picker, submits, and waits until IMSDKHelpActivity is in front again.
     */
    private void report(String title, boolean image) throws Exception {
        host.tap(R.id.feedback_report_issue_issuetype_select);
        host.item(R.id.feedback_report_category_listview, 1);
        host.type(R.id.feedback_report_issue_title, title);
        host.type(R.id.feedback_report_issue_reportcontent, "It happened today");
        if (image) {
            host.tap(R.id.feedback_report_issue_image_button);
            host.pick(png(host));
        }
        host.tap(R.id.feedback_report_issue_submit);
        host.await(() -> host.front() instanceof IMSDKHelpActivity);
    }

    static File png(GameHost host) throws IOException {
        File file = new File(host.app.getCacheDir(), "shot.png");
        Files.write(file.toPath(), PNG);
        return file;
    }

    /**
     * Reads the data items of the adapter behind a list view, so tests compare objects rather than
     * drawn text.
     */
    static List<Object> rows(GameHost host, int listId) {
        Adapter adapter = ((AdapterView<?>) host.view(listId)).getAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows;
    }

    /** The entries of this player's conversation on the help server, in the order they were created. */
    static JSONArray entries(int index) {
        try {
            // JSON errors become AssertionError, so a malformed server answer fails the test
            // instead of throwing a checked exception.
            return new JSONObject(api("pullReponse", "")).getJSONArray("data").getJSONObject(index).getJSONArray("aData");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** A help server API call as this player. */
    static String api(String endpoint, String query) {
        // Every call carries the game id and the current player's open id; query appends more
        // parameters and, as in the vote, may add a second sOpenId.
        return new String(fetch("http://" + System.getProperty("IMSDK_SERVER_HELP") + "/index.php/api/ClientApi/"
                + endpoint + "?iAppId=" + IMSDKHelpInfo.getGameId() + "&sOpenId=" + IMSDKHelpInfo.getOpenId() + query),
                UTF_8);
    }

    static byte[] fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

/*
 * Unit tests, run under Robolectric without the game host or help server, for the help centre's
 * helpers. They cover FileAdapter search, Helper's image scaling and its time and answer parsing,
 * IMFileUtils list storage, and the beans that parse server JSON. Each test builds its inputs in
 * place.
 */
package com.tencent.imsdk.android.help.imsdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Looper;

import com.tencent.imsdk.android.help.imsdk.base.beans.FAQContentBean;
import com.tencent.imsdk.android.help.imsdk.base.beans.IMAddFeedbackRetBaseBean;
import com.tencent.imsdk.android.help.imsdk.base.utils.FileAdapter;
import com.tencent.imsdk.android.help.imsdk.base.utils.Helper;
import com.tencent.imsdk.android.help.imsdk.base.utils.IMFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HelpUtilsTest {
    @Test
    public void fileAdapterSearchesAllItemsByAnyKeyAndAnEmptyKeyRestoresTheList() throws Exception {
        // The adapter shows two items but searches the four given to setTotalObjects.
        FileAdapter adapter = new FileAdapter(RuntimeEnvironment.getApplication(), list("Account", "Payment"));
        adapter.setTotalObjects(list("Account", "Reset my Password", "Payment", "Coins missing"));
        // Matching ignores case and needs only one word: "password" matches one title and "COINS"
        // another.
        assertEquals(list("Reset my Password", "Coins missing"), search(adapter, "password COINS"));
        // An empty key restores the two shown items, not the four searched ones.
        assertEquals(list("Account", "Payment"), search(adapter, ""));
        // a key that matches nothing empties the list and tells its views
        int[] told = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0]++;
            }

            @Override
            public void onInvalidated() {
                told[0]++;
            }
        });
        // Both callbacks are counted, so exactly one notification of either kind must arrive.
        assertEquals(list(), search(adapter, "zzz"));
        assertEquals(1, told[0]);
    }

    @Test
    public void helperScalesAWideImageDownToTheScreenWidth() throws Exception {
        File wide = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
        // A 2560 by 100 image is written with ImageIO and read back by Helper through the Android
        // bitmap path.
        ImageIO.write(new BufferedImage(2560, 100, BufferedImage.TYPE_INT_RGB), "png", wide);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Bitmap shown = Helper.getOriginalLocalBitmap(wide.getPath(), activity);
        assertTrue(shown.getWidth() <= activity.getResources().getDisplayMetrics().widthPixels);
    }

    @Test
    public void fileUtilsWriteNewItemsBeforeTheOldOnMergeAndReplaceOtherwise() {
        IMFileUtils<String> files = new IMFileUtils<>();
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/a/b/list";
        // Reading a path whose folders do not exist gives an empty list; the first write then has
        // to create a/b itself.
        assertTrue(files.objectRead(path).isEmpty());
        files.objectWrite(list("a", "b"), path, true);
        files.objectWrite(list("c", "d"), path, true);
        files.objectWrite("e", path, true);
        // Merge writes put new items before the stored ones: [a,b], then [c,d,a,b], then e alone
        // gives [e,c,d,a,b].
        assertEquals(list("e", "c", "d", "a", "b"), files.objectRead(path));
        files.objectWrite("f", path, false);
        assertEquals(list("f"), files.objectRead(path));
    }

    @Test
    public void helperTimesAreGmt8() {
        // Strings are read as GMT+8, so 10:00 there is 02:00 UTC; text that is not a time parses
        // to null.
        assertEquals(Instant.parse("2024-03-01T02:00:00Z").toEpochMilli(),
                Helper.getDateFromString("2024-03-01 10:00:00").getTime());
        assertNull(Helper.getDateFromString("soon"));
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // 05:00 at GMT+8 is 21:00 UTC on the previous day, and the reverse conversion returns it;
        // a string that does not parse comes back unchanged.
        assertEquals("2024-02-29 21:00:00", Helper.convertGMT8ToTimeZone("2024-03-01 05:00:00", utc));
        assertEquals("2024-03-01 05:00:00", Helper.convertToGMT8TimeZone("2024-02-29 21:00:00", utc));
        assertEquals("soon", Helper.convertGMT8ToTimeZone("soon", utc));
        // compareTime is true only when the first time is strictly earlier; equal times give
        // false.
        assertTrue(Helper.compareTime("2024-03-01 11:59:59", "2024-03-01 12:00:00"));
        assertFalse(Helper.compareTime("2024-03-01 12:00:00", "2024-03-01 11:59:59"));
        assertFalse(Helper.compareTime("2024-03-01 12:00:00", "2024-03-01 12:00:00"));
    }

    @Test
    public void helperRefusedAnswersAndLanguageNames() throws Exception {
        byte[] refused = "{\"code\":2,\"msg\":\"unknown\",\"serverTime\":\"2024-03-01 10:00:00\",\"data\":null}"
                .getBytes(UTF_8);
        // An answer with code 2 makes headerParse return null, and getTime gives the epoch start
        // rather than the serverTime it carries.
        assertNull(Helper.headerParse(refused));
        assertEquals("1970-01-01 00:00:00", Helper.getTime(refused));
        // Full language names in any case map to codes, and a code passes through unchanged.
        assertEquals(Arrays.asList("zh", "en", "ja"), Arrays.asList(Helper.changeLanguage("Chinese"),
                Helper.changeLanguage("ENGLISH"), Helper.changeLanguage("ja")));
    }

    @Test
    public void beansReadTheServerAnswers() throws Exception {
        IMAddFeedbackRetBaseBean sent = new IMAddFeedbackRetBaseBean(
                "{\"code\":0,\"msg\":\"ok\",\"serverTime\":\"2024-03-01 10:00:00\",\"data\":{\"iConversationId\":1001}}");
        assertEquals(0, sent.code);
        assertEquals("2024-03-01 10:00:00", sent.serverTime);
        assertEquals(1001, sent.data.conversationId);
        // An answer with only code and msg still parses, with null data.
        IMAddFeedbackRetBaseBean refused = new IMAddFeedbackRetBaseBean("{\"code\":1,\"msg\":\"missing sOpenId\"}");
        assertEquals(1, refused.code);
        assertNull(refused.data);
        FAQContentBean faq = new FAQContentBean(
                "{\"iCategoryId\":3,\"sCategoryName\":\"Payment\",\"iFaqId\":301,\"sFaqTitle\":\"Coins\",\"sUrl\":\"u\"}");
        // Numeric fields such as iCategoryId and iFaqId are kept as strings.
        assertEquals(Arrays.asList("3", "Payment", "301", "Coins", "u"),
                Arrays.asList(faq.iCategoryId, faq.sCategoryName, faq.iFaqId, faq.sFaqTitle, faq.sUrl));
    }

    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Filtering finishes asynchronously and reports through the main looper, so the loop sleeps
     * and idles that looper until the listener fires, for at most 1000 rounds of 5 ms (five
     * seconds). It then reads whatever the adapter holds.
     */
    private static List<String> search(FileAdapter adapter, String key) throws InterruptedException {
        boolean[] done = {false};
        adapter.getFilter().filter(key, count -> done[0] = true);
        for (int i = 0; i < 1000 && !done[0]; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }
}

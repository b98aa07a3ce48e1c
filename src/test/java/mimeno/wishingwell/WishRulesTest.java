package mimeno.wishingwell;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import mimeno.wishingwell.model.WishExtensionTime;
import mimeno.wishingwell.ui.utils.ChineseTransfer;

@RunWith(RobolectricTestRunner.class)
public class WishRulesTest {

    /** Time slots as the detail and the share show them: date and start, length, all-day, total. */
    @Test
    public void timeSlotTexts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<WishExtensionTime> slots = WishExtensionTime.parseWishExtensionTime(new JSONObject("{\"TimeSlots\": ["
                + "{\"BeginTime\": \"2024-06-03T09:00:00.000\", \"Length\": 5400},"
                + "{\"BeginTime\": \"2024-06-05T00:00:00.000\", \"Length\": 28800, \"IsFullDay\": true}]}"));
        WishExtensionTime part = slots.get(0);
        WishExtensionTime day = slots.get(1);
        assertEquals("2024-06-03 09:00", part.getDateTimeString(context));
        assertEquals("1.5 h", part.getDateDiffInHours(context));
        assertEquals("2024-06-03 09:00, for 1.5\u5c0f\u65f6", part.getShareDateTimeDescription(context));
        assertEquals(part.getBeginTime().getTime() + 5400000L, part.getEndTime().getTime());
        assertEquals("2024-06-05", day.getDateTimeString(context));
        assertEquals("1 day", day.getDateDiffInHours(context));
        assertEquals("2024-06-05 " + context.getString(mimeno.wishingwell.R.string.Wednesday) + ", all day", day.getShareDateTimeDescription(context));
        assertEquals("9.5 h", WishExtensionTime.getHoursOfAggregation(slots, context));
    }

    /** Approver levels beyond ten are spelt in Chinese numerals, zeros folded. */
    @Test
    public void chineseNumerals() {
        assertEquals("\u4e00\u5341\u4e8c", ChineseTransfer.returnResult(12));
        assertEquals("\u4e00\u5343\u96f6\u4e94", ChineseTransfer.returnResult(1005));
        assertEquals("\u4e00\u4ebf\u4e00\u5343\u4e8c\u767e\u4e09\u5341\u56db", ChineseTransfer.returnResult(100001234));
    }
}

package mimeno.conchshell.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mimeno.app.action.MimeNoHeart;
import mimeno.testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class NotificationDetailActivityTest {

    @Test
    public void noticeFromNotificationIsMarkedReadItsReadersListedUnknownIdNotFound() {
        TestSupport.backend();
        TestSupport.signIn("bob@acme.example", "bob123");
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putSerializable("AppId", ConchShellApplication.conchShellAppId);
        bundle.putSerializable("BreezeId", Guid.parse("9C8B7A65-4321-4F0E-9D8C-000000000001"));
        MimeNoHeart.conchShellApplication.onNotify(main, bundle);
        Activity detail = Robolectric.buildActivity(NotificationDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final TextView peopleNum = (TextView) detail.findViewById(R.id.people_num);
        // Bob had not read it: it is marked read and the count rises from 1 to 2 of 2.
        TestSupport.waitFor(() -> peopleNum.getText().length() > 0);
        assertEquals(detail.getString(R.string.read_num, 2, 2), peopleNum.getText().toString());
        assertEquals("Office closed on Friday", ((TextView) detail.findViewById(R.id.title)).getText().toString());

        detail.findViewById(R.id.read_rl).performClick();
        Intent readers = shadowOf(detail).getNextStartedActivity();
        Activity readerList = Robolectric.buildActivity(NotificationReadUserListActivity.class, readers).setup().get();
        final ListView list = (ListView) readerList.findViewById(R.id.read_user_list);
        TestSupport.waitFor(() -> list.getCount() == 2);

        Intent unknown = new Intent(main, NotificationDetailActivity.class).putExtra("BreezeId", Guid.newGuid());
        Activity missing = Robolectric.buildActivity(NotificationDetailActivity.class, unknown).setup().get();
        TestSupport.waitFor(() -> missing.findViewById(R.id.tv_no_content).getVisibility() == View.VISIBLE);
        assertEquals(missing.getString(R.string.cannot_find_breeze), ShadowToast.getTextOfLatestToast());
    }
}

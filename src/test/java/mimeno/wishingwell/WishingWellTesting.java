package mimeno.wishingwell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import mimeno.stub.Backend;
import mimeno.testing.TestSupport;
import mimeno.wishingwell.invokeitems.GetWish;
import mimeno.wishingwell.model.Wish;
import mimeno.wishingwell.ui.WWLogActivity;
import mimeno.wishingwell.ui.WishingWellApplication;

/** The seeded wishes, and ways to open and drive their screens. */
public final class WishingWellTesting {
    /** Alice's leave, waiting for Bob; copied to Carol. */
    public static final Guid LEAVE = Guid.parse("A1000000-0000-4000-8000-000000000001");
    /** Bob's payment, waiting for Alice (level 1) and Carol (level 2). */
    public static final Guid PAYMENT = Guid.parse("A1000000-0000-4000-8000-000000000002");
    /** Alice's laptop, approved by Bob; copied to Carol. */
    public static final Guid LAPTOP = Guid.parse("A1000000-0000-4000-8000-000000000003");
    /** Alice's day off, rejected by Bob. */
    public static final Guid DAY_OFF = Guid.parse("A1000000-0000-4000-8000-000000000004");

    private WishingWellTesting() {
    }

    /** Opens the wish's log as a tapped notification does (WishingWellApplication.onNotify). */
    public static WWLogActivity openLog(Guid wishId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putSerializable("AppId", WishingWellApplication.WishingWellAppId);
        bundle.putSerializable("WishId", wishId);
        new WishingWellApplication().onNotify(host, bundle);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(WWLogActivity.class, intent).setup().get();
    }

    /** Runs the item on the WishingWell engine and waits for its answer. */
    public static <T extends HttpInvokeItem> T call(T item) {
        final boolean[] done = new boolean[1];
        WishingWellApplication.getWishingWellEngine().invokeAsync(item, 3, false, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                done[0] = true;
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                done[0] = true;
            }
        });
        TestSupport.waitFor(() -> done[0]);
        return item;
    }

    public static Wish wish(Guid wishId) {
        return call(new GetWish(wishId, new Date())).getOutput();
    }

    /** Posts a text log to the wish as another (seeded) user, straight to the stub. */
    public static void postLogAs(Backend backend, String userId, Guid wishId, String text) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url("wishingwell") + "Wishes/" + wishId + "/Logs").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("AccessToken", backend.newToken(userId));
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"Text\": \"" + text + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("HTTP " + connection.getResponseCode());
        }
        connection.disconnect();
    }

    /** Hands the activity a result, as if a screen it started had answered. */
    public static void result(Activity activity, int requestCode, int resultCode, Intent data) throws Exception {
        Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        method.setAccessible(true);
        method.invoke(activity, requestCode, resultCode, data);
    }

    /**
     * Lets the screens' last requests be answered (half a second of main looper), so no answer of
     * one test reaches the next.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }
}

/*
 * Drives three old activities under Robolectric against the test backend, each launched with the
 * intent extras its callers pass. Before each test the server's clock is pinned to a fixed evening
 * so that orders can be placed, and the city preference is set to 1. After each test the system
 * clock is put back and FreshProcess.reset runs again. doneOrder builds a paid order and then
 * moves the clock on. photo writes a small PNG and returns the path that the share and filter
 * screens are given.
 */
package com.jalralor.snacks.activity;

import static com.jalralor.snacks.activity.OldScreens.click;
import static com.jalralor.snacks.activity.OldScreens.root;
import static com.jalralor.snacks.activity.OldScreens.toast;
import static com.jalralor.snacks.activity.OldScreens.unpaidOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.manager.OrderManager_;
import com.jalralor.snacks.network.Server;
import com.jalralor.snacks.pref.LocalInfoPref_;
import com.jalralor.snacks.view.UploadStateImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Clock;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Scanner;

/** The old feedback and show-off screens, started with the extras their callers pass. */
@RunWith(RobolectricTestRunner.class)
public class OldFeedbackScreensTest {
    /**
     * A fixed evening instant in the Shanghai zone; unpaidOrder needs the server's clock to be
     * within the shop's hours.
     */
    private static final ZonedDateTime EVENING = ZonedDateTime.of(2024, 6, 1, 20, 0, 0, 0, ZoneId.of("Asia/Shanghai"));
    private Application app;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
        FreshProcess.reset();
    }

    @Before
    public void evening() {
        app = RuntimeEnvironment.getApplication();
        // The clock is a server-wide setting, so restoreClock has to put the system clock back
        // after every test.
        Backend.server().setClock(Clock.fixed(EVENING.toInstant(), ZoneOffset.UTC));
        // City 1 is the city unpaidOrder places its order in.
        new LocalInfoPref_(app).cityId().put(1L);
    }

    @After
    public void restoreClock() throws Exception {
        Backend.server().setClock(Clock.systemUTC());
        FreshProcess.reset();
    }

    /** An order of a fresh user, paid by cash and delivered (the server's clock moved on). */
    private String doneOrder(String mobile) throws Exception {
        String no = unpaidOrder(mobile);
        // Pays with payment type 1, which the method comment calls cash; moving the clock 31
        // minutes past the evening is how the order counts as delivered.
        Server.payOrder(no, 1);
        Backend.server().setClock(Clock.fixed(EVENING.plusMinutes(31).toInstant(), ZoneOffset.UTC));
        return no;
    }

    private String photo() throws Exception {
        // Writes a blank 80 by 60 ARGB bitmap as a PNG at quality 100 into a new temp file.
        File f = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** FeedbackActivity (order_no): refuses empty text, then sends the feedback and closes. */
    @Test
    public void feedbackSendsForOrder() throws Exception {
        String no = doneOrder("13700150011");
        Intent i = new Intent(app, FeedbackActivity_.class).putExtra("order_no", no);
        Activity a = Robolectric.buildActivity(FeedbackActivity_.class, i).setup().get();
        // Tapping send while the text box is still empty is refused with a toast asking the user
        // to write something.
        click(root(a), "发送");
        assertTrue(toast().contains("说点什么"));
        ((EditText) a.findViewById(R.id.feedbackEditText)).setText("烤串很香，送得也快");
        click(root(a), "发送");
        // Sending runs asynchronously, so the test polls for up to five seconds until the screen
        // finishes.
        assertTrue(Backend.waitFor(a::isFinishing, 5000));
        assertEquals(FeedbackActivity.RESULT_CODE_SUCCESS, shadowOf(a).getResultCode());
        // The order detail read back through OrderManager now has its commented flag set.
        assertTrue(OrderManager_.getInstance_(app).getDetailInfo(no).ifComment);
    }

    /** ShareOrderActivity (extra_path, extra_order_no): needs a caption, then records the show. */
    @Test
    public void shareOrderRecordsShow() throws Exception {
        String no = doneOrder("13700150012");
        String path = photo();
        Intent i = new Intent(app, ShareOrderActivity_.class).putExtra("extra_path", path)
                .putExtra("extra_order_no", no);
        Activity a = Robolectric.buildActivity(ShareOrderActivity_.class, i).setup().get();
        // the photo goes through the filter first; the filtered one is shown and uploaded
        Intent filter = shadowOf(a).getNextStartedActivityForResult().intent;
        // Launching the share screen first starts the filter screen for a result, passing it the
        // original photo path.
        assertEquals(ImageFilterActivity_.class.getName(), filter.getComponent().getClassName());
        assertEquals(path, filter.getStringExtra("extra_path"));
        // Returns the same path as the filtered result; the share screen shows and uploads
        // whatever path comes back here.
        shadowOf(a).receiveResult(filter, Activity.RESULT_OK, new Intent().putExtra("extra_path", path));
        UploadStateImageView image = a.findViewById(R.id.shareImageView);
        // The image uploads on its own, and the test waits up to eight seconds for the view to
        // report that it is uploaded.
        assertTrue(Backend.waitFor(image::isUploaded, 8000));
        click(root(a), "分享");
        Backend.idle(300);
        // Sharing without a caption records nothing: after 300 ms the order is still not marked as
        // commented.
        assertFalse(OrderManager_.getInstance_(app).getDetailInfo(no).ifComment);
        EditText caption = a.findViewById(R.id.shareCheckEditView);
        shadowOf(a).setCurrentFocus(caption); // the user types into the caption
        caption.setText("深夜的羊肉串");
        click(root(a), "分享");
        // With a caption, the share is recorded, and the order's commented flag turns true within
        // five seconds.
        assertTrue(Backend.waitFor(() -> OrderManager_.getInstance_(app).getDetailInfo(no).ifComment, 5000));
        // Reads the order's public show page in one piece, because the \A delimiter makes Scanner
        // return the whole stream as a single token.
        String page = new Scanner(new URL(Backend.server().url() + "/h5/show/" + no).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The page must contain the uploaded image's remote URL; if it does not, the page itself
        // becomes the failure message.
        assertTrue(page, page.contains(image.getRemoteUrl()));
        Backend.idle(300);
        // the share panel ends cancelled here, so the screen stays
        assertFalse(a.isFinishing());
    }

    /** ImageFilterActivity (extra_path): shows the photo, applies a filter, returns a new file. */
    @Test
    public void imageFilterReturnsFilteredFile() throws Exception {
        String path = photo();
        Intent i = new Intent(app, ImageFilterActivity_.class).putExtra("extra_path", path);
        Activity a = Robolectric.buildActivity(ImageFilterActivity_.class, i).setup().get();
        ImageView image = a.findViewById(R.id.shareImageView);
        // The photo loads asynchronously, so the test waits for the image view to get a drawable
        // before it picks a filter.
        assertTrue(Backend.waitFor(() -> image.getDrawable() != null, 5000));
        // Taps the grayscale filter and then confirm, which saves the filtered image and closes
        // the screen.
        click(root(a), "灰度");
        click(root(a), "确定");
        assertTrue(Backend.waitFor(a::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String saved = shadowOf(a).getResultIntent().getStringExtra("extra_path");
        assertNotNull(saved);
        // The result must be a new, non-empty file and not the input photo.
        assertNotEquals(path, saved);
        assertTrue(new File(saved).length() > 0);
    }
}

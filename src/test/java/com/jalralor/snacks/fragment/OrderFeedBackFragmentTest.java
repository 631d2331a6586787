/*
 * Covers the feedback screen for a delivered order. feedback() places and pays an order at 22:00,
 * moves the server clock to 22:40 and opens the order's detail. From there it follows the "体验反馈"
 * entry to the feedback screen and keeps the detail and the order number in fields. One test fills
 * in ratings, text and a gallery photo, sends the feedback, then reads the server's public page
 * for that order. The other walks through each validation toast in turn.
 */
package com.jalralor.snacks.fragment;

import static com.jalralor.snacks.fragment.OrderScreens.click;
import static com.jalralor.snacks.fragment.OrderScreens.content;
import static com.jalralor.snacks.fragment.OrderScreens.find;
import static com.jalralor.snacks.fragment.OrderScreens.shows;
import static com.jalralor.snacks.fragment.OrderScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalralor.snacks.Backend;
import com.jalralor.snacks.FreshProcess;
import com.jalralor.snacks.R;
import com.jalralor.snacks.view.UploadStateImageView;
import com.jalralor.widget.Widget;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Feedback on a delivered order (OrderFeedBackFragment), opened from the order's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageDecoderShadow.class)
public class OrderFeedBackFragmentTest {
    /**
     * Collects the detail and feedback screens that each test creates, so that reset() can destroy
     * them.
     */
    private final OrderScreens screens = new OrderScreens();

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the class; FreshProcess.reset also runs after every test, so each test
        // begins from the same state.
        Backend.start();
        FreshProcess.reset();
    }

    @After
    public void reset() throws Exception {
        screens.close();
        OrderScreens.realTime();
        FreshProcess.reset();
    }

    /** A delivered order's detail (paid at 22:00, done 30 minutes later), then its feedback screen. */
    private Activity detail;
    /**
     * Both fields are set by feedback(). The first test reads them again after sending, to recheck
     * the detail and fetch the order's page.
     */
    private String orderNo;

    private Activity feedback(String mobile) throws Exception {
        OrderScreens.at(22, 0);
        OrderScreens.home(mobile, 2);
        OrderScreens.address("1", "冯二", mobile, "朝阳区团结湖路6号");
        orderNo = OrderScreens.paidOrder(1001, 1);
        // The clock jumps 40 minutes past payment before the detail loads, and the detail is then
        // expected to offer the feedback entry.
        OrderScreens.at(22, 40);
        OrderDetailFragment_.builder().orderNo(orderNo).build().showAsActivity();
        detail = screens.next();
        assertTrue(shows(detail, "体验反馈", 5000));
        click(detail, "体验反馈");
        Activity feedback = screens.next();
        // The feedback screen's fragment must receive the same order number under the "mOrderNo"
        // argument.
        assertEquals(orderNo, content(feedback).getArguments().getString("mOrderNo"));
        return feedback;
    }

    /**
     * Climbs from the title's TextView to its enclosing Widget, then sets the RatingBar inside it.
     * The title must therefore sit within a Widget.
     */
    private static void rate(Activity a, String title, float stars) {
        View v = find(a, title);
        while (!(v instanceof Widget)) {
            v = (View) v.getParent();
        }
        ((RatingBar) v.findViewById(R.id.rattingbar)).setRating(stars);
    }

    /** Ratings, text and a photo picked from the gallery and uploaded, then sent. */
    @Test
    public void ratesWritesAddsAPhotoAndSends() throws Exception {
        Activity feedback = feedback("13700090061");
        rate(feedback, "美味指数", 4);
        rate(feedback, "配送速度", 5);
        // After rating 4 and 5, the labels "不错" and "闪电" must be shown.
        assertTrue(find(feedback, "不错") != null && find(feedback, "闪电") != null);
        ((TextView) feedback.findViewById(R.id.feedbackEditText)).setText("羊肉串很香，送得也快");

        File photo = File.createTempFile("gallery", ".png");
        // A 160×120 PNG is written to a temporary file and handed back below as the gallery's pick
        // result.
        ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "png", photo);
        click(feedback, R.id.feedbackPhoto);
        OrderScreens.clickRow(feedback, "从手机相册选择");
        // The photo row starts a pick activity for a result; the test takes that intent and
        // answers it with the file's Uri.
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Once the picked image is shown, the clear button appears; the upload itself then
        // finishes later, so isUploaded gets up to 8 s.
        assertTrue(Backend.waitFor(() -> feedback.findViewById(R.id.imageClear).isShown(), 5000));
        UploadStateImageView image = (UploadStateImageView) feedback.findViewById(R.id.feedbackPhoto);
        assertTrue(Backend.waitFor(image::isUploaded, 8000));

        OrderScreens.menu(feedback, "写好了,走你");
        assertTrue(Backend.waitFor(() -> "吐槽成功".equals(toast()), 5000));
        assertTrue(feedback.isFinishing());
        screens.sweep();
        // After a successful send the detail no longer shows the feedback entry.
        assertTrue(find(detail, "体验反馈") == null);
        String page = get(Backend.server().url() + "/h5/show/" + orderNo);
        // The server's public page for the order must contain the sent text and the uploaded
        // photo's remote URL.
        assertTrue(page, page.contains("羊肉串很香，送得也快") && page.contains(image.getRemoteUrl()));
    }

    /** Both ratings and a text of at most 140 characters are needed before anything is sent. */
    @Test
    public void checksRatingsAndText() throws Exception {
        Activity feedback = feedback("13700090062");
        // Validation runs in a fixed order: taste rating, delivery rating, empty text, then
        // length; each send gives one toast and stops there.
        OrderScreens.menu(feedback, "写好了,走你");
        assertEquals("请选择美味指数", toast());
        rate(feedback, "美味指数", 3);
        OrderScreens.menu(feedback, "写好了,走你");
        assertEquals("请选择配送速度", toast());
        rate(feedback, "配送速度", 2);
        OrderScreens.menu(feedback, "写好了,走你");
        assertEquals("呃...说点什么吧", toast());
        TextView text = (TextView) feedback.findViewById(R.id.feedbackEditText);
        // Replacing each NUL character of a 141-char array gives 141 copies of one character, one
        // more than the limit allows.
        text.setText(new String(new char[141]).replace('\0', '好'));
        OrderScreens.menu(feedback, "写好了,走你");
        assertEquals("最多只能写140字噢", toast());
        Backend.idle(300);
        // After 300 ms idle the rejected send has neither closed the screen nor removed the
        // detail's feedback entry.
        assertTrue(!feedback.isFinishing() && find(detail, "体验反馈") != null);
        // Exactly 140 characters passes the check.
        text.setText(new String(new char[140]).replace('\0', '好'));
        OrderScreens.menu(feedback, "写好了,走你");
        assertTrue(Backend.waitFor(() -> "吐槽成功".equals(toast()), 5000));
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter makes the whole body one token; an empty body would throw
            // NoSuchElementException from next().
            return s.useDelimiter("\\A").next();
        }
    }
}

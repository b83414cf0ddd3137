/*
 * Covers the reviews screen and a review's detail. It tests switching tabs, opening a row, paging
 * after a failed pull-up, the header counts and ring, then replying and deleting the reply.
 * openReviews logs in, opens ActivityComment with a name and waits for the first reviews request.
 * pull comes from GetOrderTest; with false it does the pull-up that asks for the next page.
 * waitForAnother's count skips requests already seen: 1 gives the second request and 2 the third.
 */
package com.lorrato.guide;

import static com.lorrato.guide.GetOrderTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.module.activity.ActivityComment;
import com.lorrato.guide.module.activity.CommentDetailActivity;
import com.lorrato.guide.widget.RingView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendStub;

/** My reviews by tab, a review's detail, replying and deleting the reply. */
public class MeReviewTest extends AppTest {

    ActivityComment openReviews() {
        logIn();
        ActivityComment reviews = start(ActivityComment.class, new Intent(app(), ActivityComment.class).putExtra("name", "王师傅"));
        waitForRequest("api/order/reviews");
        return reviews;
    }

    @Test
    public void reviewsByTabOpenADetail() {
        ActivityComment reviews = openReviews();
        // The first load asks for every review.
        assertEquals("all", server.last("api/order/reviews").form.get("type"));
        ListView list = ((PullToRefreshListView) reviews.findViewById(R.id.list_comment)).getRefreshableView();

        reviews.findViewById(R.id.layout_comment_good).performClick();
        // The good tab asks again with type positive.
        assertEquals("positive", waitForAnother("api/order/reviews", 1).form.get("type"));

        // rows come after the pull header, the rating header and the count row; a header row opens nothing
        list.performItemClick(null, 2, 2);
        // Position 2 is the count row, the same row headerCountsAndRingPercent reads, so clicking
        // it starts nothing.
        assertNull(nextStarted());
        // Position 3 is the first review, and its id and author name are passed as extras.
        list.performItemClick(null, 3, 3);
        Intent open = nextStarted();
        assertEquals(CommentDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("c1", open.getStringExtra("id"));
        assertEquals("李先生", open.getStringExtra("name"));
    }

    /** A failed pull-up leaves the page count: the next pull-up asks for the same page again. */
    @Test
    public void failedPullUpAsksForTheSamePageAgain() throws Exception {
        ActivityComment reviews = openReviews();
        // From here on, the stub answers with a busy error.
        server.answer("api/order/reviews", "{\"err_code\":\"1\",\"err_msg\":\"系统繁忙\",\"data\":\"\"}");
        pull(reviews, R.id.list_comment, false);
        // The failed request asked for page 2; the failure does not advance the page count, so the
        // retry asks for page 2 again.
        assertEquals("2", waitForAnother("api/order/reviews", 1).form.get("pageNo"));
        assertEquals("系统繁忙", lastToast());
        pull(reviews, R.id.list_comment, false);
        assertEquals("2", waitForAnother("api/order/reviews", 2).form.get("pageNo"));
    }

    /** The header's counts sum the three kinds; the ring shows the positive share. */
    @Test
    public void headerCountsAndRingPercent() {
        ActivityComment reviews = openReviews();
        // The all count of 10 equals 8 good, 1 bad and 1 of the third kind.
        assertEquals("10", text(reviews, R.id.tv_comment_all_no));
        assertEquals("8", text(reviews, R.id.tv_comment_good_no));
        assertEquals("1", text(reviews, R.id.tv_comment_bad_no1));
        RingView ring = (RingView) reviews.findViewById(R.id.view_ring);
        // nowDegree holds the positive share as a fraction, 8 of 10 giving 0.8, and is read by
        // reflection.
        assertEquals(0.8f, (float) ReflectionHelpers.getField(ring, "nowDegree"), 0.0001f);
        ListView list = ((PullToRefreshListView) reviews.findViewById(R.id.list_comment)).getRefreshableView();
        // The count row at position 2 shows 9, separately from the header's total of 10.
        View countRow = list.getAdapter().getView(2, null, list);
        assertEquals("9", ((android.widget.TextView) countRow.findViewById(R.id.tv_effective_nums)).getText().toString());
    }

    @Test
    public void detailReplyAndDeleteReply() throws Exception {
        logIn();
        Intent intent = new Intent(app(), CommentDetailActivity.class).putExtra("id", "c1").putExtra("name", "李先生");
        CommentDetailActivity detail = start(CommentDetailActivity.class, intent);
        assertEquals("c1", waitForRequest("api/order/reviewDetail").form.get("id"));
        assertEquals("接机", text(detail, R.id.type));
        assertEquals("好评", text(detail, R.id.pingjia_type));
        assertEquals("李先生", text(detail, R.id.name));

        // The reply box opens in a PopupWindow; submitting it empty is refused by toast.
        click(detail, R.id.reply);
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        View content = pop.getContentView();
        content.findViewById(R.id.done).performClick();
        assertEquals("内容不能为空", lastToast());

        // The next detail reply includes the reply, so the screen can show it after posting.
        server.answer("api/order/reviewDetail", "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":{\"id\":\"c1\",\"comment_type\":\"positive\","
                + "\"reply\":{\"reply_id\":\"r1\",\"reply_content\":\"谢谢惠顾\"}}}");
        ((EditText) content.findViewById(R.id.content)).setText("谢谢惠顾");
        content.findViewById(R.id.done).performClick();
        // The reply request carries the text and the review id.
        BackendStub.Request reply = waitForRequest("api/order/replyReview");
        assertEquals("谢谢惠顾", reply.form.get("content"));
        assertEquals("c1", reply.form.get("id"));
        // A successful reply is followed by a detail reload; the reply text then appears and the
        // reply button is hidden.
        waitForAnother("api/order/reviewDetail", 1);
        assertEquals("提交成功", lastToast());
        assertEquals("谢谢惠顾", text(detail, R.id.replay_content));
        assertEquals(View.GONE, detail.findViewById(R.id.reply).getVisibility());

        click(detail, R.id.del);
        // Deleting sends reply_id r1, which came from the reloaded detail.
        assertEquals("r1", waitForRequest("api/order/delReviewReply").form.get("reply_id"));
    }
}

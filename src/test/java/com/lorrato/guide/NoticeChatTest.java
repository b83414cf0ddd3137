/*
 * A single test of the customer chat list. It seeds the chat client with two messages for one
 * room, opens the list, and checks rows built from the GetGuidGroup answer plus each room's latest
 * message. It then checks that tapping a row clears the shared unread counter and the row's mark,
 * that a message arriving later shows in its row, and that the copy button shows a toast.
 * customUnread lives on the application's static counter, so a fresh counter is installed first.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.lorrato.guide.model.NotificationCount;
import com.lorrato.guide.module.activity.MyMessageActivity;
import com.lorrato.guide.module.frame.LorratoApplication;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** The customers' chat rooms with their last message and unread mark. */
public class NoticeChatTest extends AppTest {

    @Test
    public void chatRoomsShowLastMessageAndUnread() throws Exception {
        logIn();
        LorratoApplication.notificationCount = new NotificationCount();
        LorratoApplication.notificationCount.customUnread = 2;
        // Two messages for room-a; the row is expected to show the one with the later timestamp,
        // 2000L.
        EMClient.getInstance().chatManager().receiveMessages(Arrays.asList(
                new EMMessage("room-a", "您好", 1000L), new EMMessage("room-a", "几点到机场?", 2000L)));

        MyMessageActivity screen = start(MyMessageActivity.class);
        assertEquals("客户消息", text(screen, R.id.ab_title));
        assertEquals("42", new JSONObject(waitForRequest("donet1/Huanxin/GetGuidGroup").body).getString("uid"));
        ListView list = (ListView) screen.findViewById(R.id.list);
        // Two rows although only room-a has messages: the second shows 暂无消息 and hides its order
        // line.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("王先生", field(first, R.id.nick_name));
        assertEquals("几点到机场?", field(first, R.id.content));
        assertEquals("05-01 出行订单号 O-501", field(first, R.id.order_id));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_my_message_unread).getVisibility());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("暂无消息", field(second, R.id.content));
        assertEquals(View.GONE, second.findViewById(R.id.order_id).getVisibility());

        list.performItemClick(first, 0, 0);
        // Drains the main looper so that work posted by the click runs before the counter is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, LorratoApplication.notificationCount.customUnread);
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_my_message_unread).getVisibility());

        // a new message arriving while the screen is open shows at once
        EMClient.getInstance().chatManager().receiveMessages(Collections.singletonList(new EMMessage("room-b", "谢谢", 3000L)));
        // The room-b row at position 1 re-renders with the new text with no further request
        // awaited.
        assertEquals("谢谢", field(list.getAdapter().getView(1, null, list), R.id.content));

        list.getAdapter().getView(0, null, list).findViewById(R.id.copy).performClick();
        assertEquals("复制成功", lastToast());
    }

    private static String field(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

/*
 * Drives the app's get-order screens end to end against the stub backend. Each test logs in,
 * queues canned replies with server.answer, opens a screen and then checks both the form fields
 * the app sent and the text it shows. Order lists are opened first; a tapped row yields the detail
 * screen's Intent, and that screen is then started by hand. Detail results are handed back through
 * returnResult, so list rows can be checked after a bid or a withdrawal. Fixture JSON is read from
 * test resources and varied per test with String.replace.
 */
package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.model.VipInfo;
import com.lorrato.guide.module.activity.ActivityCustom;
import com.lorrato.guide.module.activity.ActivityJupaiImg;
import com.lorrato.guide.module.activity.DatePickActivity;
import com.lorrato.guide.module.activity.OrderTypeActivity;
import com.lorrato.guide.module.activity.orderdetail.ActivityCarPoolOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityCharteredOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMixOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityMyPickUpOrder;
import com.lorrato.guide.module.activity.orderdetail.ActivityPickUpOrder;
import com.lorrato.guide.module.fragment.main.FragmentPriceOrderList;
import com.lorrato.guide.module.fragment.main.FragmentReward;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.widget.CancelReasonDialog;
import com.lorrato.guide.widget.FeeRuleDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubserver.BackendStub;

/** The get-order tab, its order details, bids and the limited-time orders. */
public class GetOrderTest extends AppTest {

    /**
     * Opening of a success envelope; callers append the data value and the closing brace, so OK +
     * "[]}" is a success reply whose data is an empty list.
     */
    static final String OK = "{\"err_code\":\"0\",\"err_msg\":\"\",\"data\":";

    /** Logs in and opens the main screen, whose first tab is the get-order list; waits for the list. */
    MainActivity openTab() {
        // The list and auth-info requests start only after log-in, and both must have arrived
        // before rows or filter cities can be read.
        logIn();
        MainActivity main = start(MainActivity.class);
        waitForRequest("api/bidding/blist");
        waitForRequest("api/user/getauthinfo");
        return main;
    }

    static ListView list(Activity activity, int id) {
        // The pull-to-refresh view wraps the real ListView, and getRefreshableView returns that
        // inner list; populateItems makes Robolectric create child rows without a layout pass, so
        // getChildAt returns views.
        ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
        shadowOf(list).populateItems();
        return list;
    }

    static String rowText(ListView list, int position, int id) {
        // Repopulates on every call because the adapter may have changed since the list was
        // fetched, for example after a pull or a returned result.
        shadowOf(list).populateItems();
        // Position counts the ListView's child views, including any header, so in the order lists
        // position 1 is the first order; plain lists such as bidders start at 0.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    static int rows(ListView list) {
        // Counting through the wrapped adapter leaves out the pull header and footer views that
        // the HeaderViewListAdapter adds.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Pulls the list down (refresh) or up (next page), as the pull gesture ends. */
    static void pull(Activity activity, int id, boolean down) throws Exception {
        PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(id);
        // A pull gesture cannot be simulated here, so the private listener field is read by
        // reflection and called directly; if the library renames the field, this throws
        // NoSuchFieldException.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(view);
        if (down) listener.onPullDownToRefresh(view);
        else listener.onPullUpToRefresh(view);
        // Runs whatever the listener posted to the main looper, so the follow-up request has been
        // issued before the caller waits for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the order list (position 1 is the first order) and returns the detail screen's Intent. */
    static Intent tapRow(Activity activity, int listId, int position) {
        ListView list = list(activity, listId);
        shadowOf(list).performItemClick(position);
        // The app opens details for a result; if no such start was queued,
        // getNextStartedActivityForResult returns null and this line throws.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Starts the detail screen with the Intent the app put and waits for its order. */
    <T extends Activity> T openDetail(Class<T> screen, Intent intent) {
        // Checks the target class first, so a row that opens the wrong screen fails here with both
        // class names shown.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T detail = start(screen, intent);
        waitForRequest("api/bidding/detail");
        return detail;
    }

    static String dialogMessage() {
        // Only works when the latest dialog is an AlertDialog; a custom dialog such as
        // FeeRuleDialog would cause a ClassCastException.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    static void tapRowView(ListView list, int position, int id) {
        shadowOf(list).populateItems();
        // Clicks a view inside the row rather than the row itself, such as a delete tag, then
        // idles the looper so the click's posted work runs.
        list.getChildAt(position).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the detail screen's result back to the main screen, as closing it does. */
    static void returnResult(MainActivity main, Intent detailIntent, Activity detail) {
        // Robolectric does not deliver results between activities, so the detail's result code and
        // intent are passed to the main screen's onActivityResult by hand.
        shadowOf(main).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browseOpenOrdersRefreshAndPage() throws Exception {
        MainActivity main = openTab();
        // The first load asks for page 1 with 20 rows and sends the logged-in account's token.
        BackendStub.Request sent = server.last("api/bidding/blist");
        assertEquals("1", sent.form.get("pageNo"));
        assertEquals("20", sent.form.get("pageSize"));
        assertEquals("tok42", sent.form.get("token"));
        ListView list = list(main, R.id.order_listview);
        // row 0 of the ListView is the pull header
        assertEquals("接 机", rowText(list, 1, R.id.item_type_tv));
        assertEquals("浦东机场T2", rowText(list, 1, R.id.start_content));
        assertEquals("去竞标", rowText(list, 1, R.id.btn_gotoprice));
        assertEquals("已竞标", rowText(list, 2, R.id.btn_gotoprice));
        assertEquals("市区一日游", rowText(list, 2, R.id.route_content));

        // Pulling up asks for the next page; the wait below polls until the latest list request
        // carries pageNo 2.
        pull(main, R.id.order_listview, false);
        waitFor(() -> "2".equals(server.last("api/bidding/blist").form.get("pageNo")));
        settle();
        // Four rows means the second page was appended to the first page's rows rather than
        // replacing them.
        assertEquals(4, rows(list));

        // The refresh reply is an empty list, which shows that a pull-down replaces the rows and
        // brings up the empty-list text.
        server.answer("api/bidding/blist", OK + "[]}");
        pull(main, R.id.order_listview, true);
        // A pull-down starts again at page 1 after the earlier page 2.
        waitFor(() -> "1".equals(server.last("api/bidding/blist").form.get("pageNo")));
        settle();
        assertEquals(0, rows(list));
        assertEquals("目前暂无可接订单", text(main, R.id.tv_empty));
    }

    @Test
    public void filterReloadsTheListWithTheChosenValues() throws Exception {
        MainActivity main = openTab();
        click(main, R.id.btn_filter);
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View panel = pop.getContentView();
        shadowOf((GridView) panel.findViewById(R.id.gv_service_type)).performItemClick(0);   // 接机
        shadowOf((GridView) panel.findViewById(R.id.gv_car_type)).performItemClick(0);       // 5座
        shadowOf((GridView) panel.findViewById(R.id.gv_car_type)).performItemClick(5);       // 豪华
        GridView cities = (GridView) panel.findViewById(R.id.gv_city);
        assertEquals(2, cities.getAdapter().getCount());                                       // from user/getauthinfo
        shadowOf(cities).performItemClick(1);                                                  // 东京

        // the date range comes from the calendar screen
        panel.findViewById(R.id.time).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        DatePickActivity picker = start(DatePickActivity.class, pick);
        // For a today of day D, from is D+3 and to is D+5, both written as yyyy-MM-dd.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        String from = f.format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, 2);
        String to = f.format(day.getTime());
        // The calendar's day cells are tagged with their yyyy-MM-dd strings, which is why the
        // formatted dates can find the views to click.
        picker.findViewById(R.id.datepick).findViewWithTag(from).performClick();
        picker.findViewById(R.id.datepick).findViewWithTag(to).performClick();
        click(picker, R.id.confirm);
        assertTrue(picker.isFinishing());
        // Hands the picker's result to the main screen by hand, as Robolectric would not return
        // it; the filter panel reads the range from it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The panel shows each date with dots in place of dashes, joined by a full-width dash.
        assertEquals(from.replace("-", ".") + "－" + to.replace("-", "."),
                ((TextView) panel.findViewById(R.id.time)).getText().toString());

        // Confirming sends one list request carrying every chosen value and closes the popup; the
        // wait keys on theme, which only the filtered request sets.
        panel.findViewById(R.id.confirm).performClick();
        settle();
        waitFor(() -> "jieji".equals(server.last("api/bidding/blist").form.get("theme")));
        BackendStub.Request sent = server.last("api/bidding/blist");
        assertEquals("5", sent.form.get("seatnum"));
        assertEquals("3", sent.form.get("comfort_level"));
        assertEquals("东京", sent.form.get("citys"));
        assertEquals(from, sent.form.get("sdate"));
        assertEquals(to, sent.form.get("edate"));
        assertTrue(!pop.isShowing());
    }

    /**
     * Chartered detail reply with one other guide's bid of 1100, a 50 subsidy shown as the reward,
     * two route stops and an empty car list, which the screen shows as no matching car.
     */
    static final String CHARTERED = OK + "{\"id\":\"102\",\"ordid\":\"D102\",\"otype\":\"包车\",\"title\":\"市区一日游\",\"time\":\"2030-05-02 09:00\","
            + "\"address\":\"外滩酒店\",\"price\":\"1200\",\"roleprice\":\"1\",\"urgent\":\"0\",\"needbid\":\"1\",\"isblack\":\"0\",\"ifprice\":\"1\","
            + "\"bstatus\":\"2\",\"isgold\":\"0\",\"islevel\":\"0\",\"reward_score\":\"0\",\"isbytheway\":\"0\",\"subsidy\":\"50\",\"seatnum\":\"7\","
            + "\"person\":[\"4\",\"0\",\"0\"],\"travel_route\":[\"外滩\",\"豫园\"],\"services\":[\"含司机餐补\"],\"car\":[],"
            + "\"bidder\":[{\"id\":\"p2\",\"price\":\"1100\",\"atime\":\"2030-04-01 08:00:00\",\"car_models\":\"GL8\",\"car_type\":\"商务\",\"car_seatnum\":\"7\"}]}}";
    /**
     * Car-pool detail reply with one child group at its own address and one matching car; the
     * screen's group count comes from nums.
     */
    static final String CARPOOL = OK + "{\"id\":\"103\",\"type\":\"拼车\",\"title\":\"迪士尼拼车\",\"time\":\"2030-05-03 08:00\",\"price\":\"300\","
            + "\"roleprice\":\"1\",\"urgent\":\"0\",\"needbid\":\"1\",\"isblack\":\"0\",\"ifprice\":\"1\",\"bstatus\":\"2\",\"isgold\":\"0\",\"islevel\":\"0\","
            + "\"reward_score\":\"0\",\"isbytheway\":\"0\",\"subsidy\":\"0\",\"iserzhuan\":\"0\",\"seatnum\":\"7\",\"nums\":\"2\",\"person\":[\"3\",\"1\",\"0\"],"
            + "\"children\":[{\"id\":\"201\",\"type\":\"包车\",\"address\":\"静安寺\",\"person\":[\"2\",\"0\",\"0\"]}],"
            + "\"car\":[{\"id\":\"c1\",\"models\":\"GL8\",\"type\":\"商务\",\"seatnum\":\"7\"}],\"bidder\":[]}}";
    /**
     * Combined-order detail reply whose one child order carries a price-difference item and whose
     * expense standard fills the fee list.
     */
    static final String MIX = OK + "{\"id\":\"104\",\"type\":\"组合\",\"title\":\"接机加包车\",\"price\":\"900\",\"remark\":\"带儿童\",\"roleprice\":\"1\","
            + "\"urgent\":\"0\",\"needbid\":\"1\",\"isblack\":\"0\",\"ifprice\":\"1\",\"bstatus\":\"2\",\"isgold\":\"0\",\"islevel\":\"0\",\"reward_score\":\"0\","
            + "\"isbytheway\":\"0\",\"subsidy\":\"0\",\"iserzhuan\":\"0\",\"seatnum\":\"5\",\"person\":[\"2\",\"0\",\"0\"],"
            + "\"children\":[{\"id\":\"301\",\"type\":\"包车\",\"otype\":\"包车\",\"title\":\"一日游\",\"mile\":\"8小时\",\"price\":\"500\","
            + "\"buchajia\":[{\"name\":\"超时\",\"price\":\"80\"}]}],\"expense_standard\":[{\"title\":\"含油费\"}],\"car\":[{\"id\":\"c1\",\"models\":\"GL8\",\"type\":\"商务\",\"seatnum\":\"7\"}],\"bidder\":[]}}";

    @Test
    public void openEachTypeOfOrderFromTheList() throws Exception {
        // Four list rows, one per order type; the detail screen the app opens for each row is
        // picked by its type, and openDetail checks it.
        server.answer("api/bidding/blist", OK + "[{\"id\":\"101\",\"type\":\"接送机\",\"otype\":\"接机\",\"mile\":\"\",\"myprice\":\"0\",\"roleprice\":\"1\",\"is_read\":\"1\",\"islevel\":\"0\",\"urgent\":\"0\"},"
                + "{\"id\":\"102\",\"type\":\"包车\",\"otype\":\"包车\",\"mile\":\"\",\"myprice\":\"0\",\"roleprice\":\"1\",\"is_read\":\"1\",\"islevel\":\"0\",\"urgent\":\"0\"},"
                + "{\"id\":\"103\",\"type\":\"拼车\",\"myprice\":\"0\",\"roleprice\":\"1\",\"is_read\":\"1\",\"islevel\":\"0\",\"urgent\":\"0\"},"
                + "{\"id\":\"104\",\"type\":\"组合\",\"myprice\":\"0\",\"roleprice\":\"1\",\"is_read\":\"1\",\"islevel\":\"0\",\"urgent\":\"0\"}]}");
        MainActivity main = openTab();

        // 接送机: fees, trip, the fee-rule dialog
        ActivityPickUpOrder pickUp = openDetail(ActivityPickUpOrder.class, tapRow(main, R.id.order_listview, 1));
        assertEquals("101", server.last("api/bidding/detail").form.get("id"));
        assertEquals("浦东机场接机", text(pickUp, R.id.detail_title_tv));
        assertEquals("MU501浦东机场T2", text(pickUp, R.id.detail_one_content));
        assertEquals("舒适-5人座", text(pickUp, R.id.car_tv));
        ListView trip = (ListView) pickUp.findViewById(R.id.trip_lv);
        assertEquals("浦东机场T2", trip.getAdapter().getItem(0));
        assertEquals("外滩酒店\n中山东一路1号", trip.getAdapter().getItem(1));
        assertEquals(3, ((ListView) pickUp.findViewById(R.id.fee_info_lv)).getAdapter().getCount());
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules instanceof FeeRuleDialog && rules.isShowing());
        // The dialog's expense and cancellation sections hold four rows between them.
        assertEquals(4, ((LinearLayout) rules.findViewById(R.id.fee_rule_expense)).getChildCount()
                + ((LinearLayout) rules.findViewById(R.id.fee_rule_quit)).getChildCount());
        rules.findViewById(R.id.fee_rule_close).performClick();
        assertTrue(!rules.isShowing());
        assertEquals(View.VISIBLE, pickUp.findViewById(R.id.layout_set_price).getVisibility());
        // The price box starts at the order's guide price.
        assertEquals("600", text(pickUp, R.id.price_edit));

        // 包车: route and bidders
        server.answer("api/bidding/detail", CHARTERED);
        ActivityCharteredOrder chartered = openDetail(ActivityCharteredOrder.class, tapRow(main, R.id.order_listview, 2));
        assertEquals("外滩酒店", text(chartered, R.id.detail_one_content));
        assertEquals("奖励\n50元", text(chartered, R.id.extra_tv));
        assertEquals(2, ((ListView) chartered.findViewById(R.id.trip_lv)).getAdapter().getCount());
        ListView bidders = (ListView) chartered.findViewById(R.id.myprice_lv);
        assertEquals("出价￥1100", rowText(bidders, 0, R.id.my_order_price));
        assertEquals("接单车辆:GL8-商务-7座", rowText(bidders, 0, R.id.my_order_car));
        assertEquals("暂无匹配车型", text(chartered, R.id.content));

        // 拼车: the guests' groups
        server.answer("api/bidding/detail", CARPOOL);
        ActivityCarPoolOrder carPool = openDetail(ActivityCarPoolOrder.class, tapRow(main, R.id.order_listview, 3));
        assertEquals("2组", text(carPool, R.id.passenger_tv));
        ListView groups = (ListView) carPool.findViewById(R.id.list_passenger);
        assertEquals("客人1组", rowText(groups, 0, R.id.group_num));
        assertEquals("静安寺", rowText(groups, 0, R.id.location_tv));

        // 组合: the child orders with their price differences
        server.answer("api/bidding/detail", MIX);
        ActivityMixOrder mix = openDetail(ActivityMixOrder.class, tapRow(main, R.id.order_listview, 4));
        assertEquals("接机加包车", text(mix, R.id.detail_title_tv));
        ListView children = (ListView) mix.findViewById(R.id.list_child_mix);
        assertEquals("一日游", rowText(children, 0, R.id.start_content));
        assertEquals("补差价 超时", rowText(children, 0, R.id.gap_price_title));
        assertEquals("含油费", ((ListView) mix.findViewById(R.id.fee_info_lv)).getAdapter().getItem(0));
    }

    @Test
    public void bidAPriceAndTheListShowsIt() throws Exception {
        // Removing the bidder key leaves the detail with no bids, so the bottom bar shows none
        // yet.
        server.answer("api/bidding/detail", readDetail().replace("\"bidder\":[],", ""));   // nobody has bid yet
        MainActivity main = openTab();
        Intent detailIntent = tapRow(main, R.id.order_listview, 1);
        ActivityPickUpOrder detail = openDetail(ActivityPickUpOrder.class, detailIntent);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("暂无竞标", text(detail, R.id.bottom_price_tv));

        // Two presses take the price from 600 to 500.
        click(detail, R.id.price_down_btn);
        click(detail, R.id.price_down_btn);
        assertEquals("500", text(detail, R.id.price_edit));
        click(detail, R.id.price_bid);
        // Before the confirm dialog shows, the app checks travel time and night traffic with the
        // backend.
        waitForRequest("api/bidding/cktraveltime");
        waitForRequest("api/bidding/cknighttraffic");
        // The confirm text names the seat count of the chosen car and the price.
        assertEquals("此单确认要用7座车出价¥500?", dialogMessage());
        confirm();
        BackendStub.Request bid = waitForRequest("api/bidding/price");
        assertEquals("101", bid.form.get("id"));
        assertEquals("500", bid.form.get("price"));
        // The bid is sent with the first car from the detail's car list and that car's seat count.
        assertEquals("c1", bid.form.get("car_id"));
        assertEquals("7", bid.form.get("car_seatnum"));
        assertEquals("出价成功!", lastToast());
        // A successful bid updates both the bottom bar and the bid list without reloading the
        // detail.
        assertEquals("￥500", text(detail, R.id.bottom_price_tv));
        ListView bids = (ListView) detail.findViewById(R.id.myprice_lv);
        assertEquals(1, bids.getAdapter().getCount());
        assertEquals("出价￥500", rowText(bids, 0, R.id.my_order_price));

        // Once the result comes back, the list row switches from 去竞标 to 已竞标.
        returnResult(main, detailIntent, detail);
        assertEquals("已竞标", rowText(list(main, R.id.order_listview), 1, R.id.btn_gotoprice));
    }

    @Test
    public void bidChecksPriceAndCar() throws Exception {
        logIn();
        // A detail can be opened straight from an Intent that only carries the order id.
        Intent intent = new Intent(app(), ActivityPickUpOrder.class).putExtra("id", "101");
        ActivityPickUpOrder detail = openDetail(ActivityPickUpOrder.class, intent);
        ((TextView) detail.findViewById(R.id.price_edit)).setText("0");
        click(detail, R.id.price_bid);
        assertEquals("请输入有效价格", lastToast());
        // Moving the car chooser to its add-car page leaves no car selected, so even a valid price
        // is refused.
        click(detail, R.id.car_choose_right);          // the "点击添加车辆" page
        ((TextView) detail.findViewById(R.id.price_edit)).setText("500");
        click(detail, R.id.price_bid);
        assertEquals("请选择车型", lastToast());
        // Neither refusal got as far as the travel-time check.
        assertNull(server.last("api/bidding/cktraveltime"));
    }

    @Test
    public void takeTheOrderAtTheGuidePrice() throws Exception {
        logIn();
        // With isgold set to 1, the detail shows the take-order button in place of bidding.
        server.answer("api/bidding/detail", readDetail().replace("\"isgold\":\"0\"", "\"isgold\":\"1\""));
        server.answer("api/bidding/price", OK + "{\"jump\":\"blist\",\"id\":\"101\",\"priceid\":\"p9\",\"time\":1900000000}}");
        ActivityPickUpOrder detail = openDetail(ActivityPickUpOrder.class, new Intent(app(), ActivityPickUpOrder.class).putExtra("id", "101"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_get_order).getVisibility());
        assertEquals("我要接单", text(detail, R.id.get_order));
        assertEquals("指导价 600", text(detail, R.id.get_order_tag));
        click(detail, R.id.get_order);
        waitForRequest("api/bidding/cknighttraffic");
        confirm();
        BackendStub.Request sent = waitForRequest("api/bidding/price");
        // Taking the order bids the guide price of 600.
        assertEquals("600", sent.form.get("price"));
        assertEquals("接单成功,请协助尽快指派司导", dialogMessage());
        confirm();
        assertTrue(detail.isFinishing());
        // On success the detail closes with result code 1224.
        assertEquals(1224, shadowOf(detail).getResultCode());
    }

    /** The test data's reply for bidding/NAME, to vary for one test. */
    static String read(String name) throws Exception {
        // The path is relative to the working directory, so tests must run from the module root;
        // the bytes are decoded as UTF-8 for the Chinese text.
        return new String(Files.readAllBytes(Paths.get("src/test/resources/data/api/bidding/" + name + ".json")), "UTF-8");
    }

    static String readDetail() throws Exception {
        return read("detail");
    }

    @Test
    public void oneClickBidForMembers() throws Exception {
        // logIn returns the account; the test gives it a fresh VipInfo so the one-click bid count
        // can be set and checked.
        logIn().vip_info = new VipInfo();
        LorratoApplication.account.vip_info.bid_num = 2;
        // Inserts show_bid_btn ahead of the isgold key, which makes the one-click bid button
        // visible.
        server.answer("api/bidding/detail", readDetail().replace("\"isgold\"", "\"show_bid_btn\":\"1\",\"isgold\""));
        ActivityPickUpOrder detail = openDetail(ActivityPickUpOrder.class, new Intent(app(), ActivityPickUpOrder.class).putExtra("id", "101"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_yijian).getVisibility());

        ((TextView) detail.findViewById(R.id.price_edit)).setText("");
        click(detail, R.id.tv_yijian);
        assertEquals("请输入有效价格", lastToast());
        assertNull(server.last("api/bidding/bid"));

        ((TextView) detail.findViewById(R.id.price_edit)).setText("700");
        click(detail, R.id.tv_yijian);
        assertEquals("出价不能大于指导价！", lastToast());

        ((TextView) detail.findViewById(R.id.price_edit)).setText("580");
        click(detail, R.id.tv_yijian);
        assertEquals("您将以¥580的价格中标此订单?", dialogMessage());
        confirm();
        BackendStub.Request sent = waitForRequest("api/bidding/bid");
        assertEquals("580", sent.form.get("price"));
        assertEquals("101", sent.form.get("id"));
        assertEquals("竞标成功!", lastToast());
        // One accepted one-click bid takes the member's remaining count from 2 to 1.
        assertEquals(1, LorratoApplication.account.vip_info.bid_num);
        // A won bid opens the guide's own order screen for the same id.
        Intent mine = waitForStart(ActivityMyPickUpOrder.class);
        assertEquals("101", mine.getStringExtra("id"));
        assertEquals("-5", mine.getStringExtra("jumpType"));
    }

    @Test
    public void withdrawOwnBid() throws Exception {
        // Gives the order one existing bid, p1 at 550, which the detail treats as the guide's own
        // and offers to delete.
        server.answer("api/bidding/detail", readDetail().replace("\"bidder\":[]",
                "\"bidder\":[{\"id\":\"p1\",\"price\":\"550\",\"atime\":\"2030-04-01 08:00:00\",\"car_models\":\"GL8\",\"car_type\":\"商务\",\"car_seatnum\":\"7\"}]"));
        // The list row carries the same 550 as myprice, so the row already shows it as bid.
        server.answer("api/bidding/blist", read("blist").replace("\"myprice\":\"0\"", "\"myprice\":\"550\""));
        MainActivity main = openTab();
        assertEquals("已竞标", rowText(list(main, R.id.order_listview), 1, R.id.btn_gotoprice));
        Intent detailIntent = tapRow(main, R.id.order_listview, 1);
        ActivityPickUpOrder detail = openDetail(ActivityPickUpOrder.class, detailIntent);
        assertEquals("￥550", text(detail, R.id.bottom_price_tv));
        ListView bidders = (ListView) detail.findViewById(R.id.myprice_lv);
        tapRowView(bidders, 0, R.id.my_order_del_tag);
        assertEquals("确定要删除报价为550报价吗", dialogMessage());
        confirm();
        // The delete request names the bid's id, not the order's id.
        assertEquals("p1", waitForRequest("api/bidding/delprice").form.get("id"));
        assertEquals("删除成功！", lastToast());
        assertEquals("暂无竞标", text(detail, R.id.bottom_price_tv));
        // With no bid left, the own-price section is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.my_price_layout).getVisibility());

        returnResult(main, detailIntent, detail);
        // After the result is handed back, the row returns to 去竞标.
        assertEquals("去竞标", rowText(list(main, R.id.order_listview), 1, R.id.btn_gotoprice));
    }

    /**
     * A reward-order row with an hour left and two refusal reasons; the by-the-way list reuses it
     * with another id.
     */
    static final String REWARD_ROW = "[{\"id\":\"401\",\"type\":\"接送机\",\"otype\":\"送机\",\"time\":\"2030-06-01\",\"title\":\"送机\",\"price\":\"300\","
            + "\"lefttime\":\"3600\",\"reject_types\":[{\"id\":\"r1\",\"name\":\"时间冲突\"},{\"id\":\"r2\",\"name\":\"车辆不合适\"}]}]";

    @Test
    public void limitedTimeOrdersAcceptOrRefuse() throws Exception {
        logIn();
        // A role of 1 in the summary reply is what this hub test runs with.
        server.answer("api/user/summary", OK + "{\"role\":\"1\"}}");
        server.answer("api/bidding/rlist", OK + REWARD_ROW + "}");
        server.answer("api/bidding/bythewaylist", OK + REWARD_ROW.replace("401", "402") + "}");
        server.answer("api/bidding/transferlist", OK + "[]}");
        server.answer("api/bidding/raccept", OK + "{}}");
        server.answer("api/bidding/bythewayac", OK + "{}}");
        OrderTypeActivity hub = start(OrderTypeActivity.class);
        // The third tile opens the limited-time screen, which is started as an activity.
        click(hub, R.id.layout_3);
        Intent rewardIntent = nextStarted();
        FragmentReward reward = start(FragmentReward.class, rewardIntent);
        // That screen loads its reward, by-the-way and transfer lists at once.
        waitForRequest("api/bidding/rlist");
        waitForRequest("api/bidding/bythewaylist");
        waitForRequest("api/bidding/transferlist");

        // a reward order: refuse it with a reason
        ((RadioButton) reward.findViewById(R.id.radiobutton_reward)).setChecked(true);
        ListView rewards = visibleList(reward);
        assertEquals("送 机", rowText(rewards, 1, R.id.reward_type_tv));
        shadowOf(rewards).performItemClick(1);
        Intent detailIntent = shadowOf(reward).getNextStartedActivityForResult().intent;
        // The time left is passed on to the detail as an extra.
        assertEquals("3600", detailIntent.getStringExtra("lefttime"));
        ActivityPickUpOrder detail = openDetail(ActivityPickUpOrder.class, detailIntent);
        // Limited-time orders show the accept and refuse bar in place of the price setter.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_erzhuan).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_set_price).getVisibility());
        click(detail, R.id.refuse);
        CancelReasonDialog reasons = (CancelReasonDialog) ShadowDialog.getLatestDialog();
        RadioGroup group = (RadioGroup) reasons.findViewById(R.id.rg_cancel_reason);
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        reasons.findViewById(R.id.btn_accept).performClick();
        BackendStub.Request refused = waitForRequest("api/bidding/raccept");
        assertEquals("false", refused.form.get("accept"));
        assertEquals("r2", refused.form.get("reject_type"));
        assertEquals("操作成功", lastToast());
        assertTrue(detail.isFinishing());
        // Counts the reward-list requests before the result comes back, so the reload that follows
        // can be told apart.
        long loads = count("api/bidding/rlist");
        shadowOf(reward).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
        waitFor(() -> count("api/bidding/rlist") == loads + 1);   // the list reloads

        // a by-the-way order: accept it
        ((RadioButton) reward.findViewById(R.id.radiobutton_bytheway)).setChecked(true);
        ListView byTheWay = visibleList(reward);
        shadowOf(byTheWay).performItemClick(1);
        Intent wayIntent = shadowOf(reward).getNextStartedActivityForResult().intent;
        // By-the-way rows open their detail without a list extra.
        assertNull(wayIntent.getSerializableExtra("list"));
        // The detail reply takes the row's id 402, which the accept request must then send.
        server.answer("api/bidding/detail", readDetail().replace("\"id\":\"101\"", "\"id\":\"402\""));
        ActivityPickUpOrder way = openDetail(ActivityPickUpOrder.class, wayIntent);
        // The by-the-way detail shows the default accept price taken from the fixture.
        assertEquals("(接单默认价格550)", text(way, R.id.price));
        click(way, R.id.get_order2);
        assertEquals("确定要接此顺路车订单吗?", dialogMessage());
        confirm();
        BackendStub.Request accepted = waitForRequest("api/bidding/bythewayac");
        assertEquals("1", accepted.form.get("accept"));
        assertEquals("402", accepted.form.get("id"));
        assertEquals("操作成功", lastToast());
        // Accepting closes the detail with result code 2223.
        assertEquals(2223, shadowOf(way).getResultCode());
    }

    /** The order list on the limited-time screen's current page. */
    static ListView visibleList(FragmentReward reward) {
        // Runs pending work first so the pager's fragments have been created after the tab switch.
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) reward.findViewById(R.id.fragment_tab_bidding_vp);
        int current = pager.getCurrentItem();
        for (android.support.v4.app.Fragment f : reward.getSupportFragmentManager().getFragments()) {
            // Picks the fragment that has a view and is the same instance that the pager's adapter
            // returns for the current page.
            if (f.getView() != null && ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(current) == f) {
                ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.reward_listview)).getRefreshableView();
                shadowOf(list).populateItems();
                return list;
            }
        }
        // Fails the test when no fragment matches the current page.
        throw new AssertionError("no page");
    }

    @Test
    public void ordersInBiddingAndTheCategoriesHub() throws Exception {
        logIn();
        // With role 2 in the summary reply, the fourth hub tile is visible and opens the fleet
        // screen with the recode as its QR id.
        server.answer("api/user/summary", OK + "{\"role\":\"2\",\"recode\":\"R42\",\"country_code\":\"86\"}}");
        server.answer("api/order/plist", OK + "{\"count\":\"1\",\"list\":[{\"id\":\"102\",\"type\":\"包车\",\"otype\":\"包车\",\"title\":\"市区一日游\","
                + "\"mile\":\"/\",\"price\":\"1200\",\"bidtime\":\"120\"}]}}");
        OrderTypeActivity hub = start(OrderTypeActivity.class);
        waitForRequest("api/user/summary");
        assertEquals(View.VISIBLE, hub.findViewById(R.id.layout_4).getVisibility());
        click(hub, R.id.layout_4);
        Intent fleet = nextStarted();
        assertEquals("com.lorrato.guide.module.activity.ActivityFleetInfo", fleet.getComponent().getClassName());
        assertEquals("R42", fleet.getStringExtra("qrid"));

        click(hub, R.id.layout_2);
        FragmentPriceOrderList bidding = start(FragmentPriceOrderList.class, nextStarted());
        // The in-bidding list asks for orders with status 1.
        assertEquals("1", waitForRequest("api/order/plist").form.get("status"));
        assertEquals("竞标中订单", text(bidding, R.id.ab_title));
        ListView list = list(bidding, R.id.order_listview);
        assertEquals("已竞标", rowText(list, 1, R.id.btn_gotoprice));
        assertEquals("市区一日游", rowText(list, 1, R.id.route_content));
        shadowOf(list).performItemClick(1);
        Intent detail = nextStarted();
        assertEquals(ActivityCharteredOrder.class.getName(), detail.getComponent().getClassName());
        assertEquals("102", detail.getStringExtra("id"));
        // Rows opened from this list carry canprice set to yes.
        assertEquals("yes", detail.getStringExtra("canprice"));
    }

    @Test
    public void customerServiceAndMeetingPointFromTheDetail() throws Exception {
        logIn();
        // Inserts the meeting-point text and two image URLs ahead of the car key in the default
        // detail reply.
        server.answer("api/bidding/detail", readDetail().replace("\"car\"",
                "\"pick_up_location_desc\":\"T2到达层3号门\",\"pick_up_location_img_url\":[\"http://127.0.0.1/a.jpg\",\"http://127.0.0.1/b.jpg\"],\"car\""));
        ActivityPickUpOrder detail = openDetail(ActivityPickUpOrder.class, new Intent(app(), ActivityPickUpOrder.class).putExtra("id", "101"));
        click(detail, R.id.ab_customer);
        assertEquals(ActivityCustom.class.getName(), nextStarted().getComponent().getClassName());

        assertEquals("T2到达层3号门", text(detail, R.id.jupai_place));
        // Tapping the place image opens the image screen, which shows the same text and one child
        // per image URL.
        click(detail, R.id.layout_place_img);
        Intent place = nextStarted();
        ActivityJupaiImg images = start(ActivityJupaiImg.class, place);
        assertEquals("T2到达层3号门", text(images, R.id.jupai_img_location));
        assertEquals(2, ((LinearLayout) images.findViewById(R.id.jupai_img_list)).getChildCount());
    }
}

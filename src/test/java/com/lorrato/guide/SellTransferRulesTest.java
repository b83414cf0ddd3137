/*
 * Checks what the transfer screens refuse. Each tab of the pick-up and drop-off screen asks for
 * its first field. The order needs a name, a valid phone and the agreement. A sale price under the
 * quoted lowest price is refused. quoted starts the order from the pick-up fixture and waits for
 * its quote.
 */
package com.lorrato.guide;

import static com.lorrato.guide.SellFlows.enterPrice;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lorrato.guide.module.activity.newAcitivity.ActivityJieSong;
import com.lorrato.guide.module.activity.newAcitivity.TransferOrder;

import org.json.JSONObject;
import org.junit.Test;

/** The checks of the transfer screens, and the sale price against the lowest price. */
public class SellTransferRulesTest extends AppTest {

    @Test
    public void eachTabAsksForItsFirstChoice() {
        logIn();
        ActivityJieSong jiesong = start(ActivityJieSong.class);
        click(jiesong, R.id.action);
        assertEquals("请选择航班", lastToast());

        click(jiesong, R.id.layout_tab_right);
        click(jiesong, R.id.action);
        assertEquals("请选择送达机场", lastToast());
    }

    @Test
    public void theOrderNeedsANameAPhoneAndTheAgreement() {
        TransferOrder order = quoted();
        click(order, R.id.confirm);
        assertEquals("请输入姓名", lastToast());

        type(order, R.id.name, "张三");
        // Seven digits fail the phone check.
        type(order, R.id.phone, "1380000");
        click(order, R.id.confirm);
        assertEquals("请输入正确的手机号", lastToast());

        type(order, R.id.phone, "13800000000");
        type(order, R.id.email, "zs@mail.cn");
        type(order, R.id.real_price, "350");
        // Clicking the agreement turns it off, so confirm is refused and no order request is
        // counted.
        click(order, R.id.agreeImageView);
        click(order, R.id.confirm);
        assertEquals("同意服务协议方可下单", lastToast());
        settle();
        assertEquals(0, count("donet1/Order/DmfQuteTrafficV2"));
    }

    @Test
    public void theSalePriceMayNotBeBelowTheLowestPrice() throws Exception {
        TransferOrder order = quoted();
        type(order, R.id.name, "张三");
        type(order, R.id.phone, "13800000000");
        type(order, R.id.email, "zs@mail.cn");

        // 250 under the quoted 300 is refused both when typed and on confirm, and neither the
        // earning request nor the order request is made.
        enterPrice(order, "250");
        assertEquals("输入售价不能小于底价", lastToast());
        click(order, R.id.confirm);
        assertEquals("实际售价不能低于低价", lastToast());
        settle();
        assertEquals(0, count("donet1/Order/OrderDmfOperEarning"));
        assertEquals(0, count("donet1/Order/DmfQuteTrafficV2"));

        // 300 equals the lowest price and is accepted, and the earning request carries addPrice 0.
        enterPrice(order, "300");
        JSONObject earning = new JSONObject(waitForRequest("donet1/Order/OrderDmfOperEarning").body);
        assertEquals(0.0, earning.getDouble("addPrice"), 0.001);
    }

    private TransferOrder quoted() {
        logIn();
        TransferOrder order = start(TransferOrder.class,
                new Intent(app(), TransferOrder.class).putExtra("jjParmart", SellFlows.pickUp()));
        waitForRequest("donet1/QuteTraffic/GetList");
        return order;
    }
}

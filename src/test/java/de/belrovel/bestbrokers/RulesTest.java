/*
 * Tests of formatting, model arithmetic, server date parsing, ManagedCallback delivery and a few
 * views and adapters. Models come from lenient JSON through Gson. Before each test an
 * OrderSettingsActivity is set up to serve as context and as the NetworkActivity that callbacks
 * attach to; its controller is kept so one test can destroy it. Prices and money are in
 * ten-thousandths of a unit.
 */
package de.belrovel.bestbrokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.google.gson.Gson;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.belrovel.bestbrokers.activities.OrderSettingsActivity;
import de.belrovel.bestbrokers.adapters.HelpAdapter;
import de.belrovel.bestbrokers.adapters.PriceAlarmAdapter;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.Message;
import de.belrovel.bestbrokers.backend.models.Order;
import de.belrovel.bestbrokers.backend.models.PriceAlarm;
import de.belrovel.bestbrokers.backend.models.Stock;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.fragments.HelpFragment;
import de.belrovel.bestbrokers.views.ChangeIndicatorView;
import de.belrovel.bestbrokers.views.ExpandableView;
import de.belrovel.bestbrokers.views.Range;
import de.belrovel.global.activities.NetworkActivity;
import de.belrovel.global.backend.ManagedCallback;
import de.belrovel.global.backend.Response;

import retrofit.RetrofitError;

public class RulesTest extends AppTestBase {
    /**
     * bid 123.45, ask 123.65 and 120.00 on the previous day, so the mid value is 123.55, the
     * spread 0.20 and the change 3.55.
     */
    private static final String STOCK = "{ISIN:'DE1',bid:1234500,ask:1236500,bid_past_day:1200000,ask_past_day:1200000}";
    private final Gson gson = new Gson();
    private ActivityController<OrderSettingsActivity> controller;
    private Activity activity;

    @Before
    public void startActivity() throws Exception {
        controller = Robolectric.buildActivity(OrderSettingsActivity.class).setup();
        activity = controller.get();
    }

    private Order order(String json) {
        // Wraps the given order fields around the shared stock.
        return gson.fromJson("{stock:" + STOCK + "," + json + "}", Order.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void moneyAndChangeFormatting() {
        assertEquals("1,234.50", Backend.PRICE_FORMAT.format(1234.5));
        // Values below 1 get four decimals; the edit-text format drops the thousands separator.
        assertEquals("0.1000", Backend.PRICE_FORMAT.format(0.1));
        assertEquals("1234.50", Backend.PRICE_FORMAT_ET.format(1234.5));

        Stock stock = gson.fromJson(STOCK, Stock.class);
        assertEquals("123.55", stock.getHumanValue());
        assertEquals("0.20", stock.getHumanSpread());
        assertEquals("3.55", stock.getHumanAbsoluteChange());
        // 3.55 / 120.00 = 0.0295833.
        assertEquals(0.0295833, stock.getChangeValue(), 1e-7);
        // Without previous-day prices the change is 0.
        assertEquals(0.0, gson.fromJson("{bid:5,ask:7}", Stock.class).getChangeValue(), 0);

        User user = gson.fromJson("{money:1100000000,money_available:400000000,money_initial:1000000000,money_yesterday:1000000000,"
                + "money_week:550000000,current_stocks:[{stock:{ISIN:'DE1',bid:1100000},buy_ask:1000000,count:3}]}", User.class);
        // Money 110,000 against an initial 100,000 gives + 10.00 percent and an absolute change of
        // 10,000.00.
        assertEquals("110,000", user.getHumanMoneyShort());
        assertEquals("+ 10.00", user.getHumanChange());
        assertEquals("10,000.00", user.getHumanAbsoluteChange());
        // Stock money is total money minus available money: 110,000 − 40,000 = 70,000.
        assertEquals("70,000.00", user.getHumanStockMoney());
        assertEquals(0.1, user.getChange(Range.DAY), 1e-9);
        // The day change compares with yesterday's 100,000 (0.1), the week change with 55,000,
        // which the money has doubled (1.0).
        assertEquals(1.0, user.getChange(Range.WEEK), 1e-9);
        assertEquals("- 10.00", gson.fromJson("{money:900,money_initial:1000}", User.class).getHumanChange());
        assertEquals(3, user.getOwnedCount(stock));
        assertEquals(0.1, user.getCurrent_stocks()[0].getChangePercent(), 1e-9);
        // Holding change: bid 110.00 against a buy price of 100.00 is 0.1; in raw units 3 × 100000
        // = 300000.
        assertEquals(300000, user.getCurrent_stocks()[0].getChange(), 1e-9);
    }

    @Test
    public void onlyYouTubeLinksMakeAMessageAVideo() {
        Message path = gson.fromJson("{content:'notes are in dev/notes'}", Message.class);
        // A slash in plain text does not make an attachment, and the text stays unchanged.
        assertFalse(path.hasAttachment());
        assertEquals("notes are in dev/notes", path.getText());
        assertTrue(gson.fromJson("{content:'look https://youtu.be/abc123'}", Message.class).hasAttachment());
    }

    @Test
    public void orderPricesLimitsAndTheirLabels() {
        Order buy = order("action:'BUY',count:10,lower_limit:1200000,upper_limit:-1");
        // A buy with only a lower limit is valued at 10 × 120.00, negative because money is spent.
        assertEquals("-1,200.00", buy.getHumanEffectivePrice());
        assertEquals(context().getString(R.string.limit) + ": 120.00", buy.getHumanLimit(context()));
        assertFalse(buy.limitFulfilled());
        Order sell = order("action:'SELL',count:10,lower_limit:-1,upper_limit:1300000");
        assertEquals("+1,300.00", sell.getHumanEffectivePrice());
        assertEquals(context().getString(R.string.limit) + ": 130.00", sell.getHumanLimit(context()));
        assertFalse(sell.limitFulfilled());
        Order both = order("action:'BUY',count:10,lower_limit:1200000,upper_limit:1230000");
        // With both limits the value uses the current mid: 10 × 123.55.
        assertEquals("-1,235.50", both.getHumanEffectivePrice());
        assertEquals("120.00 | 123.00", both.getHumanLimit(context()));
        assertTrue(both.limitFulfilled());
        // An order without limits has no limit label.
        assertNull(order("action:'SELL',count:1,lower_limit:-1,upper_limit:-1").getHumanLimit(context()));
    }

    @Test
    public void serverDatesAreReadAsCentralEuropeanTime() throws Exception {
        // The converter is a private nested class, so it is created by reflection.
        Constructor<?> make = Class.forName("de.belrovel.bestbrokers.backend.Backend$DateConverter").getDeclaredConstructor();
        make.setAccessible(true);
        JsonDeserializer<?> dates = (JsonDeserializer<?>) make.newInstance();
        // The same wall-clock noon maps to 11:00 or 10:00 UTC depending on daylight saving time.
        assertEquals(Instant.parse("2024-01-15T11:00:00Z"), ((Date) dates.deserialize(new JsonPrimitive("2024-01-15 12:00:00"), Date.class, null)).toInstant());
        assertEquals(Instant.parse("2024-07-15T10:00:00Z"), ((Date) dates.deserialize(new JsonPrimitive("2024-07-15 12:00:00"), Date.class, null)).toInstant());
        // Text in another format yields null instead of an exception.
        assertNull(dates.deserialize(new JsonPrimitive("15.01.2024"), Date.class, null));
    }

    /**
     * Records the answer's data or the error in got; handled is what handleFailure returns.
     */
    private static ManagedCallback<String> callback(NetworkActivity a, List<Object> got, boolean handled) {
        return new ManagedCallback<String>(a) {
            @Override
            protected void handleSuccess(Response<String> t, retrofit.client.Response response) {
                got.add(t.getData());
            }

            @Override
            protected boolean handleFailure(RetrofitError error) {
                got.add(error);
                return handled;
            }
        };
    }

    @Test
    public void managedCallbacksHoldAnswersWhilePausedAndDropThemAfterDestroy() {
        NetworkActivity a = (NetworkActivity) activity;
        List<Object> got = new ArrayList<>();
        Response<String> answer = new Response<>();
        answer.setData("late");
        RetrofitError error = RetrofitError.networkError("http://127.0.0.1:18765/", new IOException("down"));
        ManagedCallback<String> ok = callback(a, got, true), failed = callback(a, got, true);
        // While paused, answers are held instead of delivered.
        a.pauseCallbacks();
        ok.success(answer, null);
        failed.failure(error);
        assertTrue(got.isEmpty());
        // Resuming a callback delivers its held answer once and returns true; a second call
        // returns false.
        assertTrue(ok.resumeCallbacks() && failed.resumeCallbacks());
        assertFalse(ok.resumeCallbacks());
        assertEquals(List.of("late", error), got);
        List<Object> resumed = new ArrayList<>();
        ManagedCallback<String> held = callback(a, resumed, true);
        a.pauseCallbacks();
        held.success(answer, null);
        // Resuming the activity delivers the answers its callbacks hold.
        a.resumeCallbacks();
        assertEquals(List.of("late"), resumed);

        // A callback without an activity does not deliver its success.
        callback(null, got, true).success(answer, null);
        // An unhandled failure shows the generic error toast.
        callback(a, got, false).failure(error);
        assertEquals(context().getString(R.string.generic_error_toast), ShadowToast.getTextOfLatestToast());
        ManagedCallback<String> dropped = callback(a, got, true);
        // After the activity is destroyed, answers are dropped.
        controller.destroy();
        dropped.success(answer, null);
        assertEquals(List.of("late", error, error), got);
    }

    @Test
    public void changeIndicatorNeedsABiggerMoveForOwnStocks() {
        ChangeIndicatorView view = new ChangeIndicatorView(activity);
        int[] other = new int[3], own = new int[3];
        double[] changes = {0.05, -0.05, 0};
        for (int i = 0; i < 3; i++) {
            view.setChangePercent(changes[i]);
            // The drawable is identified by the resource it was created from.
            other[i] = shadowOf(view.getDrawable()).getCreatedFromResId();
        }
        view.setMyStock(true);
        for (int i = 0; i < 3; i++) {
            view.setChangePercent(changes[i]);
            own[i] = shadowOf(view.getDrawable()).getCreatedFromResId();
        }
        // For other stocks a ±5 % move shows the strong icons; for own stocks the same move shows
        // only plain up and down.
        assertEquals(List.of(R.drawable.bb_hellyeah, R.drawable.bb_fuuuck, R.drawable.bb_same), List.of(other[0], other[1], other[2]));
        assertEquals(List.of(R.drawable.bb_up, R.drawable.bb_down, R.drawable.bb_same), List.of(own[0], own[1], own[2]));
    }

    @Test
    public void priceAlarmsShowTheirDistanceAndListOpenOnesFirst() {
        // Mid price 101.00; the near alarm at 111.00 is + 10.00 away, 10 / 101 = 9.90 %.
        Stock stock = gson.fromJson("{ISIN:'DE1',bid:1000000,ask:1020000}", Stock.class);
        PriceAlarm near = new PriceAlarm("1", stock, 1110000, new Date(), null);
        PriceAlarm low = new PriceAlarm("2", stock, 900000, new Date(), null);
        PriceAlarm reached = new PriceAlarm("3", stock, 2000000, new Date(), new Date());
        PriceAlarmAdapter adapter = new PriceAlarmAdapter(new ArrayList<>(List.of(reached, low, near)), null);
        // Open alarms list by price, highest first, and reached alarms last, whatever the input
        // order.
        assertEquals(List.of(near, low, reached), List.of(adapter.getItem(0), adapter.getItem(1), adapter.getItem(2)));
        FrameLayout parent = new FrameLayout(activity);
        View row = adapter.getView(0, null, parent);
        assertEquals("+ 10.00", text(row, R.id.change_absolute));
        assertEquals("+ 9.90 %", text(row, R.id.change_percent));
        // A recycled row is reused and rebound for the reached alarm, which hides its distance.
        assertEquals(row, adapter.getView(2, row, parent));
        assertEquals(View.GONE, row.findViewById(R.id.change_absolute).getVisibility());
        assertTrue(text(row, R.id.isin).startsWith(activity.getString(R.string.alarm_reached_at)));
    }

    @Test
    public void faqEntriesOpenOnTapAndKeepTheirStateWhenRecycled() {
        HelpFragment help = new HelpFragment();
        List<HelpFragment.HelpItem> items = new ArrayList<>();
        for (String title : new String[]{"Q1", "Q2"}) {
            // HelpItem is an inner class, so it needs a fragment instance.
            HelpFragment.HelpItem item = help.new HelpItem();
            item.setTitle(title);
            item.setContent("A");
            items.add(item);
        }
        HelpAdapter adapter = new HelpAdapter(items, null);
        FrameLayout parent = new FrameLayout(activity);
        ExpandableView view = (ExpandableView) adapter.getView(0, null, parent);
        View content = view.findViewById(R.id.content);
        assertEquals(View.GONE, content.getVisibility());
        view.findViewById(R.id.tv_header).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        // Binding the recycled view to the closed item shows it closed.
        adapter.getView(1, view, parent);
        assertFalse(view.isOpened());
        // Binding back to the first item opens it again, so the open state is kept per item, not
        // per view.
        adapter.getView(0, view, parent);
        assertTrue(view.isOpened());
        assertEquals(View.VISIBLE, content.getVisibility());
    }
}

/*
 * Robolectric tests of the price alarm list and the alarm creation screen for one stock on the
 * test server. mid() reads the current quote and keeps bid and ask in fields so a test can move
 * the price and restore it; alarm() creates alarms on the server directly. list() opens the list
 * activity and stores it in field a, which relative() and click() use. Prices are in
 * ten-thousandths of a unit.
 */
package de.belrovel.bestbrokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import de.belrovel.bestbrokers.activities.CreatePriceAlarmActivity;
import de.belrovel.bestbrokers.activities.PriceAlarmListActivity;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.PriceAlarm;

public class PriceAlarmTest extends AppTestBase {
    private static final String SWU = "DE000SWU1204";
    private Activity a;
    private long bid, ask;

    /**
     * Integer mean of bid and ask; also stores both for later price shifts.
     */
    private long mid() throws Exception {
        JsonObject s = request("GET", "stocks/" + SWU, null);
        bid = s.get("bid").getAsLong();
        ask = s.get("ask").getAsLong();
        return (bid + ask) / 2;
    }

    private static void alarm(long price) throws Exception {
        request("POST", "stocks/" + SWU + "/alerts", "price=" + price);
    }

    /**
     * When zero rows are expected, it also waits for the empty view, since an unloaded list has
     * zero rows too.
     */
    private ListView list(int count) throws Exception {
        a = Robolectric.buildActivity(PriceAlarmListActivity.class,
                new Intent(context(), PriceAlarmListActivity.class).putExtra("stock", StockDetailTest.stock(SWU))).setup().get();
        ListView l = a.findViewById(R.id.list);
        idleUntil(() -> l.getAdapter().getCount() == count && (count > 0 || a.findViewById(R.id.emptyview).getVisibility() == View.VISIBLE));
        return l;
    }

    /**
     * Builds a fresh row from the adapter instead of reading laid-out children.
     */
    private static View row(ListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String relative() {
        return text(a.getWindow().getDecorView(), R.id.tv_alert_relative);
    }

    /**
     * Idles the main looper so click handlers finish before the caller checks the labels.
     */
    private void click(int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsOpenAlarmsByPriceWithTheirDistance() throws Exception {
        login();
        long mid = mid();
        // Alarms at 80 % and 110 % of the mid price; open alarms list by price, highest first.
        alarm(mid * 8 / 10);
        alarm(mid * 11 / 10);
        ListView l = list(2);
        assertEquals(Backend.PRICE_FORMAT.format(mid * 11 / 10 / 10000.0), text(row(l, 0), R.id.name));
        assertEquals("+ 10.00 %", text(row(l, 0), R.id.change_percent));
        assertEquals("- 20.00 %", text(row(l, 1), R.id.change_percent));
        // The isin field of a row holds the creation text.
        assertTrue(text(row(l, 1), R.id.isin).startsWith(context().getString(R.string.alarm_created_at)));
    }

    @Test
    public void newAlarmIsCreatedWithThePercentButtonsAndAddedToTheList() throws Exception {
        login();
        long mid = mid();
        ListView l = list(0);
        MarketsTest.menu(a, R.id.action_new_price_alarm);
        // The menu only records the create intent, so the create activity is built by hand from
        // it.
        ShadowActivity.IntentForResult create = shadowOf(a).getNextStartedActivityForResult();
        Activity list = a;
        a = Robolectric.buildActivity(CreatePriceAlarmActivity.class, create.intent).setup().get();
        EditText price = a.findViewById(R.id.et_alert_price);
        // The price field starts at the current mid price.
        assertEquals(Backend.PRICE_FORMAT_ET.format(mid / 10000.0), price.getText().toString());
        // Percent buttons add up: +5 then +1 shows +6 %, and -1 brings the field back to mid ×
        // 1.05.
        click(R.id.btn_alert_up_5);
        assertEquals("+ 5.00 %", relative());
        click(R.id.btn_alert_up_1);
        assertEquals("+ 6.00 %", relative());
        click(R.id.btn_alert_down_1);
        assertEquals(Backend.PRICE_FORMAT_ET.format(mid * 1.05 / 10000.0), price.getText().toString());
        // Twenty-five -5 % steps from +5 % would reach -120 %; the relative value stops at -100 %.
        for (int i = 0; i < 25; i++) click(R.id.btn_alert_down_5);
        assertEquals("- 100.00 %", relative());
        String typed = Backend.PRICE_FORMAT_ET.format(mid * 1.1 / 10000.0);
        // A comma decimal separator must give the same relative value as a point.
        price.setText(typed.replace('.', ','));
        String withComma = relative();
        price.setText(typed);
        assertEquals(relative(), withComma);
        click(R.id.btn_alert_create);
        idleUntil(a::isFinishing);
        Intent result = shadowOf(a).getResultIntent();
        // The result carries the alarm with its server ID; its price is the typed value × 10000,
        // within 1.
        PriceAlarm alarm = (PriceAlarm) result.getSerializableExtra("alarm");
        assertNotNull(alarm.getID());
        assertEquals(Double.parseDouble(typed) * 10000, alarm.getPrice(), 1);
        // The result is handed back to the list by hand; the list adds the row and hides the empty
        // view.
        shadowOf(list).receiveResult(create.intent, Activity.RESULT_OK, result);
        assertEquals(1, l.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.emptyview).getVisibility());
    }

    @Test
    public void deletingAnActiveAlarmRemovesItOnTheServer() throws Exception {
        login();
        // Twice the mid price keeps the alarm open.
        alarm(mid() * 2);
        ListView l = list(1);
        row(l, 0).performClick();
        // Choosing the first option deletes the alarm; reopening the list with zero rows shows the
        // server removed it.
        DepotTest.choose(0);
        idleUntil(() -> l.getAdapter().getCount() == 0);
        list(0);
    }

    @Test
    public void reachedAlarmSortsLastAndCanBeReactivated() throws Exception {
        login();
        long mid = mid();
        // The first alarm sits one price unit above mid, the second at half the mid price.
        alarm(mid + 10000);
        alarm(mid / 2);
        try {
            // Raising bid and ask by two units takes the price past the first alarm, so the server
            // marks it reached.
            server.setPrice(SWU, bid + 20000, ask + 20000);
            ListView l = list(2);
            assertNull(((PriceAlarm) l.getAdapter().getItem(0)).getReached_at());
            View reached = row(l, 1);
            // Reached alarms list last, show a reached-at text and hide the percent distance.
            assertTrue(text(reached, R.id.isin).startsWith(context().getString(R.string.alarm_reached_at)));
            assertEquals(View.GONE, reached.findViewById(R.id.change_percent).getVisibility());
            reached.performClick();
            // The first option reactivates the reached alarm; once both are open, the higher price
            // lists first.
            DepotTest.choose(0);
            idleUntil(() -> ((PriceAlarm) l.getAdapter().getItem(0)).getReached_at() == null
                    && ((PriceAlarm) l.getAdapter().getItem(1)).getReached_at() == null);
            assertEquals(mid + 10000, ((PriceAlarm) l.getAdapter().getItem(0)).getPrice());
        } finally {
            server.setPrice(SWU, bid, ask);
        }
    }
}

/*
 * Sets, changes and deletes a stop loss on a fresh buy position and checks a take profit, each
 * through the StorageStopPrice screen opened from the position's child row. open waits until the
 * loading dialog stops showing before the fields are read. submit waits for a new alert, keeps its
 * message, confirms it, and goes back to main only when the screen is finishing, so a refused
 * submit leaves the screen open for another try. After each accepted submit the test polls the
 * re-expanded child row until it shows the new value.
 */
package com.galrarel.androidtrade;

import static com.galrarel.androidtrade.AppTestSupport.*;
import static com.galrarel.androidtrade.PositionsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.activity.StorageStopPrice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StopLimitJobTest {

    /** Taps the stop loss (or take profit) of the position's row and waits for its details. */
    static StorageStopPrice open(BaseActivity main, ExpandableListView list, int row, int id) {
        leave(main);
        // expand opens the group only if it is closed; then the child's stop loss or take profit
        // view is tapped.
        expand(list, row).findViewById(id).performClick();
        StorageStopPrice stop = awaitNext(StorageStopPrice.class);
        // Fields are read only once the latest dialog is no longer showing, which is taken as the
        // GETSTOPLIMIT reply having arrived.
        idleUntil("GETSTOPLIMIT reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        return stop;
    }

    /** Taps button, confirms the result and goes back to the list; returns the result's text. */
    static String submit(BaseActivity main, StorageStopPrice stop, int button) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        stop.findViewById(button).performClick();
        AlertDialog result = awaitAlert(before);
        // String.valueOf turns a null message into "null" instead of throwing.
        String message = String.valueOf(shadowOf(result).getMessage());
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("dialog closed", () -> !result.isShowing());
        // A refused request keeps the screen open, so main is brought back only when the screen
        // finishes.
        if (stop.isFinishing()) returnTo(main);
        return message;
    }

    @Test
    public void stopLossIsSetChangedAndDeletedAndTakeProfitChecked() {
        BaseActivity main = login("100000001", "123456");
        String orderNo = text(deal(main, 0, true), R.id.odd_name);
        ExpandableListView list = positions(main);
        int row = rowOf(list, orderNo);
        assertEquals(View.GONE, expand(list, row).findViewById(R.id.store_group).getVisibility());
        // The market price is read from the position row first, as the baseline for both the stop
        // and the profit suggestions.
        String market = text(expand(list, row), R.id.list_odd_market);

        // A new stop loss starts 1.00 (ndigit 10_1_2) below the market price; its range runs from
        // 85 % of that up to it.
        StorageStopPrice stop = open(main, list, row, R.id.stop_loss);
        assertEquals(main.getString(R.string.storage_stop_price), text(stop, R.id.tv_storage_title));
        String base = text(stop, R.id.store_edit);
        assertEquals(Double.parseDouble(market) - 1.0, Double.parseDouble(base), 0.3);
        String[] range = text(stop, R.id.tv_price_range).split("~");
        // For example, a base of 1000.00 needs a low end near 850.00, within 0.006, and a high end
        // equal to the base text exactly.
        assertEquals(Double.parseDouble(base) * 0.85, Double.parseDouble(range[0]), 0.006);
        assertEquals(base, range[1]);
        ((Spinner) stop.findViewById(R.id.store_spinner)).setSelection(1);
        // With the spinner on its second entry, one tap of store_sub lowers the price by 0.1, for
        // example 1233.50 to 1233.40.
        stop.findViewById(R.id.store_sub).performClick();
        String set = text(stop, R.id.store_edit);
        assertEquals(Double.parseDouble(base) - 0.1, Double.parseDouble(set), 0.001);
        submit(main, stop, R.id.store_ok);
        // Polls the re-expanded child until stop_loss shows exactly the text that was submitted.
        idleUntil("stop loss shown", () -> text(expand(list, row), R.id.stop_loss).equals(set));

        // Changing it: the screen starts from the stop set and its validity.
        stop = open(main, list, row, R.id.stop_loss);
        assertEquals(set, text(stop, R.id.store_edit));
        // Reopening starts from the saved stop and the validity chosen before.
        assertEquals(1, ((Spinner) stop.findViewById(R.id.store_spinner)).getSelectedItemPosition());
        stop.findViewById(R.id.store_add).performClick();
        stop.findViewById(R.id.store_add).performClick();
        // Two taps of store_add raise the price, and the result is read back from the screen
        // rather than computed.
        String changed = text(stop, R.id.store_edit);
        submit(main, stop, R.id.store_ok);
        idleUntil("changed stop loss shown", () -> text(expand(list, row), R.id.stop_loss).equals(changed));

        // A take profit below the market is refused (code 321); the suggested one, 1.00 above, is set.
        StorageStopPrice profit = open(main, list, row, R.id.stop_profit);
        assertEquals(main.getString(R.string.storage_limit_price), text(profit, R.id.tv_storage_title));
        String suggested = text(profit, R.id.store_edit);
        ((EditText) profit.findViewById(R.id.store_edit)).setText(String.format(Locale.ROOT, "%.2f", Double.parseDouble(market) - 5));
        // The refusal message ends with CODE 321 and the screen is not finishing, so the same
        // screen is reused for the accepted value.
        assertTrue(submit(main, profit, R.id.store_ok).endsWith("CODE 321"));
        assertFalse(profit.isFinishing());
        ((EditText) profit.findViewById(R.id.store_edit)).setText(suggested);
        submit(main, profit, R.id.store_ok);
        idleUntil("take profit shown", () -> text(expand(list, row), R.id.stop_profit).equals(suggested));

        // Deleting the stop loss shows the tap-to-set text again.
        stop = open(main, list, row, R.id.stop_loss);
        // store_delete goes through the same alert and return steps as store_ok. The take profit
        // set before must be left unchanged.
        submit(main, stop, R.id.store_delete);
        idleUntil("stop loss deleted", () -> text(expand(list, row), R.id.stop_loss).equals(main.getString(R.string.tap_to_set)));
        assertEquals(suggested, text(expand(list, row), R.id.stop_profit));
    }
}

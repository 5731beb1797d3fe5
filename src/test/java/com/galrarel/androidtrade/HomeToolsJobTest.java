/*
 * Robolectric tests for the home screen's tools, signed in with one account. home() logs in and
 * waits until the home list shows its five products. The helpers find controls in the latest popup
 * window or in the dialogs shown so far. The product picker is a separate activity, and its result
 * is passed back to home with receiveResult. The tests turn the fifth product off and on, edit
 * default lots and reopen the dialog to read them back, save notification switches read from
 * SessionInfo, and confirm log out.
 */
package com.galrarel.androidtrade;

import static com.galrarel.androidtrade.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.model.PriceDetail;
import app.trade.core.session.SessionInfo;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.BaseActivity;
import com.galrarel.androidtrade.fragment.ProductFragmentActivity;
import com.galrarel.androidtrade.view.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The home screen's tools: product selection, default lots, notification settings, log out. Account 100000004. */
@RunWith(RobolectricTestRunner.class)
public class HomeToolsJobTest {

    static BaseActivity home() {
        BaseActivity main = login("100000004", "111111");
        // The test needs exactly five rows, so a list still loading or already filtered keeps the
        // wait going.
        idleUntil("home list", () -> homeList(main).getAdapter() != null && homeList(main).getAdapter().getCount() == 5);
        return main;
    }

    static ListView homeList(BaseActivity main) {
        return (ListView) main.findViewById(R.id.home_listview);
    }

    /** Opens product selection, taps the row, saves, and hands the result back to home. */
    static void toggleProduct(BaseActivity main, int row, boolean shownBefore) {
        main.findViewById(R.id.product_set).performClick();
        ProductFragmentActivity products = awaitNext(ProductFragmentActivity.class);
        ListView list = (ListView) products.findViewById(R.id.product_listView);
        // The picker lists all five products, whether or not home shows them.
        assertEquals(5, list.getAdapter().getCount());
        View rowView = list.getAdapter().getView(row, null, list);
        // Checks the current shown state before the tap, so each toggle starts from a known state.
        assertEquals(shownBefore, ((CheckBox) rowView.findViewById(R.id.product_checked)).isChecked());
        rowView.findViewById(R.id.checkline).performClick();
        products.findViewById(R.id.product_shapeButton).performClick();
        // Saving finishes the picker, and the Chinese toast confirms the server accepted it.
        idleUntil("saved", products::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The picker's result is handed to home by hand, which reloads the home list.
        shadowOf(main).receiveResult(products.getIntent(), shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
    }

    static boolean homeShows(BaseActivity main, String product) {
        ListAdapter a = homeList(main).getAdapter();
        // Adapter items are PriceDetail objects, compared by product name.
        for (int i = 0; i < a.getCount(); i++) if (((PriceDetail) a.getItem(i)).getPriceName().equals(product)) return true;
        return false;
    }

    @Test
    public void productSelectionSavesAndReloadsHome() {
        BaseActivity main = home();
        // Row 4 is USDJPY: turning it off leaves 4 rows without it, and turning it on again
        // restores 5.
        toggleProduct(main, 4, true); // the last product: the request once ended in ",]}"
        assertEquals(4, homeList(main).getAdapter().getCount());
        assertFalse(homeShows(main, "USDJPY"));
        toggleProduct(main, 4, false);
        assertEquals(5, homeList(main).getAdapter().getCount());
        assertTrue(homeShows(main, "USDJPY"));
    }

    static View homeSetItem(BaseActivity main, int id) {
        main.findViewById(R.id.home_set).performClick();
        // The home settings popup is the application's latest popup, and the wanted item is looked
        // up by id in its content.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    static ListView lotList() {
        // The first dialog that is still showing and holds a lot list is returned; dismissed
        // dialogs from earlier openings are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            ListView list = d.isShowing() ? (ListView) d.findViewById(R.id.lot_listView) : null;
            if (list != null) return list;
        }
        return null;
    }

    static ListView openLots(BaseActivity main) {
        homeSetItem(main, R.id.tv_lot_settings).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the dialog is drawn before the server answers
        // Ready means five lot rows and no LoadingDialog showing on top, which is taken as the
        // server's reply having arrived.
        idleUntil("lots", () -> lotList() != null && lotList().getAdapter().getCount() == 5
                && !(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing()));
        return lotList();
    }

    static View lotRow(ListView list, int row) {
        // A new row view is built from the adapter on each call, with no old view to reuse.
        return list.getAdapter().getView(row, null, list);
    }

    @Test
    public void defaultLotsEditedAndCheckedReachTheServer() {
        BaseActivity main = home();
        ListView list = openLots(main);
        // LLGUSD: GETDEFAULTLOT "1_0.1_0.5_1_2_5"
        assertEquals("0.1", ((EditText) lotRow(list, 0).findViewById(R.id.et_amount)).getText().toString());
        // The lots read from GETDEFAULTLOT are 0.1, 0.5, 1, 2 and 5 for rows 0 to 4. The leading 1
        // matches row 2, so row 2 starts checked.
        assertTrue(((CheckBox) lotRow(list, 2).findViewById(R.id.cb_lot)).isChecked());
        ((EditText) lotRow(list, 3).findViewById(R.id.et_amount)).setText("3");
        // Checking row 4 moves the single check there; after reopening, row 2 is unchecked.
        lotRow(list, 4).findViewById(R.id.cb_lot).performClick();
        list.getRootView().findViewById(R.id.btn_submit).performClick();
        idleUntil("succeed", () -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        // Cancel closes the dialog so that the next openLots finds the newly opened one.
        list.getRootView().findViewById(R.id.btn_cancel).performClick();

        // Reopening loads the lots again, so the edited amount and the new check prove the values
        // reached the server.
        list = openLots(main);
        assertEquals("3", ((EditText) lotRow(list, 3).findViewById(R.id.et_amount)).getText().toString());
        assertTrue(((CheckBox) lotRow(list, 4).findViewById(R.id.cb_lot)).isChecked());
        assertFalse(((CheckBox) lotRow(list, 2).findViewById(R.id.cb_lot)).isChecked());
    }

    @Test
    public void notificationSwitchesSavedAndLogOutAsks() {
        BaseActivity main = home();
        homeSetItem(main, R.id.homeset_noti).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.noti_shake).performClick();
        dialog.findViewById(R.id.noti_ok).performClick();
        // One tap on noti_shake before OK saves the three switches as [true, true, false].
        assertEquals("[true, true, false]", Arrays.toString(SessionInfo.getNotifySettings()));

        homeSetItem(main, R.id.homeset_noti).performClick();
        // The same dialog object comes back on reopening, since the earlier reference shows the
        // saved unchecked switch.
        assertFalse(((CheckBox) dialog.findViewById(R.id.noti_shake)).isChecked());
        dialog.findViewById(R.id.notifion_yn).performClick(); // off takes sound and vibrate with it
        dialog.findViewById(R.id.noti_sound).performClick();
        dialog.findViewById(R.id.noti_ok).performClick();
        // Turning notifications off clears the other two switches, so all three are saved as
        // false.
        assertEquals("[false, false, false]", Arrays.toString(SessionInfo.getNotifySettings()));

        homeSetItem(main, R.id.homeset_out).performClick();
        // The title is compared exactly in traditional Chinese, the language this account shows.
        assertEquals("確定退出程式嗎？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming log out finishes the main activity.
        idleUntil("closed", main::isFinishing);
    }
}

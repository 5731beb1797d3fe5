package com.galrarel.androidtrade;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.galrarel.android.eunitedcapital.R;
import com.galrarel.androidtrade.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Test
    public void clientLoginShowsHomePrices() {
        BaseActivity main = AppTestSupport.login("100000001", "123456");
        AppTestSupport.idleUntil("home list", () -> {
            ListView list = (ListView) main.findViewById(R.id.home_listview);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        assertTrue(((ListView) main.findViewById(R.id.home_listview)).getAdapter().getCount() >= 5);
    }
}

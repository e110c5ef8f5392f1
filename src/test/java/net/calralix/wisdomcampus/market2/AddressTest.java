/*
 * Exercises the shipping-address screens reached from the Me page's 收货地址. It covers adding an
 * address with a map location, school and building; editing; choosing the default; deleting; and
 * the checks that refuse incomplete forms or deleting the default. setUp fixes the
 * reverse-geocoded place through GeoCoder.setTestAddress before logging in, and tearDown clears
 * it. rows and isDefault read rows through the list's adapter. The logged-in user starts with two
 * addresses, one of them the default 5号宿舍楼.
 */
package net.calralix.wisdomcampus.market2;

import static net.calralix.wisdomcampus.market2.Ui.clickText;
import static net.calralix.wisdomcampus.market2.Ui.follow;
import static net.calralix.wisdomcampus.market2.Ui.openMine;
import static net.calralix.wisdomcampus.market2.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.AddressAddActivity;
import net.calralix.wisdomcampus.activity.AddressListActivity;
import net.calralix.wisdomcampus.market2.activity.LocationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The buyer's addresses, from the Me page's 收货地址. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        Ui.deviceOnCampus();
        ReverseGeoCodeResult.AddressComponent place = new ReverseGeoCodeResult.AddressComponent();
        place.province = "甘肃省";
        place.city = "兰州市";
        place.district = "城关区";
        place.street = "天水南路";
        place.streetNumber = "222号";
        // The fixed place is set before login and before any screen opens.
        GeoCoder.setTestAddress(place);
        assertTrue(AppDriver.login("13800000001", "123456"));
    }

    @After
    public void tearDown() {
        // Setting null clears the fixed place so it does not carry over to later tests.
        GeoCoder.setTestAddress(null);
    }

    private static List<String> rows(Activity list) {
        return Ui.rows((ListView) list.findViewById(R.id.list_view));
    }

    private static boolean isDefault(ListView list, int row) {
        // getView builds a fresh row view for the index, so the check does not depend on which
        // rows are laid out.
        ImageView mark = list.getAdapter().getView(row, null, list).findViewById(R.id.iv_default);
        // The row counts as default when its mark's drawable was created from ic_selected_32,
        // compared by resource id through Robolectric's shadow.
        return org.robolectric.Shadows.shadowOf(mark.getDrawable()).getCreatedFromResId() == R.mipmap.ic_selected_32;
    }

    @Test
    public void addressesAreAddedEditedMadeDefaultAndDeleted() {
        Activity list = openMine("收货地址");
        assertTrue(list instanceof AddressListActivity);
        // The user starts with two stored addresses.
        assertEquals(2, rows(list).size());

        // add: the place on the map, the school and its building
        clickText(list, "新增收货地址");
        Activity add = follow();
        type(add, R.id.name, "张小华");
        type(add, R.id.mobile, "13800000099");
        Ui.click(add, R.id.view_sex);
        Ui.pick("女生");
        Ui.click(add, R.id.rl_select_area);
        Activity map = follow();
        assertTrue(map instanceof LocationActivity);
        // Half a second passes on the map screen before its submit.
        Ui.idle(500);
        Ui.click(map, R.id.tv_submit);
        Ui.click(add, R.id.rl_school);
        Ui.pick("兰州智慧大学");
        Ui.click(add, R.id.rl_building);
        Ui.pick("8号宿舍楼");
        type(add, R.id.address, "502室");
        Ui.click(add, R.id.save);
        // After saving, 1200 ms of idle time is allowed before checking that the add screen has
        // finished.
        Ui.idle(1200);
        assertTrue(add.isFinishing());
        // The new row comes first, with the sex in parentheses and the school, building and room
        // joined into one text.
        assertTrue(rows(list).get(0), rows(list).get(0).contains("张小华(女生)")
                && rows(list).get(0).contains("兰州智慧大学8号宿舍楼502室"));

        // edit it, make it the default, delete the old default's sibling
        Activity again = openMine("收货地址");
        // A fresh list reads three rows from the server.
        assertEquals(3, rows(again).size());
        ListView rowsView = again.findViewById(R.id.list_view);
        // The new row's index is looked up by name rather than assumed, and its edit control is
        // clicked on a row view built by the adapter.
        int added = Ui.rowWith(rowsView, "张小华");
        rowsView.getAdapter().getView(added, null, rowsView).findViewById(R.id.view_edit).performClick();
        Activity edit = follow();
        assertTrue(edit instanceof AddressAddActivity);
        // The edit screen opens with the stored room text.
        assertEquals("502室", Ui.text(edit, R.id.address));
        type(edit, R.id.name, "张小华同学");
        Ui.click(edit, R.id.save);
        Ui.idle(1200);
        // The list screen again shows the new name at the same index after the edit is saved.
        assertTrue(rows(again).get(added), rows(again).get(added).contains("张小华同学(女生)"));

        // Makes the new address the default before deleting, so the library address being deleted
        // is no longer the default.
        rowsView.getAdapter().getView(added, null, rowsView).findViewById(R.id.view_default).performClick();
        AppDriver.settle();
        int library = Ui.rowWith(rowsView, "图书馆");
        rowsView.getAdapter().getView(library, null, rowsView).findViewById(R.id.view_delete).performClick();
        // Deletion goes through a confirmation dialog.
        Ui.clickInDialog("删除");
        AppDriver.settle();

        // as stored
        Activity stored = openMine("收货地址");
        List<String> now = rows(stored);
        assertEquals(now.toString(), 2, now.size());
        assertFalse(now.toString(), now.toString().contains("图书馆"));
        ListView storedView = stored.findViewById(R.id.list_view);
        int mine = Ui.rowWith(storedView, "张小华同学");
        // In the reopened list the new address is the default and the old 5号宿舍楼 one is not.
        assertTrue(isDefault(storedView, mine));
        assertFalse(isDefault(storedView, Ui.rowWith(storedView, "5号宿舍楼")));
    }

    @Test
    public void anAddressWithoutNameMobileOrBuildingIsRefusedAndTheDefaultOneStays() {
        Activity list = openMine("收货地址");
        clickText(list, "新增收货地址");
        Activity add = follow();
        type(add, R.id.name, "  ");
        type(add, R.id.mobile, "13800000099");
        Ui.click(add, R.id.save);
        // A name of only spaces counts as empty.
        assertTrue(Ui.texts(add), Ui.texts(add).contains("请填写收货人"));
        type(add, R.id.name, "张小华");
        Ui.click(add, R.id.view_sex);
        Ui.pick("男生");
        type(add, R.id.mobile, "");
        Ui.click(add, R.id.save);
        // Once the name is fixed, the cleared mobile is the next field refused.
        assertTrue(Ui.texts(add), Ui.texts(add).contains("请填写联系电话"));
        assertFalse(add.isFinishing());

        // a building of the school picked before does not stay with another school
        type(add, R.id.mobile, "13800000099");
        Ui.click(add, R.id.rl_select_area);
        Ui.idle(500);
        Ui.click(follow(), R.id.tv_submit);
        Ui.click(add, R.id.rl_school);
        Ui.pick("兰州智慧大学");
        Ui.click(add, R.id.rl_building);
        Ui.pick("8号宿舍楼");
        Ui.idle(1000);
        Ui.click(add, R.id.rl_school);
        Ui.pick("西北生活学院");
        type(add, R.id.address, "502室");
        Ui.click(add, R.id.save);
        // Changing the school after a building was picked clears the building, so saving asks for
        // one.
        assertTrue(Ui.texts(add), Ui.texts(add).contains("请选择楼号"));
        assertFalse(add.isFinishing());

        // the default address is not deleted
        ListView rowsView = list.findViewById(R.id.list_view);
        int home = Ui.rowWith(rowsView, "5号宿舍楼");
        rowsView.getAdapter().getView(home, null, rowsView).findViewById(R.id.view_delete).performClick();
        // Deleting the default 5号宿舍楼 address is refused with a message, and a reopened list still
        // has two rows.
        assertTrue(Ui.texts(list), Ui.texts(list).contains("默认地址不能删除"));
        assertEquals(2, rows(openMine("收货地址")).size());
    }
}

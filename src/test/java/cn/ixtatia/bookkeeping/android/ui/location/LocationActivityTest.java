/*
 * Exercises LocationActivity, the place picker, against the places StandIn's server returns near a
 * set position. setUp logs a user in, signs the add screen in through AddActivityTest, grants both
 * location permissions, and writes the position into default shared preferences under
 * TencentLocationManager's latitude and longitude keys. The list has a "no place" row at 0, a city
 * row at 1, pages of places and a footer row. Scrolling to the end asks for the next page. Some
 * tests open the picker from AddActivity's place row and follow the chosen place back into a saved
 * entry, read through BookRepository.
 */
package cn.ixtatia.bookkeeping.android.ui.location;

import android.Manifest;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.map.geolocation.TencentLocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.Ui;
import cn.ixtatia.bookkeeping.android.ui.bookkeeping.AddActivity;
import cn.ixtatia.bookkeeping.android.ui.bookkeeping.AddActivityTest;
import cn.ixtatia.bookkeeping.data.StandIn;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.BookRepository;

import static cn.ixtatia.bookkeeping.data.StandIn.at;
import static cn.ixtatia.bookkeeping.data.StandIn.category;
import static cn.ixtatia.bookkeeping.data.StandIn.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking a place: the location stand-in's position, the map service's answers from the server
 * stand-in, and the place handed back to the add screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    /**
     * Id of the user's default book, used when entries are added or read back.
     */
    private long book;

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
        UserInfoBean user = StandIn.login();
        // AddActivityTest.signIn stores the user the way the add screen needs, so
        // AddActivityTest.open can show it later.
        AddActivityTest.signIn(user);
        book = user.getDefaultBook();
        // Both location permissions are granted up front, so the screen goes straight to its fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        position("39.9087", "116.3975");
    }

    /**
     * The position is written with apply(), so the values are in the preferences before the screen
     * reads them.
     */
    private static void position(String lat, String lng) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(TencentLocationManager.KEY_LAT, lat).putString(TencentLocationManager.KEY_LNG, lng).apply();
    }

    /** Opens the place screen from the add screen's place row, and waits for the rows of the fix. */
    private static LocationActivity openFrom(AddActivity add) {
        add.findViewById(R.id.tvLocation).performClick();
        // The picker is built from the Intent the add screen started, so its result goes back to
        // that add screen.
        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        // More than 2 rows means places have arrived in addition to the no-place and city rows.
        Ui.waitFor(() -> rows(screen).getAdapter().getItemCount() > 2);
        return screen;
    }

    private static LocationActivity open() {
        // Built without an Intent: this is the picker on its own, with no add screen waiting for
        // its answer.
        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class).setup().get();
        Ui.waitFor(() -> rows(screen).getAdapter().getItemCount() > 2);
        return screen;
    }

    private static RecyclerView rows(LocationActivity screen) {
        return screen.findViewById(R.id.rvAddressList);
    }

    /** The name shown on the row (a place's title, the city, or the "no place" text). */
    private static String name(LocationActivity screen, int row) {
        // The row is scrolled into view and its holder awaited, because a RecyclerView only binds
        // rows that are on screen.
        rows(screen).scrollToPosition(row);
        Ui.waitFor(() -> rows(screen).findViewHolderForAdapterPosition(row) != null);
        return ((TextView) rows(screen).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tvAddressName)).getText().toString();
    }

    private static void choose(LocationActivity screen, int row) {
        // name() is called only to scroll the row into view and bind it; the text it returns is
        // not used.
        name(screen, row);
        rows(screen).findViewHolderForAdapterPosition(row).itemView.performClick();
        // The click can rebind the row, so the holder is awaited again before the next call
        // touches the list.
        Ui.waitFor(() -> rows(screen).findViewHolderForAdapterPosition(row) != null);
    }

    private static String shownPlace(AddActivity add) {
        return ((TextView) add.findViewById(R.id.tvLocation)).getText().toString();
    }

    @Test
    public void placesNearThePositionAreListedNearestFirstAndTheNextPageAtTheEnd() {
        LocationActivity screen = open();
        // Row 0 is the no-place text, row 1 the city, and the places follow nearest first.
        assertEquals(Arrays.asList("不显示位置", "北京市", "银杏咖啡馆", "东街面馆", "城中邮局"),
                Arrays.asList(name(screen, 0), name(screen, 1), name(screen, 2), name(screen, 3), name(screen, 4)));
        // One page holds 20 places, plus the two fixed rows and one footer row.
        assertEquals(2 + 20 + 1, rows(screen).getAdapter().getItemCount());
        // A large scroll reaches the end of the list, which asks for the next page. That page adds
        // 4 places, for 24 in all.
        rows(screen).scrollBy(0, 100000);
        Ui.waitFor(() -> rows(screen).getAdapter().getItemCount() == 2 + 24 + 1);
        // Position 25 = 2 fixed rows + 24 places - 1, the last place.
        assertEquals("钟楼广场", name(screen, 25));
    }

    @Test
    public void aFailedNextPageKeepsTheListAndIsAskedForAgain() throws Exception {
        LocationActivity screen = open();
        // StandIn.whileDown runs the block while the server fails, so the next-page request errors
        // out.
        StandIn.whileDown(() -> {
            rows(screen).scrollBy(0, 100000);
            // nothing on the screen tells of a failed page: wait for the presenter's request to end
            Ui.waitFor(() -> !(boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "presenter"), "loading"));
        });
        // A failed page keeps the first 20 places and the footer, with no rows lost.
        assertEquals(2 + 20 + 1, rows(screen).getAdapter().getItemCount());
        // Scrolling back a little and then to the end again is what makes the list ask for the
        // page a second time.
        rows(screen).scrollBy(0, -10);
        rows(screen).scrollBy(0, 100000);
        Ui.waitFor(() -> rows(screen).getAdapter().getItemCount() == 2 + 24 + 1);
        assertEquals("钟楼广场", name(screen, 25));
    }

    @Test
    public void aKeywordFindsTheMatchingPlacesWithinReach() {
        LocationActivity screen = open();
        EditText search = screen.findViewById(R.id.etSearch);
        search.setText("咖啡");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword search shows the no-place row, 3 matches and the footer, with no city row.
        Ui.waitFor(() -> rows(screen).getAdapter().getItemCount() == 1 + 3 + 1);
        List<String> names = new ArrayList<>();
        for (int row = 0; row < 4; row++) {
            names.add(name(screen, row));
        }
        // Search results start at row 1 and keep the server's order.
        assertEquals(Arrays.asList("不显示位置", "银杏咖啡馆", "红砖咖啡", "湖畔咖啡屋"), names);
    }

    @Test
    public void aChosenPlaceReachesTheAddScreenAndIsSaved() {
        // The add screen is opened for a date in July 2023, so the saved entry can be found in
        // month 202307.
        AddActivity add = AddActivityTest.open(c -> AddActivity.launchWithTime(c, new Date(at(2023, 7, 1))));
        LocationActivity screen = openFrom(add);
        // Row 3 is the second place after the no-place and city rows.
        choose(screen, 3);
        screen.findViewById(R.id.tvAdd).performClick();
        // The confirm button finishes the picker at once; the place reaches the add screen
        // afterwards.
        assertTrue(screen.isFinishing());
        // The add screen shows the city and the place name joined by " · ".
        Ui.waitFor(() -> shownPlace(add).equals("北京市 · 东街面馆"));
        AddActivityTest.press(add, R.id.bt7);
        AddActivityTest.save(add);
        // With only one entry in July 2023, the first entry of the first day is the one just
        // saved.
        BookkeepingBean entry = ok(BookRepository.INSTANCE.monthDetail(book, "202307").blockingFirst()).getDays().get(0).getList().get(0);
        // The city and the place name are saved as two separate fields of the entry.
        assertEquals(Arrays.asList("北京市", "东街面馆"), Arrays.asList(entry.getCity(), entry.getAddress()));
    }

    @Test
    public void noPlaceClearsThePlaceOfAnEntry() {
        // The entry is created with a city and an address, so the edit screen starts with a place
        // shown.
        BookkeepingBean entry = ok(BookRepository.INSTANCE.addBookkeeping(book, category(book, "outcome", 0), "9",
                String.valueOf(at(2023, 8, 1)), "上海市", "梧桐书店", "", "").blockingFirst());
        BookkeepingBean detail = ok(BookRepository.INSTANCE.loadBookkeeping(entry.getId()).blockingFirst());
        AddActivity add = AddActivityTest.open(c -> AddActivity.launchForEdit(c, detail));
        assertEquals("上海市 · 梧桐书店", shownPlace(add));
        LocationActivity screen = openFrom(add);
        // A place is chosen first and then the no-place row. The last choice wins, and back hands
        // it to the add screen.
        choose(screen, 2);
        choose(screen, 0);
        screen.onBackPressed();
        // The no-place row empties the add screen's place text.
        Ui.waitFor(() -> shownPlace(add).isEmpty());
        AddActivityTest.save(add);
        BookkeepingBean edited = ok(BookRepository.INSTANCE.loadBookkeeping(entry.getId()).blockingFirst());
        // Saving the edit stores the city and the address as empty strings.
        assertEquals(Arrays.asList("", ""), Arrays.asList(edited.getCity(), edited.getAddress()));
    }
}

/*
 * Robolectric tests of AddActivity, the form for adding and editing entries, run against the
 * StandIn server. Each test logs in, stores that login as the app does, and opens the form from a
 * throwaway caller activity. It then drives the form by tapping category tiles, keyboard keys, the
 * date picker and the note dialog, saves, and reads the entry back from the server's month. The
 * public static helpers signIn, open, press and save are meant for reuse elsewhere. keyboard
 * depends on the amount keyboard being the application's latest popup window, opened by tapping
 * tvMoney. The tests cover notes, editing, arithmetic amounts, validation messages, photo upload,
 * failed loads and adding a category.
 */
package cn.ixtatia.bookkeeping.android.ui.bookkeeping;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.contrarywind.view.WheelView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.Ui;
import cn.ixtatia.bookkeeping.android.ui.category.AddCategoryActivity;
import cn.ixtatia.bookkeeping.android.widget.dialog.InputDialog;
import cn.ixtatia.bookkeeping.app.ImageUrlUtils;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.StandIn;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.CategoryBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.AppRepository;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import static cn.ixtatia.bookkeeping.data.StandIn.addEntry;
import static cn.ixtatia.bookkeeping.data.StandIn.assertMoney;
import static cn.ixtatia.bookkeeping.data.StandIn.at;
import static cn.ixtatia.bookkeeping.data.StandIn.category;
import static cn.ixtatia.bookkeeping.data.StandIn.ok;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The add and edit screen as the app opens it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddActivityTest {

    /**
     * A singleton whose calls act for whichever account StandIn.login last switched to.
     */
    private final BookRepository books = BookRepository.INSTANCE;
    private UserInfoBean user;
    /**
     * The id of the user's default book, which the form writes to unless another book is selected.
     */
    private long book;

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
        user = StandIn.login();
        // Stores the login just made. getAllBook inside signIn therefore answers for this user.
        signIn(user);
        book = user.getDefaultBook();
    }

    /** Stores the user and their books as the login screen does. */
    public static void signIn(UserInfoBean user) {
        PreferenceRepository.INSTANCE.setUserInfo(user);
        PreferenceRepository.INSTANCE.setUserBookList(ok(BookRepository.INSTANCE.getAllBook().blockingFirst()));
    }

    /** Starts the screen that the launch call asks for, and waits for its category pages. */
    public static AddActivity open(Consumer<Activity> launch) {
        // A throwaway caller whose shadow yields the intent the launch call started.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        launch.accept(caller);
        AddActivity add = Robolectric.buildActivity(AddActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ViewPager pager = add.findViewById(R.id.vpCategory);
        // Both conditions are needed: the pager's adapter appears once categories have loaded, and
        // a grid is only found once its page fragment has resumed.
        Ui.waitFor(() -> pager.getAdapter() != null && shownGrid(add) != null);
        return add;
    }

    /** The category grid of the page on show. */
    static RecyclerView shownGrid(AddActivity add) {
        // The ViewPager keeps neighbouring pages attached, so several CategoryFragments can be
        // present at once. Only the resumed one is the page on show.
        for (Fragment page : add.getSupportFragmentManager().getFragments()) {
            if (page instanceof CategoryFragment && page.isResumed()) {
                return page.getView().findViewById(R.id.rvCategoryList);
            }
        }
        return null;
    }

    static View tile(AddActivity add, int index) {
        // Waits until that adapter position has a bound view holder, then returns its item view.
        Ui.waitFor(() -> shownGrid(add).findViewHolderForAdapterPosition(index) != null);
        return shownGrid(add).findViewHolderForAdapterPosition(index).itemView;
    }

    /** The keyboard's view, opened by a tap on the amount when it isn't showing. */
    static View keyboard(AddActivity add) {
        // Every key press calls this again. Once the popup is showing it is reused instead of
        // tapping the amount each time.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            add.findViewById(R.id.tvMoney).performClick();
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        return popup.getContentView();
    }

    /**
     * keys are view ids from the keyboard layout, clicked in order. For example, bt1, bt2,
     * btPoint, bt5 types 12.5.
     */
    public static void press(AddActivity add, int... keys) {
        for (int key : keys) {
            keyboard(add).findViewById(key).performClick();
        }
    }

    /** Answers the photo picker that the keyboard's photo key opens with a picked file. */
    static void pick(AddActivity add, String path) {
        // Ui.openPicker taps the photo key. The picker's result is then delivered by hand, with a
        // LocalMedia whose compress path is the given file.
        Ui.openPicker(keyboard(add).findViewById(R.id.ivPhoto));
        LocalMedia media = new LocalMedia();
        media.setCompressPath(path);
        // Replies to the very intent the form started for result, so the result reaches the form's
        // pending request.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
    }

    public static void save(AddActivity add) {
        add.findViewById(R.id.btSave).performClick();
        // Saving is asynchronous. The failure tests rely on the form not finishing when a save is
        // refused.
        Ui.waitFor(add::isFinishing);
    }

    /**
     * month is in the form "202304". Assumes the book holds one entry in that month and returns
     * the first entry of its first day.
     */
    private BookkeepingBean onlyEntryOf(String month) {
        return ok(books.monthDetail(book, month).blockingFirst()).getDays().get(0).getList().get(0);
    }

    @Test
    public void anEntryAddedWithItsCategoryDateAndNoteIsInTheServersMonth() {
        List<Integer> posted = new ArrayList<>();
        // Records the type of every RxBus message posted during the test, so the add message can
        // be looked for.
        RxBus.getInstance().observable().subscribe(o -> posted.add(((RxMessages) o).getType()));
        AddActivity add = open(AddActivity::launch);
        // Tile 2 of the outcome grid is "交通", as the saved entry confirms below.
        tile(add, 2).performClick();
        press(add, R.id.bt1, R.id.bt2, R.id.btPoint, R.id.bt5);
        add.findViewById(R.id.tvTime).performClick();
        View picker = add.getWindow().getDecorView();
        // The first three wheels are year, month and day. Each is moved to the adapter index that
        // holds the wanted value.
        int[] date = {2023, 4, 9};
        List<WheelView> wheels = Ui.wheels(picker, new ArrayList<>());
        for (int i = 0; i < date.length; i++) {
            wheels.get(i).setCurrentItem(wheels.get(i).getAdapter().indexOf(date[i]));
        }
        Ui.clickText(picker, "确定");
        add.findViewById(R.id.tvContent).performClick();
        // Idles the main looper so the InputDialog tagged "content" is attached before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        InputDialog note = (InputDialog) add.getSupportFragmentManager().findFragmentByTag("content");
        ((EditText) note.getDialog().findViewById(R.id.etContent)).setText("taxi");
        note.getDialog().findViewById(R.id.tvSubmit).performClick();
        save(add);

        assertEquals("记录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(posted.contains(RxMessages.BOOK_KEEPING_ADD));
        BookkeepingBean entry = onlyEntryOf("202304");
        assertEquals(Arrays.asList("交通", "outcome", "taxi"), Arrays.asList(entry.getCategoryName(), entry.getType(), entry.getContent()));
        // The stored time is expected to be twelve hours before at(2023, 4, 9), that is 43,200,000
        // ms earlier.
        assertEquals(at(2023, 4, 9) - 12 * 3600_000L, entry.getTime());
        assertMoney("12.5", entry.getMoney());
    }

    /** A note pasted past 200 characters after leading spaces keeps the spaces and its first 200. */
    @Test
    public void aNotePastTheLimitKeepsItsFirst200Characters() {
        AddActivity add = open(AddActivity::launch);
        add.findViewById(R.id.tvContent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InputDialog note = (InputDialog) add.getSupportFragmentManager().findFragmentByTag("content");
        EditText content = note.getDialog().findViewById(R.id.etContent);
        // 199 'a's plus "bc" is 201 characters. After the two leading spaces the field keeps 199
        // 'a's and 'b', 202 characters in all, so the spaces are not counted against the limit.
        String text = new String(new char[199]).replace('\0', 'a') + "bc";
        content.setText("  " + text);
        assertEquals("  " + text.substring(0, 200), content.getText().toString());
    }

    @Test
    public void anIncomeEntryOpensOnIncomeAndIsEditedInPlace() {
        // The entry uses income category 1, "奖金", the category the edited entry is expected to
        // keep. The form opens on the income grid, whose tile 0 is "工资".
        BookkeepingBean entry = addEntry(book, category(book, "income", 1), "30", at(2023, 4, 1));
        BookkeepingBean detail = ok(books.loadBookkeeping(entry.getId()).blockingFirst());
        AddActivity add = open(c -> AddActivity.launchForEdit(c, detail));

        assertTrue(keyboard(add).findViewById(R.id.tvIncome).isSelected());
        assertFalse(keyboard(add).findViewById(R.id.tvOutcome).isSelected());
        assertEquals("工资", ((TextView) tile(add, 0).findViewById(R.id.tvName)).getText().toString());
        // The amount is shown with two decimals. Five deletes clear the five characters of
        // "30.00", then 4 and 5 make 45.
        assertEquals("30.00", ((TextView) add.findViewById(R.id.tvMoney)).getText().toString());
        press(add, R.id.btDel, R.id.btDel, R.id.btDel, R.id.btDel, R.id.btDel, R.id.bt4, R.id.bt5);
        save(add);

        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        BookkeepingBean edited = onlyEntryOf("202304");
        // The same id proves the edit changed the existing entry rather than adding a second one.
        assertEquals(Arrays.asList(entry.getId(), "奖金"), Arrays.asList(edited.getId(), edited.getCategoryName()));
        assertMoney("45", edited.getMoney());
    }

    @Test
    public void aSumLeftOnTheKeyboardIsSavedAsItsResult() {
        AddActivity add = open(c -> AddActivity.launchWithTime(c, new Date(at(2023, 5, 3))));
        // The expression stays on the amount as typed. Save evaluates it, so 5+3 is stored as 8.
        press(add, R.id.bt5, R.id.btAdd, R.id.bt3);
        assertEquals("5+3", ((TextView) add.findViewById(R.id.tvMoney)).getText().toString());
        save(add);
        assertMoney("8", onlyEntryOf("202305").getMoney());
    }

    @Test
    public void noAmountOrNoCategoryShowsThePresentersMessageAndSavesNothing() {
        AddActivity add = open(AddActivity::launch);
        // With no amount typed, save is refused on the amount before the category is checked.
        add.findViewById(R.id.btSave).performClick();
        assertEquals("金额有误！", ShadowToast.getTextOfLatestToast());

        // Removes every outcome category, so the second form has no tile selected. Its typed
        // amount then passes and the category check fails instead.
        for (CategoryBean c : ok(books.loadCategory(book, "outcome").blockingFirst())) {
            ok(books.removeCategory(book, c.getId()).blockingFirst());
        }
        AddActivity empty = open(AddActivity::launch);
        press(empty, R.id.bt5);
        empty.findViewById(R.id.btSave).performClick();
        assertEquals("请选择类型！", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing() || empty.isFinishing());
        // frontList answers null here, showing neither refused save reached the server.
        assertEquals(null, ok(books.frontList(book, "").blockingFirst()));
    }

    @Test
    public void aPickedPhotoIsUploadedAndItsNameSavedAndLoadsBackUnderTheImageRoot() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        // Arbitrary bytes. The test only compares them with what the image URL later serves.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(photo.toPath(), bytes);
        AddActivity add = open(c -> AddActivity.launchWithTime(c, new Date(at(2023, 6, 1))));
        // An amount is typed first so save gets past the amount check to the upload.
        press(add, R.id.bt9);
        pick(add, photo.getAbsolutePath());
        assertEquals(1, ((RecyclerView) add.findViewById(R.id.rvImages)).getAdapter().getItemCount());
        save(add);

        List<String> images = onlyEntryOf("202306").getImages();
        assertEquals(1, images.size());
        // The stored name is user id, book id, a number and the photo's 1-based index, joined by
        // '_' and ending .png. For user 7 on book 3 that looks like 7_3_42_1.png.
        assertTrue(images.get(0), images.get(0).matches(user.getId() + "_" + book + "_\\d+_1\\.png"));
        // photoUrl puts the stored name under the image root. Reading it back proves the uploaded
        // bytes were stored unchanged.
        try (InputStream in = new URL(ImageUrlUtils.photoUrl(images.get(0))).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void aFailedUploadIsToldOnTheMainThreadAndSavesNothing() {
        AddActivity add = open(AddActivity::launch);
        press(add, R.id.bt9);
        // No file exists at this path, so the upload fails and save must stop with the upload
        // toast.
        pick(add, "/no/such/photo.png");
        add.findViewById(R.id.btSave).performClick();
        Ui.waitFor(() -> ShadowToast.showedToast("图片上传失败！"));
        assertFalse(add.isFinishing());
        assertEquals(null, ok(books.frontList(book, "").blockingFirst()));
    }

    @Test
    public void aFailedCategoryLoadSaysSo() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddActivity.launch(caller);
        // The category request is made while StandIn.whileDown runs its block, so it fails and the
        // network_error toast has to appear before the block returns.
        StandIn.whileDown(() -> {
            Robolectric.buildActivity(AddActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
            Ui.waitFor(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.network_error)));
        });
    }

    @Test
    public void theOwnersPlusTileAddsACategoryThatTheAddScreenThenShows() {
        AddActivity add = open(AddActivity::launch);
        // With eight outcome categories, tile 8 is the owner's plus tile, which starts
        // AddCategoryActivity.
        tile(add, 8).performClick();
        AddCategoryActivity screen = Robolectric.buildActivity(AddCategoryActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        Ui.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.flLogos) != null);
        RecyclerView logos = screen.findViewById(R.id.rvCategoryList);
        Ui.waitFor(() -> logos.findViewHolderForAdapterPosition(1) != null);
        // Picks logo 1, so the saved category's resource must be the second entry of loadResource.
        logos.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((EditText) screen.findViewById(R.id.etName)).setText("宠物");
        screen.findViewById(R.id.tvSave).performClick();
        Ui.waitFor(screen::isFinishing);

        // After the new category is saved, the form shows one more tile, ten in all, with the new
        // category at position 8.
        Ui.waitFor(() -> shownGrid(add) != null && shownGrid(add).getAdapter().getItemCount() == 10);
        assertEquals("宠物", ((TextView) tile(add, 8).findViewById(R.id.tvName)).getText().toString());
        CategoryBean added = ok(books.loadCategory(book, "outcome").blockingFirst()).get(8);
        String logo = ok(AppRepository.INSTANCE.loadResource().blockingFirst()).get(1);
        assertEquals(Arrays.asList("宠物", logo), Arrays.asList(added.getName(), added.getResource()));
    }

    @Test
    public void aMemberWhoseCategoriesFillAPageGetsNoEmptyPage() {
        // Two more categories bring the outcome list to ten. A member, who gets no plus tile,
        // therefore sees exactly ten tiles, and the pager must not add an empty second page.
        ok(books.addCategory(book, "outcome", "宠物", "").blockingFirst());
        ok(books.addCategory(book, "outcome", "书籍", "").blockingFirst());
        String code = ok(books.inviteCreate(book).blockingFirst());
        UserInfoBean member = StandIn.login();
        ok(books.joinInvite(ok(books.inviteInfo(code).blockingFirst()).getId()).blockingFirst());
        signIn(member);
        // Without this, the member's own default book would be used. The shared book is selected
        // from the stored list by its id.
        for (BookBean b : PreferenceRepository.INSTANCE.getUserBookList()) {
            if (b.getId() == book) {
                PreferenceRepository.INSTANCE.setSelectedBook(b);
            }
        }
        AddActivity add = open(AddActivity::launch);
        assertEquals(1, ((ViewPager) add.findViewById(R.id.vpCategory)).getAdapter().getCount());
        assertEquals(10, shownGrid(add).getAdapter().getItemCount());
    }
}

/*
 * Robolectric tests of DetailActivity, the screen for a single entry. They run on a fixed phone
 * configuration with native graphics, so the share card is drawn to a real bitmap whose size can
 * be checked. setUp points the app at StandIn, sets the image root to that server, grants storage
 * permissions, clears the last share and logs a user in. Each test adds entries through
 * BookRepository, opens the screen as the home feed does, and acts through the share panel, which
 * holds share, delete and edit. Every opened controller is kept in a static list and taken down
 * after the test.
 */
package cn.ixtatia.bookkeeping.android.ui.bookkeeping;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.Ui;
import cn.ixtatia.bookkeeping.android.ui.image.ImagesActivity;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.StandIn;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import io.reactivex.disposables.Disposable;

import static cn.ixtatia.bookkeeping.data.StandIn.addEntry;
import static cn.ixtatia.bookkeeping.data.StandIn.at;
import static cn.ixtatia.bookkeeping.data.StandIn.category;
import static cn.ixtatia.bookkeeping.data.StandIn.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The entry detail, opened as the home feed opens it, against the server stand-in. On a phone's
 * screen, since Android caps a view's drawing cache (the share card) by the screen's size; with
 * native graphics, whose createBitmap copies the drawing cache as a phone does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailActivityTest {

    private final BookRepository books = BookRepository.INSTANCE;
    /**
     * Static so the static open helper can register screens. tearDown pauses, stops and destroys
     * each one in that order, then empties the list.
     */
    private static final List<ActivityController<DetailActivity>> screens = new ArrayList<>();
    private UserInfoBean user;
    private long book;

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
        // Images, including the avatar, are loaded from under the StandIn server's root. Image
        // names are appended after the trailing slash.
        PreferenceRepository.INSTANCE.setRootImageUrl(StandIn.SERVER.url() + "/");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShareAction.resetLastShared();
        user = StandIn.login();
        book = user.getDefaultBook();
        // keepLogin is called again whenever user changes, so the stored login always matches the
        // server session.
        keepLogin();
    }

    @After
    public void tearDown() {
        for (ActivityController<DetailActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    private void keepLogin() {
        PreferenceRepository.INSTANCE.setUserInfo(user);
        PreferenceRepository.INSTANCE.setUserBookList(ok(books.getAllBook().blockingFirst()));
    }

    private BookkeepingBean entry(String images) {
        // Adds a 12.5 outcome entry on 2024-03-05 in the outcome category at index 0. images is
        // JSON array text such as ["a.png"], or "" for none.
        return ok(books.addBookkeeping(book, category(book, "outcome", 0), "12.5", String.valueOf(at(2024, 3, 5)), "", "", "", images).blockingFirst());
    }

    /** Opens the detail the way the home feed does and waits for the server's detail. */
    private static DetailActivity open(BookkeepingBean entry) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DetailActivity.start(host, entry);
        ActivityController<DetailActivity> screen = Robolectric.buildActivity(DetailActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        screens.add(screen);
        DetailActivity detail = screen.get();
        // The screen counts as loaded once the loading dialog is gone and tvBookInfo has text,
        // which both follow the server's detail.
        Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && !text(detail, R.id.tvBookInfo).isEmpty());
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the share panel behind ivShare and clicks one of its views. */
    private static void panelClick(DetailActivity detail, int id) {
        detail.findViewById(R.id.ivShare).performClick();
        // The panel is a DialogFragment tagged "share", attached through a transaction, hence the
        // wait.
        Ui.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("share") != null);
        DialogFragment panel = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("share");
        panel.getDialog().findViewById(id).performClick();
    }

    private static Bitmap share(DetailActivity detail) {
        // Cleared on every call so lastShared reflects only this click, even when one screen
        // shares twice.
        ShareAction.resetLastShared();
        panelClick(detail, R.id.ivWechat);
        Ui.waitFor(() -> ShareAction.lastShared() != null);
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShared().getPlatform());
        return ((UMImage) ShareAction.lastShared().getMedia()).getBitmap();
    }

    @Test
    public void theDetailShowsTheServersEntryAndItsCreatorToAnotherMember() {
        BookkeepingBean entry = addEntry(book, category(book, "outcome", 0), "12.5", at(2024, 3, 5));
        String owner = user.getName();
        String code = ok(books.inviteCreate(book).blockingFirst());
        // A second user joins the book and keepLogin stores that user, so the entry is viewed by a
        // member who is not its creator.
        user = StandIn.login();
        ok(books.joinInvite(ok(books.inviteInfo(code).blockingFirst()).getId()).blockingFirst());
        keepLogin();

        DetailActivity detail = open(entry);
        Ui.waitFor(() -> detail.findViewById(R.id.tvUserInfo).getVisibility() == View.VISIBLE);
        // For an outcome, 12.5 is shown as "-12.50" and the date as 2024-03-05. The creator line
        // holds the owner's name.
        assertEquals(Arrays.asList(entry.getCategoryName(), "-12.50", "2024-03-05", owner),
                Arrays.asList(text(detail, R.id.tvCategoryName), text(detail, R.id.tvMoney), text(detail, R.id.tvTime), text(detail, R.id.tvUserInfo)));
        assertTrue(text(detail, R.id.tvBookInfo).contains(PreferenceRepository.INSTANCE.getUserBookList().get(0).getName()));
    }

    @Test
    public void noCreatorLineForTheCreatorAndNoScreenWithoutAnEntry() {
        DetailActivity detail = open(addEntry(book, category(book, "outcome", 0), "3", at(2024, 3, 5)));
        assertEquals(View.GONE, detail.findViewById(R.id.tvUserInfo).getVisibility());

        // An intent without an entry makes the screen finish at once.
        DetailActivity bare = Robolectric.buildActivity(DetailActivity.class, new Intent()).setup().get();
        assertTrue(bare.isFinishing());
    }

    @Test
    public void deleteRemovesTheEntryPostsItsDeletionAndCloses() {
        BookkeepingBean entry = addEntry(book, category(book, "outcome", 0), "12.5", at(2024, 3, 5));
        List<Integer> posted = new ArrayList<>();
        // Disposed once the screen has closed, so only messages from the delete are recorded.
        // posted must be exactly one BOOK_KEEPING_DEL.
        Disposable bus = RxBus.getInstance().observable().subscribe(o -> posted.add(((RxMessages) o).getType()));
        DetailActivity detail = open(entry);
        panelClick(detail, R.id.tvDel);
        Ui.waitFor(detail::isFinishing);
        bus.dispose();
        assertEquals(Arrays.asList(RxMessages.BOOK_KEEPING_DEL), posted);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The raw response is checked without ok, because the entry is expected to be gone from
        // the server.
        assertNotEquals("0000", books.loadBookkeeping(entry.getId()).blockingFirst().getCode());
    }

    @Test
    public void aFailedDeleteShowsTheServersMessageAndStays() {
        BookkeepingBean entry = addEntry(book, category(book, "outcome", 0), "12.5", at(2024, 3, 5));
        DetailActivity detail = open(entry);
        // The entry is removed on the server while the screen still shows it, so the panel's
        // delete gets "no such entry" back and the screen stays open.
        ok(books.removeBookkeeping(entry.getId()).blockingFirst());
        panelClick(detail, R.id.tvDel);
        Ui.waitFor(() -> ShadowToast.showedToast("no such entry"));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void editOpensTheFormWithTheEntry() {
        BookkeepingBean entry = addEntry(book, category(book, "outcome", 0), "12.5", at(2024, 3, 5));
        DetailActivity detail = open(entry);
        panelClick(detail, R.id.tvEdit);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), next.getComponent().getClassName());
        // Edit passes the entry to AddActivity as the serializable extra "bookkeeping".
        assertEquals(entry.getId(), ((BookkeepingBean) next.getSerializableExtra("bookkeeping")).getId());
    }

    @Test
    public void anImageOpensTheViewerOnTheEntrysImagesAtThatImage() {
        DetailActivity detail = open(entry("[\"a.png\",\"b.png\",\"c.png\"]"));
        // ivImage2 is the second of three images, so the viewer opens at index 1.
        detail.findViewById(R.id.ivImage2).performClick();
        ImagesActivity viewer = Robolectric.buildActivity(ImagesActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ViewPager pager = viewer.findViewById(R.id.vpImages);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void shareHandsTheShareStandInABitmapOfTheCardAlsoWithTheAvatarCached() {
        Bitmap card = share(open(entry("")));
        // The card is 1000 px wide on this screen configuration. Sharing a second new screen
        // repeats the check after the avatar has been loaded once.
        assertEquals(1000, card.getWidth());
        assertTrue(card.getHeight() > 108);
        assertEquals(1000, share(open(entry(""))).getWidth());
    }

    @Test
    public void anAvatarThatFailsToLoadStillSharesTheCard() {
        // The server has no file under this avatar name. The card must still be drawn at full
        // width.
        user.setImgUrl("missing.png");
        keepLogin();
        assertEquals(1000, share(open(entry(""))).getWidth());
    }

    @Test
    public void afterAnEditTheCardIsDrawnAgain() {
        BookkeepingBean entry = entry("");
        DetailActivity detail = open(entry);
        Bitmap before = share(detail);
        // The note is changed on the server, then a BOOK_KEEPING_ADD message is posted on RxBus.
        // The screen's response shows tvContent, and the redrawn card comes out taller than
        // before.
        ok(books.editBookkeeping(entry.getId(), entry.getCategoryId(), "12.5", String.valueOf(entry.getTime()), "", "", "a note", "").blockingFirst());
        RxBus.getInstance().post(new RxMessages(RxMessages.BOOK_KEEPING_ADD));
        Ui.waitFor(() -> detail.findViewById(R.id.tvContent).getVisibility() == View.VISIBLE);
        assertTrue(share(detail).getHeight() > before.getHeight());
    }
}

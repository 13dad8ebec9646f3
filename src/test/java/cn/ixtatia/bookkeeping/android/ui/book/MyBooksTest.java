/*
 * Robolectric tests of the my-books list, run against the StandIn server. setUp uses
 * BookRepository to create two books for the owner: "家庭", which is shared, and "旅行", which is not.
 * It then switches to a second mobile, which joins "家庭" by invitation code, so the member is the
 * account left logged in. Each test calls openAs, which stores a login and book list in
 * PreferenceRepository, starts MyBooksActivity from the intent fired on host, and waits for rows
 * to bind. row, click and dialog then find a row by its book name, tap one of its buttons, and
 * fetch a dialog fragment by tag. Results are checked in the UI, on the server and in the stored
 * book list.
 */
package cn.ixtatia.bookkeeping.android.ui.book;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.Ui;
import cn.ixtatia.bookkeeping.android.ui.user.LoginActivity;
import cn.ixtatia.bookkeeping.data.StandIn;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookMemberBean;
import cn.ixtatia.bookkeeping.data.source.AppRepository;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The owner's book "家庭" is shared with a member; the owner also has "旅行" of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBooksTest {

    /** Stands for the screen that opens the list. */
    private Activity host;
    /**
     * Two fresh mobiles. setUp ends logged in as member, so any server call made as the owner
     * needs StandIn.login(owner) first.
     */
    private String owner, member;
    /**
     * family is created with "Y" and trip with "N". Tests use their ids to query the server after
     * acting through the UI.
     */
    private BookBean family, trip;
    /**
     * Set only by openAs. It stays null in tests that fail before opening the list, which is why
     * tearDown checks it.
     */
    private ActivityController<MyBooksActivity> controller;
    private MyBooksActivity books;

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
        // A plain Activity used only as the caller of MyBooksActivity.start, so the started intent
        // can be read back from its shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        owner = StandIn.newMobile();
        member = StandIn.newMobile();
        // Books and the invitation code are created under the owner's session, because
        // StandIn.login switches the account that later BookRepository calls act for.
        StandIn.login(owner);
        // createBook's 4th argument goes to if_share
        family = StandIn.ok(BookRepository.INSTANCE.createBook("logo_01.png", "家庭", 1, "Y", "0").blockingFirst());
        trip = StandIn.ok(BookRepository.INSTANCE.createBook("logo_02.png", "旅行", 1, "N", "0").blockingFirst());
        // The member resolves the code with inviteInfo to get the invitation id, and joinInvite
        // takes that id, not the code.
        String code = StandIn.ok(BookRepository.INSTANCE.inviteCreate(family.getId()).blockingFirst());
        StandIn.login(member);
        long invitation = StandIn.ok(BookRepository.INSTANCE.inviteInfo(code).blockingFirst()).getId();
        StandIn.ok(BookRepository.INSTANCE.joinInvite(invitation).blockingFirst());
    }

    @After
    public void tearDown() {
        // Guards the case where a test ended before openAs built the activity.
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Logs the user in as the app does, then opens the list the way Mine's "my books" does. */
    private void openAs(String mobile) {
        // StandIn.login switches the server session and returns the user bean stored as the app's
        // login. The book list is fetched after it, so getAllBook answers for this account.
        PreferenceRepository.INSTANCE.setUserInfo(StandIn.login(mobile));
        PreferenceRepository.INSTANCE.setUserBookList(StandIn.ok(BookRepository.INSTANCE.getAllBook().blockingFirst()));
        // Both preference values must be set first: the first test shows that start opens
        // LoginActivity when no login is stored.
        MyBooksActivity.start(host);
        // Builds the list from the exact intent start fired, so its extras are what the app would
        // send.
        controller = Robolectric.buildActivity(MyBooksActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        books = controller.get();
        // Both accounts see "家庭", so its row appearing means the adapter has bound data whichever
        // account opened the list.
        Ui.waitFor(() -> row("家庭") != null);
    }

    /**
     * Searches only children the RecyclerView has laid out, so a removed row and an unbound one
     * both give null. The deletion tests rely on that null.
     */
    private View row(String name) {
        RecyclerView list = books.findViewById(R.id.rvBooks);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.tvBookName);
            // Children without tvBookName, which belong to other view types, are skipped by the
            // null check. contentEquals compares against the CharSequence directly.
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Asserts the button is visible before clicking, so a test cannot tap an action that is
     * present in the layout but hidden. If the row is not bound, row returns null and this line
     * throws.
     */
    private void click(String book, int id) {
        View view = row(book).findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
    }

    private Dialog dialog(String tag) {
        // Polls because a shown DialogFragment is attached through a fragment transaction, not at
        // the moment of the click.
        Ui.waitFor(() -> books.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) books.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static List<String> names(List<BookBean> list) {
        List<String> names = new ArrayList<>();
        for (BookBean book : list) {
            names.add(book.getName());
        }
        return names;
    }

    /**
     * Passes only after the toast with message has shown and the latest dialog is a ProgressDialog
     * that is no longer showing, meaning the loading indicator was dismissed on the failure path.
     */
    private static void assertLoadingHiddenWith(String message) {
        Ui.waitFor(() -> ShadowToast.showedToast(message));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startAsksForLoginAndTheListSplitsOwnAndSharedBooks() {
        // setUp logged in only on the server and stored nothing in preferences, so start routes to
        // LoginActivity instead of the list.
        MyBooksActivity.start(host);
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        openAs(member);
        RecyclerView list = books.findViewById(R.id.rvBooks);
        // The member's list has five adapter items. Position 1 is an own book and position 3 is
        // the shared "家庭", which is also the fourth laid-out child.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(BookAdapter.TYPE_NORMAL, list.getAdapter().getItemViewType(1));
        assertEquals(BookAdapter.TYPE_SHARED, list.getAdapter().getItemViewType(3));
        assertEquals(list.getChildAt(3), row("家庭"));
        // On a shared book the member gets exit but not manage. The member's own row at position 1
        // shows no delete icon.
        assertEquals(View.VISIBLE, row("家庭").findViewById(R.id.tvExit).getVisibility());
        assertEquals(View.GONE, row("家庭").findViewById(R.id.tvManager).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ivDel).getVisibility());
    }

    @Test
    public void anOwnBookIsDeletedAfterConfirming() {
        openAs(owner);
        // trip is owned and unshared, so its row shows ivDel. Nothing is deleted until the
        // "delete" dialog is confirmed.
        click("旅行", R.id.ivDel);
        dialog("delete").findViewById(R.id.tvConfirm).performClick();
        Ui.waitFor(() -> row("旅行") == null);
        assertEquals(books.getString(R.string.book_del_success), ShadowToast.getTextOfLatestToast());
        // Verified both on the server and in the stored list, because the screen must update both.
        assertFalse(names(StandIn.ok(BookRepository.INSTANCE.getAllBook().blockingFirst())).contains("旅行"));
        assertFalse(names(PreferenceRepository.INSTANCE.getUserBookList()).contains("旅行"));
    }

    @Test
    public void aMemberLeavesASharedBookAfterConfirming() {
        openAs(member);
        click("家庭", R.id.tvExit);
        dialog("exit").findViewById(R.id.tvConfirm).performClick();
        Ui.waitFor(() -> row("家庭") == null);
        assertFalse(names(StandIn.ok(BookRepository.INSTANCE.getAllBook().blockingFirst())).contains("家庭"));
        // Polled rather than asserted at once, since the stored list may change after the row has
        // already gone.
        Ui.waitFor(() -> !names(PreferenceRepository.INSTANCE.getUserBookList()).contains("家庭"));
    }

    @Test
    public void theOwnerRemovesAMember() {
        openAs(owner);
        click("家庭", R.id.tvManager);
        Dialog members = dialog("members");
        // The owner is listed first as "我". The member is shown as "用户" plus the mobile from its
        // eighth character on, so a mobile 13800001234 gives 用户1234.
        assertEquals("我", ((TextView) members.findViewById(R.id.tvName1)).getText().toString());
        assertEquals("用户" + member.substring(7), ((TextView) members.findViewById(R.id.tvName2)).getText().toString());
        // This is the only delete icon in the dialog, on the member's line. Afterwards the server
        // should list just one member.
        members.findViewById(R.id.ivDel).performClick();
        Ui.waitFor(() -> ShadowToast.showedToast("删除成功！"));
        List<BookMemberBean> left = StandIn.ok(BookRepository.INSTANCE.bookMemberList(family.getId()).blockingFirst());
        assertEquals(1, left.size());
    }

    @Test
    public void aFailedRemovalHidesTheLoading() {
        openAs(owner);
        click("家庭", R.id.tvManager);
        Dialog members = dialog("members");
        // The arguments are evaluated before removeMember runs, so StandIn.login(member) has
        // already switched the session and the removal goes out as the member. The owner login is
        // then restored, so the dialog's own request is refused with "no such member in this
        // book".
        StandIn.ok(BookRepository.INSTANCE.removeMember(family.getId(), StandIn.login(member).getId()).blockingFirst());
        StandIn.login(owner);
        members.findViewById(R.id.ivDel).performClick();
        assertLoadingHiddenWith("no such member in this book");
    }

    @Test
    public void anInviteIsSharedAndAFailedOneSaysSo() {
        openAs(owner);
        // Clears the share record so lastShared reflects only the share made in this test.
        ShareAction.resetLastShared();
        click("家庭", R.id.tvInvite);
        dialog("invite").findViewById(R.id.ivWechat).performClick();
        Ui.waitFor(() -> ShareAction.lastShared() != null);
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShared().getPlatform());
        String url = ((UMWeb) ShareAction.lastShared().getMedia()).toUrl();
        // The invitation code is the text after the last '/' of the shared web URL. Resolving it
        // must give the book "家庭".
        String code = url.substring(url.lastIndexOf('/') + 1);
        assertEquals("家庭", StandIn.ok(BookRepository.INSTANCE.inviteInfo(code).blockingFirst()).getBookName());

        // The book is removed on the server while its row is still on screen, so the second invite
        // request fails.
        StandIn.ok(BookRepository.INSTANCE.removeBook(family.getId()).blockingFirst());
        click("家庭", R.id.tvInvite);
        dialog("invite").findViewById(R.id.ivWechat).performClick();
        assertLoadingHiddenWith("你不是该账本成员！");
    }

    @Test
    public void aBookIsEditedAndTheListShowsIt() {
        // The resource names set here are the logos BookActivity offers. The app config fetched
        // afterwards is stored the way the app keeps it.
        StandIn.SERVER.setResources("logo_01.png", "logo_02.png", "logo_03.png");
        PreferenceRepository.INSTANCE.setAppConfig(StandIn.ok(AppRepository.INSTANCE.getAppConfig().blockingFirst()));
        openAs(owner);
        click("旅行", R.id.ivEdit);
        // ivEdit starts BookActivity from the list, and the intent carries the book being edited.
        Intent edit = shadowOf(books).getNextStartedActivity();
        BookActivity book = Robolectric.buildActivity(BookActivity.class, edit).setup().get();
        ((EditText) book.findViewById(R.id.etName)).setText("出游");
        ((EditText) book.findViewById(R.id.etBudget)).setText("1500");
        RecyclerView logos = book.findViewById(R.id.rvLogoList);
        // Waits for at least three logo tiles. Index 2 is the one saved as "logo_03.png" below.
        Ui.waitFor(() -> logos.getChildCount() > 2);
        logos.getChildAt(2).findViewById(R.id.ivLogo).performClick();
        // Toggles sharing, so trip's "N" becomes "Y".
        book.findViewById(R.id.cbShare).performClick();
        book.findViewById(R.id.btSave).performClick();
        // BookActivity finishes only after the save completes.
        Ui.waitFor(book::isFinishing);

        BookBean saved = StandIn.ok(BookRepository.INSTANCE.getAllBook().blockingFirst()).stream()
                .filter(b -> b.getId() == trip.getId()).findFirst().get();
        assertEquals("出游", saved.getName());
        StandIn.assertMoney("1500", saved.getBudget());
        assertEquals("logo_03.png", saved.getLogo());
        assertEquals("Y", saved.getIfShare());
        assertTrue(names(PreferenceRepository.INSTANCE.getUserBookList()).contains("出游"));
        // Pausing and resuming the list makes it show the renamed book, which then replaces the
        // old "旅行" row.
        controller.pause().resume();
        Ui.waitFor(() -> row("出游") != null);
        assertNull(row("旅行"));
    }
}

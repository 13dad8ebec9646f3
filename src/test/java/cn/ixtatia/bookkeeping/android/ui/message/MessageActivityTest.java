/*
 * Checks MessageActivity's paging against messages put on StandIn.SERVER. addMessages() seeds
 * messages with ever-lower times through the shared counter oldest. listed() reads the expected
 * order by paging AppRepository directly, and shown() binds the screen's adapter rows to read back
 * their texts. open() waits for the first 20 rows, scrollToEnd() triggers the next request, and
 * loading() reads the activity's private loading flag to tell when a request has ended, even a
 * failed one. Comparing whole lists means a missing page, a repeated page or a wrong order all
 * fail.
 */
package cn.ixtatia.bookkeeping.android.ui.message;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.Ui;
import cn.ixtatia.bookkeeping.android.ui.web.AppWebActivity;
import cn.ixtatia.bookkeeping.data.StandIn;
import cn.ixtatia.bookkeeping.data.bean.MessageBean;
import cn.ixtatia.bookkeeping.data.source.AppRepository;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messages screen: pages of 20 from the stand-in, loaded as the list reaches its end.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /** Older than every other message, so tests that count on their own newest messages keep them. */
    private static long oldest = 0;

    private MessageActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
    }

    private static void addMessages(String prefix, int count) {
        for (int i = 1; i <= count; i++) {
            // Each call lowers the shared counter first, so on a fresh counter the first message
            // gets time -1, the next -2, and so on, each older than the one before.
            StandIn.SERVER.addMessage(prefix + i, "", "/h5/message/" + prefix + i, --oldest);
        }
    }

    /** The contents of the stand-in's first pages, as the app's client reads them. */
    private static List<String> listed(int pages) {
        List<String> contents = new ArrayList<>();
        for (int page = 1; page <= pages; page++) {
            // blockingFirst waits for the first emission, so the expected pages are read
            // synchronously on the test thread; pages are numbered from 1.
            for (MessageBean message : StandIn.ok(AppRepository.INSTANCE.loadMessage(page).blockingFirst())) {
                contents.add(message.getContent());
            }
        }
        return contents;
    }

    private void open() {
        // as MessageActivity.start opens it for a logged-in user (the Mine tab's shortcut)
        activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        list = activity.findViewById(R.id.rvMessage);
        // Exactly 20 rows means the first page alone has arrived.
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 20);
    }

    /** Scrolls to the end, which asks for the next page. */
    private void scrollToEnd() {
        list.scrollBy(0, -10);
        // The downward distance exceeds any list length here, so it always lands on the last row;
        // the page it asks for arrives later, so callers wait on the item count.
        list.scrollBy(0, 100_000);
    }

    /** Whether the screen's request is still out (nothing on the screen tells of a failed one). */
    private boolean loading() {
        try {
            // Read by reflection, so renaming the activity's loading field makes every call throw
            // IllegalStateException.
            Field loading = MessageActivity.class.getDeclaredField("loading");
            loading.setAccessible(true);
            return (boolean) loading.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The item at the position as the screen's adapter binds it. */
    @SuppressWarnings("unchecked")
    private View item(int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Creates a fresh holder of view type 0 and binds it, so any position can be read without
        // it being laid out; this relies on every row using view type 0.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private List<String> shown(int count) {
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            contents.add(((TextView) item(i).findViewById(R.id.tvContent)).getText().toString());
        }
        return contents;
    }

    @Test
    public void pagesOfTwentyLoadAtTheEndAndAMessageOpensItsPage() {
        addMessages("a", 25);
        open();
        scrollToEnd();
        // More than 20 means page 2 landed; with 25 messages it brings the last 5.
        Ui.waitFor(() -> list.getAdapter().getItemCount() > 20);
        List<String> listed = listed(2);
        // listed(2) holds all 25 messages, so the comparison covers both pages in order.
        assertEquals(listed, shown(listed.size()));

        // The click should start AppWebActivity carrying the path that addMessages gave a1 as its
        // url extra.
        item(listed.indexOf("a1")).findViewById(R.id.vContentBg).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("/h5/message/a1", web.getStringExtra("url"));
    }

    @Test
    public void noPageIsSkippedWhenALoadIsRunningOrHasFailed() throws Exception {
        addMessages("b", 45);
        open();
        scrollToEnd();
        // A second scroll while page 2 is still out must not also ask for page 3; 45 messages
        // split into pages of 20, 20 and 5, so the count should stop at 40.
        scrollToEnd();
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 40);

        // With the server down the scroll's request fails, and loading() turning false is the only
        // sign of that.
        StandIn.whileDown(() -> {
            scrollToEnd();
            Ui.waitFor(() -> !loading());
        });
        // After recovery, one more scroll must fetch page 3, not page 4 and not page 2 again.
        scrollToEnd();
        Ui.waitFor(() -> list.getAdapter().getItemCount() > 40);
        List<String> listed = listed(3);
        // listed(3) returns all 45, so any skipped or repeated page breaks the equality.
        assertEquals(listed, shown(listed.size()));
    }
}

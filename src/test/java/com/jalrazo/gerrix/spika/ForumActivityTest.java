/*
 * Robolectric tests for the forum screen, run against Firebase Auth and Database. Before each test
 * the forum is emptied, a fresh user is signed up, and a local HTTP server is started whose URL is
 * saved as fcm_url, so push requests can be captured. Helpers seed posts, open the activity and
 * run its looper, read the rows shown and the post dialog's fields, and read back what the
 * database stores. The tests cover listing, posting with its refusals, editing, swipe-to-delete
 * with undo, and pushes to tagged users.
 */
package com.jalrazo.gerrix.spika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ForumActivityTest {

    /**
     * This is the application context. It is used for the shared preferences the activity reads
     * and writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseReference forum = FirebaseDatabase.getInstance().getReference("forum");
    // Stands for FCM on this machine: keeps each request's Authorization header and body.
    private final List<String> pushes = new CopyOnWriteArrayList<>();
    private HttpServer fcm;
    private String uid;

    @Before
    public void setUp() throws Exception {
        // sessionActive is static and outlives a test, so each test class sets it in its own
        // setup.
        ConnectionGuard.sessionActive = true;
        // Clearing the forum gives every test an empty list. The indexes that stored() and rows()
        // are read at depend on this.
        forum.setValue(null);
        // The random email keeps the account new on every run. The next line reads the current
        // user at once, without waiting on the returned task.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@forum.example", "tajna");
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Port 0 lets the system pick a free port, which is read back when fcm_url is written.
        // Backlog 0 means the system default.
        fcm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fcm.createContext("/fcm/send", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                // Each entry is the header, a space, then the body. The push test splits it at the
                // first '{'.
                pushes.add(exchange.getRequestHeaders().getFirst("Authorization") + " " + new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            // The length 2 matches the two bytes of "{}" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        fcm.start();
        // commit() writes at once, so the URL is in place before any activity is opened. The same
        // file later holds the saved "nickName".
        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("fcm_url", "http://127.0.0.1:" + fcm.getAddress().getPort() + "/fcm/send").commit();
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the port before the next test binds a new one.
        fcm.stop(0);
    }

    private void post(String nick, String message, long age, String uid, String token) {
        // push() makes the key before the write, so each post stores its own key. Push keys sort
        // by creation time, so posts come back in the order they were added.
        DatabaseReference ref = forum.push();
        // age is counted back from now in milliseconds. For example, 2 * 3600_000 + 500 =
        // 7,200,500 ms is shown as "2 hours ago".
        ref.setValue(new Post(nick, message, new Date(System.currentTimeMillis() - age), uid, ref.getKey(), token));
    }

    private static ForumActivity open() {
        // setup() runs create, start and resume. Idling then runs the queued main-looper work, so
        // the database callbacks have filled the list.
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    // Each row shown: "@nick|text|age|whether the edit image shows".
    private static List<String> rows(ForumActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list is measured at 480 px wide with unbounded height. Every row is then laid out
        // and has a view holder, so findViewHolderForAdapterPosition never returns null for a row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + "|" + ((TextView) row.findViewById(R.id.body)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.time)).getText() + "|" + (row.findViewById(R.id.image).getVisibility() == View.VISIBLE));
        }
        return rows;
    }

    // The post dialog's fields in order: nick, tags, text.
    private static List<EditText> fields(Dialog dialog) {
        List<EditText> fields = new ArrayList<>();
        // A depth-first walk of the dialog's views collects the EditTexts in layout order.
        collect(dialog.getWindow().getDecorView(), fields);
        return fields;
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) fields.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), fields);
        }
    }

    // The post dialog, once its OnShowListener has set the "Objavi" button up.
    private static AlertDialog shownDialog() {
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void publish(AlertDialog dialog) {
        // Idling after the click lets the checks and database writes finish before the caller
        // asserts. A refused publish leaves the same dialog open, so it can be clicked again.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(dialog.getContext().getMainLooper()).idle();
    }

    @Test
    public void signedOutItSendsTheUserToLogin() {
        FirebaseAuth.getInstance().signOut();
        ForumActivity activity = open();
        // Signed out, the screen shows the toast, starts LoginActivity and finishes, without
        // listing anything.
        assertEquals("Morate biti ulogovani da biste koristili forum", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), Screens.nextScreen(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsThePostsInTheOrderPushedAndClosesTheLoadingDialog() {
        ForumActivity empty = open();
        // The loading dialog must close even when the forum holds no posts. It is the first dialog
        // shown in this test.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertTrue(rows(empty).isEmpty());

        // Ana is pushed first and so shown first. Only Ivo's post carries the signed-in uid, so
        // only his row shows the edit image.
        post("Ana", "Prva", 2 * 3600_000 + 500, "other", "t1");
        post("Ivo", "Druga", 5 * 60_000 + 500, uid, "t2");
        ForumActivity activity = open();
        assertEquals(List.of("@Ana|Prva|2 hours ago|false", "@Ivo|Druga|5 minutes ago|true"), rows(activity));
        // ShadowDialog keeps the dialogs from both opens, so the second activity's loading dialog
        // is at index 1.
        assertFalse(((Dialog) ShadowDialog.getShownDialogs().get(1)).isShowing());
    }

    @Test
    public void aNewPostIsPushedAfterTheRefusals() {
        post("Ana", "Prva", 0, "other", "t1");
        ForumActivity activity = open();
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = shownDialog();
        EditText nick = fields(dialog).get(0);
        EditText message = fields(dialog).get(2);
        // With no saved nick, the nick field starts as "Anonymous".
        assertEquals("Anonymous", nick.getText().toString());

        // Offline, publishing is refused with a toast and the dialog stays open. Connectivity is
        // switched back on so that the later refusals come from the field checks.
        Screens.setOnline(false);
        publish(dialog);
        assertEquals("Proverite internet konekciju!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        Screens.setOnline(true);

        // "Ana" is already the nick on a stored post, so it counts as taken.
        nick.setText("Ana");
        publish(dialog);
        assertEquals("Ovo korisničko ime je već zauzeto, izaberite drugo!", nick.getError());
        // Both reserved names get the same error, which differs from the one for a taken nick.
        for (String reserved : new String[] {"SuperAdmin", "admin"}) {
            nick.setText(reserved);
            publish(dialog);
            assertEquals("Izaberi drugo korisničko ime!", nick.getError());
        }
        nick.setText("Marko");
        publish(dialog);
        assertEquals("Objava mora sardžati tekst!", message.getError());
        // No refused attempt wrote anything; only the seeded post is stored.
        assertEquals(1, stored().size());

        message.setText("Zdravo svima");
        publish(dialog);
        assertFalse(dialog.isShowing());
        // The new post appears after Ana's, is dated now and is the user's own, so its edit image
        // shows.
        assertEquals("@Marko|Zdravo svima|Now|true", rows(activity).get(1));
        Post stored = stored().get(1);
        assertEquals(uid, stored.getUid());
        // The stored post carries the author's uid and this device's instance token, and the nick
        // is saved for the next dialog.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), stored.getToken());
        assertEquals("Marko", context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("nickName", null));

        // The moderator alone may take a nick with "admin"; the saved nick fills the field.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("moderator@forum.example", "m");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("moderator@forum.example", "m");
        activity.findViewById(R.id.fab).performClick();
        dialog = shownDialog();
        assertEquals("Marko", fields(dialog).get(0).getText().toString());
        fields(dialog).get(0).setText("admin");
        fields(dialog).get(2).setText("Moderator je tu");
        publish(dialog);
        assertFalse(dialog.isShowing());
        assertEquals("admin", stored().get(2).getNick());
    }

    @Test
    public void anOwnPostIsEditedThroughItsImage() {
        post("Ivo", "Stari tekst", 3600_000, uid, "t2");
        post("Ana", "Tuđa", 3600_000, "other", "t1");
        ForumActivity activity = open();
        // Both posts are an hour old. Only Ivo's is the signed-in user's, so only his row can be
        // edited.
        assertEquals(List.of("@Ivo|Stari tekst|1 hour ago|true", "@Ana|Tuđa|1 hour ago|false"), rows(activity));

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        AlertDialog dialog = shownDialog();
        EditText message = fields(dialog).get(2);
        // Tapping the image opens the post dialog with the post's current text in it.
        assertEquals("Stari tekst", message.getText().toString());
        message.setText("Novi tekst");
        publish(dialog);
        assertEquals("Uspešno ste izmenili objavu!", ShadowToast.getTextOfLatestToast());
        assertEquals("Novi tekst", stored().get(0).getMessage());
        // Only the start of the row is checked, because its age text is not part of this test.
        assertTrue(rows(activity).get(0).startsWith("@Ivo|Novi tekst|"));
    }

    // A tap acts on the post now at the row, though the rows below a removed one are not bound again yet.
    @Test
    public void aTapAfterARemovalEditsThePostNowAtTheRow() {
        post("Ana", "Tuđa", 3600_000, "other", "t1");
        post("Ivo", "Moja", 3600_000, uid, "t2");
        ForumActivity activity = open();
        // This call is made only to lay out the rows so their view holders exist.
        rows(activity);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The image is taken before the swipe, and clicked after it with no idling, so its row has
        // not been bound again.
        View image = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image);
        activity.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT, 0);
        image.performClick();
        // The dialog must show the post now at that row, which is Ivo's "Moja".
        assertEquals("Moja", fields(shownDialog()).get(2).getText().toString());
    }

    @Test
    public void aSwipeDeletesOnlyOwnPostsAndUndoPutsThePostBack() {
        post("Ana", "Tuđa", 3600_000, "other", "t1");
        post("Ivo", "Moja", 3600_000, uid, "t2");
        ForumActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        rows(activity);

        // Swiping one's own post removes the row at once and shows a snackbar with an undo action.
        activity.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT, 1);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, rows(activity).size());
        assertEquals("Brisanje... ", ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        TextView undo = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("OTKAŽI", undo.getText().toString());
        undo.performClick();
        // idleFor moves the looper's clock forward 5 seconds, so the delayed work after the undo
        // runs. The post is still listed and still stored.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("@Ivo|Moja|1 hour ago|true", rows(activity).get(1));
        assertEquals(2, stored().size());

        activity.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT, 1);
        // With no undo, the same 5 seconds let the deletion finish: a toast confirms it, and the
        // store and the list both drop to one post.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Objava je obrisana!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().size());
        assertEquals(1, rows(activity).size());

        // Swiping another user's post is refused with a toast. The row stays and nothing is
        // deleted.
        activity.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT, 0);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Možete obrisati samo svoje objave!", ShadowToast.getTextOfLatestToast());
        assertEquals("@Ana|Tuđa|1 hour ago|false", rows(activity).get(0));
        assertEquals(1, stored().size());
    }

    @Test
    public void aTaggedUserIsPushedThroughFcm() throws Exception {
        post("Ana", "Prva", 0, "other", "tok-ana");
        post("Ivo", "Druga", 0, "other2", "tok-ivo");
        post("Eva", "Treća", 0, "other3", "tok-eva");
        ForumActivity activity = open();
        // The menu item opens the same post dialog as the button, with fields for nick, tags and
        // text.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        AlertDialog dialog = shownDialog();
        MultiAutoCompleteTextView tags = (MultiAutoCompleteTextView) fields(dialog).get(1);
        EditText message = fields(dialog).get(2);

        // As the drop-down does when each nick is picked: the tokenizer's text, then the item click.
        ListView dropDown = new ListView(activity);
        // The list is given the tags field's own adapter, as the real drop-down is.
        dropDown.setAdapter(tags.getAdapter());
        for (String text : new String[] {"Ana, ", "Ana, Ivo, ", "Ana, Ivo, Eva, "}) {
            tags.requestFocus();
            tags.setText(text);
            tags.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        }
        // Each picked nick adds " @nick" to the text, in the order picked.
        assertEquals(" @Ana @Ivo @Eva", message.getText().toString());
        // Deleting the middle tag takes only its nick out of the text.
        tags.requestFocus();
        tags.setText("Ana, Eva, ");
        // The text is rebuilt when focus leaves the tags field, which is why focus moves to the
        // text field before the check.
        message.requestFocus();
        assertEquals(" @Ana @Eva", message.getText().toString());

        fields(dialog).get(0).setText("Marko");
        publish(dialog);
        // The server adds entries on its own thread, hence the copy-on-write list. The test waits
        // for Ana's push instead of reading the list at once.
        Screens.waitFor(() -> pushes.stream().anyMatch(p -> p.contains("tok-ana")));
        String push = pushes.stream().filter(p -> p.contains("tok-ana")).findFirst().get();
        assertTrue(push, push.startsWith("key=YOUR_FCM_SERVER_KEY {"));
        JSONObject body = new JSONObject(push.substring(push.indexOf('{')));
        // Only the tokens of the nicks still tagged are sent. Ivo's was removed along with his
        // tag.
        assertEquals("[\"tok-ana\",\"tok-eva\"]", body.getJSONArray("registration_ids").toString());
        assertEquals("Marko te je tagovao.", body.getJSONObject("data").getString("message"));
        // click_action names the forum screen. PushMessagingService stores it, and sign-in later
        // opens that screen.
        assertEquals(ForumActivity.class.getName(), body.getJSONObject("data").getString("click_action"));
    }

    private List<Post> stored() {
        final List<Post> posts = new ArrayList<>();
        ValueEventListener reader = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Children come back in key order, which is the order they were pushed, so index 0
                // is the oldest post.
                for (DataSnapshot child : snapshot.getChildren()) posts.add(child.getValue(Post.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        // The listener is added, the looper is idled so the current value is delivered once, and
        // the listener is removed so later writes cannot add to this list.
        forum.addValueEventListener(reader);
        shadowOf(context.getMainLooper()).idle();
        forum.removeEventListener(reader);
        return posts;
    }
}

/*
 * Checks PostAdapter's row binding under Robolectric: the age label it writes into timeView for
 * posts of set ages, and whether imageView shows for a post by the signed-in user. Each test first
 * creates an account with a random email, which in this program's FirebaseAuth also signs it in,
 * so a current user exists while rows bind. Rows are made by calling onCreateViewHolder and
 * onBindViewHolder directly on a bare FrameLayout, with no RecyclerView.
 */
package com.jalrazo.gerrix.spika;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PostAdapterTest {

    @Test
    public void agesAtTheEdgesOfTheirUnits() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@forum.example", "tajna");
        // Units in milliseconds: m is 60000, h 3600000 and d 86400000. The cases expect 29 days to
        // read 4 weeks and 30 days to read 1 month, and 60 days to read 2 months.
        long s = 1000, m = 60 * s, h = 60 * m, d = 24 * h;
        // Half a second over each edge, so that the bind's own delay moves no label.
        Object[][] cases = {{0L, "Now"}, {59 * s + 500, "59 seconds ago"}, {m + 500, "1 minute ago"},
                {59 * m + 500, "59 minutes ago"}, {h + 500, "1 hour ago"}, {23 * h + 500, "23 hours ago"},
                {d + 500, "1 day ago"}, {6 * d + 500, "6 days ago"}, {7 * d + 500, "1 week ago"},
                {14 * d + 500, "2 weeks ago"}, {29 * d + 500, "4 weeks ago"}, {30 * d + 500, "1 month ago"},
                {60 * d + 500, "2 months ago"}};
        ArrayList<Post> posts = new ArrayList<>();
        // Posts are added to this list after the adapter is built and bound by index i, so the
        // test expects the adapter to read the list it was given.
        PostAdapter adapter = new PostAdapter(posts, null);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < cases.length; i++) {
            // A new holder for each case, so no label from an earlier bind is left in the row.
            PostAdapter.PostViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            // Age 0 gives a date of now, which must read "Now"; the author "other" is never the
            // signed-in user.
            posts.add(new Post("Ana", "Tekst", new Date(System.currentTimeMillis() - (Long) cases[i][0]), "other", "key", "token"));
            adapter.onBindViewHolder(holder, i);
            assertEquals(cases[i][1], holder.timeView.getText().toString());
        }
    }

    // The RecyclerView binds a row again for another post: the edit image follows the post's author.
    @Test
    public void aRowBoundAgainForAnOwnPostShowsTheEditImage() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@forum.example", "tajna");
        ArrayList<Post> posts = new ArrayList<>();
        posts.add(new Post("Ana", "Tuđa", new Date(), "other", "k1", "t1"));
        // The second post's author is the account just created, read at once because the stub sets
        // the current user before the call returns.
        posts.add(new Post("Ivo", "Moja", new Date(), FirebaseAuth.getInstance().getCurrentUser().getUid(), "k2", "t2"));
        PostAdapter adapter = new PostAdapter(posts, null);
        PostAdapter.PostViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        // INVISIBLE, not GONE, so the row keeps the image's space.
        assertEquals(View.INVISIBLE, holder.imageView.getVisibility());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.imageView.getVisibility());
    }
}

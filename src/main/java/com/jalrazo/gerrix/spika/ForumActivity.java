/*
 * Runs a forum screen over the "forum" node of a Firebase Realtime Database. Once a user is signed
 * in, a value listener mirrors every post into the posts list shown by PostAdapter. A dialog
 * creates or edits posts and checks the nick against other users' nicks. It lets the writer tag
 * nicks taken from existing posts, then sends a push message over HTTP to the tagged posters'
 * tokens. Swiping a post left hides it at once and deletes it only after the undo snackbar closes,
 * and only for its owner. onStart attaches the auth listener, which starts the subscription, and
 * onStop detaches both.
 */
package com.jalrazo.gerrix.spika;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumActivity extends AppCompatActivity implements SwipeCallback.SwipeActionListener
{
    private FloatingActionButton addButton;
    private CoordinatorLayout coordinatorLayout;
    private ProgressDialog loadingDialog;
    private Typeface typeface;
    private ConnectionGuard connectivity;
    private PostAdapter postAdapter;
    private FirebaseDatabase database;
    private FirebaseAuth firebaseAuth;
    private DatabaseReference forumRef;
    private ValueEventListener postsListener;
    private FirebaseAuth.AuthStateListener authListener;
    private RecyclerView recyclerView;

    private CollapsingToolbarLayout collapsingToolbar = null;

    /**
     * Handed to PostAdapter and refilled by the posts listener; the dialog, the tagging code and
     * onSwiped all read it by index or nick.
     */
    private List<Post> posts = new ArrayList<>();
    /**
     * Distinct nicks of the loaded posts, rebuilt each time the dialog opens; they back the tag
     * suggestions.
     */
    private List<String> nicks = new ArrayList<>();
    /**
     * Nicks currently chosen in the tag field, rebuilt on each focus change of that field and read
     * by notifyTaggedUsers.
     */
    private ArrayList<String> taggedNicks = new ArrayList<>();
    private String draftNick = "", draftText = "";
    /**
     * Set by the snackbar's undo action and read, then reset, when that snackbar is dismissed.
     */
    private boolean undoPressed = false;
    /**
     * Scratch list that notifyTaggedUsers fills and clears on every call.
     */
    private ArrayList tokens = new ArrayList();

    /**
     * Builds and shows the full-screen post dialog; a null post means a new post, otherwise its
     * text is preloaded and saving edits only its message child through a transaction.
     */
    private void showPostDialog(final Post post)
    {
        nicks.clear();

        // Collects distinct nicks in list order, e.g. posts by A, B, A give [A, B].
        for (int i = 0; i < posts.size(); i++) {
            if (!nicks.contains(posts.get(i).getNick())) {
                nicks.add(posts.get(i).getNick());
            }
        }

        final SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final TextView charCount = new TextView(ForumActivity.this);
        TextView textHead = new TextView(ForumActivity.this);
        textHead.setText("Tekst objave: ");
        TextView nickHead = new TextView(ForumActivity.this);
        nickHead.setText("Tagovi: ");

        final EditText nick = new EditText(ForumActivity.this);
        final EditText message = new EditText(ForumActivity.this);
        final MultiAutoCompleteTextView taggedNick = new MultiAutoCompleteTextView(ForumActivity.this);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ForumActivity.this, android.R.layout.simple_list_item_1, nicks);
        taggedNick.setAdapter(adapter);
        taggedNick.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        taggedNick.setHint("Taguj nekog ako želiš");
        taggedNick.setTypeface(typeface);
        taggedNick.setTextColor(Color.BLUE);
        taggedNick.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A nick not already tagged is removed from the suggestions, and " @nick" is
                // appended to the message in blue bold unless the message already holds that text.
                if (!taggedNicks.contains(parent.getAdapter().getItem(position).toString())) {

                    adapter.remove(parent.getAdapter().getItem(position).toString());

                    if (!message.getText().toString().contains(" @" + parent.getAdapter().getItem(position).toString())) {

                        SpannableStringBuilder spann = new SpannableStringBuilder(" @" + parent.getAdapter().getItem(position).toString());
                        ForegroundColorSpan fcsBlue = new ForegroundColorSpan(Color.BLUE);
                        StyleSpan bsBold = new StyleSpan(Typeface.BOLD);

                        spann.setSpan(fcsBlue, 0, spann.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spann.setSpan(bsBold, 0, spann.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        message.append(spann);
                    }
                }
                // Moving focus to the message also makes the tag field lose focus, which runs its
                // focus listener and reparses the tags.
                message.requestFocus();
            }
        });
        taggedNick.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus. Example: "Ana, Bob, " splits into ["Ana",
                // " Bob", " "]; the last piece is dropped and whitespace stripped, giving [Ana,
                // Bob].
                String text = taggedNick.getText().toString();
                String[] items = text.split(",");
                List<String> newList = new ArrayList<String>(Arrays.asList(items));
                newList.remove(newList.size() - 1);
                for (int i = 0; i < newList.size(); i++) {
                    newList.set(i, newList.get(i).replaceAll("\\s+", ""));
                }

                // When fewer nicks remain than were tagged, each dropped nick goes back into the
                // suggestions and its " @nick" is cut from the message, with whitespace runs
                // collapsed to one space; setText with a plain String also drops the colour and
                // bold spans.
                if (newList.size() < taggedNicks.size()) {
                    for (int i = 0; i < taggedNicks.size(); i++) {
                        if (!newList.contains(taggedNicks.get(i))) {
                            adapter.add(taggedNicks.get(i));
                            message.setText(message.getText().toString()
                                    .replace(" @" + taggedNicks.get(i), "")
                                    .replaceAll("\\s+", " "));
                        }
                    }
                }

                // Rebuilt from the parsed list, with duplicates skipped.
                taggedNicks.clear();

                for (int j = 0; j < newList.size(); j++) {
                   if (!taggedNicks.contains(newList.get(j))) {
                       taggedNicks.add(newList.get(j).replaceAll("\\s+", ""));
                   }
                }

            }
        });

        // A saved nick is preferred and focus then starts on the message; otherwise the nick field
        // starts as "Anonymous".
        if (settings.contains("nickName")) {
            nick.setText(loadNickName());
            message.requestFocus();
        }
        else {
            nick.setText("Anonymous");
        }
        layout.addView(nick);

        message.setHint("SPIKA se SPIKA. Šta ima?");
        message.setTypeface(typeface);
        // The length filter caps the message at 200 characters, and the watcher shows what is
        // left, e.g. 150 typed shows 50/200.
        message.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        message.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                int length = s.toString().length();
                int charsRemaining = 200 - length;
                charCount.setText(charsRemaining + "/" + 200);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // When editing, nicks already tagged in the text are removed from the suggestions: "hi
        // @Ana there" splits on @ into ["hi ", "Ana there"], and the second piece yields "Ana" up
        // to its first space.
        if (post != null) {
            String msg = post.getMessage().trim();
            message.setText(msg);
            String[] splitMsg = msg.split("\\@");

            for (int i = 0; i < splitMsg.length; i++) {
                if (splitMsg[i].length() > 0) {
                    if (splitMsg[i].contains(" ")) {
                        String tag = splitMsg[i].substring(0, splitMsg[i].indexOf(" "));
                        nicks.remove(tag);
                    } else {
                        nicks.remove(splitMsg[i]);
                    }
                }
            }
        }


        layout.addView(nickHead);
        layout.addView(taggedNick);
        layout.addView(textHead);
        layout.addView(message);
        // Set directly because the watcher only runs on later edits.
        charCount.setText("200/200");
        layout.addView(charCount);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ForumActivity.this);
        // The positive button gets a null listener here and its real listener in onShow, so a
        // failed check can keep the dialog open instead of the default click dismissing it.
        alertDialogBuilder.setIcon(R.mipmap.spika02).setTitle("Ispeci pa reci:").setPositiveButton("Objavi", null).
                setNegativeButton("Odustani",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // Not cancelable, so only the buttons close it.
        alertDialogBuilder.setCancelable(false);
        final AlertDialog dialog = alertDialogBuilder.setView(layout).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface shownDialog) {
                // The button exists only once the dialog is shown, which is why its listener is
                // attached here.
                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        message.requestFocus();

                        // Without a connection the click does nothing.
                        if (!connectivity.checkConnection()) return;
                        else {
                            // A nick is rejected when any post with exactly that nick belongs to
                            // another uid.
                            for (int i = 0; i < posts.size(); i++) {
                                if (nick.getText().toString().trim().equals(posts.get(i).getNick()) &&
                                        !posts.get(i).getUid().equalsIgnoreCase(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                    nick.setError("Ovo korisničko ime je već zauzeto, izaberite drugo!");
                                    nick.requestFocus();
                                    return;
                                }
                            }
                            // A nick containing "Admin" is always rejected; one containing "admin"
                            // passes only for the one account whose email matches.
                            if (!nick.getText().toString().trim().contains("Admin") &&
                                    (!nick.getText().toString().trim().contains("admin") ||
                                    FirebaseAuth.getInstance().getCurrentUser().getEmail().equalsIgnoreCase("moderator@forum.example"))) {
                                if (message.getText().toString().trim().isEmpty()) {
                                    message.setError("Objava mora sardžati tekst!");
                                    message.requestFocus();
                                    return;
                                }
                                else {
                                    if (post != null) {
                                        // The edit changes only the message child, so nick, date,
                                        // uid and token stay as first stored.
                                        forumRef.child(post.getPushKey()).child("message").runTransaction(new Transaction.Handler() {
                                            @Override
                                            public Transaction.Result doTransaction(MutableData mutableData) {
                                                // A post deleted meanwhile stays deleted.
                                                if (mutableData.getValue() == null) {
                                                    mutableData.setValue(null);
                                                }
                                                else {
                                                    mutableData.setValue(message.getText().toString());
                                                }
                                                return Transaction.success(mutableData);
                                            }

                                            @Override
                                            public void onComplete(DatabaseError firebaseError, boolean committed, DataSnapshot dataSnapshot) {
                                                // Runs whether the transaction committed or failed:
                                                // the tagged users are notified, the dialog closes
                                                // and the toast shows the error message if there was
                                                // one.
                                                notifyTaggedUsers(nick.getText().toString());
                                                dialog.dismiss();
                                                Toast.makeText(ForumActivity.this, firebaseError != null ? firebaseError.getMessage() : "Uspešno ste izmenili objavu!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        // The nick is saved, with @ removed, before the
                                        // transaction completes, unless it is "Anonymous".
                                        if (!nick.getText().toString().equals("Anonymous")) saveNickName(nick.getText().toString().replace("@", ""));
                                    } else {
                                        // push() creates the key first so the Post can store it;
                                        // edit and delete later find the post by that key.
                                        DatabaseReference ref = forumRef.push();
                                        // Stores the nick without @, the text, the current time,
                                        // the uid, the key and this device's instance token, which
                                        // notifyTaggedUsers later sends messages to.
                                        ref.setValue(new Post(nick.getText().toString().replace("@", ""), message.getText().toString(), new Date(System.currentTimeMillis()),
                                                                FirebaseAuth.getInstance().getCurrentUser().getUid(), ref.getKey(), FirebaseInstanceId.getInstance().getToken()));
                                        if (!nick.getText().toString().equals("Anonymous")) saveNickName(nick.getText().toString().replace("@", ""));
                                        // For a new post the notification goes out and the dialog
                                        // closes without waiting for the write to finish.
                                        notifyTaggedUsers(nick.getText().toString());
                                        dialog.dismiss();
                                    }
                                }
                            } else {
                                nick.setError("Izaberi drugo korisničko ime!");
                                nick.requestFocus();
                                return;
                            }
                        }
                    }
                });
            }
        });

        // Copies the window attributes and widens them to fill the screen; they are applied after
        // show().
        final WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.copyFrom(dialog.getWindow().getAttributes());
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();
        dialog.getWindow().setAttributes(param);
    }

    /**
     * For every tagged nick, collects the distinct tokens of all posts with that nick, so one
     * user's posts from different devices add several tokens, then sends one message to them all
     * and empties the scratch list.
     */
    private void notifyTaggedUsers(String senderNick) {
        for (int i = 0; i < taggedNicks.size(); i++) {
            for (Post item : posts) {
                if (item.getNick().equals(taggedNicks.get(i))){
                    if (!tokens.contains(item.getToken())) {
                        tokens.add(item.getToken());
                    }
                }
            }
        }
        sendPushNotification(ForumActivity.this, tokens, senderNick + " te je tagovao.");
        tokens.clear();
    }

    /**
     * Stores the nick under "nickName" in the same preferences file that loadNickName and the
     * dialog read; apply() writes in the background.
     */
    private void saveNickName(String name)
    {
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("nickName", name);
        editor.apply();
    }

    /**
     * The listener receives the whole forum node on every change, so the posts list is cleared and
     * rebuilt each time.
     */
    private void subscribeToPosts()
    {
        forumRef = database.getReference("forum");

        postsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                posts.clear();
                // Counts down once per child; when it reaches zero, e.g. 3, 2, 1, 0 on the third
                // post, the app bar collapses and the loading dialog closes.
                long counter = dataSnapshot.getChildrenCount();

                if (counter != 0) {
                    for (final DataSnapshot data : dataSnapshot.getChildren()) {
                        ForumActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Post post = data.getValue(Post.class);
                                posts.add(post);
                                postAdapter.notifyDataSetChanged();
                            }
                        });
                        if (--counter == 0) {
                            collapseAppBar();
                            ForumActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                }
                else {
                    ForumActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                loadingDialog.dismiss();
                Toast.makeText(ForumActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
        // Called each time the auth listener sees a signed-in user; onStop removes this listener.
        forumRef.addValueEventListener(postsListener);
    }

    private void setupToolbar()
    {
        // The toolbar must be set as the support action bar before getSupportActionBar() returns
        // it here.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        // collapsingToolbar must be found before the two calls below, which both use it.
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);

        applyToolbarColors();
        setupTitleAppearance();
    }

    private void setupRecyclerView()
    {
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setKeepScreenOn(true);
        // Tapping a post opens the dialog in edit mode for that post.
        postAdapter = new PostAdapter((ArrayList) posts, new PostAdapter.PostActionListener() {
            @Override
            public void onPostClicked(Post post) {
                showPostDialog(post);
            }
        });
        // With nested scrolling off, the NestedScrollView collapsed by collapseAppBar does the
        // scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(postAdapter);

        // No drag directions and only left swipes; the activity receives them in onSwiped.
        SwipeCallback itemTouchHelperCallback = new SwipeCallback(0, ItemTouchHelper.LEFT, ForumActivity.this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);
    }

    private void applyToolbarColors()
    {
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.spika03);

        // The palette is generated asynchronously; when the image yields no muted colour, the
        // primary and primary_dark colours are used.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                collapsingToolbar.setContentScrimColor(palette.getMutedColor(ContextCompat.getColor(ForumActivity.this, R.color.primary)));
                collapsingToolbar.setStatusBarScrimColor(palette.getMutedColor(ContextCompat.getColor(ForumActivity.this, R.color.primary_dark)));
            }
        });
    }

    private void setupTitleAppearance()
    {
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.expandedappbar);
    }

    /**
     * Returns null when no nick was saved, which is why the dialog checks contains first.
     */
    private String loadNickName()
    {
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        return settings.getString("nickName", null);
    }

    private void collapseAppBar()
    {
        // One second after the last post is queued, collapses the app bar and scrolls the nested
        // view to the bottom on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((AppBarLayout) findViewById(R.id.appBar)).setExpanded(false);
                ((NestedScrollView) findViewById(R.id.nested)).fullScroll(View.FOCUS_DOWN);
            }
        }, 1000);
    }

    /**
     * Sends {"registration_ids": [...], "data": {"message", "click_action"}} as a POST; the URL
     * comes from the "fcm_url" preference, with the default used when it is unset.
     */
    public void sendPushNotification(Context context, ArrayList tokens, String msg) /* function called to send push Notification. */
    {
        JSONObject obj = null;
        try {
            JSONArray jsonA = new JSONArray();
            for (int i = 0; i < tokens.size(); i++) {
                jsonA.put(tokens.get(i));
            }
            JSONObject dataObj = new JSONObject();
            dataObj.put("message", msg);
            dataObj.put("click_action", "com.jalrazo.gerrix.spika.ForumActivity");
            obj = new JSONObject();
            obj.put("registration_ids", jsonA);
            obj.put("data", dataObj);
            Log.e("!_@rj@_group_PASS:>", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest pushRequest = new JsonObjectRequest(Request.Method.POST, context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("fcm_url", "https://fcm.googleapis.com/fcm/send"), obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("!_@rj@_@@_SUCESS", response + "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("!_@rj@_@@_Errors--", error + "");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                String key = "key=YOUR_FCM_SERVER_KEY";
                params.put("Authorization", key);
                params.put("Content-Type", "application/json");
                Log.e("!_@rj@_@@PUSH_headrers", "::> " + params.keySet());
                return params;
            }
        };
        // A new queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // Each attempt may wait 60000 ms, with the library's default retry count and backoff.
        int socketTimeout = 60000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        pushRequest.setRetryPolicy(policy);
        requestQueue.add(pushRequest);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
        if (viewHolder instanceof PostAdapter.PostViewHolder) {
            final String message = posts.get(viewHolder.getAdapterPosition()).getMessage();
            final String keyPushId = posts.get(viewHolder.getAdapterPosition()).getPushKey();
            final Post deletedPost = posts.get(viewHolder.getAdapterPosition());
            final int deletedIndex = viewHolder.getAdapterPosition();
            // The row disappears at once; the database is only touched after the snackbar closes.
            postAdapter.removePost(viewHolder.getAdapterPosition());
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "Brisanje... ", Snackbar.LENGTH_LONG);
            snackbar.setAction("OTKAŽI", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Undo puts the post back at its old index and marks the dismissal to skip the
                    // delete.
                    postAdapter.addPost(deletedPost, deletedIndex);
                    undoPressed = true;
                }
            });
            snackbar.setActionTextColor(Color.YELLOW);
            snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    // Without undo, only the post's owner deletes it from the database, and the
                    // posts listener then rebuilds the list; anyone else gets the row back at its
                    // old index with a toast.
                    if (!undoPressed) {
                        if (deletedPost.getUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            forumRef.child(keyPushId).removeValue(new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    Toast.makeText(ForumActivity.this, databaseError != null ? databaseError.getMessage() : "Objava je obrisana!", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            postAdapter.addPost(deletedPost, deletedIndex);
                            Toast.makeText(ForumActivity.this, "Možete obrisati samo svoje objave!", Toast.LENGTH_LONG).show();
                        }
                    }
                    // Reset on every dismissal so the next swipe starts unmarked.
                    undoPressed = false;
                }
            });
            snackbar.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The loading dialog is shown first and closed by the posts listener or its error path.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);

        loadingDialog = new ProgressDialog(ForumActivity.this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Učitavanje podataka...");
        loadingDialog.show();

        setupToolbar();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Corbert-Regular.otf");
        connectivity = new ConnectionGuard(ForumActivity.this);
        addButton = findViewById(R.id.fab);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPostDialog(null);
            }
        });

        // The adapter must exist before any subscription, since the listener notifies it.
        setupRecyclerView();

        database = FirebaseDatabase.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();
        // Only created here; onStart attaches it, and onStop detaches it.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                // A signed-in user starts the subscription, with any exception only logged; no
                // user opens LoginActivity and closes this screen.
                if (firebaseAuth.getCurrentUser() != null) {
                    try {
                        subscribeToPosts();
                    }
                    catch (Exception e) {
                        Log.v(ForumActivity.class.getSimpleName(), e.getMessage());
                    }
                }
                else {
                    Toast.makeText(ForumActivity.this, "Morate biti ulogovani da biste koristili forum", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ForumActivity.this, LoginActivity.class));
                    finish();
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.forum_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        int id = item.getItemId();

        switch (id) {
            // This menu item opens the dialog for a new post, like the floating button.
            case R.id.action_settings:
                showPostDialog(null);
                result = true;
                break;
            // The up arrow acts as the back key.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The auth listener is attached only when the connection check passes.
        if (connectivity.checkConnection()) {
            if (authListener != null) firebaseAuth.addAuthStateListener(authListener);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Both listeners are removed; the posts listener is attached again through the auth
        // listener after the next onStart.
        if (authListener != null) firebaseAuth.removeAuthStateListener(authListener);
        if (forumRef != null && postsListener != null) forumRef.removeEventListener(postsListener);
    }
}

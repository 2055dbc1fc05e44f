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
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ak;
import android.support.v7.widget.al;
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

import com.a.a.n;
import com.a.a.s;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.l;
import com.google.firebase.database.m;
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

public class ForumActivity extends android.support.v7.app.e implements SwipeCallback.SwipeActionListener
{
    private FloatingActionButton addButton;
    private CoordinatorLayout coordinatorLayout;
    private ProgressDialog loadingDialog;
    private Typeface typeface;
    private ConnectionGuard connectivity;
    private PostAdapter postAdapter;
    private com.google.firebase.database.f database;
    private FirebaseAuth firebaseAuth;
    private com.google.firebase.database.d forumRef;
    private m postsListener;
    private FirebaseAuth.a_2 authListener;
    private RecyclerView recyclerView;

    private CollapsingToolbarLayout collapsingToolbar = null;

    private List<Post> posts = new ArrayList<>();
    private List<String> nicks = new ArrayList<>();
    private ArrayList<String> taggedNicks = new ArrayList<>();
    private String draftNick = "", draftText = "";
    private boolean undoPressed = false;
    private ArrayList tokens = new ArrayList();

    private void showPostDialog(final Post post)
    {
        nicks.clear();

        for (int i = 0; i < posts.size(); i++) {
            if (!nicks.contains(posts.get(i).getNick())) {
                nicks.add(posts.get(i).getNick());
            }
        }

        final SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);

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
                if (!taggedNicks.contains(String.valueOf(parent.getAdapter().getItem(position).toString()))) {

                    adapter.remove(String.valueOf(parent.getAdapter().getItem(position).toString()));

                    if (!message.getText().toString().contains(" @" + String.valueOf(parent.getAdapter().getItem(position).toString()))) {

                        SpannableStringBuilder spann = new SpannableStringBuilder(" @" + String.valueOf(parent.getAdapter().getItem(position).toString()));
                        ForegroundColorSpan fcsBlue = new ForegroundColorSpan(Color.BLUE);
                        StyleSpan bsBold = new StyleSpan(Typeface.BOLD);

                        spann.setSpan(fcsBlue, 0, spann.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spann.setSpan(bsBold, 0, spann.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        message.append(spann);
                    }
                }
                message.requestFocus();
            }
        });
        taggedNick.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String text = taggedNick.getText().toString();
                String[] items = text.split(",");
                List<String> newList = new ArrayList<String>(Arrays.asList(items));
                newList.remove(newList.size() - 1);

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

                taggedNicks.clear();

                for (int j = 0; j < newList.size(); j++) {
                   if (!taggedNicks.contains(newList.get(j))) {
                       taggedNicks.add(newList.get(j).replaceAll("\\s+", ""));
                   }
                }

            }
        });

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
        charCount.setText("200/200");
        layout.addView(charCount);

        android.support.v7.app.d.a_2 alertDialogBuilder = new android.support.v7.app.d.a_2(ForumActivity.this);
        alertDialogBuilder.a(R.mipmap.spika02).a("Ispeci pa reci:").a("Objavi", null).
                b("Odustani",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        alertDialogBuilder.a(false);
        final android.support.v7.app.d dialog = alertDialogBuilder.b(layout).b();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog1) {
                Button b = dialog.a(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        message.requestFocus();

                        if (!connectivity.checkConnection()) return;
                        else {
                            for (int i = 0; i < posts.size(); i++) {
                                if (nick.getText().toString().trim().equals(posts.get(i).getNick()) &&
                                        !posts.get(i).getUid().equalsIgnoreCase(FirebaseAuth.a().b().f())) {
                                    nick.setError("Ovo korisničko ime je već zauzeto, izaberite drugo!");
                                    nick.requestFocus();
                                    return;
                                }
                            }
                            if (!nick.getText().toString().trim().contains("Admin") &&
                                    (!nick.getText().toString().trim().contains("admin") ||
                                    FirebaseAuth.a().b().a().equalsIgnoreCase("moderator@forum.example"))) {
                                if (message.getText().toString().trim().isEmpty()) {
                                    message.setError("Objava mora sardžati tekst!");
                                    message.requestFocus();
                                    return;
                                }
                                else {
                                    if (post != null) {
                                        forumRef.a(post.getPushKey()).a("message").a(new l.a_2() {
                                            @Override
                                            public l.b a(com.google.firebase.database.h mutableData) {
                                                if (mutableData.b() == null) {
                                                    mutableData.a("0");
                                                }
                                                else {
                                                    mutableData.a(message.getText().toString());
                                                }
                                                return l.a(mutableData);
                                            }

                                            @Override
                                            public void a(com.google.firebase.database.b firebaseError, boolean committed, com.google.firebase.database.a_2 dataSnapshot) {
                                                notifyTaggedUsers(nick.getText().toString());
                                                dialog.dismiss();
                                                Toast.makeText(ForumActivity.this, firebaseError != null ? firebaseError.b() : "Uspešno ste izmenili objavu!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        if (!nick.getText().toString().equals("Anonymous")) saveNickName(nick.getText().toString().replace("@", ""));
                                    } else {
                                        com.google.firebase.database.d ref = forumRef.a();
                                        ref.a(new Post(nick.getText().toString().replace("@", ""), message.getText().toString(), new Date(System.currentTimeMillis()),
                                                                FirebaseAuth.a().b().f(), ref.c(), FirebaseInstanceId.a().d()));
                                        if (!nick.getText().toString().equals("Anonymous")) saveNickName(nick.getText().toString().replace("@", ""));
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

        final WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.copyFrom(dialog.getWindow().getAttributes());
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.show();
        dialog.getWindow().setAttributes(param);
    }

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

    private void saveNickName(String name)
    {
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("nickName", name);
        editor.apply();
    }

    private void subscribeToPosts()
    {
        forumRef = database.a("forum");

        postsListener = new m() {
            @Override
            public void a(com.google.firebase.database.a_2 dataSnapshot) {
                posts.clear();
                long counter = dataSnapshot.a();

                if (counter != 0) {
                    for (final com.google.firebase.database.a_2 data : dataSnapshot.d()) {
                        ForumActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Post post = data.a(Post.class);
                                posts.add(post);
                                postAdapter.e();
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
            public void a(com.google.firebase.database.b databaseError) {
            }
        };
        forumRef.a(postsListener);
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
        android.support.v7.app.a_2 actionBar = f();
        actionBar.a(true);
        actionBar.a("");
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        applyToolbarColors();
        setupTitleAppearance();
    }

    private void setupRecyclerView()
    {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setKeepScreenOn(true);
        postAdapter = new PostAdapter((ArrayList) posts, new PostAdapter.PostActionListener() {
            @Override
            public void onPostClicked(Post post) {
                showPostDialog(post);
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new ak());
        recyclerView.a(new al(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(postAdapter);

        // 4 = swipe to the left
        SwipeCallback itemTouchHelperCallback = new SwipeCallback(0, 4, ForumActivity.this);
        new android.support.v7.widget.a.a_2(itemTouchHelperCallback).a(recyclerView);
    }

    private void applyToolbarColors()
    {
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.spika03);

        android.support.v7.d.b.a(bitmap).a(new android.support.v7.d.b.c() {
            @Override
            public void a(android.support.v7.d.b palette) {
                collapsingToolbar.setContentScrimColor(palette.a(R.attr.colorPrimary));
                collapsingToolbar.setStatusBarScrimColor(palette.a(R.attr.colorPrimaryDark));
            }
        });
    }

    private void setupTitleAppearance()
    {
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.expandedappbar);
    }

    private String loadNickName()
    {
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

        return settings.getString("nickName", null);
    }

    private void collapseAppBar()
    {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((AppBarLayout) findViewById(R.id.appBar)).setExpanded(false);
                ((NestedScrollView) findViewById(R.id.nested)).b((int) 130);
            }
        }, 1000);
    }

    public void sendPushNotification(Context context, ArrayList tokens, String msg) /* function called to send push Notification. */
    {
        String newTitle = context.getString(R.string.app_name);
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

        // method 1 = POST
        com.a.a.a.h jsArrStrReq = new com.a.a.a.h(1, "https://fcm.googleapis.com/fcm/send", obj, new n.b<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Log.e("!_@rj@_@@_SUCESS", response + "");
            }
        }, new n.a_2() {
            @Override
            public void a(s error) {
                Log.e("!_@rj@_@@_Errors--", error + "");
            }
        }) {
            @Override
            public Map<String, String> a() {
                Map<String, String> params = new HashMap<String, String>();
                String key = "key=YOUR_FCM_SERVER_KEY";
                params.put("Authorization", key);
                params.put("Content-Type", "application/json");
                Log.e("!_@rj@_@@PUSH_headrers", "::> " + params.keySet());
                return params;
            }
        };
        com.a.a.m requestQueue = com.a.a.a.k.a(context);
        int socketTimeout = 60000;
        com.a.a.d policy = new com.a.a.d(socketTimeout, 1, 1.0f);
        jsArrStrReq.a(policy);
        requestQueue.a(jsArrStrReq);
    }

    @Override
    public void onSwiped(RecyclerView.w viewHolder, int direction, final int position) {
        if (viewHolder instanceof PostAdapter.PostViewHolder) {
            final String message = posts.get(viewHolder.e()).getMessage();
            final String keyPushId = posts.get(viewHolder.e()).getPushKey();
            final Post deletedPost = posts.get(viewHolder.e());
            final int deletedIndex = viewHolder.e();
            postAdapter.e(viewHolder.e());
            Snackbar snackbar = Snackbar.a(coordinatorLayout, "Brisanje... ", Snackbar.LENGTH_LONG);
            snackbar.a("OTKAŽI", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    postAdapter.addPost(deletedPost, deletedIndex);
                    undoPressed = true;
                }
            });
            snackbar.e(Color.YELLOW);
            snackbar.a(new android.support.design.widget.b.a_2<Snackbar>() {
                @Override
                public void a(Snackbar snackbar, int event) {
                    super.a(snackbar, event);
                    if (!undoPressed) {
                        if (deletedPost.getUid().equals(FirebaseAuth.a().b().f())) {
                            forumRef.a(keyPushId).a(new com.google.firebase.database.d.a_2() {
                                @Override
                                public void a(com.google.firebase.database.b databaseError, com.google.firebase.database.d databaseReference) {
                                    Toast.makeText(ForumActivity.this, databaseError != null ? databaseError.b() : "Objava je obrisana!", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            postAdapter.addPost(deletedPost, deletedIndex);
                            Toast.makeText(ForumActivity.this, "Možete obrisati samo svoje objave!", Toast.LENGTH_LONG).show();
                        }
                    }
                    undoPressed = false;
                }
            });
            snackbar.a();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);

        loadingDialog = new ProgressDialog(ForumActivity.this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Učitavanje podataka...");
        loadingDialog.show();

        setupToolbar();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Corbert-Regular.otf");
        connectivity = new ConnectionGuard(ForumActivity.this);
        addButton = (FloatingActionButton) findViewById(R.id.fab);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPostDialog(null);
            }
        });

        setupRecyclerView();

        database = com.google.firebase.database.f.a();
        firebaseAuth = FirebaseAuth.a();
        authListener = new FirebaseAuth.a_2() {
            @Override
            public void a(FirebaseAuth firebaseAuth) {
                if (firebaseAuth.b() != null) {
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
            case R.id.action_settings:
                showPostDialog(null);
                result = true;
                break;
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

        if (connectivity.checkConnection()) {
            if (authListener != null) firebaseAuth.a(authListener);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (authListener != null) firebaseAuth.b(authListener);
        if (forumRef != null && postsListener != null) forumRef.b(postsListener);
    }
}

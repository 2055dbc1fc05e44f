/*
 * Shows a list of posts, each with the author's nick, the text and a relative age such as 3 hours
 * ago. The adapter works on the caller's list itself, so addPost and removePost change that list
 * and then notify the RecyclerView. Only posts by the signed-in Firebase user show the image
 * button. Tapping it runs the connection guard first and passes the post to the listener only
 * while a session is active.
 */
package com.jalrazo.gerrix.spika;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {
    private ArrayList<Post> posts;
    private Context context;

    interface PostActionListener
    {
        void onPostClicked(Post post);
    }

    public PostAdapter(ArrayList<Post> posts, PostActionListener listener) {
        this.posts = posts;
        this.listener = listener;
    }

    private PostActionListener listener;

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from
                (parent.getContext()).inflate(R.layout.post_item, parent, false);
        PostViewHolder postViewHolder = new PostViewHolder(itemView);
        // The parent's context is kept for the click handler, which needs an Activity context for
        // the connection guard; it is set once the first holder is created.
        context = parent.getContext();
        return postViewHolder ;
    }

    @Override
    public void onBindViewHolder(final PostViewHolder holder, final int position) {

        // getCurrentUser is dereferenced directly, so binding assumes a user is signed in; holders
        // are recycled, so visibility is set in both branches.
        if(!posts.get(position).getUid().equals(FirebaseAuth.getInstance().getCurrentUser()
                .getUid())) {
            holder.imageView.setVisibility(View.INVISIBLE);
        }
        else {
            holder.imageView.setVisibility(View.VISIBLE);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectionGuard dispatcher = new ConnectionGuard(context);
                dispatcher.routeUser();
                // routeUser runs first because it updates the shared session flag; the adapter
                // position is read at click time rather than the bound position, since rows may
                // have been added or removed since binding.
                if(ConnectionGuard.sessionActive &&
                    posts.get(holder.getAdapterPosition()).getUid().equals(FirebaseAuth.getInstance().getCurrentUser()
                        .getUid()))
                {
                    listener.onPostClicked(posts.get(holder.getAdapterPosition()));
                }
            }
        });

        holder.titleView.setText("@" + posts.get(position).getNick());
        holder.bodyView.setText(posts.get(position).getMessage());
        Date currentDate = new Date();

        Map<TimeUnit,Long> timeDifference = getTimeDifference(posts.get(position).getDate(), currentDate);

        // Only the largest non-zero unit is shown: for 90061000 ms the parts are 1 day, 1 hour, 1
        // minute and 1 second, and the text is 1 day ago.
        if(timeDifference.get(TimeUnit.DAYS) != 0)
        {
            //ako je prošlo više od nedelju dana
            if(timeDifference.get(TimeUnit.DAYS) >= 7)
            {
                //ako je prošlo više od 30 dana, tj. meseca
                if(timeDifference.get(TimeUnit.DAYS) >= 30)
                {
                    // Months are counted as whole 30-day blocks: 45 days gives 1 month ago, 65
                    // days gives 2 months ago.
                    if(timeDifference.get(TimeUnit.DAYS) / 30 == 1) {
                        holder.timeView.setText(timeDifference.get(TimeUnit.DAYS) / 30 + " month ago");
                    }
                    else
                    {
                        holder.timeView.setText(timeDifference.get(TimeUnit.DAYS) / 30 + " months ago");
                    }
                }
                else
                {
                    // Weeks are whole 7-day blocks below 30 days: 13 days gives 1 week ago, 29
                    // gives 4 weeks ago.
                    if(timeDifference.get(TimeUnit.DAYS) / 7 == 1) {
                        holder.timeView.setText(timeDifference.get(TimeUnit.DAYS) / 7 + " week ago");
                    }
                    else
                    {
                        holder.timeView.setText(timeDifference.get(TimeUnit.DAYS) / 7 + " weeks ago");
                    }

                }

            }
            else
                if(timeDifference.get(TimeUnit.DAYS) == 1)
                {
                    holder.timeView.setText(timeDifference.get(TimeUnit.DAYS) + " day ago");
                }
                else
                {
                    holder.timeView.setText(timeDifference.get(TimeUnit.DAYS) + " days ago");
                }
        }
        else if(timeDifference.get(TimeUnit.HOURS) != 0)
        {
            if(timeDifference.get(TimeUnit.HOURS) == 1)
            {
                holder.timeView.setText(timeDifference.get(TimeUnit.HOURS) + " hour ago");
            }
            else
            {
                holder.timeView.setText(timeDifference.get(TimeUnit.HOURS) + " hours ago");
            }
        }
        else if(timeDifference.get(TimeUnit.MINUTES) != 0)
        {
            if(timeDifference.get(TimeUnit.MINUTES) == 1)
            {
                holder.timeView.setText(timeDifference.get(TimeUnit.MINUTES) + " minute ago");
            }
            else
            {
                holder.timeView.setText(timeDifference.get(TimeUnit.MINUTES) + " minutes ago");
            }
        }
        else if(timeDifference.get(TimeUnit.SECONDS) != 0)
        {
            holder.timeView.setText(timeDifference.get(TimeUnit.SECONDS) + " seconds ago");
        }
        else
        {
            // Reached when days through seconds are all zero, that is for a difference under one
            // second.
            holder.timeView.setText("Now");
        }
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout backgroundView;
        public RelativeLayout foregroundView;
        TextView titleView;
        TextView bodyView;
        ImageView imageView;
        TextView timeView;

        public PostViewHolder(View view) {
            super(view);
            backgroundView = view.findViewById(R.id.view_background);
            foregroundView = view.findViewById(R.id.view_foreground);
            // This typeface is made once and shared with the body; the title and time each load
            // their own copy of the same font asset.
            Typeface bodyViewTypeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Corbert-Regular.otf");

            titleView = view.findViewById(R.id.title);
            titleView.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Corbert-Regular.otf"));

            bodyView = view.findViewById(R.id.body);
            bodyView.setTypeface(bodyViewTypeface);

            imageView = view.findViewById(R.id.image);
            timeView = view.findViewById(R.id.time);
            timeView.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Corbert-Regular.otf"));
        }
    }

    // Splits the elapsed time into days, hours, minutes, ... from the largest unit down
    public  Map<TimeUnit,Long> getTimeDifference(Date startDate, Date endDate) {
        // A post dated in the future gives a negative difference, and each part is then negative
        // because convert truncates toward zero.
        long diffInMillies = endDate.getTime() - startDate.getTime();
        // TimeUnit's constants run from NANOSECONDS up to DAYS, so reversing them walks from days
        // downward; the map keeps that insertion order.
        List<TimeUnit> units = new ArrayList<TimeUnit>(EnumSet.allOf(TimeUnit.class));
        Collections.reverse(units);
        Map<TimeUnit,Long> result = new LinkedHashMap<TimeUnit,Long>();
        long milliesRest = diffInMillies;
        for ( TimeUnit unit : units ) {
            // convert truncates, and subtracting the whole units taken leaves the remainder for
            // the next smaller unit: 3661000 ms gives 0 days and 1 hour, then 61000 ms gives 1
            // minute and 1000 ms gives 1 second.
            long diff = unit.convert(milliesRest,TimeUnit.MILLISECONDS);
            long diffInMilliesForUnit = unit.toMillis(diff);
            milliesRest = milliesRest - diffInMilliesForUnit;
            result.put(unit,diff);
        }
        return result;
    }

    public void addPost(Post post, int position) {
        posts.add(position, post);
        // The notify call must follow the list change so the RecyclerView's positions match the
        // list; position may range from 0 to the current size.
        notifyItemInserted(position);
    }

    public void removePost(int position) {
        posts.remove(position);
        notifyItemRemoved(position);
    }

}

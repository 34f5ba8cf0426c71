/*
 * Binds a Comment to the row and turns taps into OnTap.Comment events on the bus. create must run
 * before bind, since bind uses the views and avatarSize found there. The message text comes from a
 * CommentSpannableFactory whose hooks attach TapSpans. Every tap path (view clicks, the long press
 * and the spans) ends in post, so one null check covers all of them.
 */
package com.obvitro.holders;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cybetor.obvitro.plus.AccountUtils;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.utils.CircleTransform;
import com.cybetor.obvitro.plus.utils.CommentSpannableFactory;
import com.cybetor.obvitro.plus.utils.LinkData;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.bus.BusService;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.User;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

/**
 * One comment of a photo: avatar, name, message with tappable mentions and links, age and a
 * reply action. Taps go to the bus as OnTap.Comment: user (1), reply (2), ask to delete on a long
 * press of one's own comment (3), mention (4, arg = user id) and link (5, arg = LinkData).
 */
@Layout(R.layout.view_comment)
public class CommentHolder extends GenericHolder<Comment> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * One static transform instance is shared by every CommentHolder.
     */
    private static final CircleTransform circle = CircleTransform.get();

    /**
     * Public: SubNav posts the confirmed delete (action 6) on this bus.
     */
    public Bus bus;

    ImageView avatar;
    TextView username;
    TextView message;
    TextView time;
    View reply;

    /**
     * Pixel size asked of thumbUrl, read once in create from the avatar dimension.
     */
    private int avatarSize;

    public CommentHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        avatar = (ImageView) itemView.findViewById(R.id.comment_avatar);
        username = (TextView) itemView.findViewById(R.id.comment_username);
        message = (TextView) itemView.findViewById(R.id.comment_message);
        time = (TextView) itemView.findViewById(R.id.comment_time);
        reply = itemView.findViewById(R.id.comment_reply);

        avatar.setOnClickListener(this);
        username.setOnClickListener(this);
        reply.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        // spans in the message take the taps on them
        message.setMovementMethod(LinkMovementMethod.getInstance());

        // Looked up from the holder's context; post drops taps while it is null.
        bus = BusService.get(getContext());
        avatarSize = itemView.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
    }

    @Override
    public void bind(Comment data, int position) {
        User user = data.user;

        if (user != null) {
            // The full name wins; an empty or null full name falls back to the nickname.
            username.setText(TextUtils.isEmpty(user.fullname) ? user.nickname : user.fullname);
            Picasso.get().load(user.thumbUrl(avatarSize))
                    .tag(App.PICASSO_TAG)
                    .transform(circle)
                    .into(avatar);
        } else {
            // A recycled holder can still have a load pending from an earlier comment; cancelling
            // it keeps that picture from landing after the avatar is cleared.
            username.setText("");
            Picasso.get().cancelRequest(avatar);
            avatar.setImageDrawable(null);
        }

        message.setText(buildMessage(data));
        // An updated value of 0 or less shows no age at all.
        time.setText(data.updated > 0 ? Tools.getRelativeTimeSpanString(App.the(), data.updated) : "");
    }

    /**
     * The extended message carries the mentioned users' ids; without it, or when it does not line
     * up with the message, the plain message is shown.
     */
    private CharSequence buildMessage(Comment data) {
        if (TextUtils.isEmpty(data.extendedMessage)) {
            return data.message;
        }
        try {
            // build may throw when the extended message does not line up with the message, which
            // the catch below turns into the plain text.
            return spannableFactory.build(data);
        } catch (RuntimeException e) {
            return data.message;
        }
    }

    private final CommentSpannableFactory spannableFactory = new CommentSpannableFactory() {
        @Override
        protected void onSetMentionSpan(SpannableStringBuilder ssb, final String userId) {
            // The span covers every character of the builder handed to this hook, carrying the
            // mentioned user's id as its argument.
            ssb.setSpan(new TapSpan(OnTap.Comment.ACTION_MENTION, userId), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        @Override
        protected void onSetUrlSpan(SpannableStringBuilder ssb, String url, int start, int end) {
            // Only the URL's own range from start to end is tappable.
            ssb.setSpan(new TapSpan(OnTap.Comment.ACTION_URL, new LinkData(url)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    };

    /**
     * Inner class so that onClick can reach the holder's post and its bound data.
     */
    private class TapSpan extends ClickableSpan {
        final int action;
        final Object arg;

        TapSpan(int action, Object arg) {
            this.action = action;
            this.arg = arg;
        }

        @Override
        public void onClick(@NonNull View widget) {
            post(widget, action, arg);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the reply view is told apart; the avatar and the username both post ACTION_USER.
        if (v == reply) {
            post(v, OnTap.Comment.ACTION_REPLY, null);
        } else {
            post(v, OnTap.Comment.ACTION_USER, null);
        }
    }

    /**
     * Only one's own comments can be deleted.
     */
    @Override
    public boolean onLongClick(View v) {
        Comment comment = getData();
        // Returning false leaves the long press unconsumed, so nothing is posted for other users'
        // comments or a comment without an author.
        if (comment == null || comment.user == null || !AccountUtils.isSelf(comment.user.id)) {
            return false;
        }
        post(v, OnTap.Comment.ACTION_ASK_DELETE, null);
        return true;
    }

    private void post(View view, int action, Object arg) {
        // Taps on a holder with no bound data are dropped.
        if (bus != null && getData() != null) {
            bus.post(new OnTap.Comment(this, view, action, arg));
        }
    }
}

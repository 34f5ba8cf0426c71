/*
 * Shows a user's full name, the nickname prefixed with "@", and a bio whose URLs and email
 * addresses become clickable links. create() binds the views and gives the bio a
 * BetterLinkMovementMethod so those spans react to touch. bind() rebuilds all three texts on every
 * call.
 */
package com.obvitro.holders;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.callback.BetterClickableSpan;
import com.cybetor.obvitro.plus.callback.BetterLinkMovementMethod;
import com.obvitro.bus.BusService;
import com.obvitro.holdem.GenericHolder;
import com.obvitro.holdem.Layout;
import com.obvitro.sdk.User;
import com.squareup.otto.Bus;

@Layout(R.layout.view_user_bio)
public class UserBioHolder extends GenericHolder<User> {

    Bus bus;
    @BindView(R.id.user_fullname) TextView userFullname;
    @BindView(R.id.user_nickname) TextView userNickname;
    @BindView(R.id.user_bio) TextView userBio;

    public UserBioHolder(View view) {
        super(view);
    }

    @Override
    public void create() {
        ButterKnife.bind(this, itemView);
        bus = BusService.get(getContext());
        userBio.setMovementMethod(new BetterLinkMovementMethod());
    }

    @Override
    public void bind(User user, int i) {
        // user is dereferenced without a check, so a null user throws here.
        userNickname.setText("@"+user.nickname);
        userFullname.setText(user.fullname);

        CharSequence text;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A null description becomes an empty bio, so text left from a previously bound user is
        // still replaced.
        builder.append(user.description != null ? user.description : "");
        text = BetterClickableSpan.createUrlEmailLinks(getContext(), builder, null, null, true);
        userBio.setText(text);
    }
}

/*
 * Lists users by full name, @nickname and round avatar, reading from a private copy that setUsers
 * rebuilds. That rebuild drops the signed-in account and can reverse the order. getView reuses
 * rows through a ViewHolder stored in the view's tag.
 */
package com.cybetor.obvitro.plus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.drawables.CirclePlaceholder;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.cybetor.obvitro.plus.utils.CircleTransform;
import com.obvitro.sdk.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class SimpleUserListAdapter extends BaseAdapter {

    /**
     * Private copy, so changes to the collection passed to setUsers do not reach the list.
     */
    ArrayList<User> users = new ArrayList<>();
    private boolean reverseOnUpdate;

    public SimpleUserListAdapter(boolean reverseOnUpdate) {
        this.reverseOnUpdate = reverseOnUpdate;
    }

    /**
     * Rebuilds the list on each call, and a null collection leaves it empty.
     */
    public void setUsers(Collection<User> users) {
        this.users.clear();
        if(users != null) {
            this.users.addAll(users);
        }

        // Removes the first entry equal to the signed-in account, as decided by User.equals.
        this.users.remove(App.the().account());
        if(reverseOnUpdate) {
            // Reverses the fresh copy after the removal, so the order does not flip back and forth
            // across calls.
            Collections.reverse(this.users);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow a user across setUsers calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Context context = parent.getContext();
        ViewHolder holder;

        // A view without a tag is treated as new and inflated again, because the holder lives in
        // the tag.
        if(convertView == null || convertView.getTag() == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.simple_user_list_adapter, parent, false);

            holder = new ViewHolder();
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.fullname = (TextView) convertView.findViewById(R.id.fullname);
            holder.avatar = (ImageView) convertView.findViewById(R.id.image);
            // Each row gets its own placeholder, because its alpha is set for each user.
            holder.placeholder = new CirclePlaceholder();

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        User user = users.get(position);

        if(user != null) {
            holder.fullname.setText(""+user.fullname);
            holder.nickname.setText("@"+user.nickname);
            holder.placeholder.setAlpha(user.thumbUrl);
            // Without network consent no request is made.
            if (UserAgreementFragment.canIntoInternetz()) {
                Picasso.get()
                        .load(user.thumbUrl)
                        .tag(App.PICASSO_TAG)
                        .transform(CircleTransform.get())
                        .placeholder(holder.placeholder)
                        .fit()
                        .into(holder.avatar);
            }
        }

        return convertView;
    }

    static class ViewHolder {
        private TextView nickname;
        private TextView fullname;
        private ImageView avatar;
        private CirclePlaceholder placeholder;
    }
}

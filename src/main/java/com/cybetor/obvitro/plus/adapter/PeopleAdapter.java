/*
 * Shows people from a cursor, one PersonView row per record, with a name, a handle, three service
 * icons, a round avatar and a check mark for people in the selection list. newView builds a row
 * and binds it at once, and bindView rebinds a recycled row. Both go through PersonView.setCursor.
 * Each row's constructor writes the shared avatarSize field, which setCursor reads. The selected
 * list is shared by reference with whoever passed it in.
 */
package com.cybetor.obvitro.plus.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.fragment.UserAgreementFragment;
import com.cybetor.obvitro.plus.storage.PersonStorage;
import com.cybetor.obvitro.plus.utils.CircleTransform;
import com.cybetor.obvitro.plus.utils.SimCardDetection;
import com.cybetor.obvitro.plus.utils.Tools;
import com.obvitro.sdk.Person;
import com.obvitro.sdk.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The Adapter used to show Person objects.
 */
public class PeopleAdapter extends CursorAdapter {

    /**
     * Shared by all rows. Each PersonView constructor sets it from the profile_image dimension
     * before the row's first bind.
     */
    int avatarSize;
    /**
     * One transform instance is reused for every avatar request.
     */
    private static CircleTransform circleTransform = CircleTransform.get();

    ArrayList<Person> selected = new ArrayList<>();

    public PeopleAdapter(Context context, Cursor c) {
        // Passes false for autoRequery, so the adapter does not requery the cursor by itself.
        super(context, c, false);
    }

    public ArrayList<Person> selected() {
        // Returns the live list, so a caller's changes affect which rows show a check on their
        // next bind.
        return selected;
    }

    public PeopleAdapter setSelected(ArrayList<Person> selected) {
        // Null keeps the current list. Otherwise the caller's list is adopted as is, without a
        // copy.
        if(selected != null) {
            this.selected = selected;
        }
        return this;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Builds the row and binds it straight away, so a new row is filled before it is returned.
        return new PersonView(context).setCursor(cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((PersonView) view).setCursor(cursor);
    }

    /**
     * Inner class, so rows read the adapter's avatarSize and selected list directly.
     */
    public class PersonView extends RelativeLayout {
        private static final int DIVIDER_HEIGHT = 1;

        TextView username;
        TextView handle;
        ImageView obvitroSquare;
        ImageView facebookSquare;
        ImageView twitterSquare;
        ImageView avatar;
        ImageView checked;
        Paint divider;

        ColorDrawable placeholder;
        Person person;
        boolean isChina;

        public PersonView(Context context) {
            super(context);

            inflate(context, R.layout.person_row, this);
            avatarSize = getResources().getDimensionPixelSize(R.dimen.profile_image);
            username = (TextView)findViewById(R.id.username);
            handle = (TextView)findViewById(R.id.handle);
            obvitroSquare = (ImageView)findViewById(R.id.esquare);
            facebookSquare = (ImageView)findViewById(R.id.fbsquare);
            twitterSquare = (ImageView)findViewById(R.id.twitsquare);
            avatar = (ImageView)findViewById(R.id.avatar);
            checked = (ImageView)findViewById(R.id.check);

            // Grey fill shown while the avatar loads. Its alpha is reset on every bind.
            placeholder = new ColorDrawable(getContext().getResources().getColor(R.color.txt_greyed));
            // The bottom padding includes DIVIDER_HEIGHT, so content stays clear of the line drawn
            // in dispatchDraw.
            setPadding(
                    getResources().getDimensionPixelSize(R.dimen.margin_normal),
                    getResources().getDimensionPixelSize(R.dimen.margin_normal),
                    getResources().getDimensionPixelSize(R.dimen.margin_big),
                    getResources().getDimensionPixelSize(R.dimen.margin_normal) + DIVIDER_HEIGHT
                    );

            divider = new Paint();
            divider.setColor(getResources().getColor(R.color.black));
            divider.setStrokeWidth(DIVIDER_HEIGHT);

            // Read once when the row is built and reused on every later bind.
            isChina = SimCardDetection.isChina();
        }

        public PersonView setCursor(Cursor cursor) {
            person = PersonStorage.Table.fromCursor(cursor, person);
            // Null or empty names show as blank text.
            username.setText(!TextUtils.isEmpty(person.fullname)? person.fullname: "");
            handle.setText(!TextUtils.isEmpty(person.nickname)? person.nickname : "");

            boolean obvitro = false;
            boolean facebook = false;
            boolean twitter = false;

            // The service type decides which icons are lit. An empty or unrecognised type leaves
            // all three inactive.
            if (!TextUtils.isEmpty(person.serviceType)) {
                if("obvitro".equals(person.serviceType)) {
                    obvitro = true;
                    // Only obvitro entries carry linked facebook and twitter flags; the other types
                    // mark just their own service.
                    facebook = person.facebook;
                    twitter = person.twitter;
                } else if ("facebook".equals(person.serviceType)) {
                    facebook = true;
                } else if ("twitter".equals(person.serviceType)) {
                    twitter = true;
                }
            }

            obvitroSquare.setImageResource(obvitro?R.drawable.upload_tagfriends_obvitro:R.drawable.upload_tagfriends_obvitro_inactive);
            facebookSquare.setImageResource(facebook?R.drawable.upload_tagfriends_fb:R.drawable.upload_tagfriends_fb_inactive);
            twitterSquare.setImageResource(twitter?R.drawable.upload_tagfriends_tw:R.drawable.upload_tagfriends_tw_inactive);

            String url = Utils.getSquareThumbnail(avatarSize, person.thumbUrl, person.file_id);
            placeholder.setAlpha(Tools.stringToAlpha(url));
            // Without network consent no request is made, and the avatar view is left as it is.
            if (UserAgreementFragment.canIntoInternetz()) {
                Picasso.get()
                        .load(url)
                        .tag(App.PICASSO_TAG)
                        .placeholder(placeholder)
                        .transform(circleTransform)
                        .into(avatar);
            }

            // Membership is decided by Person.equals, through ArrayList.contains.
            boolean isChecked = selected.contains(person);
            // INVISIBLE rather than GONE keeps the check's space, so the row layout does not
            // shift.
            checked.setVisibility(isChecked ? VISIBLE : INVISIBLE);

            // isChina never changes for a row, so once the icons are hidden they stay hidden on
            // every rebind.
            if (isChina) {
                obvitroSquare.setVisibility(GONE);
                facebookSquare.setVisibility(GONE);
                twitterSquare.setVisibility(GONE);
            }
            return this;
        }

        public Person person() {
            return person;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // The line is drawn after the children, so it sits on top of them, on the last pixel
            // row, inside the padding reserved for it.
            super.dispatchDraw(canvas);
            canvas.drawLine(0, getHeight() - DIVIDER_HEIGHT, getWidth(), getHeight() - DIVIDER_HEIGHT, divider);
        }
    }
}

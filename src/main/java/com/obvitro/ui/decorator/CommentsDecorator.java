/*
 * Runs the comment bar under a photo's comment list. It inflates the input layout, pre-fills it
 * for replies, enables the send button only for non-blank text, and posts the typed text on the
 * event bus when sent. Typing "@" and a partial name opens a mention popup. The popup is filled
 * first from users already mentioned on the photo and, past two characters, from a user search
 * request whose shared tag lets each new search cancel the last. Between onEnterScope and
 * onExitScope it listens to the photo observable and the shared request queue. It hides the input
 * unless the photo passes the NSFW check or belongs to the current user, and it finishes the
 * activity when a DELETE for this photo reports status 2. onEnterScope must run first, because
 * later calls rely on photoId and photoObservable.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cybetor.obvitro.plus.App;
import com.cybetor.obvitro.plus.R;
import com.cybetor.obvitro.plus.adapter.SimpleUserListAdapter;
import com.cybetor.obvitro.plus.bus.OnRefreshEvent;
import com.cybetor.obvitro.plus.bus.OnTap;
import com.cybetor.obvitro.plus.tasks.DeletePhotoTask;
import com.cybetor.obvitro.plus.utils.Debounce;
import com.cybetor.obvitro.plus.utils.NSFW;
import com.cybetor.obvitro.plus.utils.Tools;
import com.cybetor.obvitro.plus.utils.Track;
import com.cybetor.obvitro.plus.utils.UniqueArrayList;
import com.cybetor.obvitro.plus.widgets.Advice;
import com.obvitro.activity.BaseActivity;
import com.obvitro.chips.Linkify;
import com.obvitro.events.OnTapPhoto;
import com.obvitro.holdem.GenericAdapter;
import com.obvitro.mjolnir.ListRequest;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservablePhoto;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.ModelUtils;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import mortar.MortarScope;

/**
 * Registers itself three ways: as the input's text watcher for autocomplete, as a listener on the
 * app-wide request queue for errors and deletes, and as a listener on the photo observable for
 * visibility and mention data.
 */
public class CommentsDecorator extends BindableDeco implements TextWatcher, ObservableRequestQueue.Listener, AbstractObservableData.ObservableDataListener<Photo> {

    /**
     * Every search request carries this tag, so App.queue.cancelAll drops any search still pending
     * before a newer one is queued.
     */
    private static final String AUTOCOMPLETE_REQUEST_TAG = "AUTOCOMPLETE_REQUEST_TAG";
    private static final int DURATION = 10000;

    @BindView(R.id.recycler) RecyclerView recycler;
    /**
     * Declared nullable, and several methods check it before use, but onTakeView, onSendTap and
     * the popup code use it directly.
     */
    @BindView(R.id.comment_input_field) @Nullable EditText commentInput;
    @BindView(R.id.interaction) @Nullable View sendComment;
    String photoId;
    ObservablePhoto photoObservable;
    ListPopupWindow popup;
    Resources resources = App.the().getResources();



    /**
     * Becomes true after a standalone "@", so an empty partial name still keeps the popup open.
     * Becomes false again once a non-name character is typed.
     */
    private boolean autoCompleting = false;
    /**
     * The text after "@" up to the cursor. insertSelectedUser relies on it to find the span it
     * replaces.
     */
    private String autoCompletingString = "";
    private SimpleUserListAdapter userAdapter = new SimpleUserListAdapter(false);
    /**
     * Replaced on every photo update. It supplies the first suggestions and is prepended to search
     * results.
     */
    private UniqueArrayList<User> mentionedUsers = new UniqueArrayList<>();
    /**
     * Holds only the most recent search response, because each response clears it.
     */
    private UniqueArrayList<User> fetchedUsers = new UniqueArrayList<>();
    /**
     * Retry counter for the runnable below; requestKeyboard resets it to 0 before each attempt.
     */
    int requestKeyboardRunnableTimeout = 0;
    private Runnable requestKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            // The keyboard can only be shown once the field is attached. Until then the runnable
            // reposts itself every 100 ms. The counter runs from 0 to 11, so there is one
            // immediate try and at most 11 retries, about 1.1 s in total.
            if (commentInput != null && ViewCompat.isAttachedToWindow(commentInput)) {
                Tools.showKeyboard(commentInput);
            } else {
                if (requestKeyboardRunnableTimeout > 10) // try for a second
                    return;

                requestKeyboardRunnableTimeout++;

                if (commentInput != null)
                    commentInput.postDelayed(this, 100);
            }
        }
    };



    @Override protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);

        // The photo id comes from the decorated screen's arguments and keys both the observable
        // and every later id check.
        photoId = getDecorated().getArguments().getString("NavIntent.key.photoId");
        photoObservable = ObservablePhoto.get(photoId);
        photoObservable.addListener(this);

        // Both registrations are undone in onExitScope, in the same order.
        App.queue.registerListener(this);
    }

    @Override public void onTakeView(View view, Bundle savedViewState) {
        view.findViewById(R.id.recycler).setFocusableInTouchMode(true);

        ViewStub commentInputStub = view.findViewById(R.id.extras_stub);
        // The input layout is inflated into the stub before super.onTakeView, so the input views
        // are already in the hierarchy when the base class handles the view.
        commentInputStub.setLayoutResource(R.layout.comment_input);
        commentInputStub.inflate();

        super.onTakeView(view, savedViewState);

        if (App.the().hasAccount()) {

            commentInput.addTextChangedListener(this);

            // Pre-filling only on a fresh view keeps a restored view from getting the reply text
            // or keyboard a second time.
            if (savedViewState == null) {
                String replyTo = getDecorated().getArguments().getString("NavIntent.key.replyTo");
                if(!TextUtils.isEmpty(replyTo)) {
                    insertCommentAtCursor(replyTo);
                } else if(getDecorated().getArguments().getBoolean("NavIntent.key.showKeyboard")) {
                    // The flag is cleared in the arguments themselves, so a later recreation of
                    // the view does not pop the keyboard again.
                    getDecorated().getArguments().putBoolean("NavIntent.key.showKeyboard", false);
                    requestKeyboard();
                }
            }

            // Sets the button for whatever text is present, since no text change may follow.
            updateSendCommentState();
        } else {
            // without an account the whole comment bar is hidden
            view.findViewById(com.obvitro.addon.R.id.bottom).setVisibility(View.GONE);
        }

    }

    @Override public void onDropView(View view) {
        if (commentInput != null)
            commentInput.removeTextChangedListener(this);

        // Drops the popup along with its anchor and listener. The next showPopup then builds a new
        // one anchored to the current input.
        if (popup != null) {
            popup.setAnchorView(null);
            popup.setAdapter(null);
            popup.setOnItemClickListener(null);
            popup = null;
        }

        super.onDropView(view);
    }

    @Override protected void onExitScope() {
        photoObservable.removeListener(this);
        App.queue.unregisterListener(this);
        super.onExitScope();
    }

    @Subscribe
    public void onRefreshEvent(OnRefreshEvent event) {
        if (recycler != event.recyclerView) {
            return; // not our view
        }

        // Only refreshes that come from this decorator's own recycler reload the photo.
        photoObservable.refresh();
    }

    @Subscribe public void onReplyTap(OnTap.Comment event) {
        // Only action 2 events for this same photo id are handled; taps from other photos' lists
        // are ignored.
        if (event.action != 2) return;

        if(photoId == null || !photoId.equals(event.getBundle().getString("NavIntent.key.photoId"))) {
            return;
        }

        Comment comment = event.getData();

        if(App.the().hasAccount()) {
            String activeUserId = App.the().account().user.id;
            ArrayList<String> usersToTag = new ArrayList<>();

            // Collects every other mentioned user as a tag, skipping the current user and users
            // without a nickname.
            for(User user : comment.mentionedUsers) {
                if (!TextUtils.isEmpty(user.nickname) && !user.id.equals(activeUserId)) {
                    // mentioned users get tagged for the reply
                    usersToTag.add("@"+user.nickname);
                }
            }

            String tagString = TextUtils.join(" ", usersToTag);
            // Example: a comment by ann that mentions bob and the current user gives "@ann " and
            // tagString "@bob". The text becomes "@ann @bob " with selection 5..9 over "@bob", so
            // typing replaces the extra tags.
            String selectedUserTag = "@" + comment.user.nickname + " ";

            if (TextUtils.isEmpty(tagString)) {
                // With no extra tags, only the author's tag is added, at the cursor, and existing
                // text is kept. The other branch replaces the whole input.
                insertCommentAtCursor(selectedUserTag);
            } else {
                final int start = selectedUserTag.length();
                final int end = start + tagString.length();
                insertCommentWithSelection(selectedUserTag + tagString + " ", start, end);
            }
        }
    }

    @Override public void setupRecycler(RecyclerView recycler, WrapAdapter adapter, GenericAdapter groupAdapter) {
        // Looks the observable up again from photoId; comments are shown in reverse order.
        photoObservable = ObservablePhoto.get(photoId);
        adapter.setIsReverseOrder(true);
    }

    @Subscribe
    public void onPhotoCommentButtonTap(OnTapPhoto event) {
        // Only action 13 taps open the keyboard.
        if (event.action != 13) return;

        requestKeyboard();
    }

    /**
     * Called for every request in the shared queue, so each check first matches the request to
     * this photo's id.
     */
    @Override
    public void onStatusUpdate(Request request, int status, Object obj) {

        // show a 404 advice if the request for this photo fails with a 404
        if (status == 1 && request instanceof MjolnirRequest
                && photoId.equals(((MjolnirRequest) request).getRequestBuilder().metaTag())
                && obj instanceof VolleyError) {

            VolleyError err = (VolleyError)obj;

            // Only a 404 response shows the advice, and only while the Debounce gate with this key
            // and 12000 ms returns false.
            if (err.networkResponse != null && err.networkResponse.statusCode == 404 && request != null) {
                // avoid omg clouds spam
                if (!Debounce.d("MainActivity.AdviceCat.Limit", 12000L)) {
                    Advice.AcidCat().throwsUp(err);
                }
            }
        }

        // if the user deletes this photo we need to close the detail activity
        if (request != null && request.getUrl() != null && request.getUrl().contains(photoId)
                && request.getMethod() == Request.Method.DELETE && status == 2) {
            // A DELETE whose URL contains the photo id also needs a request builder with a meta
            // tag before the activity is closed.
            if (request instanceof MjolnirRequest
                    && ((MjolnirRequest) request).getRequestBuilder() != null
                    && ((MjolnirRequest) request).getRequestBuilder().metaTag() != null) {
                goBack();
            }
        }
    }

    private void checkIfDeleted() {
        // Finishes the screen if DeletePhotoTask has recorded this photo id among its deleted
        // ones.
        if (DeletePhotoTask.deletedPhotosId.contains(photoId)) {
            goBack();
        }
    }

    private void goBack() {
        // Resolves the activity from the decorated view's context. If none is found, nothing is
        // closed.
        Activity activity = BaseActivity.findActivity(getDecorated().view().getContext());
        if (activity != null) {
            activity.finish();
        }
    }

    @Override public void onDataUpdate(Photo photo) {
        // Null views throw here and the exception is swallowed, so the mention list below still
        // updates.
        try {
            if (NSFW.isSafe(photo) || App.isSelf(photo.user)) {
                commentInput.setVisibility(View.VISIBLE);
                sendComment.setVisibility(View.VISIBLE);
            } else {
                commentInput.setVisibility(View.INVISIBLE);
                sendComment.setVisibility(View.INVISIBLE);
            }
        } catch (NullPointerException e) {
        }

        // Recomputed from each photo update, so mention suggestions follow the latest comments.
        mentionedUsers = ModelUtils.getPhotoMentionedUsers(photo);
    }

    @OnClick(R.id.interaction) public void onSendTap(View v) {
        String text = commentInput.getText().toString();
        // The text is not sent here; it is posted with the screen's arguments for a bus subscriber
        // to send.
        bus.post(new OnTap.Comment.Send(getDecorated().getArguments(), v, text));
        commentInput.getText().clear();
        Tools.hideKeyboard(commentInput);
        // Waits 300 ms before scrolling to the last item; failures such as a missing adapter are
        // ignored.
        recycler.postDelayed(new Runnable() {
            @Override public void run() {
                try {
                    recycler.smoothScrollToPosition(recycler.getAdapter().getItemCount()-1);
                } catch (Throwable t) {}
            }
        }, 300);
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Empty text closes the popup without touching the autocomplete state.
            if (s.length() == 0) {
                dismissPopup();
                return;
            }

            // Any pending search is cancelled on every edit, so a slower stale response cannot
            // overwrite newer suggestions.
            App.queue.cancelAll(AUTOCOMPLETE_REQUEST_TAG);
            // Only the last character of the whole text is checked, not the character at the
            // cursor.
            char lastChar = s.charAt(s.length() - 1);

            // a character that can't be part of a nickname ends the autocompletion
            if (!Character.isLetterOrDigit(lastChar) && lastChar != '@') {
                autoCompleting = false;
                autoCompletingString = "";
                dismissPopup();
                return;
            }

            // check if the current tag should be displayed directly
            if (lastChar == '@' && (s.length() == 1 || s.charAt(s.length() - 2) == ' ')) {
                // A standalone "@" shows all mentioned users unfiltered, with an empty partial.
                autoCompleting = true;
                autoCompletingString = "";
                userAdapter.setUsers(mentionedUsers);
                showPopup();
                return;
            }

            // Extracts the name fragment that ends at the selection end, for example "jo" from "hi
            // @jo".
            autoCompletingString = getAutoCompletingString(s.toString(), commentInput.getSelectionEnd());
            if (TextUtils.isEmpty(autoCompletingString) && !autoCompleting) {
                return;
            }

            // short strings are filtered locally,
            // longer ones also fetch new results
            if (!TextUtils.isEmpty(autoCompletingString) && autoCompletingString.length() <= 2) {
                userAdapter.setUsers(filter(autoCompletingString, mentionedUsers));
            }

            showPopup();

            // From three characters on, such as "joh", local and previously fetched users are
            // shown at once and a fresh search is queued. With an empty partial in autocomplete
            // mode, an empty list closes the popup.
            if (autoCompletingString.length() > 2) {
                userAdapter.setUsers(filter(autoCompletingString, mentionedUsers, fetchedUsers));

                autocompleteRequest(autoCompletingString);
            } else if (userAdapter.getCount() == 0) {
                dismissPopup();
            }
        } catch (Exception e) {
        }
    }

    @Override public void afterTextChanged(Editable s) {
        // Text is capped at 800 characters. The delete re-enters this watcher, where the length is
        // then exactly 800 and the delete removes nothing.
        if (s.length() >= 800) {
            s.delete(800, s.length());
        }

        updateSendCommentState();
    }

    public void dismissPopup() {
        // Dismisses only a popup whose list is attached, that is, one currently shown.
        if (popup != null && popup.getListView() != null && ViewCompat.isAttachedToWindow(popup.getListView())) {
            popup.dismiss();
        }
    }

    public void showPopup() {
        // The popup is built once and reused. Its offset is recomputed on every show, and any
        // exception from showing is swallowed.
        if (popup == null) {
            popup = new ListPopupWindow(App.the());
            popup.setAnchorView(commentInput);

            popup.setContentWidth(resources.getDimensionPixelSize(R.dimen.comments_auto_complete));

            popup.setAdapter(userAdapter);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Replaces the typed partial with the chosen nickname, then logs the
                        // position and closes the popup.
                        insertSelectedUser(((User) userAdapter.getItem(position)).nickname);
                    } catch (NullPointerException err) {
                    }

                    new Track.Event("comment user suggestion selected")
                            .position(position).send();

                    popup.dismiss();
                }
            });
        }

        try {
            popup.setHorizontalOffset(calculateOffset());
            popup.show();
        } catch (Exception e){
        }
    }

    private int calculateOffset() {
        // find the last @ before the cursor
        String text = commentInput.getText().toString();
        // Example: text "hi @jo" with the cursor at 6 finds "@" at index 3, so the popup lines up
        // with that character. With no "@", lastIndexOf gives -1, which is clamped to 0, the text
        // start.
        int cursor = Math.min(text.length(), commentInput.getSelectionStart());
        if (!TextUtils.isEmpty(text) && cursor <= text.length() && cursor >= 0) {
            int at = text.substring(0, cursor).lastIndexOf('@');
            cursor = Math.max(0, at);
        }

        Layout layout = commentInput.getLayout();
        // Before the field has been laid out there is no layout, so the popup stays at offset 0.
        if (layout == null)
            return 0;

        int line = layout.getLineForOffset(cursor);
        int baseLine = layout.getLineBaseline(line);
        int ascent = layout.getLineAscent(line);
        // Only this x position of the character in pixels is returned.
        float desiredWidth = layout.getPrimaryHorizontal(cursor);

        return (int) desiredWidth;
    }

    public void insertCommentAtCursor(String newComment) {
        // Splits the text at the selection start, inserts there, and leaves the cursor right after
        // the inserted text.
        int cursorPosition = commentInput.getSelectionStart();
        String first = commentInput.getText().toString().substring(0, cursorPosition);
        String last = commentInput.getText().toString().substring(cursorPosition);

        commentInput.setText(first + newComment + last);
        commentInput.setSelection(first.length() + newComment.length());
        requestKeyboard();
    }

    public void insertCommentWithSelection(String newComment, int start, int end) {
        // Replaces the whole text, then selects start..end so the reply's extra tags can be typed
        // over.
        Editable et = commentInput.getEditableText();
        et.clear();
        et.append(newComment);
        commentInput.setSelection(start, end);
        requestKeyboard();
    }

    private void requestKeyboard() {
        // Resetting the counter gives each request its own full second of retries.
        requestKeyboardRunnableTimeout = 0;
        requestKeyboardRunnable.run();
    }

    public String getAutoCompletingString(String text, int cursorPosition) {
        // Returns null for a cursor outside the text and "" when no match qualifies.
        if (cursorPosition >= 0 && cursorPosition <= text.length()) {
            String autoString = "";

            // Only text up to the cursor is matched, so a qualifying match must reach exactly to
            // the cursor. For example, in "hi @jo" with the cursor at 6, group 1 spans 4..6 and
            // "jo" is returned.
            Matcher m = Linkify.USER_REGEX.matcher(text.substring(0, cursorPosition));

            while (m.find()) {
                autoString = m.group(1);

                if (m.start(1) <= cursorPosition && m.end(1) >= cursorPosition) {
                    return autoString;
                }
            }

            return "";
        }

        return null;
    }

    private UniqueArrayList<User> filter(String autoCompletingString, UniqueArrayList<User>... list) {
        // Merges the given lists in argument order, so earlier lists keep their users first in the
        // result.
        UniqueArrayList<User> possibleUsers = new UniqueArrayList<>();

        for(UniqueArrayList<User> p : list) {
            possibleUsers.addAll(p);
        }

        UniqueArrayList<User> userList = new UniqueArrayList<>();
        for (User user : possibleUsers) {
            // Case-insensitive substring match, using Locale.US, against the nickname or the full
            // name. Null users and empty names never match.
            if (user != null &&
                    ((!TextUtils.isEmpty(user.nickname)
                            && user.nickname.toLowerCase(Locale.US).contains(autoCompletingString.toLowerCase(Locale.US))) ||
                            (!TextUtils.isEmpty(user.fullname)
                                    && user.fullname.toLowerCase(Locale.US).contains(autoCompletingString.toLowerCase(Locale.US))))) {
                userList.add(user);
            }
        }
        return userList;
    }

    public void insertSelectedUser(String nickname) {
        String currentString = commentInput.getText().toString();

        if (autoCompletingString.length() > 0) {
            // Replaces only the "@partial" that ends at the cursor.
            int cursor = commentInput.getSelectionEnd();
            // The search starts where "@" would sit if the partial ended at the cursor. In "hi
            // @jo" with the cursor at 6 it starts at 3, finds "@jo", and the text becomes "hi
            // @john " plus whatever followed. If nothing is found, the text is kept.
            int at = currentString.lastIndexOf("@" + autoCompletingString, cursor - autoCompletingString.length() - 1);
            if (at >= 0) {
                commentInput.setText(currentString.substring(0, at) + "@" + nickname + " "
                        + currentString.substring(at + autoCompletingString.length() + 1));
            }
        } else {
            // With an empty partial, the "@" was the last character typed, so the nickname is
            // appended at the end.
            commentInput.setText(currentString + nickname + " ");
        }

        // The cursor always ends up at the end of the text.
        commentInput.setSelection(commentInput.getText().length());
    }

    private void updateSendCommentState() {
        if (sendComment != null) {
            boolean enabled = false;
            try {
                // Enabled only for text with a non-whitespace character; any exception leaves the
                // button disabled.
                enabled = (commentInput != null && commentInput.getText() != null && commentInput.getText().toString().trim().length() > 0);
            } catch (Throwable t) { /* ignored */
            }
            sendComment.setEnabled(enabled);
        }
    }

    private void autocompleteRequest(final String mention) {
        App.queue.cancelAll(AUTOCOMPLETE_REQUEST_TAG);

        // Under three characters, only the cancellation happens and no search is sent.
        if (mention.length() < 3) {
            return;
        }

        // The search runs with the current account; no error listener is given.
        RequestBuilder userSearch = ObviTro.userSearch(mention).with(App.the().account());
        ListRequest searchRequest = new ListRequest(userSearch, User.class,
                new Response.Listener<List>() {
                    @Override
                    public void onResponse(List response) {
                        final ArrayList<User> users = (ArrayList<User>) response;
                        if (users != null) {
                            // Each response replaces the fetched list entirely.
                            fetchedUsers.clear();
                            fetchedUsers.addAll(users);

                            // mentioned users go first
                            users.addAll(0, filter(mention, mentionedUsers));

                            // Copies the combined list, mentioned matches first, into the
                            // adapter's list type.
                            UniqueArrayList<User> u = new UniqueArrayList<>();
                            u.addAll(users);

                            userAdapter.setUsers(u);
                            showPopup();
                        }
                    }
                }, null);

        searchRequest.setTag(AUTOCOMPLETE_REQUEST_TAG);
        App.queue.add(searchRequest);
    }

    @OnEditorAction(R.id.comment_input_field) public boolean onEditorAction(EditText et, int actionId, KeyEvent event) {
        // Only the IME send action is handled; other actions return false and keep their default
        // handling.
        if (EditorInfo.IME_ACTION_SEND == actionId) {
            // the send button's rule: nothing is sent while it is disabled (a blank comment)
            if (sendComment != null && !sendComment.isEnabled()) return true;
            // Returns true even when blocked, so the send key is consumed.
            onSendTap(sendComment);
            return true;
        }
        return false;
    }

    @Subscribe public void onActivityStop(BaseActivity.OnStop stop) {
        try {
            // Closes the popup when the activity stops, so it does not outlive the screen.
            dismissPopup();
        } catch (Exception e) { /* ignored */ }
    }

}

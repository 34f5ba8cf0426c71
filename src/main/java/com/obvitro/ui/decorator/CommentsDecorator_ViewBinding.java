/*
 * Connects CommentsDecorator's fields and callbacks to views found by id in a source view. Editor
 * actions from the input field go to onEditorAction, and clicks on the interaction view go to
 * onSendTap through a debouncing listener. unbind nulls the target's view fields and removes both
 * listeners, and it works only once.
 */
package com.obvitro.ui.decorator;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

public class CommentsDecorator_ViewBinding implements Unbinder {
  private CommentsDecorator target;

  private View commentInputView;

  private View interactionView;

  @UiThread
  public CommentsDecorator_ViewBinding(final CommentsDecorator target, View source) {
    this.target = target;

    // findRequiredView fails with an exception naming the field or method when the id is missing
    // from the source.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.comment_input_field, "method 'onEditorAction'");
    target.commentInput = Utils.castView(view, R.id.comment_input_field, "field 'commentInput'", EditText.class);
    // Keeps its own reference, because unbind must still remove the listener after the target's
    // field is nulled.
    commentInputView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.onEditorAction(Utils.castParam(textView, "onEditorAction", 0, "onEditorAction", 0, EditText.class), actionId, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.interaction, "method 'onSendTap'");
    target.sendComment = view;
    interactionView = view;
    // The debouncing listener drops rapid repeat clicks, so one tap does not post the comment
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSendTap(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentsDecorator target = this.target;
    // Calling unbind a second time throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.commentInput = null;
    target.sendComment = null;

    ((TextView) commentInputView).setOnEditorActionListener(null);
    commentInputView = null;

    interactionView.setOnClickListener(null);
    interactionView = null;
  }
}

/*
 * Binds one tag row for InlineTagsDecorator's holder. The input container, the input editor and
 * the output views go into the holder's fields. Each edit of the input is forwarded to
 * onTextChanged and then onAfterTextChanged, and debounced taps on the output container go to
 * onTapRemove. The views that received listeners are also kept in this binding, so unbind() can
 * detach them after the holder's fields are cleared.
 */
package com.obvitro.ui.decorator;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;
import com.obvitro.ui.view.SelectionListenerEditText;

/**
 * Binds a tag row's input and output views, the tap that removes a finished tag and the text
 * watcher that updates the hint and the typed value; unbind() undoes them.
 */
public class InlineTagsDecorator$TagIOHolder_ViewBinding implements Unbinder {
  private InlineTagsDecorator.TagIOHolder target;

  private View tagsInputView;

  private TextWatcher tagsInputTextWatcher;

  private View tagsOutputContainerView;

  @UiThread
  public InlineTagsDecorator$TagIOHolder_ViewBinding(final InlineTagsDecorator.TagIOHolder target, View source) {
    this.target = target;

    View view;
    target.tagsInputContainer = Utils.findRequiredView(source, R.id.tags_input_container, "field 'tagsInputContainer'");
    // Found once and used for both the field and the watcher; castView throws
    // IllegalStateException if the view is not a SelectionListenerEditText.
    view = Utils.findRequiredView(source, R.id.tags_input, "field 'tagsInput' and method 'onTextChanged'");
    target.tagsInput = Utils.castView(view, R.id.tags_input, "field 'tagsInput'", SelectionListenerEditText.class);
    tagsInputView = view;
    tagsInputTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Passes all four change arguments through: the text, the start index, the length replaced
        // and the length inserted.
        target.onTextChanged(p0, p1, p2, p3);
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable p0) {
        // Runs after the change is applied, with the Editable itself; any edit made to it there
        // runs the watcher again.
        target.onAfterTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(tagsInputTextWatcher);
    target.tagsOutput = Utils.findRequiredViewAsType(source, R.id.tags_output, "field 'tagsOutput'", TextView.class);
    // The same view serves as the holder's field and as the tap target that removes the tag.
    view = Utils.findRequiredView(source, R.id.tags_output_container, "field 'tagsOutputContainer' and method 'onTapRemove'");
    target.tagsOutputContainer = view;
    tagsOutputContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapRemove();
      }
    });
  }

  @Override
  public void unbind() {
    InlineTagsDecorator.TagIOHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared first; the listeners are detached below through this binding's own
    // references, which are still set.
    target.tagsInputContainer = null;
    target.tagsInput = null;
    target.tagsOutput = null;
    target.tagsOutputContainer = null;

    ((TextView) tagsInputView).removeTextChangedListener(tagsInputTextWatcher);
    tagsInputTextWatcher = null;
    tagsInputView = null;
    tagsOutputContainerView.setOnClickListener(null);
    tagsOutputContainerView = null;
  }
}

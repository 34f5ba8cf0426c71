/*
 * Wires a MultiComposeUIDecorator to its inflated layout through Butter Knife. The constructor
 * looks up eighteen required views into the target's fields. It then attaches a debounced click
 * listener to seven views, a text watcher to the caption editor and a checked-change listener to
 * the market switch, each forwarding to a method on the target. The views carrying listeners are
 * kept in this object's own fields so unbind can detach exactly what the constructor attached, and
 * unbind works only once per binding.
 */
package com.obvitro.ui.decorator;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.plus.R;

/**
 * Binds the multi compose screen's views, sends the taps of the edit, location, tag, caption and market rows
 * to onClick, caption edits to onTextChanged and the market switch to onMarketSwitch.
 */
public final class MultiComposeUIDecorator_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null state is what makes a second unbind throw.
   */
  private MultiComposeUIDecorator target;

  /**
   * Same order as the ids array in the constructor; kept only so unbind can clear each click
   * listener.
   */
  private View[] clicked;

  /**
   * Holds the same EditText the watcher was added to, so the removal in unbind hits that view even
   * if target.etCaption is reassigned later.
   */
  private TextView caption;

  private TextWatcher captionWatcher;

  private CompoundButton market;

  @UiThread
  public MultiComposeUIDecorator_ViewBinding(final MultiComposeUIDecorator target, View source) {
    this.target = target;
    // Each lookup throws if the id is missing from source or the view is not of the given class;
    // the quoted string names the field in that error message.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.contentParent = Utils.findRequiredViewAsType(source, R.id.content_parent, "field 'contentParent'", LinearLayout.class);
    target.editButton = Utils.findRequiredViewAsType(source, R.id.btn_edit, "field 'editButton'", Button.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", View.class);
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'viewSwitcher'", ViewSwitcher.class);
    target.tvCaption = Utils.findRequiredViewAsType(source, R.id.tv_caption, "field 'tvCaption'", TextView.class);
    target.etCaption = Utils.findRequiredViewAsType(source, R.id.et_caption, "field 'etCaption'", EditText.class);
    target.tvTagsCounter = Utils.findRequiredViewAsType(source, R.id.tv_tags_counter, "field 'tvTagsCounter'", TextView.class);
    target.tvTags = Utils.findRequiredViewAsType(source, R.id.tv_manage_tags, "field 'tvTags'", TextView.class);
    target.tvTagsList = Utils.findRequiredViewAsType(source, R.id.tv_manage_tags_list, "field 'tvTagsList'", TextView.class);
    target.tagsPB = Utils.findRequiredViewAsType(source, R.id.tags_progress_bar, "field 'tagsPB'", ProgressBar.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.tvLocationDescription = Utils.findRequiredViewAsType(source, R.id.tv_location_description, "field 'tvLocationDescription'", TextView.class);
    target.removeLocation = Utils.findRequiredViewAsType(source, R.id.iv_remove_location, "field 'removeLocation'", View.class);
    target.tvSellOnMarket = Utils.findRequiredViewAsType(source, R.id.tv_sell_on_market, "field 'tvSellOnMarket'", TextView.class);
    target.marketSwitch = Utils.findRequiredViewAsType(source, R.id.switch_market, "field 'marketSwitch'", Switch.class);
    target.btnSellOnMarket = Utils.findRequiredViewAsType(source, R.id.btn_sell_on_market, "field 'btnSellOnMarket'", View.class);
    target.btnInfo = Utils.findRequiredViewAsType(source, R.id.iv_info, "field 'btnInfo'", View.class);

    // Seven views share the single onClick handler, which must tell them apart by the clicked
    // view's id; btn_tag and btn_location are looked up here only and are not stored on the
    // target.
    int[] ids = {R.id.btn_edit, R.id.iv_remove_location, R.id.btn_tag, R.id.btn_location, R.id.tv_caption, R.id.btn_sell_on_market, R.id.iv_info};
    clicked = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      clicked[i] = Utils.findRequiredView(source, ids[i], "method 'onClick'");
      // The debouncing listener drops a tap that arrives while an earlier one is still pending, so
      // a quick double tap reaches onClick once.
      clicked[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    caption = target.etCaption;
    captionWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every edit but passes no text, so the target must read etCaption itself; the
        // before and after hooks are left empty.
        target.onTextChanged();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    caption.addTextChangedListener(captionWatcher);

    market = target.marketSwitch;
    market.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Casts the sender back to Switch, failing with a message naming onCheckedChanged and
        // onMarketSwitch if it is some other CompoundButton; the checked flag p1 is not passed on,
        // so the target reads it from the switch.
        target.onMarketSwitch(Utils.castParam(p0, "onCheckedChanged", 0, "onMarketSwitch", 0, Switch.class));
      }
    });
  }

  @Override
  public void unbind() {
    MultiComposeUIDecorator target = this.target;
    // Because target is nulled before anything is detached, a repeated call throws here instead of
    // touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each holder after detaching drops the binding's references to the views and to the
    // anonymous listeners, which capture target.
    for (View view : clicked) view.setOnClickListener(null);
    clicked = null;
    caption.removeTextChangedListener(captionWatcher);
    captionWatcher = null;
    caption = null;
    market.setOnCheckedChangeListener(null);
    market = null;
  }
}

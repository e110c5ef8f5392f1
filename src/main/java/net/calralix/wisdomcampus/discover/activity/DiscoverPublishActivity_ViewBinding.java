/*
 * Binds eighteen views from the discover publish layout into fields of DiscoverPublishActivity,
 * and clears them again. The constructor finds each id under a root view and casts it to the
 * field's declared class. The one-argument form uses the activity window's decor view as that
 * root, so the content view must already be set. unbind nulls every field so the activity drops
 * its view references, and a second call on the same binding throws.
 */
package net.calralix.wisdomcampus.discover.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.DisabledScrollListView;

public class DiscoverPublishActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled. unbind sets it to null, which marks this binding as spent.
   */
  private DiscoverPublishActivity target;

  @UiThread
  public DiscoverPublishActivity_ViewBinding(DiscoverPublishActivity target) {
    // Uses the decor view so the lookups cover the whole window. It only works after
    // setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DiscoverPublishActivity_ViewBinding(DiscoverPublishActivity target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of another class fails with an error naming
    // the field.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    // The sortable photo grid is bound with its library type, so the layout must declare exactly
    // that widget at snpl_photos.
    target.snplPhotos = Utils.findRequiredViewAsType(source, R.id.snpl_photos, "field 'snplPhotos'", BGASortableNinePhotoLayout.class);
    target.tvAddTheme = Utils.findRequiredViewAsType(source, R.id.tv_add_theme, "field 'tvAddTheme'", TextView.class);
    target.ivUrlLogo = Utils.findRequiredViewAsType(source, R.id.iv_url_logo, "field 'ivUrlLogo'", ImageView.class);
    target.ivUrlClear = Utils.findRequiredViewAsType(source, R.id.iv_url_clear, "field 'ivUrlClear'", ImageView.class);
    target.tvUrlDesc = Utils.findRequiredViewAsType(source, R.id.tv_url_desc, "field 'tvUrlDesc'", TextView.class);
    target.rlUrlView = Utils.findRequiredViewAsType(source, R.id.rl_url_view, "field 'rlUrlView'", RelativeLayout.class);
    // dslv_doc must be the app's own DisabledScrollListView, not a plain ListView, or the cast
    // fails.
    target.dslvDoc = Utils.findRequiredViewAsType(source, R.id.dslv_doc, "field 'dslvDoc'", DisabledScrollListView.class);
    // Picture, link and document each bind an icon, a label and a containing RelativeLayout,
    // always in that order.
    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
    target.tvPic = Utils.findRequiredViewAsType(source, R.id.tv_pic, "field 'tvPic'", TextView.class);
    target.rlPic = Utils.findRequiredViewAsType(source, R.id.rl_pic, "field 'rlPic'", RelativeLayout.class);
    target.ivUrl = Utils.findRequiredViewAsType(source, R.id.iv_url, "field 'ivUrl'", ImageView.class);
    target.tvUrl = Utils.findRequiredViewAsType(source, R.id.tv_url, "field 'tvUrl'", TextView.class);
    target.rlUrl = Utils.findRequiredViewAsType(source, R.id.rl_url, "field 'rlUrl'", RelativeLayout.class);
    target.ivDoc = Utils.findRequiredViewAsType(source, R.id.iv_doc, "field 'ivDoc'", ImageView.class);
    target.tvDoc = Utils.findRequiredViewAsType(source, R.id.tv_doc, "field 'tvDoc'", TextView.class);
    target.rlDoc = Utils.findRequiredViewAsType(source, R.id.rl_doc, "field 'rlDoc'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverPublishActivity target = this.target;
    // Calling unbind a second time throws here rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The activity reference is cleared first, so this binding no longer points at the activity.
    this.target = null;

    // Every view field bound in the constructor is reset to null here.
    target.customTitleBar = null;
    target.etContent = null;
    target.snplPhotos = null;
    target.tvAddTheme = null;
    target.ivUrlLogo = null;
    target.ivUrlClear = null;
    target.tvUrlDesc = null;
    target.rlUrlView = null;
    target.dslvDoc = null;
    target.ivPic = null;
    target.tvPic = null;
    target.rlPic = null;
    target.ivUrl = null;
    target.tvUrl = null;
    target.rlUrl = null;
    target.ivDoc = null;
    target.tvDoc = null;
    target.rlDoc = null;
  }
}

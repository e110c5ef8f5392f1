/*
 * Looks up each view of the shop settings screen by resource id and stores it in a field of the
 * activity, then clears those fields again on unbind. The one-argument constructor searches the
 * activity's window decor view, so the content layout must already be inflated or the required
 * lookups fail. Each lookup goes through Utils.findRequiredViewAsType, which throws when the id is
 * not found or the view is not of the stated class. The quoted field text only names the field in
 * that error message. unbind may run once; after that the target is gone and a second call throws.
 */
package net.calralix.wisdomcampus.market2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.suke.widget.SwitchButton;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * Binds the views of the shop settings screen into fields of the given activity. The instance
 * keeps only that activity reference until unbind.
 */
public class ShopManager2Activity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Null afterwards marks the bindings as cleared, which
   * is how a repeated unbind is detected.
   */
  private ShopManager2Activity target;

  /**
   * Runs on the UI thread. It delegates with the window's decor view as the search root, so every
   * id below must be somewhere in the activity's current view tree.
   */
  @UiThread
  public ShopManager2Activity_ViewBinding(ShopManager2Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds against any root view the caller supplies. Fields are assigned in order, so if one
   * lookup throws, the fields before it are already set and those after it stay unset.
   */
  @UiThread
  public ShopManager2Activity_ViewBinding(ShopManager2Activity target, View source) {
    this.target = target;

    // Each line finds the view by id under source and casts it to the field's type. A layout that
    // lacks the id, or uses a different view class for it, makes this constructor throw instead of
    // leaving a null field.
    target.customTitleBar = Utils.findRequiredViewAsType(source, R.id.custom_title_bar, "field 'customTitleBar'", CustomTitlebar.class);
    target.tvBasicName = Utils.findRequiredViewAsType(source, R.id.tv_basic_name, "field 'tvBasicName'", TextView.class);
    target.ivBasicJt = Utils.findRequiredViewAsType(source, R.id.iv_basic_jt, "field 'ivBasicJt'", ImageView.class);
    target.rlBasic = Utils.findRequiredViewAsType(source, R.id.rl_basic, "field 'rlBasic'", RelativeLayout.class);
    target.tvTypeName = Utils.findRequiredViewAsType(source, R.id.tv_type_name, "field 'tvTypeName'", TextView.class);
    target.ivTypeJt = Utils.findRequiredViewAsType(source, R.id.iv_type_jt, "field 'ivTypeJt'", ImageView.class);
    target.rlType = Utils.findRequiredViewAsType(source, R.id.rl_type, "field 'rlType'", RelativeLayout.class);
    target.tvPrinterName = Utils.findRequiredViewAsType(source, R.id.tv_printer_name, "field 'tvPrinterName'", TextView.class);
    target.ivPrinterJt = Utils.findRequiredViewAsType(source, R.id.iv_printer_jt, "field 'ivPrinterJt'", ImageView.class);
    target.tvPrinterStatus = Utils.findRequiredViewAsType(source, R.id.tv_printer_status, "field 'tvPrinterStatus'", TextView.class);
    target.rlPrinter = Utils.findRequiredViewAsType(source, R.id.rl_printer, "field 'rlPrinter'", RelativeLayout.class);
    target.tvHomeName = Utils.findRequiredViewAsType(source, R.id.tv_home_name, "field 'tvHomeName'", TextView.class);
    target.ivHomeJt = Utils.findRequiredViewAsType(source, R.id.iv_home_jt, "field 'ivHomeJt'", ImageView.class);
    target.rlHome = Utils.findRequiredViewAsType(source, R.id.rl_home, "field 'rlHome'", RelativeLayout.class);
    target.tvTimeName = Utils.findRequiredViewAsType(source, R.id.tv_time_name, "field 'tvTimeName'", TextView.class);
    target.rlTime = Utils.findRequiredViewAsType(source, R.id.rl_time, "field 'rlTime'", RelativeLayout.class);
    target.tvModeName = Utils.findRequiredViewAsType(source, R.id.tv_mode_name, "field 'tvModeName'", TextView.class);
    target.rlMode = Utils.findRequiredViewAsType(source, R.id.rl_mode, "field 'rlMode'", RelativeLayout.class);
    target.tvSmsName = Utils.findRequiredViewAsType(source, R.id.tv_sms_name, "field 'tvSmsName'", TextView.class);
    // The three switches typed as SwitchButton, here and below, require the layout to use that
    // widget class for these ids. A plain Android switch would fail the type check.
    target.switchBtnSms = Utils.findRequiredViewAsType(source, R.id.switch_btn_sms, "field 'switchBtnSms'", SwitchButton.class);
    target.rlSms = Utils.findRequiredViewAsType(source, R.id.rl_sms, "field 'rlSms'", RelativeLayout.class);
    target.tvBusinessName = Utils.findRequiredViewAsType(source, R.id.tv_business_name, "field 'tvBusinessName'", TextView.class);
    target.switchBtnBusiness = Utils.findRequiredViewAsType(source, R.id.switch_btn_business, "field 'switchBtnBusiness'", SwitchButton.class);
    target.rlBusiness = Utils.findRequiredViewAsType(source, R.id.rl_business, "field 'rlBusiness'", RelativeLayout.class);
    target.tvAppointmentName = Utils.findRequiredViewAsType(source, R.id.tv_appointment_name, "field 'tvAppointmentName'", TextView.class);
    target.switchBtnAppointment = Utils.findRequiredViewAsType(source, R.id.switch_btn_appointment, "field 'switchBtnAppointment'", SwitchButton.class);
    target.rlAppointment = Utils.findRequiredViewAsType(source, R.id.rl_appointment, "field 'rlAppointment'", RelativeLayout.class);
    // The two radio buttons and the RadioGroup are bound as three separate fields. The code here
    // does not tie them together.
    target.radioOneSend = Utils.findRequiredViewAsType(source, R.id.radio_one_send, "field 'radioOneSend'", RadioButton.class);
    target.radioShopSend = Utils.findRequiredViewAsType(source, R.id.radio_shop_send, "field 'radioShopSend'", RadioButton.class);
    target.radioSender = Utils.findRequiredViewAsType(source, R.id.radio_sender, "field 'radioSender'", RadioGroup.class);
    // The start and end time views are plain TextViews, so whatever sets or reads the hours works
    // on their text.
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
    target.switchBtnVoice = Utils.findRequiredViewAsType(source, R.id.switch_btn_voice, "field 'switchBtnVoice'", SwitchButton.class);
    target.switchBtnAutoPrinter = Utils.findRequiredViewAsType(source, R.id.switch_btn_auto_printer, "field 'switchBtnAutoPrinter'", SwitchButton.class);
    target.switchBtnSell = Utils.findRequiredViewAsType(source, R.id.switch_btn_sell, "field 'switchBtnSell'", SwitchButton.class);
    target.rlCoupon = Utils.findRequiredViewAsType(source, R.id.rl_coupon, "field 'rlCoupon'", RelativeLayout.class);
    target.tvVoiceName = Utils.findRequiredViewAsType(source, R.id.tv_voice_name, "field 'tvVoiceName'", TextView.class);
    target.rlVoice = Utils.findRequiredViewAsType(source, R.id.rl_voice, "field 'rlVoice'", RelativeLayout.class);
    target.tvSellName = Utils.findRequiredViewAsType(source, R.id.tv_sell_name, "field 'tvSellName'", TextView.class);
    target.rlSell = Utils.findRequiredViewAsType(source, R.id.rl_sell, "field 'rlSell'", RelativeLayout.class);
    target.tvAutoPrinterName = Utils.findRequiredViewAsType(source, R.id.tv_auto_printer_name, "field 'tvAutoPrinterName'", TextView.class);
    target.rlAutoPrinter = Utils.findRequiredViewAsType(source, R.id.rl_auto_printer, "field 'rlAutoPrinter'", RelativeLayout.class);
    target.tvSmsHint = Utils.findRequiredViewAsType(source, R.id.tv_sms_hint, "field 'tvSmsHint'", TextView.class);
  }

  /**
   * Releases every view reference held by the activity. Afterwards, code that touches these fields
   * sees null, so it must not run after unbind.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local first allows the instance field to be cleared before the view fields are
    // released.
    ShopManager2Activity target = this.target;
    // A second call finds target already null and fails here rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the activity reference means this binding object no longer keeps the activity
    // reachable.
    this.target = null;

    // The list of fields cleared here matches the fields assigned in the constructor. Each bound
    // view is therefore released, and a new field must be added in both places.
    target.customTitleBar = null;
    target.tvBasicName = null;
    target.ivBasicJt = null;
    target.rlBasic = null;
    target.tvTypeName = null;
    target.ivTypeJt = null;
    target.rlType = null;
    target.tvPrinterName = null;
    target.ivPrinterJt = null;
    target.tvPrinterStatus = null;
    target.rlPrinter = null;
    target.tvHomeName = null;
    target.ivHomeJt = null;
    target.rlHome = null;
    target.tvTimeName = null;
    target.rlTime = null;
    target.tvModeName = null;
    target.rlMode = null;
    target.tvSmsName = null;
    target.switchBtnSms = null;
    target.rlSms = null;
    target.tvBusinessName = null;
    target.switchBtnBusiness = null;
    target.rlBusiness = null;
    target.tvAppointmentName = null;
    target.switchBtnAppointment = null;
    target.rlAppointment = null;
    target.radioOneSend = null;
    target.radioShopSend = null;
    target.radioSender = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.switchBtnVoice = null;
    target.switchBtnAutoPrinter = null;
    target.switchBtnSell = null;
    target.rlCoupon = null;
    target.tvVoiceName = null;
    target.rlVoice = null;
    target.tvSellName = null;
    target.rlSell = null;
    target.tvAutoPrinterName = null;
    target.rlAutoPrinter = null;
    target.tvSmsHint = null;
  }
}

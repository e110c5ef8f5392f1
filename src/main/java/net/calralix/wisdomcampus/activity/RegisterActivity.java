/*
 * Hosts the multi-step registration flow as fragments inside one container, starting with the
 * school-selection fragment. Each step fragment receives this activity and can call addFragment,
 * removeFragment or replaceFragment to move between steps. Back and the title bar's left icon both
 * leave through finishThisPage, which hides the keyboard before closing.
 */
package net.calralix.wisdomcampus.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.EditText;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.fragments.RegisterConfirmFragment;
import net.calralix.wisdomcampus.fragments.RegisterMobileFragment;
import net.calralix.wisdomcampus.fragments.RegisterPwdFragment;
import net.calralix.wisdomcampus.fragments.RegisterSchoolFragment;
import net.calralix.wisdomcampus.fragments.RegisterVerifiedFragment;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class RegisterActivity extends BaseActivity implements RegisterSchoolFragment.OnFragmentInteractionListener, RegisterMobileFragment.OnFragmentInteractionListener, RegisterPwdFragment.OnFragmentInteractionListener, RegisterVerifiedFragment.OnFragmentInteractionListener, RegisterConfirmFragment.OnFragmentInteractionListener {

    /**
     * Holds only the most recent transaction; each helper overwrites it and commits immediately.
     */
    FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initParams();
        initEvents();
        RegisterSchoolFragment registerSchoolFragment = RegisterSchoolFragment.newInstance("", "");
        registerSchoolFragment.setActivity(this);
        addFragment(registerSchoolFragment);
    }

    private void initEvents() {
        RegisterActivity activity = this;
        CustomTitlebar customTitlebar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        // Only the left icon is handled, and other title-bar views do nothing.
        customTitlebar.setAction(view -> {
            if (view.getId() == R.id.iv_left) {
                activity.finishThisPage();
            }
        });
    }

    private void initParams() {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * add stacks the new step over the current ones with slide animations. The transaction is not
     * put on the back stack, so Back closes the whole activity instead of returning one step.
     */
    public void addFragment(Fragment fragment) {
        transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.slide_left_in, R.anim.slide_right_out, R.anim.slide_right_in, R.anim.slide_left_out);
        transaction.add(R.id.view_register_fragment, fragment);
        transaction.commit();
    }

    public void removeFragment(Fragment fragment) {
        transaction = getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.slide_left_in, R.anim.slide_right_out, R.anim.slide_right_in, R.anim.slide_left_out);
        transaction.remove(fragment);
        transaction.commit();
    }

    /**
     * replace swaps out every fragment in the container without the slide animations used by add
     * and remove.
     */
    public void replaceFragment(Fragment fragment) {
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.view_register_fragment, fragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void finishThisPage() {
        // A new EditText, not one on screen, is passed as the view argument for hiding the
        // keyboard.
        KeyBoardUtils.closeKeybord(new EditText(getApplicationContext()), getApplicationContext());
        finish();
    }
}

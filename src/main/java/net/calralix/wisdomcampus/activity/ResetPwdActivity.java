/*
 * Runs a password-reset flow in which fragments are swapped inside the single container
 * view_reset_fragment. onCreate inflates the layout, makes the title bar's left icon close the
 * screen, then creates a ResetPwdMobileFragment, passes it this activity through setActivity, and
 * adds it. addFragment, removeFragment and replaceFragment each begin a new transaction with the
 * same four slide animations and commit it straight away. The transaction field only ever points
 * at the most recent one.
 */
package net.calralix.wisdomcampus.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.fragments.ResetPwdConfirmFragment;
import net.calralix.wisdomcampus.fragments.ResetPwdMobileFragment;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class ResetPwdActivity extends BaseActivity implements ResetPwdMobileFragment.OnFragmentInteractionListener,
ResetPwdConfirmFragment.OnFragmentInteractionListener{

    private CustomTitlebar customTitleBar;

    /**
     * Reassigned by every fragment method, because a committed transaction cannot be reused;
     * nothing reads it afterwards.
     */
    FragmentTransaction transaction;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        initParams();
        initEvents();
        // Both newInstance arguments are empty strings here.
        ResetPwdMobileFragment resetPwdMobileFragment = ResetPwdMobileFragment.newInstance("","");
        resetPwdMobileFragment.setActivity(this);
        addFragment(resetPwdMobileFragment);
    }

    private void initEvents() {
        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        customTitleBar.setAction(view -> {
            if (view.getId()==R.id.iv_left){
                ResetPwdActivity.this.finish();
            }
        });
    }

    public void addFragment(Fragment fragment){
        // setCustomAnimations only applies to operations added after it, so it must come before
        // add, remove or replace; the four ids are the enter, exit, popEnter and popExit
        // animations.
        transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_left_in,R.anim.slide_right_out,R.anim.slide_right_in,R.anim.slide_left_out);

        // add puts the fragment on top of any fragment already in the container without removing
        // it, unlike replace below; none of these transactions is added to the back stack.
        transaction.add(R.id.view_reset_fragment,fragment);
        transaction.commit();
    }
    public void removeFragment(Fragment fragment){
        transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_left_in,R.anim.slide_right_out,R.anim.slide_right_in,R.anim.slide_left_out);

        transaction.remove(fragment);
        transaction.commit();
    }
    public void replaceFragment(Fragment fragment){

        transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_left_in,R.anim.slide_right_out,R.anim.slide_right_in,R.anim.slide_left_out);

        transaction.replace(R.id.view_reset_fragment,fragment);
        transaction.commit();
    }

    private void initParams() {
    }

    /**
     * Callback required by both fragments' listener interfaces; the body is empty, so every Uri is
     * ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}

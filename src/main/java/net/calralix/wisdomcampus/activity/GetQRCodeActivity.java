/*
 * Hosts the QR-code flow in one fragment container, starting with the password fragment for the
 * community activity passed in through the intent extra. When the activity is recreated, it reuses
 * whichever fragment is already in the container and re-attaches itself to it instead of adding a
 * new one. The fragments can swap themselves through the public add, remove and replace helpers.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.fragments.QRCodePasswordFragment;
import net.calralix.wisdomcampus.fragments.QRCodeShowFragment;
import net.calralix.wisdomcampus.model.community.CommunityActivity;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

public class GetQRCodeActivity extends BaseActivity implements
		QRCodePasswordFragment.OnFragmentInteractionListener,
		QRCodeShowFragment.OnFragmentInteractionListener{

	/**
	 * The intent extra key under which callers pass the CommunityActivity as a Serializable.
	 */
	public static final String COMMUNITY_ACTIVITY_NAME = "GetQRCodeActivity.COMMUNITY_ACTIVITY_NAME";
	private FragmentTransaction transaction;
	private CommunityActivity communityActivity;
	private CustomTitlebar customTitleBar;

	private Context context;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_qrcode);

		initViews();
		initParams();
		initEvents();
	}

	private void initViews() {
		context = this;
		customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
	}
	private void initParams() {
		communityActivity = (CommunityActivity) getIntent().getSerializableExtra(COMMUNITY_ACTIVITY_NAME);
	}
	private void initEvents() {

		customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
			@Override
			public void performAction(View view) {
				if (view.getId() == R.id.iv_left) {
					// The keyboard is closed before finishing so it does not stay open over the
					// previous screen.
					KeyBoardUtils.closeKeybord(customTitleBar, context);
					GetQRCodeActivity.this.finish();
				}
			}
		});

		// A fragment already in the container is one the fragment manager restored after
		// recreation. Adding another would stack two fragments, so the existing one only gets its
		// activity reference set again.
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.view_register_fragment);
		if (current == null) {
			QRCodePasswordFragment fragment = QRCodePasswordFragment.newInstance(communityActivity, "");
			fragment.setActivity(this);

			addFragment(fragment);
		} else if (current instanceof QRCodePasswordFragment) {
			((QRCodePasswordFragment) current).setActivity(this);
		} else if (current instanceof QRCodeShowFragment) {
			((QRCodeShowFragment) current).setActivity(this);
		}
	}


	@Override
	public void onFragmentInteraction(Uri uri) {

	}

	/**
	 * 增加fragment
	 *
	 * @param mFragment
	 */
	public void addFragment(Fragment mFragment) {
		// Each helper starts and commits its own transaction. The field only keeps the most recent
		// one.
		transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.view_register_fragment, mFragment);
		transaction.commit();
	}

	/**
	 * 移除fragment
	 *
	 * @param mFragment
	 */
	public void removeFragment(Fragment mFragment) {
		transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.remove(mFragment);
		transaction.commit();
	}

	/**
	 * 替换fragment
	 *
	 * @param mFragment
	 */
	public void replaceFragment(Fragment mFragment) {
		transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.view_register_fragment, mFragment);
		transaction.commit();
	}

}

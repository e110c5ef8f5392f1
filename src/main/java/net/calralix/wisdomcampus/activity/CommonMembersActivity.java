/*
 * Shows a grid of members passed in by the caller, lets the user narrow it to one member by
 * picking an alias from search suggestions, and opens a profile when a cell is tapped. users keeps
 * the full list, while selectorUser holds what the grid currently shows, and the adapter is
 * refreshed with selectorUser whenever a search changes it. The search view and grid are built in
 * a Handler post, so they are set up after onCreate returns. Back, from either the key or the
 * title bar, closes the keyboard before finishing.
 */
package net.calralix.wisdomcampus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.adapter.CommonPortraitAdapter;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.utils.KeyBoardUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;
import net.calralix.wisdomcampus.views.kmp.KMPAutoComplTextView;

public class CommonMembersActivity extends BaseActivity {

    private Context mContext;
    private CustomTitlebar mCustomTitleBar;
    private KMPAutoComplTextView mSerachTextView;
    private GridView mGridMembers;
    private CommonPortraitAdapter mAdapter;
    /**
     * Starts as a copy of users and shrinks to a single match after a search pick; grid click
     * positions index into this list.
     */
    private List<User> selectorUser = new ArrayList<>();
    /**
     * Full member list from the intent; it is never modified here and is used to rebuild the
     * selection and find matches.
     */
    private List<User> users;
    public static final String COMMON_MEMBERS_CLASS = "COMMON_MEMBERS_CLASS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_members);
        initViews();
        initParams();
        initEvents();
    }

    private void initViews() {
        mCustomTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        mSerachTextView = (KMPAutoComplTextView) findViewById(R.id.serach_text_view);
        mGridMembers = (GridView) findViewById(R.id.grid_members);
    }

    private void initParams() {
        mContext = this;
        // The unchecked cast requires the extra to be a List of User.
        users = (List<User>) getIntent().getSerializableExtra(COMMON_MEMBERS_CLASS);
    }

    private void initEvents() {
        mCustomTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left icon has an action; taps on other title bar views are ignored.
                if (view.getId() == R.id.iv_left) finishThisPage();
            }
        });
        // selectorUser must start equal to users so that grid positions map to the right members
        // before any search.
        selectorUser.addAll(users);
        // Posting defers building the search view and grid until the main thread's queue reaches
        // this runnable, after onCreate has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadSearchView();
                loadUsers();
            }
        });
        KeyBoardUtils.closeKeybord(mSerachTextView, mContext);
    }

    private void loadUsers() {
        // The adapter starts with the full list and is later fed selectorUser through
        // onDataChanged, which is why the click handler reads selectorUser.
        mAdapter = new CommonPortraitAdapter(mContext, users);
        mGridMembers.setAdapter(mAdapter);
        mGridMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, UserProfileActivity.class);
                Bundle bundle = new Bundle();
                // For example, after picking one alias the grid shows a single cell, position 0,
                // which maps to selectorUser.get(0), the picked member.
                bundle.putSerializable("user_class", (Serializable) selectorUser.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void loadSearchView() {
        List<String> keyWords = new ArrayList<>();
        // Aliases are collected in list order; a null or empty users list leaves the suggestions
        // empty.
        if (users != null && users.size() > 0) {
            for (User user : users) {
                keyWords.add(user.getAlias());
            }
        }
        mSerachTextView.setDatas(keyWords);
        mSerachTextView.setOnPopupItemClickListener(new KMPAutoComplTextView.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(CharSequence selectedKeyWord) {
                KeyBoardUtils.closeKeybord(mSerachTextView, mContext);
                // Each match clears the list before adding itself, so with duplicate aliases only
                // the last matching member is shown.
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).getAlias().equals(selectedKeyWord.toString().trim())) {
                        selectorUser.clear();
                        selectorUser.add(users.get(i));
                        mAdapter.onDataChanged(selectorUser);
                    }
                }
            }
        });
        // 搜索框为空时，显示全部内容
        mSerachTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only a blank or whitespace-only box restores the full list; typing text does not
                // filter by itself, and a popup pick is needed for that.
                if (charSequence.toString().trim().length() <= 0) {
                    selectorUser.clear();
                    selectorUser.addAll(users);
                    mAdapter.onDataChanged(selectorUser);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishThisPage so the keyboard closes before the activity ends; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishThisPage() {
        KeyBoardUtils.closeKeybord(mSerachTextView, mContext);
        finish();
    }
}

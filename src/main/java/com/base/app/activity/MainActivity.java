/*
 * Hosts the four tab fragments in R.id.content and switches among them from the bottom bar. A
 * click on a tab button is matched by view id against TABS. showTab then builds one transaction
 * that marks only the chosen button as selected and hides every other tab's fragment that exists.
 * It shows the chosen fragment, or creates it the first time under the tag "tab" plus its index.
 * Fragments are created only when their tab is first opened, so a tab never opened has no
 * fragment.
 */
package com.base.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.base.app.R;
import com.base.app.fragment.HistoryFragment;
import com.base.app.fragment.SetFragment;
import com.base.app.fragment.TestSpeedFragment;
import com.base.app.fragment.ToolsFragment;

/**
 * Launcher: a bottom bar of four tabs, each showing its fragment. Fragments are hidden, not
 * removed, so a running speed test goes on while another tab is shown.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private static final int[] TABS = {R.id.tab_speed, R.id.tab_history, R.id.tab_tools, R.id.tab_set};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        // Only on a fresh start; after a restore the fragment manager has already recreated the
        // tagged fragments together with their hidden state.
        if (savedInstanceState == null) {
            showTab(0);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TABS[i]).setSelected(i == index);
            // The "tab" + index tag lets later calls, and the tests, find the same fragment again
            // instead of making a new one.
            Fragment fragment = manager.findFragmentByTag("tab" + i);
            if (i != index) {
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            } else if (fragment == null) {
                // Creation happens only the first time a tab is chosen; after that the fragment is
                // hidden and shown, which keeps its views and any running work.
                transaction.add(R.id.content, newFragment(i), "tab" + i);
            } else {
                transaction.show(fragment);
            }
        }
        transaction.commit();
    }

    /**
     * Index 0 is the speed test, 1 history and 2 tools; any other index falls through to settings.
     */
    private Fragment newFragment(int index) {
        switch (index) {
            case 0:
                return TestSpeedFragment.newInstance("", "");
            case 1:
                return new HistoryFragment();
            case 2:
                return ToolsFragment.newInstance("", "");
            default:
                return SetFragment.newInstance("", "");
        }
    }
}

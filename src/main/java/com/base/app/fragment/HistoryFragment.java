/*
 * Builds a vertical list of all saved records in id order and reloads it whenever MainActivity
 * shows the tab again. A record saved by a speed test while this tab was hidden therefore appears
 * the next time the tab is opened.
 */
package com.base.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.app.R;
import com.base.app.adapter.HistoryAdapter;
import com.base.bean.TestRecord;

/**
 * History screen: every saved TestRecord, read again each time the tab is shown.
 */
public class HistoryFragment extends Fragment {
    private HistoryAdapter mHistoryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mHistoryAdapter = new HistoryAdapter(getActivity(), TestRecord.findAll());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mHistoryAdapter);
        return view;
    }

    /**
     * MainActivity hides and shows this fragment rather than recreating it, so onCreateView runs
     * once; this callback is the refresh, and it reads the whole table again on every show.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mHistoryAdapter.setList(TestRecord.findAll());
            mHistoryAdapter.notifyDataSetChanged();
        }
    }
}

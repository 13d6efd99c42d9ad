/*
 * Shows the tools page, whose image_ip view opens QueryIPActivity when tapped. The view is
 * inflated and its listener attached in onCreateView, with no arguments or saved state used.
 */
package com.base.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.app.R;
import com.base.app.activity.QueryIPActivity;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ToolsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ToolsFragment extends Fragment {
    /**
     * Kept as a field after lookup so that the click listener can be attached to it.
     */
    View image_ip;

    /**
     * Both parameters are ignored and no arguments bundle is set.
     */
    public static ToolsFragment newInstance(String param1, String param2) {
        ToolsFragment fragment = new ToolsFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_tools, container, false);
        image_ip=view.findViewById(R.id.image_ip);
        image_ip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit intent naming QueryIPActivity directly, started from the hosting
                // activity.
                Intent intent=new Intent(getActivity(), QueryIPActivity.class);
                getActivity().startActivity(intent);
            }
        });
        return view;
    }

}

/*
 * Binds each TestRecord in the list to one inflated history_item row, showing its network type,
 * date, average download speed and ping latency, the two numbers formatted through
 * AppTools.formateNumber with no unit suffix. Rows alternate between two background colours by
 * position.
 */
package com.base.app.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.app.R;
import com.base.bean.TestRecord;
import com.base.tools.AppTools;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {
    /**
     * Used only to resolve the two row background colours from resources.
     */
    Activity context;
    private List<TestRecord> list;

    /**
     * Swaps the backing list reference only. No change notification is sent from here, so the
     * RecyclerView keeps its current rows until the adapter is told to refresh.
     */
    public void setList(List list) {
        this.list = list;
    }

    public HistoryAdapter(Activity context, List<TestRecord> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public HistoryAdapter.HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
        return new HistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryAdapter.HistoryHolder holder, final int position) {
        // The list must be non-null. Positions come from getItemCount, so they stay inside its
        // bounds.
        final TestRecord item = list.get(position);
        holder.text_type.setText(item.type);
        holder.text_date.setText(item.date);
        holder.text_down.setText(AppTools.formateNumber(item.down_speed, ""));
        holder.text_yc.setText(AppTools.formateNumber(item.yanshi, ""));

        //给每一行设置不同的背景色
        if (position % 2 == 0) {
            holder.mParentView.setBackgroundColor(context.getResources().getColor(R.color.color_tming));
        } else {
            holder.mParentView.setBackgroundColor(context.getResources().getColor(R.color.color_history_item));
        }


    }

    @Override
    public int getItemCount() {
        // The row count is the list size. The list must be non-null here too.
        return list.size();
    }

    /**
     * Looks up the four text views once per inflated row so that binding does no further
     * findViewById calls.
     */
    class HistoryHolder extends RecyclerView.ViewHolder {
        TextView text_yc;
        TextView text_type;
        TextView text_date;
        TextView text_down;
        View mParentView;

        public HistoryHolder(View v) {
            super(v);
            text_type = (TextView) v.findViewById(R.id.text_type);
            text_date = (TextView) v.findViewById(R.id.text_date);
            text_down = (TextView) v.findViewById(R.id.text_down);
            text_yc = (TextView) v.findViewById(R.id.text_yc);

            // The root view is kept so that onBindViewHolder can colour the whole row, not just
            // one text view.
            mParentView = v;
        }

    }
}

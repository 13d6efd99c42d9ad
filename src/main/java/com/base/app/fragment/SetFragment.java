/*
 * Shows a settings menu as a vertical list built from a fixed JSON array of four entries. The
 * "activity" key of each entry picks the row's icon, whether it shows an arrow or a description,
 * and what a tap does. A key containing "Activity" launches the class named in package_name.
 * "cchc" deletes the files in the cache directory and shows the size freed, and "bbh" shows the
 * app's version name and does nothing on tap. initView wires the list and its adapter while the
 * view is being created.
 */
package com.base.app.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.app.R;
import com.base.tools.AppTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class SetFragment extends Fragment {
    /**
     * Holds the inflated root so that initView can find the RecyclerView in it.
     */
    private View view;

    /**
     * Both parameters are ignored and no arguments bundle is set.
     */
    public static SetFragment newInstance(String param1, String param2) {
        SetFragment fragment = new SetFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private static Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_set, container, false);
        // Must run after view is assigned above, because initView searches inside it.
        initView();
        return view;
    }

    private void initView() {
        mCollectRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mUserAdapter = new UserAdapter(getActivity());
        mCollectRecyclerView.setAdapter(mUserAdapter);
        mCollectRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mCollectRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mCollectRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    TextView mTextViewUserName = null;
    RecyclerView mCollectRecyclerView = null;
    UserAdapter mUserAdapter = null;

    /**
     * Inner, non-static adapter, so each instance belongs to the fragment that created it.
     */
    public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserHolder> {

        /**
         * Adapter methods read this field, which hides the fragment's static field of the same
         * name.
         */
        Activity mActivity = null;

        /**
         * Stays null if parsing fails, in which case getItemCount returns 0 and no rows are shown.
         */
        private JSONArray mJsonArray = null;
        /**
         * Each entry carries package_name (a full class name to launch, empty for in-place
         * actions), activity (the key read by getIconRes, getWidgetType and the click handler) and
         * title (the row label). The array order is the row order.
         */
        public static final String activityJson = "[{" +
                "\"package_name\":\"com.base.app.activity.commom.FeedBackActivity\"," +
                "\"activity\":\"FeedBackActivity\"," +
                "\"title\":\"意见反馈\"" +
                "},{" +
                "\"package_name\":\"com.base.app.activity.commom.AboutUsActivity\"," +
                "\"activity\":\"AboutUsActivity\"," +
                "\"title\":\"关于我们\"" +
                "},{" +
                "\"package_name\":\"\"," +
                "\"activity\":\"cchc\"," +
                "\"title\":\"清除缓存\"" +
                "},{" +
                "\"package_name\":\"\"," +
                "\"activity\":\"bbh\"," +
                "\"title\":\"版本号\"" +
                "}]";

        public UserAdapter(Activity context) {
            mActivity = context;
            try {
                // Parsed once per adapter, and every bind reads from the parsed array.
                mJsonArray = new JSONArray(activityJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @NonNull
        @Override
        public UserAdapter.UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
            return new UserHolder(newView);
        }

        @Override
        public void onBindViewHolder(@NonNull final UserHolder viewHolder, int position) {
            // Guards against a failed parse or a position beyond the array, leaving the row as
            // inflated.
            if (mJsonArray == null || mJsonArray.length() <= position) {
                return;
            }

            final JSONObject item = mJsonArray.optJSONObject(position);
            if (item == null) {
                return;
            }

            String title = item.optString("title");
            title = title == null ? "" : title;
            viewHolder.text_title.setText(title);

            String activity = item.optString("activity");
            activity = activity == null ? "" : activity;
            viewHolder.image_icon.setImageDrawable(mActivity.getDrawable(getIconRes(activity)));

            // Type 0 shows the arrow. Type 1 shows an empty description that a cache clear fills
            // in later, and type 2 shows the version name.
            int type = getWidgetType(activity);
            if (type == 0) {
                viewHolder.text_arrow.setVisibility(View.VISIBLE);
                viewHolder.text_desc.setVisibility(View.GONE);
            } else if (type == 1) {
                viewHolder.text_arrow.setVisibility(View.GONE);
                viewHolder.text_desc.setVisibility(View.VISIBLE);
                viewHolder.text_desc.setText("");
            } else if (type == 2) {
                viewHolder.text_arrow.setVisibility(View.GONE);
                viewHolder.text_desc.setVisibility(View.VISIBLE);
                viewHolder.text_desc.setText(getVersion());
            }

            // The listener is replaced on every bind, so it always captures this row's entry and
            // holder rather than those of a previous row.
            viewHolder.mParentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item.optString("activity"))) {
                        // Only "FeedBackActivity" and "AboutUsActivity" contain "Activity", so the
                        // two action keys fall through to the branches below.
                        if (item.optString("activity").indexOf("Activity") >= 0) {
                            Intent intent = new Intent();
                            // ComponentName(Context, String) uses this app's own package, so
                            // package_name must name a class inside this app.
                            intent.setComponent(new ComponentName(mActivity, item.optString("package_name")));
                            mActivity.startActivity(intent);
                        } else if (item.optString("activity").equals("cchc")) {
                            // Deletes the files in the cache directory and shows the size freed.
                            long freed = 0;
                            // Only the top-level entries of the cache directory are tried. A
                            // subdirectory that still has contents fails delete() and adds nothing
                            // to the total.
                            for (File file : mActivity.getCacheDir().listFiles()) {
                                // The length is read before deleting, because the file no longer
                                // exists afterwards.
                                long length = file.length();
                                if (file.delete()) {
                                    freed += length;
                                }
                            }
                            // Converts bytes to megabytes, so 3,145,728 bytes become 3.0 before
                            // formatting with an "M" suffix. The figure replaces the empty
                            // description that this row was bound with.
                            viewHolder.text_desc.setText(AppTools.formateNumber(freed / 1024.0 / 1024.0, "M"));
                            Toast.makeText(mActivity, "清除缓存成功", Toast.LENGTH_SHORT).show();
                        } else if (item.optString("activity").equals("bbh")) {

                        }
                    }
                }
            });
        }

        /**
         * Returns the installed versionName. "1.0.1" is returned only when the package lookup
         * throws.
         */
        private String getVersion() {
            String version = "1.0.1";
            PackageManager manager = mActivity.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return version;
        }

        @Override
        public int getItemCount() {
            // Returns 0 when parsing failed or the array is empty.
            if (mJsonArray != null && mJsonArray.length() > 0) {
                return mJsonArray.length();
            }
            return 0;
        }

        /**
         * Any key not listed falls back to the about-us icon, the same one AboutUsActivity gets.
         */
        private int getIconRes(String activity) {
            int image = R.drawable.commom_set_gywm;
            if ("FeedBackActivity".equals(activity)) {
                image = R.drawable.commom_set_yjfk;
            } else if ("AboutUsActivity".equals(activity)) {
                image = R.drawable.commom_set_gywm;
            } else if ("cchc".equals(activity)) {

                image = R.drawable.commom_set_qlhc;
            } else if ("bbh".equals(activity)) {
                image = R.drawable.commom_set_bbh;
            }

            return image;
        }

        /**
         * Every key other than the two action keys gets type 0, the arrow.
         */
        private int getWidgetType(String activity) {
            if ("cchc".equals(activity)) {
                return 1;
            } else if ("bbh".equals(activity)) {
                return 2;
            }

            return 0;
        }

        class UserHolder extends RecyclerView.ViewHolder {
            TextView text_title;
            TextView text_desc;
            ImageView image_icon;
            ImageView text_arrow;
            View mParentView = null;

            public UserHolder(View v) {
                super(v);
                text_title = (TextView) v.findViewById(R.id.text_title);
                text_desc = (TextView) v.findViewById(R.id.text_desc);
                image_icon = (ImageView) v.findViewById(R.id.image_icon);
                text_arrow = (ImageView) v.findViewById(R.id.text_arrow);
                // The root view is kept so that the whole row, not just the icon or title,
                // receives the click.
                mParentView = v;
            }
        }
    }


}

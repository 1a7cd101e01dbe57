/*
 * Shows a list of AppObject entries as rows with an icon and a name, each row bound from the list
 * at its position. Every bind reads the stored FONT_APPLICATION preference again, so rows rebound
 * after the font changes pick up the new typeface. Tapping a row launches that entry's package
 * through Utils.launchApp and then sends the "com.hide.panel" broadcast.
 */
package com.drasanex.noty.centre.os.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drasanex.noty.centre.os.R;
import com.drasanex.noty.centre.os.customs.TextLight;
import com.drasanex.noty.centre.os.objects.AppObject;
import com.drasanex.noty.centre.os.utils.PreferenceUtil;
import com.drasanex.noty.centre.os.utils.Utils;

import java.util.ArrayList;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {
    private Context mContext;
    private ArrayList<AppObject> appList;

    public AppAdapter(Context context, ArrayList<AppObject> list) {
        this.mContext = context;
        this.appList = list;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The null root means the layout params declared on item_app's root are not resolved
        // against the RecyclerView parent.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, null);
        return new AppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, final int position) {
        holder.appName.setText(appList.get(position).getName());
        holder.appIcon.setImageDrawable(appList.get(position).getIcon());
        // An empty or "Default" value sets the typeface explicitly to null rather than leaving it
        // as it is, so a recycled row does not keep a custom font from an earlier bind.
        String f = PreferenceUtil.getString("FONT_APPLICATION", mContext);
        if (f.equals("") || f.equals("Default")) {
            holder.appName.setTypeface(null);
        } else {
            holder.appName.changeTypeface(f, mContext);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index captured at bind time, so the click reads whatever entry
                // is at that index in the list when it happens.
                Utils.launchApp(appList.get(position).getPackageApp(), mContext);
                mContext.sendBroadcast(new Intent("com.hide.panel"));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before the list exists.
        return appList == null ? 0 : appList.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;
        private TextLight appName;

        public AppViewHolder(View itemView) {
            super(itemView);
            appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            appName = (TextLight) itemView.findViewById(R.id.app_name);
        }
    }
}

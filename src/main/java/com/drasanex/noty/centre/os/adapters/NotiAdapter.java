/*
 * Shows NotiObject entries as notification rows with an app icon, time, title and content, looking
 * up the icon by package name. Entries whose package is "android" get no time and no launch on
 * click. The last row also shows a clear-all control that sends "com.clear.all.noti", and tapping
 * any row sends "com.hide.panel". Text views take the typeface stored under FONT_APPLICATION on
 * every bind.
 */
package com.drasanex.noty.centre.os.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drasanex.noty.centre.os.R;
import com.drasanex.noty.centre.os.customs.TextLight;
import com.drasanex.noty.centre.os.customs.TextMedium;
import com.drasanex.noty.centre.os.objects.NotiObject;
import com.drasanex.noty.centre.os.utils.PreferenceUtil;
import com.drasanex.noty.centre.os.utils.Utils;

import java.util.ArrayList;

public class NotiAdapter extends RecyclerView.Adapter<NotiAdapter.ItemNoti> {
    private Context mContext;
    private ArrayList<NotiObject> list;
    private RecyclerView recyclerView;

    public NotiAdapter(Context context, ArrayList<NotiObject> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public ItemNoti onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_noti, parent, false);
        // The parent passed here is the RecyclerView itself, which is why this cast succeeds.
        recyclerView = (RecyclerView) parent;
        return new ItemNoti(v);
    }

    @Override
    public void onBindViewHolder(final ItemNoti holder, final int position) {
        // If the package is not found, getApplicationIcon throws NameNotFoundException. It is
        // logged and the icon cleared, so a recycled row shows no other app's icon.
        try {
            holder.imApp.setImageDrawable(mContext.getPackageManager().getApplicationIcon(list.get(position).getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            holder.imApp.setImageDrawable(null);
        }
        // INVISIBLE rather than GONE keeps the time's space in the row, so "android" rows keep the
        // same layout as the others.
        if (!list.get(position).getPackageName().equals("android")) {
            holder.tvTime.setVisibility(View.VISIBLE);
            // VISIBLE is set again because a holder recycled from an "android" row would otherwise
            // stay invisible.
            holder.tvTime.setText(Utils.convertTimestampToString(list.get(position).getTime()));
        } else {
            holder.tvTime.setVisibility(View.INVISIBLE);
        }

        holder.tvTitle.setText(list.get(position).getTitle());
        holder.tvContent.setText(list.get(position).getContent());
        // Only the final position shows the clear-all section, e.g. with 5 entries only index 4;
        // the GONE branch resets holders recycled from a former last row.
        if (position == list.size() - 1) {
            holder.lClear.setVisibility(View.VISIBLE);
        }else {
            holder.lClear.setVisibility(View.GONE);
        }
        holder.btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.sendBroadcast(new Intent("com.clear.all.noti"));
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launch uses the package stored in the entry; the panel-hide broadcast goes out
                // in both cases.
                if (!list.get(position).getPackageName().equals("android")) {
                    Utils.launchApp(list.get(position).getPackageName(), mContext);
                }
                mContext.sendBroadcast(new Intent("com.hide.panel"));
            }
        });
        String f = PreferenceUtil.getString("FONT_APPLICATION", mContext);
        // Four views take the same choice; an empty or "Default" value resets each to the default
        // typeface.
        if (f.equals("") || f.equals("Default")) {
            holder.tvTime.setTypeface(null);
            holder.tvTitle.setTypeface(null);
            holder.tvContent.setTypeface(null);
            holder.btnClear.setTypeface(null);
        }else {
            holder.tvTime.changeTypeface(f, mContext);
            holder.tvTitle.changeTypeface(f, mContext);
            holder.tvContent.changeTypeface(f, mContext);
            holder.btnClear.changeTypeface(f, mContext);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    public class ItemNoti extends RecyclerView.ViewHolder {
        private ImageView imApp;
        private TextLight tvTime;
        private TextMedium tvTitle;
        private TextLight tvContent;
        private LinearLayout lClear;
        private TextLight btnClear;

        public ItemNoti(View itemView) {
            super(itemView);
            imApp = (ImageView) itemView.findViewById(R.id.icon_app);
            tvTime = (TextLight) itemView.findViewById(R.id.time_app);
            tvTitle = (TextMedium) itemView.findViewById(R.id.title_noti);
            tvContent = (TextLight) itemView.findViewById(R.id.content_noti);
            lClear = (LinearLayout) itemView.findViewById(R.id.layout_clear_all);
            btnClear = (TextLight) itemView.findViewById(R.id.clear_all);
        }
    }
}

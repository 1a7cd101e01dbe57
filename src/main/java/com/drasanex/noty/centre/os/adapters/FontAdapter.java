/*
 * Lists fonts as rows with a preview label and a radio button, keeping single selection in the
 * FontObject selected flags. Checking a row's radio marks only that index as selected, stores its
 * font name under FONT_APPLICATION and asks the RecyclerView to rebind every row, which unchecks
 * the others. The onBind flag tells radio changes made while binding apart from the user's.
 */
package com.drasanex.noty.centre.os.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.drasanex.noty.centre.os.R;
import com.drasanex.noty.centre.os.customs.TextViewCustom;
import com.drasanex.noty.centre.os.objects.FontObject;
import com.drasanex.noty.centre.os.utils.PreferenceUtil;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder> {
    private ArrayList<FontObject> fontList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private Context mContext;
    private boolean onBind;

    public FontAdapter(Context context, ArrayList<FontObject> fontList) {
        this.mContext = context;
        this.fontList = fontList;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Kept so the check listener can ask isComputingLayout() first, since RecyclerView rejects
        // notifyDataSetChanged while it is computing a layout.
        mRecyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tvFont.setText(fontList.get(position).getDisplayName());
        // Row 0 is drawn in the default typeface; every other row previews its own font.
        if (position == 0) {
            holder.tvFont.setTypeface(null);
        } else {
            holder.tvFont.changeTypeface(fontList.get(position).getFont(), mContext);
        }
        // Ignore check changes made while binding a recycled holder
        onBind = true;
        // On a recycled holder the radio still carries the listener from its previous bind, tied
        // to the old position, so this setChecked can fire it; onBind keeps that call from
        // changing the selection or the preference.
        if (fontList.get(position).isSelected()) {
            holder.radioFont.setChecked(true);
        } else {
            holder.radioFont.setChecked(false);
        }
        onBind = false;
        holder.radioFont.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!onBind) {
                    // Rewrites every flag, e.g. with three fonts and position 1 the flags become
                    // false, true, false.
                    for (int i = 0; i < fontList.size(); i++) {
                        if (i != position) {
                            fontList.get(i).setSelected(false);
                        } else {
                            fontList.get(i).setSelected(true);
                        }
                    }
                    PreferenceUtil.setString("FONT_APPLICATION", fontList.get(position).getFont(), mContext);
                }
                // Runs whether or not the change was ignored; during a layout pass it is skipped,
                // and the rows keep their current state until the next bind.
                if (mRecyclerView != null && !mRecyclerView.isComputingLayout()) {
                    notifyDataSetChanged();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking anywhere on the row checks the radio; CompoundButton calls the listener
                // only when the state actually changes, so tapping the row already checked does
                // nothing.
                holder.radioFont.setChecked(true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextViewCustom tvFont;
        private RadioButton radioFont;

        public ViewHolder(View itemView) {
            super(itemView);
            tvFont = (TextViewCustom) itemView.findViewById(R.id.tv_font);
            radioFont = (RadioButton) itemView.findViewById(R.id.radio_font);
        }
    }
}

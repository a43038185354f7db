/*
 * Supplies one tile per pack to the level selection grid, backed by the fixed array given at
 * construction. Each tile shows the pack's 1-based number and a solved count against its total
 * differences, which the activity computes. Locked packs show a lock image in place of the count.
 */
package org.torvotro.difference.ui;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.torvotro.difference.R;
import org.torvotro.difference.model.Pack;

class PackAdapter extends BaseAdapter {
    final LevelSelectActivity activity;
    final Pack[] packs;

    public PackAdapter(LevelSelectActivity activity, Pack[] packs) {
        this.activity = activity;
        this.packs = packs;
    }

    @Override
    public int getCount() {
        // The count is the array length, so an empty array yields an empty grid.
        Log.d("Main", "Getting count: " + packs.length);
        return packs.length;
    }

    @Override
    public Object getItem(int position) {
        return packs[position];
    }

    @Override
    public long getItemId(int position) {
        // Every tile reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh tile is inflated on each call, and convertView goes unused.
        View view = activity.getLayoutInflater().inflate(R.layout.level_pack, null);
        Pack pack = packs[position];

        TextView center = view.findViewById(R.id.lp_center);
        TextView foot = view.findViewById(R.id.lp_foot);

        // Positions start at 0, so the first pack is labelled "1".
        center.setText(String.valueOf(position + 1));
        // For example, 3 solved points in a pack with 10 differences shows "3 / 10".
        foot.setText(activity.countSolvedPoints(pack) + " / " + pack.totalDiffs());

        // For a locked pack the count is hidden and only the lock image is visible.
        if (pack.locked) {
            View lockedImage = view.findViewById(R.id.lp_locked_img);
            lockedImage.setVisibility(View.VISIBLE);
            foot.setVisibility(View.GONE);
        }
        return view;
    }
}

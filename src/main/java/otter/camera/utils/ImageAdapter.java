/*
 * Shows each ActivityLink in an AbsListView as one centered TextView with its label, white on the
 * app color. The list is kept by reference, not copied, so changes to it appear only after
 * notifyDataSetChanged; positions serve directly as item ids.
 */
package otter.camera.utils;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;

import otter.camera.R;

public class ImageAdapter extends BaseAdapter {

    private List<ActivityLink> links;

    /**
     * Instantiates a new Image adapter.
     *
     */
    public ImageAdapter(List<ActivityLink> links) {
       this.links = links;
    }

    @Override
    public int getCount() {
        return links.size();
    }

    @Override
    public ActivityLink getItem(int position) {
        return links.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Resources resources = parent.getResources();
        // Dimensions are resolved on every call, though only newly created cells use them.
        float menuFontSize = resources.getDimension(R.dimen.menu_font);
        int grid2 = resources.getDimensionPixelSize(R.dimen.grid_2);
        int grid5 = resources.getDimensionPixelSize(R.dimen.grid_5);
        TextView textView;
        if (convertView == null) {  // if it's not recycled, initialize some attributes
            textView = new TextView(parent.getContext());
            textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    menuFontSize);
            textView.setTextColor(ResourcesCompat.getColor(resources, R.color.white, null));
            textView.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.appColor, null));
            // AbsListView.LayoutParams matches the parent type; each cell fills the row width and
            // wraps its height.
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));

            textView.setPadding(grid2, grid5, grid2, grid5);
            textView.setGravity(Gravity.CENTER);

        } else {
            // Recycled views were built by this method, so the cast to TextView holds.
            textView = (TextView) convertView;
        }
        // Set on every call because a recycled cell still shows its previous item's label.
        textView.setText(links.get(position).getLabel());
        return textView;
    }

}

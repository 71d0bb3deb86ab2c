/*
 * Turns a list of Invitations into list rows, reusing a recycled row when one is passed in and
 * filling its three text fields from the item at that position. Each row's Accept and Reject
 * buttons call back into the hosting activity, so the context given here must be a
 * ViewInvitationsActivity. Accept passes the item's id and the whole item, and Reject passes only
 * the id.
 */
package otter.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import otter.camera.R;
import otter.camera.activity.ViewInvitationsActivity;
import otter.camera.model.Invitations;

/**
 * A row per invitation: name, description and created time, with Accept and Reject handed to the
 * ViewInvitationsActivity that shows the list.
 */
public class InvitationsListAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and as the target of the button callbacks; see getView.
     */
    private Context context;
    /**
     * Stored by reference without a copy, so getCount and getView read whatever the caller later
     * puts in this list.
     */
    private List<Invitations> rowItems;

    public InvitationsListAdapter(Context context, List<Invitations> rowItems) {
        this.context = context;
        this.rowItems = rowItems;
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Invitations getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.row_invitation, parent, false);
        }
        final Invitations item = rowItems.get(position);
        ((TextView) row.findViewById(R.id.txt_name)).setText(item.getName());
        ((TextView) row.findViewById(R.id.txt_description)).setText(item.getDescription());
        ((TextView) row.findViewById(R.id.txt_created_time)).setText(item.getCreated_time());
        // This cast ties the adapter to ViewInvitationsActivity; any other context throws
        // ClassCastException when the first row is drawn.
        final ViewInvitationsActivity activity = (ViewInvitationsActivity) context;
        row.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final item is the one bound to this row now, so a recycled row gets new
                // listeners for its new item.
                activity.acceptInvitation(item.getId(), item);
            }
        });
        row.findViewById(R.id.btn_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.rejectInvitation(item.getId());
            }
        });
        return row;
    }
}

/*
 * Shows a list of StatusModel entries, one row each, using rows inflated from the statusdetail
 * layout. getView reuses recycled rows by storing their six TextViews in a ViewHolder set as the
 * row's tag. It then fills those views from the item at the requested position.
 */
package Adapters;

import Models.StatusModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norrerio.csc.R;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends ArrayAdapter<StatusModel> {
    /**
     * The constructor replaces this empty list with the caller's list. getView reads items through
     * getItem, not through this field.
     */
    List<StatusModel> statusmodel=new ArrayList<StatusModel>();
    Context context;

    public ReportAdapter(Context context, List<StatusModel> objects) {
        super(context, R.layout.statusdetail, objects);
        this.context = context;
        this.statusmodel = objects;
    }

    /**
     * Caches the row's view lookups so findViewById runs only when a row is first inflated, not on
     * every scroll.
     */
    private class ViewHolder {

        TextView date;
        TextView totalcomplaint;
        TextView pending;
        TextView complete;
        TextView rejected;
        TextView distancetraveled;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        View rowView = convertView;
        if (rowView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing false for attachToRoot applies the parent's layout params but leaves adding
            // the row to the list view itself.
            rowView = inflater.inflate(R.layout.statusdetail, parent, false);
            viewHolder.date=rowView.findViewById(R.id.statusdate);
            viewHolder.totalcomplaint=rowView.findViewById(R.id.statustotalcomplaints);
            viewHolder.pending=rowView.findViewById(R.id.statuspending);
            viewHolder.complete=rowView.findViewById(R.id.statuscompleted);
            viewHolder.rejected=rowView.findViewById(R.id.statusrejected);
            viewHolder.distancetraveled=rowView.findViewById(R.id.statustraveled);
            rowView.setTag(viewHolder);
        } else {
            // Any recycled row was created by the branch above, so its tag always holds a
            // ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final StatusModel statusdetail = getItem(position);
        // If the item is null, a recycled row keeps showing the values from its previous item.
        if(statusdetail!=null)
        {
            // Removes every occurrence of the literal text "-2017" anywhere in the date string,
            // not only a trailing one.
            viewHolder.date.setText(statusdetail.getStatusdate().replace("-2017",""));
            viewHolder.totalcomplaint.setText(statusdetail.getStatustotal());
            viewHolder.pending.setText(statusdetail.getStatuspending());
            viewHolder.complete.setText(statusdetail.getStatuscompleted());
            viewHolder.rejected.setText(statusdetail.getRejected());
            // A distance of "12.5" shows as "12.5 km", and a null distance shows as "null km".
            viewHolder.distancetraveled.setText(String.format("%s km", statusdetail.getStatustraveldistance()));
        }
        return rowView;

    }
}

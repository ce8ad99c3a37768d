/*
 * Fills a list view with today's status entries, showing each StatusModel's date and status text
 * in the todaysstatus layout. A new row gets a holder stored as its tag, and a recycled row reuses
 * the views found through that tag.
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

public class Todaystatusadapter  extends ArrayAdapter<StatusModel> {
    public static class ViewHolder {
        public TextView statusdate, status,statustime;
    }
    private List<StatusModel> mData = new ArrayList<StatusModel>();
    private LayoutInflater mInflater;
    ViewHolder holder = null;
    public Todaystatusadapter(Context context, List<StatusModel> results) {
        super(context, R.layout.todaysstatus, results);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same list as the one given to ArrayAdapter, so getCount matches the items getItem reads.
        mData=results;
    }

    public int getCount() {
        return mData.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            holder = new ViewHolder();

            // With a null parent the layout's root layout parameters are not applied.
            convertView = mInflater.inflate(R.layout.todaysstatus, null);

            holder.statusdate = convertView.findViewById(R.id.dutystatusdate);

            holder.status = convertView.findViewById(R.id.dutystatusdetail);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        {
            StatusModel statusModel = getItem(position);
            // A null item leaves a recycled row showing its previous text.
            if (statusModel != null) {
                holder.statusdate.setText(statusModel.getStatusdate());
                holder.status.setText(statusModel.getStatus());
            }

            return convertView;
        }
    }
}

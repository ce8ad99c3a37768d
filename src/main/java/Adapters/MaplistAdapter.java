/*
 * RecyclerView adapter for Maplist entries. onCreateViewHolder inflates a maplist row and wraps it
 * in a MyViewHolder that looks up its text views once. onBindViewHolder writes the entry's id into
 * the holder for a given position, and the item count is the list's size.
 */
package Adapters;

import Models.Maplist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.csc.R;

import java.util.List;

public class MaplistAdapter extends RecyclerView.Adapter<MaplistAdapter.MyViewHolder> {

    private List<Maplist> maplistList;

/**
 * Inner holder that keeps references to the row's text views, so binding does no lookups.
 */
public class MyViewHolder extends RecyclerView.ViewHolder {
    public TextView id, task, time, landline, mobile;
    public MyViewHolder(View view) {
        super(view);
        id =  view.findViewById(R.id.taskid);
        task = view.findViewById(R.id.taskdetail);
        time =  view.findViewById(R.id.tasktime);
        landline = view.findViewById(R.id.landline);
        mobile =  view.findViewById(R.id.mobile1);

    }
}

    /**
     * The list is held by reference, so the caller's later changes appear once the adapter is
     * notified.
     */
    public MaplistAdapter(List<Maplist> maplistList) {
        this.maplistList = maplistList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false applies the RecyclerView's layout params; the
        // RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.maplist, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Maplist maplist = maplistList.get(position);
        holder.id.setText(maplist.getId());
    }

    @Override
    public int getItemCount() {
        return maplistList.size();
    }
}

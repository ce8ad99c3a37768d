/*
 * Supplies rows for a list of TaskModel items by inflating the complete_task layout for each
 * position and looking up the item at that position.
 */
package Adapters;

import Models.TaskModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norrerio.csc.R;

import java.util.ArrayList;
import java.util.List;

public class CompleteTaskAdapter extends ArrayAdapter<TaskModel> {
    List<TaskModel>taskModels = new ArrayList<>();
    Context context;

    public CompleteTaskAdapter(Context context, List<TaskModel> taskModels) {
        super(context, R.layout.complete_task, taskModels);
        this.context = context;
        this.taskModels = taskModels;

    }

    public View getView(int position, View convertview, ViewGroup parent){
        LayoutInflater layoutinf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with false gives the row the parent's layout parameters without attaching
        // it, because the list attaches the returned row itself.
        View row = layoutinf.inflate(R.layout.complete_task,parent,false);
        TaskModel taskModel = getItem(position);

        return row;
    }
}

/*
 * Shows recent commands as one-line rows with check boxes in a dialog list. Each row stores its
 * position as a string tag. RecentClickListener copies a tapped row into editText and closes the
 * dialog. RecentCheckBoxListener reads the tag to keep the shared selected list, which getView
 * uses to restore the checks.
 */
package org.welnorel.gui.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.welnorel.gui.R;

public class RecentAdapter extends ArrayAdapter {   
    
    private ArrayList<String> items = null;  
    private int layoutResId;  
    private LayoutInflater inflater;
    ArrayList<Integer> selected;
    AlertDialog dialog;
    EditText editText;

    public RecentAdapter(Context context, ArrayList<String> items, ArrayList<Integer> selected, AlertDialog dialog, EditText editText) {
        super(context, R.layout.custom_list_recent_row, items);
        this.dialog = dialog;
        this.editText = editText;
        this.items = items;
        this.selected = selected;
        this.layoutResId = R.layout.custom_list_recent_row;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items.size();
    }

    private String getText(int position) { 
        return items.get(position);
    }
    
    @Override
    public Object getItem(int position) {
        return getText(position);
    }  

    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {

        String itemText = getText(position);

        // A recycled row is reused; its text, check state, tag, listeners and color are all
        // rebound below.
        if (view == null) {
            view = inflater.inflate(layoutResId, null);
        }

        TextView textViewCommand = (TextView) view.findViewById(R.id.textViewCommand);
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.itemCheckBox);

        // Line breaks become spaces, so a two-line command shows as one line and is copied that
        // way on a tap.
        textViewCommand.setText(itemText.replaceAll("\n", " "));
        checkbox.setChecked(selected.contains(position));
        
        // RecentCheckBoxListener reads this through the check box's parent, so the check box must
        // be a direct child of the row root.
        view.setTag(String.valueOf(position));
        view.setOnClickListener(new RecentClickListener(this, textViewCommand));
        checkbox.setOnClickListener(new RecentCheckBoxListener(this, checkbox));
        
        // Striping needs at least two items: even positions get even_line and odd ones white, and
        // a single item stays white.
        if ((position % 2 == 0)&&(items.size()>1)){
            setRowColor(view, R.color.even_line);
        } else {
            setRowColor(view, R.color.white);
        }
        
        return view;
    }
    
    private void setRowColor(View target, int color){
        // Context.getColor exists only from Android M; earlier versions go through Resources.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            target.setBackgroundColor(getContext().getResources().getColor(color));
        } else {
            target.setBackgroundColor(getContext().getColor(color));
        }
    }
    
}

/*
 * Shows favorite commands, each a name plus a one-line command, as rows with check boxes in a
 * dialog list. Each row keeps its position as a string tag. FavoriteClickListener copies a tapped
 * row's command into editText and closes the dialog. CheckBoxClickListener reads the tag to update
 * the shared selected list, which getView uses to restore each check.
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

public class CommandAdapter extends ArrayAdapter {   
    
    ArrayList<CommandEntry> entries = null;  
    private int layoutResId;  
    private LayoutInflater inflater;
    ArrayList<Integer> selected;
    AlertDialog dialog;
    EditText editText;

    public CommandAdapter(Context context, ArrayList<CommandEntry> entries, ArrayList<Integer> selected, AlertDialog dialog, EditText editText) {
        super(context, R.layout.custom_list_fav_row, entries);
        this.dialog = dialog;
        this.editText = editText;
        this.entries = entries;
        this.selected = selected;
        this.layoutResId = R.layout.custom_list_fav_row;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return entries.size();
    }

    public CommandEntry getEntry(int position) { 
        return entries.get(position);
    }
    
    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }  

    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {

        CommandEntry entry = getEntry(position);

        // A recycled row is reused as is; its text, check state, tag, listeners and color are all
        // rebound below, so nothing from its previous position is left.
        if (view == null) {
            view = inflater.inflate(layoutResId, null);
        }

        TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
        TextView textViewCommand = (TextView) view.findViewById(R.id.textViewCommand);
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.itemCheckBox);

        textViewName.setText(entry.name);
        // Line breaks become spaces, so "-i a" and "-c copy b" on two lines show as "-i a -c copy
        // b", and a row tap copies this flattened text.
        textViewCommand.setText(entry.command.replaceAll("\n", " "));
        checkbox.setChecked(selected.contains(position));
        
        // CheckBoxClickListener reads this through the check box's parent, so the check box must
        // be a direct child of this root LinearLayout.
        view.setTag(String.valueOf(position));
        view.setOnClickListener(new FavoriteClickListener(this, textViewCommand));
        checkbox.setOnClickListener(new CheckBoxClickListener(this, checkbox));
        
        // Even positions are striped only when there are at least two rows: with three entries,
        // rows 0 and 2 get even_line, while a lone entry stays white.
        if ((position % 2 == 0)&&(entries.size()>1)){
            setRowColor(view, R.color.even_line);
        } else {
            setRowColor(view, R.color.white);
        }
        
        return view;
    }
    
    private void setRowColor(View target, int color){
        // Context.getColor exists only from Android M, so earlier versions read the color through
        // Resources.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            target.setBackgroundColor(getContext().getResources().getColor(color));
        } else {
            target.setBackgroundColor(getContext().getColor(color));
        }
    }
    
}

/*
 * Mirrors a favorites row's check box into its CommandAdapter: the click stores the box state on
 * the entry and adds or removes the row position in the shared selected list.
 */
package org.welnorel.gui.util;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

final class CheckBoxClickListener implements View.OnClickListener{
    private final CheckBox checkBox;
    final CommandAdapter adapter;

    CheckBoxClickListener(CommandAdapter adapter, CheckBox checkbox){
        this.adapter = adapter;
        this.checkBox = checkbox;        
    }
    @Override
    public void onClick(View v) {
        LinearLayout parent = ((LinearLayout)v.getParent());
        Integer pos=Integer.parseInt(parent.getTag().toString());
        adapter.entries.get(pos).checked=checkBox.isChecked();
        if (checkBox.isChecked()){
            adapter.selected.add(pos);
        } else {
            // Because pos is a boxed Integer, remove matches the value rather than treating it as
            // an index.
            if (adapter.selected.contains(pos))
                adapter.selected.remove(pos);
        }
    }
}

/*
 * Keeps the recent list's shared selection in step with a row's check box, using the position
 * stored in the row tag. Unlike the favorites variant, it records nothing on the item itself.
 */
package org.welnorel.gui.util;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

final class RecentCheckBoxListener implements View.OnClickListener{
    private final CheckBox checkBox;
    final RecentAdapter adapter;

    RecentCheckBoxListener(RecentAdapter adapter, CheckBox checkbox){
        this.adapter = adapter;
        this.checkBox = checkbox;        
    }
    @Override
    public void onClick(View v) {
        LinearLayout parent = ((LinearLayout)v.getParent());
        Integer pos=Integer.parseInt(parent.getTag().toString());
        if (checkBox.isChecked()){
            adapter.selected.add(pos);
        } else {
            if (adapter.selected.contains(pos))
                adapter.selected.remove(pos);
        }
    }
}

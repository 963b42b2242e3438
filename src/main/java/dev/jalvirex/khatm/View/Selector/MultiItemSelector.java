/*
 * Turns the base row into a set of toggles: each tap flips a button between selected and
 * deselected. The getters report the selection as indices or as a boolean array.
 */
package dev.jalvirex.khatm.View.Selector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ir.drararia.SmartQuran2.R;

import java.util.ArrayList;

public class MultiItemSelector extends ItemSelector {

    public MultiItemSelector(Context context) {
        super(context);
        init();
    }

    public MultiItemSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiItemSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the superclass constructor, so for views inflated from XML the items are already
     * loaded. When there are no items, no click handlers are attached.
     */
    private void init()
    {
        selectedColerResource = R.color.multi_item_selector_color;
        if(items == null)return;
        for(int i = 0 ; i< items.length ; i++)
        {
            // Gives each button its deselected look and tag first.
            deSelect(i);
            final int finalI = i;
            btns[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!enable)return;
                    if(isSelected(finalI))
                    {
                        deSelect(finalI);
                    }
                    else
                    {
                        select(finalI);
                    }
                }
            });
        }

    }

    /**
     * Indices come back in ascending order. For example, three items with 0 and 2 selected give
     * [0, 2], and getSelectedAsBoolean gives [true, false, true].
     */
    public ArrayList<Integer> getSelected(){

        ArrayList<Integer> selecteds = new ArrayList<>();

        for(int i= 0 ;i < items.length ; i++)
        {
            if(isSelected(i))
                selecteds.add(i);
        }

        return selecteds;
    }

    public boolean[] getSelectedAsBoolean()
    {
        boolean[] b = new boolean[items.length];
        for(int i = 0 ; i< items.length ; i++)
            b[i] = isSelected(i);
        return b;
    }

    /**
     * Only selects: a false entry leaves its button as it is, so earlier selections stay. b needs
     * at least items.length entries.
     */
    public void setSelectedAsBoolean(boolean[] b)
    {
        for(int i = 0 ;i< items.length ; i++)
        {
            if(b[i] ==true)
                select(i);
        }
    }

    public String getItem(int i)
    {
        // An index past the last item returns an empty string instead of throwing.
        if(i>items.length - 1)return "";
        return items[i];
    }



}

/*
 * Row of up to seven buttons from a fixed layout, labelled from a string array that is given in
 * code or through an XML attribute. Each button keeps its selection state as a tag. select and
 * deSelect also switch the background colour and the font weight. Subclasses add click behaviour
 * on top of this.
 */
package dev.jalvirex.khatm.View.Selector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import ir.drararia.SmartQuran2.R;

public class ItemSelector extends RelativeLayout {

    protected View rootView;
    /**
     * Fixed at seven because the layout supplies exactly btn0 to btn6, so setItems accepts at most
     * seven items or indexing runs past the array.
     */
    protected Button[] btns = new Button[7];
    private Typeface font , font_Bold;
    protected String[] items;
    protected OnItemClickListener listener;
    protected int selectedColerResource = R.color.single_item_selector_color;
    protected int deselectedColerResource = R.color.item_selector_color_deselct;
    protected boolean enable = true;

    public ItemSelector(Context context) {
        super(context);
        init();
    }

    /**
     * Only the attribute constructors read the XML item list, so with the one-argument constructor
     * items stays null.
     */
    public ItemSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ItemSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    public void setEnable(boolean enable)
    {
        this.enable = enable;
    }

    public boolean getEnable()
    {
        return enable;
    }

    /**
     * Stores the array reference and shows and labels buttons 0 to length-1. For example, three
     * items show btns 0 to 2. Buttons past the last item keep whatever visibility they already
     * had.
     */
    public void setItems(String... items )
    {
        this.items = items;
        for(int i = 0 ; i< items.length ; i++)
        {
            btns[i].setVisibility(VISIBLE);
            btns[i].setText(items[i]);
        }

    }

    protected void select(int i)
    {
        btns[i].setBackgroundColor(getResources().getColor(R.color.colorAccent));
        // The tag is the only selection state. isSelected reads it; a button with no tag yet
        // counts as not selected.
        btns[i].setTag("select");
        btns[i].setTypeface(font_Bold);
    }
    protected void deSelect(int i)
    {
        btns[i].setBackgroundColor(getResources().getColor(R.color.White));
        btns[i].setTag("deselect");
        btns[i].setTypeface(font);
    }

    protected boolean isSelected(int i)
    {
        // String.valueOf turns a null tag into the text "null", so the comparison needs no null
        // check.
        return String.valueOf(btns[i].getTag()).equalsIgnoreCase("select");
    }

    public String[] getItems()
    {
        return items;
    }

    private void init()
    {
        rootView = inflate(getContext(), R.layout.view_item_selector,this);
        font = Typeface.createFromAsset(getContext().getAssets() , "fonts/Shabnam.ttf");
        font_Bold = Typeface.createFromAsset(getContext().getAssets() , "fonts/Shabnam-Bold.ttf");

        btns[0] = (Button)rootView.findViewById(R.id.btn0);
        btns[1] = (Button) rootView.findViewById(R.id.btn1);
        btns[2] = (Button) rootView.findViewById(R.id.btn2);
        btns[3] = (Button) rootView.findViewById(R.id.btn3);
        btns[4] = (Button) rootView.findViewById(R.id.btn4);
        btns[5] = (Button) rootView.findViewById(R.id.btn5);
        btns[6] = (Button) rootView.findViewById(R.id.btn6);

        // set fonts
        for(Button b : btns)
            b.setTypeface(font);

    }


    private void init(Context context , AttributeSet attrs)
    {
        init();

        // Index 0 is the first attribute in the ItemSelector styleable. A result of 0 means the
        // attribute is absent, and then no items are set.
        TypedArray a = context.obtainStyledAttributes(attrs , R.styleable.ItemSelector);
        int itemsId = a.getResourceId(0 , 0);
        if(itemsId != 0)
            setItems(getResources().getStringArray(itemsId));
        // Recycling returns the TypedArray to the framework pool, so it must not be read after
        // this.
        a.recycle();
    }

    public void setOnItemClickLisetner(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemSelect(int pos, String value);
    }
}

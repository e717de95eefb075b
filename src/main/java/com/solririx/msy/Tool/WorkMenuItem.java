/*
 * Compound menu item that inflates an icon, a title and a red badge into itself, filling the icon
 * and title from the XML attributes menuIcon and menuTitle.
 */
package com.solririx.msy.Tool;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solririx.msy.R;

public class WorkMenuItem extends RelativeLayout{
    private View subview;
    private TextView title;
    private ImageView img;
    private  View redCircular;
    private String titleText;
    private int imgsource;

    LayoutInflater inflater;

    /**
     * Both shorter constructors chain to the three-argument one, so attribute reading and
     * inflation always run.
     */
    public WorkMenuItem(Context context) {
        this(context,null);
    }
    public WorkMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WorkMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);

        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.WorkMenuItem);
        // A missing icon gives 0.
        titleText = attributes.getString(R.styleable.WorkMenuItem_menuTitle);
        imgsource = attributes.getResourceId(R.styleable.WorkMenuItem_menuIcon, 0);
        // The TypedArray must be recycled once read and cannot be used afterwards.
        attributes.recycle();

        initView();

    }
    private void initView(){
        // Inflating with this as root attaches the layout's children directly to this view.
        subview = inflater.inflate(R.layout.item_home, this);
        title = (TextView)subview.findViewById(R.id.title);
        img = (ImageView)subview.findViewById(R.id.img);
        redCircular = findViewById(R.id.redCircular);


        // A missing or empty title, or an icon of 0, leaves whatever the layout itself sets.
        if (titleText != null && !titleText.equals("")){
            title.setText(titleText);
        }

        if(imgsource != 0){
            img.setImageResource(imgsource);
        }

        // setTextSize(float) uses sp units, so this overrides any size from the layout with 10sp.
        title.setTextSize(10f);
    }
    public void setTitleText(String titleText){
        this.titleText = titleText;
        title.setText(this.titleText);
    }
    /**
     * GONE removes the badge from layout entirely rather than just hiding it.
     */
    public void setRedCircularIsShow(boolean show){
        if(show)
            redCircular.setVisibility(View.VISIBLE);
        else
            redCircular.setVisibility(View.GONE);
    }
}

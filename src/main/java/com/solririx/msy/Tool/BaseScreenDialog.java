/*
 * Shows a full-width dialog anchored to the bottom of the screen, with a subclass layout placed
 * inside a shared scrolling frame. Callers chain setCallBack and setFragmentManager, then call
 * show(). onCreateView inflates the frame and the subclass layout, then measures them. If that
 * measurement is taller than three quarters of the screen, onResume caps the scroll area at that
 * height. Tapping the hideArea view dismisses the dialog, and subclasses hand results back through
 * the CallBack map.
 */
package com.solririx.msy.Tool;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.solririx.msy.R;

import java.util.Map;

public abstract class BaseScreenDialog extends DialogFragment {
    protected CallBack callBack;
    private FragmentManager fragmentManager;
    private ScrollView displaySpace;
    private LinearLayout content;
    /**
     * getLayoutResource runs here, during field initialization and before any subclass constructor
     * body, so it must return a fixed id without reading subclass fields.
     */
    private int layout = getLayoutResource();
    private boolean usingNeedHeight = false;//是否需要矫正布局高度

    public BaseScreenDialog setCallBack (CallBack callBack){
        this.callBack = callBack;
        return this;
    }

    public BaseScreenDialog setFragmentManager(FragmentManager fragmentManager){
        this.fragmentManager=fragmentManager;
        return this;
    }

    /**
     * setFragmentManager must have been called first; the fragment is added with an empty tag.
     */
    public void show(){
        show(fragmentManager,"");
    }

    protected void hide(){
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FragmentDialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window settings go here because the dialog window exists by this point; MATCH_PARENT
        // width with Gravity.BOTTOM gives a full-width sheet at the bottom.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //移除标题栏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.screen_base_view, container, false);

        //点击空白处消失
        view.findViewById(R.id.hideArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        displaySpace = view.findViewById(R.id.displaySpace);
        content = view.findViewById(R.id.content);
        // The subclass layout goes into content so it sits inside the displaySpace scroll view,
        // whose height is then measured with it in place.
        content.addView(inflater.inflate(layout, content, false));
        //计算子view
        int contentHeight = SizeUtils.getMeasuredHeight(displaySpace);
        // Example: a 1920-pixel-high screen gives a limit of 1440, so a content height of 1600
        // sets the flag and 1200 does not.
        int needHeight = (int) (ScreenUtils.getScreenHeight() * 0.75);
        if (contentHeight > needHeight) {
            //需要矫正高度
            usingNeedHeight = true;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cap is applied here, once the view is attached and has layout params; the width
        // becomes the full screen width and the height the same 75% limit.
        if (usingNeedHeight) {
            ViewGroup.LayoutParams layoutParams = displaySpace.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth();
            layoutParams.height = (int) (ScreenUtils.getScreenHeight() * 0.75);
            displaySpace.setLayoutParams(layoutParams);
        }
    }

    /**
     * Subclasses must implement this to find and fill the views of their inflated layout.
     */
    @Override
    public abstract void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState);

    protected abstract int getLayoutResource();

    /**
     * Set through setCallBack; subclasses call onScreen to hand chosen values back as string
     * key/value pairs.
     */
    public interface CallBack {
        void onScreen(Map<String, String> data);
    }
}

package com.solririx.msy.Tool;

import android.view.View;

/**
 * Click callback giving the tapped view and its row index.
 */
public interface RecyclerItemClick {
    void itemClick(View v,int index);
}

/*
 * Screen opened from the CopyFormAty rows; it only runs the parent setup and sets no layout of its
 * own.
 */
package com.solririx.msy.Aty;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.solririx.msy.ParentActivity;

public class CopyFormInnerAty extends ParentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

/*
 * Stand-in for the NiceSpinnerSx variant of the org.angmarch.views spinner, which no registry
 * serves: a NiceSpinner that also hands the chosen item to a NiceSpinnerSelection.
 */
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

public class NiceSpinnerSx extends NiceSpinner {
    private NiceSpinnerSelection spinnerSelection;

    public NiceSpinnerSx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpinnerSelection(NiceSpinnerSelection selection) {
        spinnerSelection = selection;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onItemChosen(AdapterView<?> parent, View view, int position, long id) {
        super.onItemChosen(parent, view, position, id);
        if (spinnerSelection != null) {
            spinnerSelection.onItemSelected(parent, view, position, id, parent.getItemAtPosition(position));
        }
    }
}

/*
 * Stand-in for the selection callback of the org.angmarch.views spinner variant, which no
 * registry serves: parent carries the spinner's own id, item is the chosen element.
 */
package org.angmarch.views;

import android.view.View;
import android.widget.AdapterView;

public interface NiceSpinnerSelection<T> {
    void onItemSelected(AdapterView<?> parent, View view, int position, long id, T item);
}

/*
 * Stand-in for FancyButton of the mehdi.sakout.fancybuttons library, which no registry serves:
 * a plain Button, as the app only sets its text and its click listener.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

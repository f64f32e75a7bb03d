/*
 * A title-less dialog whose whole content is a spinner; back presses don't cancel it, so whoever
 * shows it must dismiss it.
 */
package telugu.yatharth.geeta.telugugeeta.custom_view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Progress popup shown while an audio stream is prepared.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}

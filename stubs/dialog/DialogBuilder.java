package dialog;

import android.app.AlertDialog;
import android.content.Context;

/** Stand-in for Material's alert dialog builder, over the platform's AlertDialog.Builder. */
public class DialogBuilder extends AlertDialog.Builder {
    public DialogBuilder(Context context) {
        super(context);
    }
}

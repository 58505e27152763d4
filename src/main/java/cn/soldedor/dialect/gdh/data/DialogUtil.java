/*
 * Android UI helpers build a toast and an alert dialog from string resource ids, and the dialog is
 * titled with the tips string. showDialog adds up to three buttons in argument order, and all of
 * them share one listener, which tells them apart by its which argument.
 */
package cn.soldedor.dialect.gdh.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import ikey.ayukyo.yueyuxd.R;

public final class DialogUtil {
    private static DialogUtil instance = null;
    public static DialogUtil getInstance() {
        // The instance is created on the first call and reused afterwards, and the static helpers
        // below do not use it.
        if (instance == null) {
            instance = new DialogUtil();
        }
        return instance;
    }

    public static void showToast(Context context, int resId) {
        String msg = context.getString(resId);
        int duration = 200;
        Toast.makeText(context, msg, duration).show();
    }

    public static void showDialog(Context context, int msgId
        , DialogInterface.OnClickListener listener
        , int... btnIds)
    {
        String msg = context.getString(msgId);
        String title = context.getString(R.string.tips);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        AlertDialog dialog = builder.create();

        // Buttons map by position to setButton, setButton2 and setButton3, which are the positive,
        // negative and neutral buttons, and a call with no ids shows a dialog without buttons.
        int count = btnIds.length;
        for (int i = 0; i < count; i++) {
            switch (i) {
            case 0:
                dialog.setButton(context.getString(btnIds[i]), listener);
                break;
            case 1:
                dialog.setButton2(context.getString(btnIds[i]), listener);
                break;
            case 2:
                dialog.setButton3(context.getString(btnIds[i]), listener);
                break;
            default:
                // A fourth or later id ends the loop, so extra ids are ignored.
                i = count;
                break;
            }
        }

        dialog.show();
    }
}

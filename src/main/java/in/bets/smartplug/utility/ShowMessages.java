/*
 * Provides two UI helpers: a toast gated by a static flag, and a modal dialog with up to two
 * buttons that reports which one was pressed through a callback.
 */
package in.bets.smartplug.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.bets.smartplug.ui.R;

public class ShowMessages {

    /**
     * Toasts appear only while this is true; it starts false.
     */
    private static boolean showToast = false;

    public static void showToast(final Context context, String message) {
        if (showToast)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Receives the dialog's button presses; each method runs after the dialog has already been
     * dismissed.
     */
    public interface AlertDialogClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    public static void showCustomAlertDialogOptions(Context context, @NonNull String title, @NonNull final String message, String positiveText, String negativeText, @NonNull final AlertDialogClickListener listener) {
        final Dialog dialogScheduler = new Dialog(context);
        // Drops the platform title bar and makes the window background transparent, so only the
        // custom layout's own shape is visible.
        dialogScheduler.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogScheduler.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogScheduler.setContentView(R.layout.dialogoptions);

        TextView textViewTitle = (TextView) dialogScheduler.findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);

        TextView textViewMessage = (TextView) dialogScheduler.findViewById(R.id.textViewMessage);
        textViewMessage.setText(message);

        Button btnPositive = (Button) dialogScheduler
                .findViewById(R.id.buttonPositiveClick);
        // A null, empty or whitespace-only label hides the button with GONE, taking no space;
        // passing null for negativeText gives a one-button dialog.
        if (positiveText != null && positiveText.trim().length() != 0) {
            btnPositive.setText(positiveText);
        } else {
            btnPositive.setVisibility(View.GONE);
        }

        Button btnNegative = (Button) dialogScheduler
                .findViewById(R.id.buttonNegativeClick);

        if (negativeText != null && negativeText.trim().length() != 0) {
            btnNegative.setText(negativeText);
        } else {
            btnNegative.setVisibility(View.GONE);
        }


        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so the listener never sees it
                // still showing.
                dialogScheduler.dismiss();
                listener.onPositiveClick();
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogScheduler.dismiss();
                listener.onNegativeClick();
            }
        });
        dialogScheduler.show();
        // Non-cancelable means back presses and outside touches are ignored; only a visible button
        // closes it, so if both labels are blank the dialog stays up.
        dialogScheduler.setCancelable(false);

    }

}

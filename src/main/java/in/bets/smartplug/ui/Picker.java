/*
 * Builds dialogs that write the user's choice into a TextView passed in by the caller. The choices
 * are a time as hours:minutes, a cost as rupees.paise, or a currency taken from the currency
 * string array, either on a wheel or in a list. Each call builds a new dialog. The TextView is
 * changed only by OK or by a list tap; Cancel leaves it as it was. The Picker itself is the
 * value-change listener for every wheel, and it only logs, so results are read from the pickers
 * when OK is pressed.
 */
package in.bets.smartplug.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import in.bets.smartplug.utility.Logger;

public class Picker implements NumberPicker.OnValueChangeListener {
    /**
     * Used both to build each Dialog and to read resources. A Dialog needs a window token, so this
     * should be an Activity context.
     */
    private Context activity;

    public Picker(Context activity) {
        this.activity = activity;
    }

    public void showAverageDailyUsage(final TextView txtView) {
        final Dialog d = new Dialog(activity);
        d.setTitle(activity.getResources().getString(R.string.averageDailyUsage));

        // requestWindowFeature must come before setContentView. Because it removes the title, the
        // title set above is not shown.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        d.setContentView(R.layout.averagedailyusagedialog);
        // Back presses and outside taps do not close this dialog, so only OK or Cancel can dismiss
        // it.
        d.setCancelable(false);
        Button bOk = (Button) d.findViewById(R.id.button1);
        Button bCancel = (Button) d.findViewById(R.id.button2);
        final NumberPicker npHrs = (NumberPicker) d.findViewById(R.id.numberPickerHrs);
        // Hours run 0 to 23 and minutes 0 to 59; wrapping lets 23 roll over to 0.
        npHrs.setMaxValue(23);
        npHrs.setMinValue(0);
        // Blocking descendant focus keeps the picker's inner text field from taking focus. Values
        // then change only by scrolling, and the keyboard does not open.
        npHrs.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        npHrs.setWrapSelectorWheel(true);
        npHrs.setOnValueChangedListener(this);

        final NumberPicker npMins = (NumberPicker) d.findViewById(R.id.numberPickerMins);
        npMins.setMaxValue(59);
        npMins.setMinValue(0);
        npMins.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        npMins.setWrapSelectorWheel(true);
        npMins.setOnValueChangedListener(this);

        bOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither part is zero-padded, so 2 hours 5 minutes gives "2:5".
                txtView.setText(String.valueOf(npHrs.getValue()) + ":" + String.valueOf(npMins.getValue()));
                d.dismiss();
            }
        });
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    public void showCostPerUnit(final TextView txtView) {
        final Dialog d = new Dialog(activity);
        d.setTitle(activity.getResources().getString(R.string.costperunit));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.costperunitdialog);
        d.setCancelable(false);
        Button bOk = (Button) d.findViewById(R.id.button1);
        Button bCancel = (Button) d.findViewById(R.id.button2);
        final NumberPicker npRs = (NumberPicker) d.findViewById(R.id.numberPickerRupees);
        // Rupees and paise each run 0 to 99, so the highest cost is "99.99".
        npRs.setMaxValue(99);
        npRs.setMinValue(0);
        npRs.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        npRs.setWrapSelectorWheel(true);
        npRs.setOnValueChangedListener(this);

        final NumberPicker npPaise = (NumberPicker) d.findViewById(R.id.numberPickerPaise);
        npPaise.setMaxValue(99);
        npPaise.setMinValue(0);
        npPaise.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        npPaise.setWrapSelectorWheel(true);
        npPaise.setOnValueChangedListener(this);

        bOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paise are zero-padded, so 2 rupees 5 paise gives "2.05".
                txtView.setText(String.valueOf(npRs.getValue()) + "." + String.format("%02d", npPaise.getValue()));
                d.dismiss();
            }
        });
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }

    public void showCurrencyPicker(final TextView txtView) {
        final Dialog d = new Dialog(activity);
        // The same array supplies the wheel's labels and the text written on OK.
        final String[] currencies = activity.getResources().getStringArray(R.array.currency);
        d.setTitle(activity.getResources().getString(R.string.select_currency));
        // Unlike the other dialogs, this one keeps its default title and remains cancelable.
        d.setContentView(R.layout.currency_picker);
        Button bOk = (Button) d.findViewById(R.id.button1);
        Button bCancel = (Button) d.findViewById(R.id.button2);

        final NumberPicker picker = (NumberPicker) d.findViewById(R.id.numberPickerRupees);
        // The range 0 to 3 gives four values. setDisplayedValues needs the array to hold at least
        // four entries, or it throws.
        picker.setMaxValue(3);
        picker.setMinValue(0);
        picker.setDisplayedValues(currencies);
        // Without wrapping, scrolling stops at the first and last currency.
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(this);


        bOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker value doubles as the index into currencies, since values start at 0 and
                // line up with the displayed values.
                final int i = picker.getValue();
                txtView.setText(currencies[i]);
                d.dismiss();
            }
        });
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();

            }
        });
        d.show();
    }

    public void showCurrencyList(final TextView txtView) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.listdialog);
        TextView titleMessage = (TextView) dialog.findViewById(R.id.titledialog);
        titleMessage.setText(activity.getResources().getString(R.string.select_currency));
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        // The list shows every entry of the array, however many there are.
        final String[] currencies = activity.getResources().getStringArray(R.array.currency);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, currencies);
        list.setAdapter(adapter);
        dialog.show();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions 0 to 3 each write the entry at the same index. A tap on any later
                // entry writes nothing but still closes the dialog.
                if (position == 0) {
                    txtView.setText(currencies[0]);

                } else if (position == 1) {
                    txtView.setText(currencies[1]);
                } else if (position == 2) {
                    txtView.setText(currencies[2]);
                } else if (position == 3) {
                    txtView.setText(currencies[3]);
                }

                dialog.dismiss();
            }
        });
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Called for every wheel change in all three number-picker dialogs. It only logs the new
        // value and has no effect on what OK writes.
        Logger.i("value is", "" + newVal);
    }
}

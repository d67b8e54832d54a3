package in.bets.smartplug.countrylist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import in.bets.smartplug.utility.CountryList;

/**
 * Lists the countries of CountryList with their dialling codes. The picked country and the view
 * given with setSourceView go to the host activity, which implements CountryListCallBack. Show it
 * with a back-stack entry: the host pops it.
 */
public class CountryListFragment extends DialogFragment {

	public interface CountryListCallBack {
		void handleCallBack(Country country, View sourceView);
	}

	private View sourceView;

	public void setSourceView(View sourceView) {
		this.sourceView = sourceView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CountryList countryList = new CountryList();
		countryList.manipulateOnArray();
		ArrayList<String> names = countryList.getListOfCountry();
		ArrayList<String> codes = countryList.getListOfCodes();

		// countries and rows share an index, so the clicked position picks the matching Country.
		// codes needs at least as many entries as names.
		final Country[] countries = new Country[names.size()];
		String[] rows = new String[names.size()];
		for (int i = 0; i < countries.length; i++) {
			// names may keep a trailing space
			countries[i] = new Country(codes.get(i), names.get(i).trim());
			rows[i] = names.get(i).trim() + " (" + codes.get(i) + ")";
		}

		return new AlertDialog.Builder(getActivity())
				.setItems(rows, new DialogInterface.OnClickListener() {
					// The host activity must implement CountryListCallBack. sourceView stays null
					// unless setSourceView was called.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((CountryListCallBack) getActivity()).handleCallBack(countries[which], sourceView);
					}
				})
				.create();
	}
}

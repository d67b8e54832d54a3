/*
 * Shows a full-screen list of country names that the user can narrow by typing, and returns the
 * matching country code to the caller. onCreate loads parallel name and code lists from
 * CountryList and binds the names to the main ListView. Each keystroke in the search box rebuilds
 * that same ListView's adapter from a case-insensitive substring match. A tap looks the chosen
 * name up in the full name list, takes the code at the same index, puts it in the "code" extra of
 * a RESULT_OK intent and finishes.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.bets.smartplug.utility.CountryList;

import java.util.ArrayList;

public class ListOfCountries extends Activity implements TextWatcher,
        AdapterView.OnItemClickListener {

    private TextView txtNoResultFound;
    ListView list, filterList;
    ArrayList<String> filteredCountryNames = new ArrayList<String>();
    ArrayList<String> countryNames, countryCodes;
    TextView txtHeader;
    CountryList countryList;
    EditText edtCountrySearch;
    public static final String FONT_NAME = "fonts/GOTHIC_2.TTF";

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        /* Status bar color from API 21 onwards */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
        }
        setContentView(R.layout.countries1);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText("Country");
        txtNoResultFound = (TextView) findViewById(R.id.countrylist_no_result_found);
        setTextFont(FONT_NAME, txtNoResultFound);

        countryList = new CountryList();
        // Called before the getters so the name and code lists are filled; later code assumes the
        // name at index i pairs with the code at index i.
        countryList.manipulateOnArray();
        countryNames = countryList.getListOfCountry();
        countryCodes = countryList.getListOfCodes();
        edtCountrySearch = (EditText) findViewById(R.id.countrylist_edt_country_search);
        edtCountrySearch.addTextChangedListener(this);
        edtCountrySearch.setOnKeyListener(new View.OnKeyListener() 
        {
              public boolean onKey(View v, int keyCode, KeyEvent event) 
              {        
                    boolean handled = false;

                    // Enter hides the soft keyboard and consumes the key for both down and up
                    // events, since the action is not checked; other keys return false so the
                    // EditText still handles them.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) 
                    {
                          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                          imm.hideSoftInputFromWindow(edtCountrySearch.getWindowToken(),  0);
                          handled = true;
                    }
                    return handled;
              } 
        }); 
        list = (ListView) findViewById(R.id.ListView01);
        filterList = (ListView) findViewById(R.id.ListView02);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, countryNames);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        filterList.setOnItemClickListener(this);

    }
    
    
    /**
     * Font load failures, such as a missing asset, are swallowed, so the TextView keeps its
     * current typeface.
     */
    public void setTextFont(String fontname, TextView tv) {
        try {
            Typeface tFont = Typeface.createFromAsset(getAssets(), fontname);
            tv.setTypeface(tFont);
        } catch (Exception e) {
        }
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The result is rebuilt from the full list on every change rather than narrowed from the
        // last result, so deleting characters widens the match again. Example: query "DIA"
        // lowercases to "dia", which "india" contains, so "India" is kept; an empty query matches
        // every name.
        filteredCountryNames.clear();
        String query = s.toString();
        for (String countryName : countryNames) {
            if (countryName.toLowerCase().contains(query.toLowerCase())) {
                filteredCountryNames.add(countryName);
            }
        }

        // The no-result label is visible only when nothing matched.
        if (filteredCountryNames.size() > 0) {
            txtNoResultFound.setVisibility(View.GONE);
        } else {
            txtNoResultFound.setVisibility(View.VISIBLE);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, filteredCountryNames);
        // Results replace the adapter of the main list itself, so positions in later clicks refer
        // to the filtered list.
        list.setAdapter(adapter);
        list.invalidate();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the name from the main list's current adapter, then maps it back through the full
        // name list, because position is relative to the filtered list. Example: with only "India"
        // shown, position 0 gives "India", and its index in countryNames selects the code.
        String value = list.getItemAtPosition(position).toString();
        int index = countryNames.indexOf(value);
        String code = countryCodes.get(index);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("code", code);
        this.setResult(RESULT_OK, returnIntent);
        finish();
    }

}

package in.bets.smartplug.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import in.bets.smartplug.ui.constants.ServerConstant;

/**
 * Frequently asked questions (ServerConstant.FAQLIVE) in a WebView, opened from HelpSettingsFragment.
 * PaymentGateway shows the page that the intent's R.string.paymentUrl extra names.
 */
public class FAQFragment extends PaymentGateway {

    // TnCFragment shows its own page through this screen.
    protected int header = R.string.faq_header;
    /**
     * Field initialisers and a subclass constructor both run before onCreate, so TnCFragment's
     * values are the ones used.
     */
    protected String page = ServerConstant.FAQLIVE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Put in before super.onCreate, since PaymentGateway reads this extra there. The header
        // lookup below needs the layout that super.onCreate sets.
        getIntent().putExtra(getString(R.string.paymentUrl), page);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
        }
        ((TextView) findViewById(R.id.txtHeader)).setText(getResources().getString(header));
    }
}

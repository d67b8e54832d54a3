package in.bets.smartplug.ui;

import in.bets.smartplug.ui.constants.ServerConstant;

/**
 * Terms and conditions page (ServerConstant.TNCLIVE) in a WebView, opened from Registration.
 */
public class TnCFragment extends FAQFragment {

    /**
     * Runs before onCreate, so FAQFragment.onCreate loads the terms page under the terms header.
     */
    public TnCFragment() {
        header = R.string.tnc_header;
        page = ServerConstant.TNCLIVE;
    }
}

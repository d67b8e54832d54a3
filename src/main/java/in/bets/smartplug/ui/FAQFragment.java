package in.bets.smartplug.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.bets.smartplug.ui.common.BaseActivity;
import in.bets.smartplug.ui.constants.ServerConstant;

/**
 * Frequently asked questions (ServerConstant.FAQLIVE) in a WebView, opened from HelpSettingsFragment.
 */
public class FAQFragment extends Activity {

    // TnCFragment shows its own page through this screen.
    protected int header = R.string.faq_header;
    protected String page = ServerConstant.FAQLIVE;
    private RelativeLayout rlWebProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));
        }
        setContentView(R.layout.webview_page);
        ((TextView) findViewById(R.id.txtHeader)).setText(getResources().getString(header));

        WebView webView = (WebView) findViewById(R.id.webPage);
        rlWebProgress = (RelativeLayout) findViewById(R.id.rlWebProgress);
        TextView textView_noInternet = (TextView) findViewById(R.id.textView_noInternet);

        if (BaseActivity.checkNetworkStatus(this)) {
            textView_noInternet.setVisibility(View.GONE);
            rlWebProgress.setVisibility(View.VISIBLE);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    rlWebProgress.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(page);
        } else {
            textView_noInternet.setVisibility(View.VISIBLE);
            rlWebProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
    }
}

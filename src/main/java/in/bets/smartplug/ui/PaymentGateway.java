/*
 * Shows a payment page in a WebView. The URL comes from an intent extra keyed by the paymentUrl
 * string resource, and the caller tag from the CALLER extra. When the network check passes, the
 * page loads with JavaScript on, and a progress overlay stays up until MyWebViewClient hides it.
 * Otherwise a no-internet message is shown instead. On Back, a PUSH_NOTI caller is sent to Splash,
 * and any other caller closes with a reverse transition.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.bets.smartplug.ui.common.BaseActivity;

public class PaymentGateway extends Activity {
    /**
     * Null when the launching intent has no CALLER extra; only onBackPressed reads it.
     */
    String caller;
    private RelativeLayout rlWebProgress;
    public static final String CALLER="caller";
    public static final String PUSH_NOTI = "push";
	/**
	 * Method called on the creation of an activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_gateway);

		((TextView) findViewById(R.id.txtHeader)).setText("be-connected");

		// The launching intent must carry extras, because getExtras() is dereferenced directly.
		String paymentUrl = getIntent().getExtras().getString(
				getString(R.string.paymentUrl));

        caller=getIntent().getExtras().getString(CALLER);
		
		WebView webView = (WebView) findViewById(R.id.webPage);

		rlWebProgress = (RelativeLayout) findViewById(R.id.rlWebProgress);

		TextView textView_noInternet = (TextView) findViewById(R.id.textView_noInternet);

		if (BaseActivity.checkNetworkStatus(this)) {
			textView_noInternet.setVisibility(View.GONE);
			rlWebProgress.setVisibility(View.VISIBLE);

			// The client is attached before loadUrl, so its onPageFinished fires for this first
			// load and hides the overlay.
			webView.setWebViewClient(new MyWebViewClient());

			webView.getSettings().setJavaScriptEnabled(true);

			webView.loadUrl(paymentUrl);

		} else {
			textView_noInternet.setVisibility(View.VISIBLE);
			rlWebProgress.setVisibility(View.GONE);
		}

	}

	@Override
	public void onBackPressed() {
		finish();
        // The null check comes first, so a missing extra falls through to the plain close with
        // animation.
        if(caller!=null && caller.equals(PUSH_NOTI)){
            Intent intent = new Intent(this, Splash.class);
            startActivity(intent);

        }else{
        overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);}
	}

	/**
	 * Web client that hides the progress view once the page has loaded
	 *
	 */
	public class MyWebViewClient extends WebViewClient {
		/**
		 * Method called on the beginning of loading url
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Method called when url is loaded
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// This can run again for later pages; hiding an overlay that is already hidden changes
			// nothing.
			rlWebProgress.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

	}

}

/*
 * Runs a four-page swipeable image tour. ImagePagerAdapter builds one ImageView per drawable for
 * the ViewPager, and the page-change listener set in setTab highlights the indicator dot for the
 * current page. The buy button and the know-more panel are shown only on the last page. onCreate
 * must inflate the layout before initComponents looks up views, and setTab must come after it
 * because it uses _mViewPager. Pressing back returns to Splash.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TourFragmentMain extends Activity implements OnClickListener {
	private ViewPager _mViewPager;
	private static final String TAG = "TAG";



	RelativeLayout rltknowMore;
	Button buyonline;
	TextView websiteLink;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// setStatusBarColor exists only from Lollipop, so the check keeps older devices from
		// calling it. The window must draw system bar backgrounds and must not be translucent, or
		// the colour is not applied.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(this.getResources().getColor(R.color.notification_bar_color_green));
		}

		// findViewById returns null until this layout is inflated, so this call has to come before
		// initComponents.
		setContentView(R.layout.tour_main);
		initComponents();
		setTab();

	}

	private void initComponents() {
		_mViewPager = (ViewPager) findViewById(R.id.viewPager);
		rltknowMore = (RelativeLayout) this.findViewById(R.id.rltknowMore);
		buyonline = (Button) this.findViewById(R.id.buyonline);
		buyonline.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ACTION_VIEW with a web URI hands the page to whichever app handles browsing,
				// outside this activity.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.plugvendor.example/#buy-now"));
				startActivity(i);

			}
		});

		websiteLink = (TextView) findViewById(R.id.websiteLink);
		websiteLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The adapter supplies four pages, and the pager starts at position 0.
		_mViewPager.setAdapter(new ImagePagerAdapter());
		_mViewPager.setRotation(0);
		_mViewPager.setCurrentItem(0);
		// This initial dot state matches case 0 of onPageSelected, which is not called for the
		// starting page.
		findViewById(R.id.first_tab).setVisibility(View.VISIBLE);
		findViewById(R.id.second_tab).setVisibility(View.VISIBLE);
		findViewById(R.id.third_tab).setVisibility(View.VISIBLE);
		findViewById(R.id.fourth_tab).setVisibility(View.VISIBLE);

		findViewById(R.id.first_tab).setBackgroundResource(R.drawable.shape_circular_white);
		findViewById(R.id.second_tab).setBackgroundResource(R.drawable.shape_circularicon);
		findViewById(R.id.third_tab).setBackgroundResource(R.drawable.shape_circularicon);
		findViewById(R.id.fourth_tab).setBackgroundResource(R.drawable.shape_circularicon);
	}

	private void setTab() {
		_mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				// Each case makes exactly one dot white. A swipe to position 3 whitens the fourth
				// dot and shows buyonline and rltknowMore. Positions 0 to 2 hide both again. The
				// adapter count of 4 keeps the position inside these cases.
				switch (position) {
				case 0:
					findViewById(R.id.first_tab).setBackgroundResource(R.drawable.shape_circular_white);
					findViewById(R.id.second_tab).setBackgroundResource(R.drawable.shape_circularicon);
					findViewById(R.id.third_tab).setBackgroundResource(R.drawable.shape_circularicon);
					findViewById(R.id.fourth_tab).setBackgroundResource(R.drawable.shape_circularicon);
					buyonline.setVisibility(View.GONE);
					rltknowMore.setVisibility(View.GONE);

					break;
				case 1:
					findViewById(R.id.first_tab).setBackgroundResource(R.drawable.shape_circularicon);
					findViewById(R.id.second_tab).setBackgroundResource(R.drawable.shape_circular_white);
					findViewById(R.id.third_tab).setBackgroundResource(R.drawable.shape_circularicon);
					 findViewById(R.id.fourth_tab).setBackgroundResource(R.drawable.shape_circularicon);
					buyonline.setVisibility(View.GONE);
					rltknowMore.setVisibility(View.GONE);
					
					break;
				case 2:
					findViewById(R.id.first_tab).setBackgroundResource(R.drawable.shape_circularicon);
					findViewById(R.id.second_tab).setBackgroundResource(R.drawable.shape_circularicon);
					findViewById(R.id.third_tab).setBackgroundResource(R.drawable.shape_circular_white);
					findViewById(R.id.fourth_tab).setBackgroundResource(R.drawable.shape_circularicon);
					buyonline.setVisibility(View.GONE);
					rltknowMore.setVisibility(View.GONE);
					break;
				case 3:
					findViewById(R.id.first_tab).setBackgroundResource(R.drawable.shape_circularicon);
					findViewById(R.id.second_tab).setBackgroundResource(R.drawable.shape_circularicon);
					findViewById(R.id.third_tab).setBackgroundResource(R.drawable.shape_circularicon);
					findViewById(R.id.fourth_tab).setBackgroundResource(R.drawable.shape_circular_white);
					buyonline.setVisibility(View.VISIBLE);
					rltknowMore.setVisibility(View.VISIBLE);
					break;
				
				}

			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * The array order sets the page order, and getCount is its length.
		 */
		private int[] mImages = new int[] { R.drawable.tour_i, R.drawable.tour_ii, R.drawable.tour_iii, R.drawable.tour_iv, };

		@Override
		public int getCount() {
			return mImages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// matches a page to its view.
			return view == ((ImageView) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Context context = TourFragmentMain.this;
			ImageView imageView = new ImageView(context);

			imageView.setImageResource(mImages[position]);
			((ViewPager) container).addView(imageView, 0);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}
	}

	@Override
	public void onBackPressed() 
	{
		// The activity is finished and Splash is started explicitly, so back goes to Splash rather
		// than the previous stack entry.
		finish();
		Intent i = new Intent(TourFragmentMain.this, Splash.class);
		startActivity(i);
		overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);

	}

}

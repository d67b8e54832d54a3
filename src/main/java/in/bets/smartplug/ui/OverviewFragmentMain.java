/*
 * A four-page swipeable introduction. initComponents sets up a ViewPager whose inner adapter
 * serves four drawable images, then highlights the first of four indicator dots. setTab then adds
 * a page listener that moves the highlight to the selected page. On the last page, that listener
 * shows the gotIt button only when the database holds no devices. Tapping gotIt opens AddDevice
 * and closes this screen. initComponents must run before setTab, because the listener uses the
 * _mViewPager and gotIt fields that initComponents fills.
 */
package in.bets.smartplug.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import in.bets.smartplug.ui.db.SmartPlugDB;

@SuppressLint("ValidFragment")
public class OverviewFragmentMain extends Activity implements View.OnClickListener {
    private static final String TAG = "TAG";
    /**
     * The pager's selected position decides which indicator dot is white and whether gotIt is
     * shown.
     */
    private ViewPager _mViewPager;
    private View view;
    /**
     * Hidden on pages 0 to 2; shown on page 3 only when no device is stored.
     */
    private TextView gotIt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from Lollipop (API 21). It takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared, so the flag
        // steps must come before the colour call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(getResources().getColor(R.color.notification_bar_color_green));

        }
        // The layout must be set before initComponents, because findViewById searches this layout.
        // Without it, every lookup below would return null.
        setContentView(R.layout.overview_main);
        initComponents();
        setTab();
    }

    private void initComponents() {
        /* Initializing Variables */
        gotIt = (TextView) findViewById(R.id.gotIt);
        // onPageSelected is not called for the page the pager starts on, so the starting state for
        // page 0 is set here by hand and must match case 0.
        gotIt.setVisibility(View.GONE);
        gotIt.setOnClickListener(this);
        _mViewPager = (ViewPager) findViewById(R.id.viewPager);
        _mViewPager.setAdapter(new ImagePagerAdapter());
        _mViewPager.setRotation(0.0f);
        _mViewPager.setCurrentItem(0);
        findViewById(R.id.first_tab).setVisibility(View.VISIBLE);
        findViewById(R.id.second_tab).setVisibility(View.VISIBLE);
        findViewById(R.id.third_tab).setVisibility(View.VISIBLE);
        findViewById(R.id.fourth_tab).setVisibility(View.VISIBLE);
        // The white shape marks the current page and the plain circular shape marks the others, as
        // in the listener's case 0.
        findViewById(R.id.first_tab).setBackgroundResource(R.drawable.shape_circular_white);
        findViewById(R.id.second_tab).setBackgroundResource(R.drawable.shape_circularicon);
        findViewById(R.id.third_tab).setBackgroundResource(R.drawable.shape_circularicon);
        findViewById(R.id.fourth_tab).setBackgroundResource(R.drawable.shape_circularicon);

    }

    private void setTab() {
        _mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int position) {

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Each case paints the dot at the selected index white and resets the other three.
            // With four pages, the positions are 0 to 3, so default leaves the state unchanged.
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        gotIt.setVisibility(View.GONE);
                        findViewById(R.id.first_tab).setBackgroundResource(R.drawable.shape_circular_white);
                        findViewById(R.id.second_tab).setBackgroundResource(R.drawable.shape_circularicon);
                        findViewById(R.id.third_tab).setBackgroundResource(R.drawable.shape_circularicon);
                        findViewById(R.id.fourth_tab).setBackgroundResource(R.drawable.shape_circularicon);
                        break;
                    case 1:
                        gotIt.setVisibility(View.GONE);
                        findViewById(R.id.first_tab).setBackgroundResource(R.drawable.shape_circularicon);
                        findViewById(R.id.second_tab).setBackgroundResource(R.drawable.shape_circular_white);
                        findViewById(R.id.third_tab).setBackgroundResource(R.drawable.shape_circularicon);
                        findViewById(R.id.fourth_tab).setBackgroundResource(R.drawable.shape_circularicon);
                        break;
                    case 2:
                        gotIt.setVisibility(View.GONE);
                        findViewById(R.id.first_tab).setBackgroundResource(R.drawable.shape_circularicon);
                        findViewById(R.id.second_tab).setBackgroundResource(R.drawable.shape_circularicon);
                        findViewById(R.id.third_tab).setBackgroundResource(R.drawable.shape_circular_white);
                        findViewById(R.id.fourth_tab).setBackgroundResource(R.drawable.shape_circularicon);

                        break;

                    case 3:

                        // The device list is read again each time the last page is selected. With
                        // zero devices, size() is 0 and the button appears so the user can go on
                        // to add one. With one or more devices, it stays hidden.
                        if (new SmartPlugDB(OverviewFragmentMain.this).getDeviceList().size() > 0) {
                            gotIt.setVisibility(View.GONE);
                        } else {
                            gotIt.setVisibility(View.VISIBLE);
                        }
                        findViewById(R.id.first_tab).setBackgroundResource(R.drawable.shape_circularicon);
                        findViewById(R.id.second_tab).setBackgroundResource(R.drawable.shape_circularicon);
                        findViewById(R.id.third_tab).setBackgroundResource(R.drawable.shape_circularicon);
                        findViewById(R.id.fourth_tab).setBackgroundResource(R.drawable.shape_circular_white);


                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds one ImageView per page when the pager asks for it, and removes it when the pager
     * drops that page.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private int[] mImages = new int[]{
                R.drawable.overview_i, R.drawable.overview_ii, R.drawable.overview_iii, R.drawable.overview_iv};

        @Override
        public int getCount() {
            // The page count follows the array length, but the listener and the layout only handle
            // four dots, for positions 0 to 3.
            return mImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so matching is a plain
            // identity check.
            return view == ((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = OverviewFragmentMain.this;
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(mImages[position]);
            ((ViewPager) container).addView(imageView, 0);
            return imageView;
        }

        /**
         * Removes the same ImageView that instantiateItem added, so pages the pager has released
         * do not pile up in the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }
    }



    @Override
    public void onClick(View v) {
        // Only gotIt registers this activity as its click listener.
        switch (v.getId()) {

            case R.id.gotIt:
                Intent i = new Intent(OverviewFragmentMain.this, AddDevice.class);
                startActivity(i);
                // Finishing here means Back from AddDevice does not return to this introduction.
                finish();

                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish, so the closing uses these animations instead of the default
        // ones.
        overridePendingTransition(R.anim.anim_enter_b, R.anim.anim_exit_b);
    }
}

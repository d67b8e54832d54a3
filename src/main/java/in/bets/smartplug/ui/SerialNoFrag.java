/*
 * Help screen that only shows the serialnohelp layout; the back key closes it with the reverse
 * slide animation.
 */
package in.bets.smartplug.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SerialNoFrag extends Activity {

    private static final String TAG = "TAG";
    private TextView txtHeaderTitle;
    private View view;
    private ImageView helpImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serialnohelp);
        helpImage = (ImageView) findViewById(R.id.help);

    }


    @Override
    public void onBackPressed() {
        // The animation set after finish applies to this closing transition.
        this.finish();
        overridePendingTransition(R.anim.anim_enter_b,
                R.anim.anim_exit_b);
    }

}

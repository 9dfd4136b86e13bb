package jp.co.cyberagent.applipromotion;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Stand-in for the app promotion ad wall (no ad service here): a plain screen; back closes it. */
public class AppliPromotionWallActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("More apps");
		setContentView(text);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.applipromotion_wall_animation_none, R.anim.applipromotion_wall_animation_zoom_out_with_fade_out);
	}
}

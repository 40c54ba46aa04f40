package bcbm.baolei.in;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The "more games" screen. Nothing in the project says which games it
 * lists: it shows its title only.
 */
public class MoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A plain text view built in code; no layout file is used.
		TextView text = new TextView(this);
		text.setText(R.string.more_games);
		setContentView(text);
	}
}

/*
 * Clickable text span that, when tapped, opens its stored URL in InsideWebActivity from the given
 * context, passing back-icon, background and color resource ids plus a bottom navigation flag as
 * intent extras.
 */
package mimeno.talktime.ui.action;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import mimeno.talktime.ui.R;

import collaboration.infrastructure.ui.InsideWebActivity;

public class MyURLSpan extends ClickableSpan {

	private String mUrl;
	private Context _context;

	public MyURLSpan(String url, Context context) {
		this.mUrl = url;
		this._context = context;
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(_context, InsideWebActivity.class);
		intent.putExtra("IconRes", R.drawable.back_btn_ichat_selector);
		intent.putExtra("BackgroundRes", R.drawable.actionbar_ichat_backg);
		intent.putExtra("WithNavigationBottomBar", true);
		intent.putExtra("Url", mUrl);
		intent.putExtra("MainColorResId", R.color.ichat);
		_context.startActivity(intent);
	}
}

/*
 * Extends the scanner screen to act on decoded QR text. Links on the first known host that carry
 * an accountName and an accepted accountType start an external-account search behind a loading
 * dialog. Links on the second host with a parsable cid look up a corporation and toast its name.
 * Anything else is toasted or opened in InsideWebActivity. Every path that stays on this screen
 * posts restart_preview after 3000 ms so scanning resumes, and query parameters are read through a
 * regex into an ordered map.
 */
package collaboration.infrastructure.ui;

import android.common.Guid;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import collaboration.infrastructure.directory.models.DirectoryCorporation;
import collaboration.infrastructure.invokeitems.GetCorporation;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.externaluser.HandleFailure;
import collaboration.infrastructure.ui.externaluser.HandleSuccess;
import collaboration.infrastructure.ui.externaluser.Search;
import collaboration.infrastructure.ui.externaluser.SearchExternalAccountUser;
import collaboration.infrastructure.ui.externaluser.SearchExternalAccountUserHandleFailure;
import collaboration.infrastructure.ui.externaluser.SearchExternalAccountUserHandleSuccess;
import collaboration.infrastructure.ui.view.LoadingView;

import com.handmark.pulltorefresh.library.internal.Utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QrCaptureActivity extends CaptureActivity {
	/**
	 * Created fresh for each accepted account link in handleDecode and called from that search's
	 * callback.
	 */
	private HandleFailure handleFailure;
	private HandleSuccess handleSuccess;
	private Search search;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		this.initAbTitleBar();
		this.hintView.setText(this.getString(R.string.qr_capture_scan_tips));
	}

	private void initAbTitleBar() {
		this.getTitleBar();
		final AbTitleBar bar = this.getTitleBar();
		bar.setTitleText(R.string.capture_title);
		bar.setLogo(R.drawable.qr_back_selector);

		Button btn = new Button(this);
		btn.setBackgroundColor(this.getResources().getColor(
				android.R.color.transparent));
		btn.setText(R.string.my_qr);
		btn.setTextColor(Color.parseColor("#1298F7"));
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isFastDoubleClick filters rapid repeat taps so MyQrActivity is not started
				// twice.
				if (!Utils.isFastDoubleClick()) {
					final Intent intent = new Intent(QrCaptureActivity.this,
							MyQrActivity.class);
					QrCaptureActivity.this.startActivity(intent);
				}
			}
		});

		bar.addRightView(btn);
	}

	@Override
	public void handleDecode(String result) {
		// The inactivity timer is reset and the beep/vibrate feedback given before the text is
		// interpreted, whatever it turns out to be.
		this.inactivityTimer.onActivity();
		this.playBeepSoundAndVibrate();

		if (!TextUtils.isEmpty(result)) {

			// The host test ignores case, and parameters are looked up on lowercased text with
			// lowercased names, so names match in any case and the values come back lowercased.
			if (result.toLowerCase().contains("m.officehub.example")) {
				final String accountName = this.getUrlPramValueByName(
						result.toLowerCase(), "accountName".toLowerCase());
				final String accountTypeStr = this.getUrlPramValueByName(
						result.toLowerCase(), "accountType".toLowerCase());
				// A missing accountType counts as 1; a non-numeric one opens the raw text in the
				// in-app web view and stops here.
				int accountType = 1;
				if (TextUtils.isEmpty(accountTypeStr)) {
					accountType = 1;
				} else {
					try {
						accountType = Integer.parseInt(accountTypeStr);
					} catch (final NumberFormatException e) {
						final Intent intent = new Intent(this,
								InsideWebActivity.class);
						intent.putExtra("Url", result);
						this.startActivity(intent);
						return;
					}
				}

				// A search runs only for a non-empty name and one of types 1, 10, 30, 365 or 366;
				// for example, accountType=2 falls through to the web view.
				if (!TextUtils.isEmpty(accountName)
						&& (accountType == 1 || accountType == 10
								|| accountType == 30 || accountType == 365 || accountType == 366)) {
					this.handleSuccess = new SearchExternalAccountUserHandleSuccess(
							this);
					this.handleFailure = new SearchExternalAccountUserHandleFailure(
							this);

					// Both callbacks dismiss the loading dialog, hand the result to the matching
					// handler object and restart the preview after 3000 ms.
					this.search = new SearchExternalAccountUser(this,
							accountType, new HttpEngineCallback() {

								@Override
								public void handleSuccess(HttpInvokeItem item,
										boolean isCache) {
									LoadingView.dismiss();
									QrCaptureActivity.this.handleSuccess
											.handleSuccess(item, isCache,
													accountName);
									QrCaptureActivity.this.handler
											.sendEmptyMessageDelayed(
													R.id.restart_preview, 3000);
								}

								@Override
								public void handleFailure(HttpInvokeItem item,
										boolean isCache) {
									LoadingView.dismiss();
									QrCaptureActivity.this.handleFailure
											.handleFailure(item, isCache);
									QrCaptureActivity.this.handler
											.sendEmptyMessageDelayed(
													R.id.restart_preview, 3000);
								}
							});
					// The dialog is shown before the search starts so that its dismissal in either
					// callback always follows it.
					LoadingView.show(this, this,
							R.string.external_user_searching);
					this.search.search(accountName);
				} else {
					final Intent intent = new Intent(this,
							InsideWebActivity.class);
					intent.putExtra("Url", result);
					this.startActivity(intent);
				}
			}

			else if (result.toLowerCase().contains("qr.officehub.example")) {

				// Links on this host without a valid "cid" are shown as a toast and the preview
				// restarts after a delay.
				if (result.toLowerCase().contains("cid")) {
					// The earlier check is only a substring test on the whole text; the cid
					// parameter's value itself must parse as a Guid, otherwise parsedId stays
					// null.
					final String coporationId = this.getUrlPramValueByName(
							result.toLowerCase(), "cid");

					Guid parsedId = null;
					try {
						parsedId = Guid.parse(coporationId);
					} catch (RuntimeException e) {
						// Not a valid id: the link is shown as any other below.
					}
					if (parsedId != null) {
						this.getCorporationInfo(parsedId);
						// No restart is posted here because getCorporationInfo posts one on every
						// branch.
						return;
					}

				}
				Toast.makeText(this.getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				this.handler.sendEmptyMessageDelayed(R.id.restart_preview, 3000);
			} else {
				Toast.makeText(this.getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				this.handler.sendEmptyMessageDelayed(R.id.restart_preview, 3000);
			}
		}
	}

	/**
	 * Looks up the corporation through the shared directory engine and toasts its name on success;
	 * a failed call or a missing engine shows the network toast instead. All three branches post
	 * restart_preview after 3000 ms.
	 */
	public void getCorporationInfo(final Guid corporationId) {
		final GetCorporation getCorporation = new GetCorporation(corporationId);

		final HttpEngine engine = DirectoryApplication
				.getDirectoryEngineInstance();
		if (engine != null) {
			engine.invokeAsync(getCorporation, 3, true,
					new HttpEngineCallback() {
						@Override
						public void handleSuccess(HttpInvokeItem item,
								boolean isCache) {
							final DirectoryCorporation directoryCorporation = ((GetCorporation) item)
									.getOutput();
							Toast.makeText(
									QrCaptureActivity.this,
									QrCaptureActivity.this.getString(
											R.string.search_result_is_company_card,
											directoryCorporation.name),
									Toast.LENGTH_SHORT).show();

							QrCaptureActivity.this.handler
									.sendEmptyMessageDelayed(
											R.id.restart_preview, 3000);
						}

						@Override
						public void handleFailure(HttpInvokeItem item,
								boolean isCache) {
							Toast.makeText(QrCaptureActivity.this,
									R.string.network_disable, Toast.LENGTH_SHORT)
									.show();
							QrCaptureActivity.this.handler
									.sendEmptyMessageDelayed(
											R.id.restart_preview, 3000);
						}
					});
		} else {
			Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT)
					.show();
			this.handler.sendEmptyMessageDelayed(R.id.restart_preview, 3000);
		}
	}

	// Collects the query parameters of a URL in order of appearance
	public Map<String, String> getUrlPramNameAndValue(final String url) {

		// Group 2 is the shortest text after ? or & up to the first =, and group 3 is the value up
		// to the next &; for example, x?a=1&b=2 gives {a=1, b=2}.
		final String regEx = "(\\?|&+)(.+?)=([^&]*)";

		final Pattern p = Pattern.compile(regEx);

		final Matcher m = p.matcher(url);

		final Map<String, String> paramMap = new LinkedHashMap<String, String>();

		while (m.find()) {
			final String paramName = m.group(2);
			final String paramVal = m.group(3);

			// A repeated name keeps its first position but takes the last value, so x?a=1&a=2
			// gives {a=2}.
			paramMap.put(paramName, paramVal);

		}
		return paramMap;

	}

	private String getUrlPramValueByName(final String url, final String name) {
		final Map<String, String> map = this.getUrlPramNameAndValue(url);
		String value;
		// A missing parameter yields an empty string rather than null, so callers can test it with
		// TextUtils.isEmpty.
		if (map.containsKey(name)) {
			value = map.get(name);
		} else {
			value = "";
		}
		return value;
	}
}

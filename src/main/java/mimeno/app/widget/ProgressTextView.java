/*
 * A TextView that cycles through three variants of one message, which differ only in their
 * trailing dots, and shows a new one each second. A background thread sleeps, picks the next
 * string and posts it to a Handler, and the Handler sets the text. The thread keeps running only
 * while mTicker still refers to it. Detaching clears mTicker and drops queued messages, and
 * attaching again starts a new ticker.
 */
package mimeno.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

public class ProgressTextView extends TextView {
	/**
	 * Starts at 1 so the first tick shows case 1, then 2, then 0, giving the sequence one dot
	 * (initial), three, two, one, and so on.
	 */
	private int		index = 1;

	private volatile Thread	mTicker;

	private Handler mHandler		= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setText((String) msg.obj);
		}
	};

	public ProgressTextView(Context context) {
		super(context);
		init();
	}

	public ProgressTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public ProgressTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setText("公司大门正在打开，请稍候.");
		Thread ticker = new Thread() {
			@Override
			public void run() {
				// The loop posts one message per second until the view is detached from its window.
				while (mTicker == this) {
					SystemClock.sleep(1000);
					Message msg = Message.obtain();
					String string = getMyString();
					msg.obj = string;
					mHandler.sendMessage(msg);
				}

			}
		};
		mTicker = ticker;
		ticker.start();

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mTicker == null) {
			init();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the reference fails the loop's identity check, so the thread leaves after its
		// current sleep.
		mTicker = null;
		mHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	private String getMyString() {
		// Index 4, for example, gives 4 % 3 = 1, the three-dot string.
		int indexA = index % 3;
		String string = getStr(indexA);
		index++;
		return string;
	}

	private String getStr(int i) {
		String str = null;
		switch (i)
		{
		case 0:
			str = "公司大门正在打开，请稍候.";
			break;
		case 1:
			str = "公司大门正在打开，请稍候...";
			break;
		case 2:
			str = "公司大门正在打开，请稍候..";
			break;

		default:
			break;
		}

		return str;

	}

}

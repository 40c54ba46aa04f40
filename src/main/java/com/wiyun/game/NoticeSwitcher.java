/*
 * Rotates notice texts through a TextSwitcher, keeping each one up for five seconds, then falls
 * back to a welcome line with the player's name. setMessages and showNextMessage schedule handler
 * message 1 and scheduleWelcome schedules message 2, and lastShownTime sets their delays from when
 * the current text appeared. The methods that read or change messages are synchronized on this
 * object.
 */
package com.wiyun.game;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

final class NoticeSwitcher implements ViewSwitcher.ViewFactory {
	private static final long DELAY_MILLIS = 5000;
	private Handler handler = new ControllerHandler(this);
	private long lastShownTime;
	private TextSwitcher switcher;
	private Drawable icon;
	private String lastText;
	private String[] messages;
	private int messageIndex;
	
	public NoticeSwitcher(TextSwitcher switcher) {
		this.switcher = switcher;
		this.switcher.setFactory(this);
		this.icon = ResourceLookup.getDrawable("wy_icon_notice");
	}

	@Override
	public View makeView() {
		// Returns null once release() has cleared the switcher.
		TextView v = null;
		if (switcher != null) {
			Context context = switcher.getContext();
			v = new TextView(context);
			v.setGravity(Gravity.CENTER);
			v.setTextAppearance(context, android.R.style.TextAppearance_Small);
			v.setTextColor(ResourceLookup.getColor("wy_notice_bar_text_color"));
		}
		
		return v;
	}

	synchronized void showNextMessage() {
		String text = null;
		// With messages {"a", "b"}, calls show a, then b, and the third finds the index at 2,
		// leaves text null and turns to the welcome; an empty entry also ends the rotation early.
		if (messages != null && messageIndex < messages.length) {
			text = messages[messageIndex++];
		}
		if (TextUtils.isEmpty(text)) {
			messages = null;
			scheduleWelcome();
		} else {
			if (switcher != null) {
				// The same text is not set again, so it does not animate, but the 5-second timer
				// below is still restarted.
				if (!TextUtils.equals(lastText, text)) {
					TextView v = (TextView) switcher.getNextView();
					v.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
					switcher.setText(text);
					lastText = text;
					lastShownTime = System.currentTimeMillis();
				}
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, DELAY_MILLIS);
			}
		}
	}
	
	synchronized void showWelcome() {
		if (switcher != null) {
			String text = String.format(ResourceLookup.getString("wy_label_x_welcome_to_wiyun"), WiGame.getMyName());
			if (!TextUtils.equals(lastText, text)) {
				TextView v = (TextView) switcher.getNextView();
				v.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				switcher.setText(text);
				lastText = text;
				lastShownTime = System.currentTimeMillis();
			}
		}
	}
	
	public void release() {
		switcher = null;
		icon.setCallback(null);
		icon = null;
	}

	public synchronized void setMessages(String[] messages) {
		if (messages != null && messages.length != 0) {
			this.messages = messages;
			this.messageIndex = 0;
			// delay is what remains of the current text's 5 seconds, clamped to 0..5000: text
			// shown 2000 ms ago gives 3000, 7000 ms ago gives 0, and a lastShownTime ahead of the
			// clock gives 5000.
			long delay = Math.min(Math.max(0, DELAY_MILLIS - (System.currentTimeMillis() - lastShownTime)), DELAY_MILLIS);
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, delay);
		}
	}

	public synchronized void scheduleWelcome() {
		if (messages == null) {
			long delay = Math.min(Math.max(0, DELAY_MILLIS - (System.currentTimeMillis() - lastShownTime)), DELAY_MILLIS);
			// The last notice stays its delay out, then message 2 shows the welcome; with delay 0
			// it shows at once.
			if (delay != 0) {
				handler.removeMessages(2);
				handler.sendEmptyMessageDelayed(2, delay);
			} else {
				showWelcome();
			}
		}
	}
}

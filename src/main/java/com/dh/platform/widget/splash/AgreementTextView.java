/*
 * Builds the line as a horizontal layout with a check box, then a text view; setText turns the
 * HTML's anchors into coloured spans whose taps pass the anchor's URL to the listener. The span
 * reads the colour from a field when it draws, and setClickTextColor re-runs setText with the
 * stored HTML so a new colour shows on text already set.
 */
package com.dh.platform.widget.splash;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An agreement line: a check box and an HTML text whose links are drawn in the click colour and
 * reported to the OnLinkClickedListener instead of being opened.
 */
public class AgreementTextView extends LinearLayout {
	public interface OnLinkClickedListener {
		void onLinkClicked(String url);
	}

	private final CheckBox mCheckBox;
	private final TextView mText;
	private int mLinkColor = Color.BLUE;
	private String mHtml;
	private OnLinkClickedListener mListener;

	public AgreementTextView(Context context) {
		this(context, null);
	}

	public AgreementTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mCheckBox = new CheckBox(context);
		mText = new TextView(context);
		// Without LinkMovementMethod the text view would not deliver taps to the spans.
		mText.setMovementMethod(LinkMovementMethod.getInstance());
		addView(mCheckBox);
		addView(mText);
	}

	public void setTextColor(String color) {
		// Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
		// a string it cannot parse.
		mText.setTextColor(Color.parseColor(color));
	}

	public void setClickTextColor(String color) {
		mLinkColor = Color.parseColor(color);
		if (mHtml != null) {
			setText(mHtml);
		}
	}

	public void setTextSize(float sp) {
		mText.setTextSize(sp);
	}

	public void hideCheckBox() {
		mCheckBox.setVisibility(GONE);
	}

	public void setOnLinkClickedListener(OnLinkClickedListener listener) {
		mListener = listener;
	}

	public void setText(String html) {
		mHtml = html;
		SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
		for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			// Removing the URLSpan stops its default action of opening the URL; the replacement
			// covers the same start and end.
			text.removeSpan(span);
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (mListener != null) {
						mListener.onLinkClicked(span.getURL());
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(mLinkColor);
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		mText.setText(text);
	}
}

/*
 * Shows a threat level as a colored bar that grows 54 dp per level, along with copy, an image, and
 * share and download buttons. From December through May, when there are no storms and no threat, a
 * countdown to June 1 is shown instead. setThreat stores the level, copy and image URL, and
 * applies them at once only while the fragment is visible; otherwise onResume applies them. The
 * bar animates only on the first resume, and it is drawn at its final size on later resumes and on
 * stop.
 */
package com.elvator.hurricanes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Animated threat level display.
 *
 */
public class ThreatFragment extends Fragment {

	private int threat;

	private String threatCopy;

	private String threatImageUrl;

	private View verticalBar;

	private TextView number;

	private View threatLevel;

	private View bar;

	private TextView copyView;

	/**
	 * Indexed by threat level from 0 to 5, so the level must stay within that range.
	 */
	private int[] colors = new int[]{Color.rgb(0xff, 0xde, 0x00), Color.rgb(0xff, 0xde, 0x00), Color.rgb(0xff, 0xaa, 0x00), Color.rgb(0xff, 0x99, 0x00), Color.rgb(0xff, 0x55, 0x00), Color.RED};

	private MainActivity activity;

	private float scale;

	private View noThreat;

	private ImageView imageView;

	private ViewGroup imageViewFrame;

	/**
	 * Set after the first onResume, so later resumes draw the meter without animating.
	 */
	private boolean animated = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Density converts the 54 dp per level and the 3 dp margins into pixels.
		scale = getResources().getDisplayMetrics().density;
		this.activity = (MainActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.threat_frag, container, false);

		bar = view.findViewById(R.id.threat_horizontal_bar);
		number = (TextView)view.findViewById(R.id.threat_level_number);
		copyView = (TextView)view.findViewById(R.id.threat_copy);
		threatLevel = view.findViewById(R.id.threat_level);

		imageView = (ImageView)view.findViewById(R.id.threat_image);
		imageViewFrame = (ViewGroup)view.findViewById(R.id.threat_image_frame);
		imageViewFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selects the forecast nav button at firstJsonMapIndex, then scrolls the
				// horizontal scroll view that holds the nav so that button comes into view.
				View btn = activity.forecastNav.getChildAt(activity.data.firstJsonMapIndex);
				btn.performClick();
				HorizontalScrollView scroll = ((HorizontalScrollView)activity.forecastNav.getParent());
				scroll.smoothScrollTo(btn.getLeft(), 0);
			}
		});

		verticalBar = view.findViewById(R.id.threat_vertical_bar);

		view.findViewById(R.id.threat_download)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String packageName = activity.data.marketApps[0].packageName;
						try {
							// Try the Android Market app first
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
							// If no app handles the market scheme, starting the activity throws
							// and the web link is used instead.
							startActivityForResult(intent, 0);
						} catch (Exception e) {
							// Doesn't have android market, provide link to the website instead
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=" + packageName));
							startActivityForResult(intent, 0);
						}
					}
				});

		view.findViewById(R.id.threat_share)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.putExtra(Intent.EXTRA_TEXT, activity.data.share);
						sharingIntent.setType("text/plain");
						startActivityForResult(sharingIntent, 0);
					}
				});

		noThreat = view.findViewById(R.id.threat_no_threat);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Animates only on the first resume of this fragment instance.
		populate(!animated);

		if (threat > 0) {
			new BitmapLoader(imageView).execute(threatImageUrl);
			copyView.setText(threatCopy);
			noThreat.setVisibility(View.GONE);
			imageViewFrame.setVisibility(View.VISIBLE);
			copyView.setVisibility(View.VISIBLE);
		} else {
			imageViewFrame.setVisibility(View.GONE);
			copyView.setVisibility(View.GONE);
			noThreat.setVisibility(View.VISIBLE);
		}

		animated = true;
	}

	@Override
	public void onStop() {
		super.onStop();

		bar.clearAnimation();
		// Cuts any running animation short and draws the final state, so the bar is complete when
		// the fragment returns.
		populate(false);
	}

	public void populate(boolean animate) {

		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH);

		boolean hasStorms = activity.data.hasStorms;

		// show the meter from June through November, or whenever there is something to report
		if ((month > Calendar.MAY && month < Calendar.DECEMBER) || hasStorms || threat > 0) {

			getView().findViewById(R.id.threat_meter).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.threat_countdown).setVisibility(View.GONE);
			if (animate) {
				number.setTextColor(colors[0]);
				number.setText("0\u00a0");
				verticalBar.setBackgroundColor(colors[0]);

				animation = new ThreatAnimation();
				animation.setStartOffset(1000);
				// The animation runs one second per level after a one-second pause; level 3 runs
				// for three seconds.
				animation.setDuration(threat * 1000);
				bar.startAnimation(animation);
			} else {
				number.setText(threat + "\u00a0");
				number.setTextColor(colors[threat]);
				verticalBar.setBackgroundColor(colors[threat]);
				// Level 3 at density 2.0 gives 54 * 2 * 3 = 324 px.
				bar.getLayoutParams().width = (int) (54 * scale * threat);
				// The level label follows the bar's end, as at the end of the animation. It is measured
				// first, because a new view has not been laid out yet.
				threatLevel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				((ViewGroup.MarginLayoutParams)threatLevel.getLayoutParams()).leftMargin = (int)Math.max(3 * scale, bar.getLayoutParams().width - threatLevel.getMeasuredWidth() + (3 * scale));
				bar.requestLayout();
			}

		} else {
			getView().findViewById(R.id.threat_meter).setVisibility(View.GONE);
			getView().findViewById(R.id.threat_countdown).setVisibility(View.VISIBLE);
			Calendar june1 = (Calendar) c.clone();
			june1.set(Calendar.DAY_OF_MONTH, 1);
			june1.set(Calendar.MONTH, Calendar.JUNE);

			//if it's december we want next year
			if (month == Calendar.DECEMBER) {
				june1.add(Calendar.YEAR, 1);
			}

			int days = 0;
			int months = 0;

			// days left in the current month counted as if it had May's 31 days
			int firstChunk = 32 - c.get(Calendar.DAY_OF_MONTH);

			// Adds the full length of each month from the current one through April, which
			// together with firstChunk gives the days until June 1. On January 10 of a non-leap
			// year this is 31 + 28 + 31 + 30 = 120, plus 22, for 142 days.
			while (c.get(Calendar.MONTH) != Calendar.MAY) {

				months += 1;

				days += c.getActualMaximum(Calendar.DAY_OF_MONTH);

				c.add(Calendar.MONTH, 1);
			}

			days += firstChunk;

			if (c.get(Calendar.DAY_OF_MONTH) == 1) {
				months += 1;
			}

			((TextView)getView().findViewById(R.id.countdown_days)).setText(Integer.toString(days));

			((TextView)getView().findViewById(R.id.countdown_days_word)).setText(days == 1 ? "day" : "days");
		}
	}

	public void setThreat(int threat, String threatCopy, String threatImageUrl) {

		this.threat = threat;

		this.threatCopy = threatCopy;

		this.threatImageUrl = threatImageUrl;

		// While visible the values are applied as a resume applies them: meter, copy, image and
		// visibility. Otherwise they are only stored, and onResume applies them.
		if (isVisible()) {
			// onResume also starts a new image download with the new URL.
			onResume();
		}
	}


	private ThreatAnimation animation;
	/**
	 * Grows the bar linearly from zero to the threat width, stepping the number and color up one
	 * level whenever the growth passes the level currently shown.
	 */
	private class ThreatAnimation extends Animation {

		private int currentNumber = 0;

		public ThreatAnimation() {
			super();

			setInterpolator(new LinearInterpolator());
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			// At base 1.5 the shown number has stepped to 2, because it advances as soon as base
			// exceeds it.
			float base = threat * interpolatedTime;

			int width = (int)(54 * scale * base);

			if (base > currentNumber) {
				currentNumber += 1;
				number.setText(currentNumber + "\u00a0");
				number.setTextColor(colors[currentNumber]);
				verticalBar.setBackgroundColor(colors[currentNumber]);
				number.requestLayout();
			}

			bar.getLayoutParams().width = width;
			bar.requestLayout();

			// Puts the level label at the bar's end, at width minus the label's width plus 3 dp,
			// but never less than 3 dp from the start.
			int m = (int)Math.max(3 * scale, width - threatLevel.getWidth() + (3 * scale));

			((ViewGroup.MarginLayoutParams)threatLevel.getLayoutParams()).leftMargin = m;
			threatLevel.requestLayout();
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

}

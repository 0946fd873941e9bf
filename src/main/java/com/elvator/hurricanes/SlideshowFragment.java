/*
 * Shows the enclosure images of one RSSItem one at a time, with prev and next buttons, horizontal
 * swipes, a counter, a shortened caption and a share button. An item arrives either directly
 * through setRSSItem or through a registered RSSLoader, whose first item is taken; populate then
 * resets to the first slide. Each slide is downloaded by an ImageLoader task and embedded as a
 * base64 data URI in a freshly created WebView. It is also decoded to a bitmap, which the share
 * button writes to a private file. Starting a slide cancels the previous task, so only the latest
 * download can update the view.
 */
package com.elvator.hurricanes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Shows the images of an {@link RSSItem} as a swipeable slideshow.
 *
 */
public class SlideshowFragment extends Fragment implements View.OnTouchListener {

    /**
     * Fling thresholds, read from the platform's ViewConfiguration in onCreateView.
     */
    protected int swipeMinDistance;
    protected int swipeThresholdVelocity;
    protected GestureDetector swipeDetector;

    /**
     * Set in onAttach by casting the host, so the fragment must be attached to a MainActivity.
     */
    private MainActivity activity;
    private WebView slide;
    private FrameLayout frame;
    private ProgressBar progress;
    private TextView titleView;
    private TextView numbersView;
    private TextView captionView;

    private ImageButton shareButton;
    protected View prevButton;
    protected View nextButton;
    private int scale;
    /**
     * Becomes true after the first successful image download; onPageFinished reveals the WebView
     * only once it is set.
     */
    private boolean hasData = false;

    /**
     * Prefix for page-view names, assigned by the caller before slides are browsed.
     */
    public String analyticsPart;

    private RSSItem item;

    private RSSLoader loader;

    /**
     * Must be assigned before the prev or next buttons are used, since both refresh an ad.
     */
    public AdManager adManager;

    /**
     * Index into item.enclosureUrls and item.captions; the button handlers keep it between 0 and
     * size minus one.
     */
    private int position;
    /**
     * Last decoded slide bitmap, used only by the share button.
     */
    private Bitmap currentImage;
    private ImageView imageView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = (MainActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slideshow_frag, container, false);

        // Initial WebView zoom in percent, derived from screen density; with density 2.0 it is 100
        // * 496 / 400 = 124.
        scale = (int) (100 * (getResources().getDisplayMetrics().density * 248) / 400);

        ViewConfiguration vc = ViewConfiguration.get(getActivity());

        // Smallest horizontal travel and speed for a fling to count as a swipe.
        swipeMinDistance =  vc.getScaledTouchSlop();
        swipeThresholdVelocity = vc.getScaledMinimumFlingVelocity();
        swipeDetector = new GestureDetector(new SwipeDetector());

        // Touches on the root view go to the gesture detector through onTouch.
        view.setOnTouchListener(this);

        progress = (ProgressBar)view.findViewById(R.id.slideshow_progress);
        titleView = (TextView)view.findViewById(R.id.slideshow_title);
        numbersView = (TextView)view.findViewById(R.id.slideshow_numbers);
        captionView = (TextView)view.findViewById(R.id.slideshow_caption);
        frame = (FrameLayout)view.findViewById(R.id.slideshow_frame);
        prevButton = view.findViewById(R.id.slideshow_prev);
        nextButton = view.findViewById(R.id.slideshow_next);

        shareButton = (ImageButton)view.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every share overwrites the same private file, and the stream extra points at that
                // file through ShareImageProvider, which lets the chosen app read it.
                String filename = "image.jpg";
                Bitmap bitmap = currentImage;
                try {
                    FileOutputStream out = getActivity().openFileOutput(filename, Context.MODE_PRIVATE);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } finally {
                        out.close();
                    }
                }   catch (Exception e) {
                    e.printStackTrace();
                    // Without a written image, such as before the first one has loaded, nothing is
                    // shared.
                    return;
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");

                // Subject and body text come from the activity's shared data object.
                share.putExtra(Intent.EXTRA_SUBJECT, activity.data.station + " Hurricane app information");
                share.putExtra(Intent.EXTRA_TEXT, activity.data.imageShare);
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + ShareImageProvider.AUTHORITY + "/" + filename));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivityForResult(Intent.createChooser(share, "Share via"), 0);
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // On the first slide the button does nothing, so no ad refresh or tracking
                // happens.
                if (position > 0) {

                    adManager.refreshAd();
                    activity.trackPageView(analyticsPart + "_Slideshow_" + item.title);

                    position -= 1;

                    loadCurrentSlide();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With 5 URLs the last valid position is 4, and there next is ignored.
                if (position < item.enclosureUrls.size() - 1) {

                    adManager.refreshAd();
                    activity.trackPageView(analyticsPart + "_Slideshow_" + item.title);

                    position += 1;

                    loadCurrentSlide();
                }
            }
        });

        // If an item arrived before the view existed, setRSSItem could not populate the views, so
        // it is done here instead.
        if (item != null) {
            populate();
        }

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        try {
            // The sub-navigation is shown while this fragment is hidden and removed while it is
            // shown; any exception from the lookup is ignored.
            getActivity().findViewById(R.id.subnav_container).setVisibility(hidden ? View.VISIBLE : View.GONE);
        } catch (Exception e) {}
    }

    @Override
    public void onStop() {
        super.onStop();

        if (loader != null) {
            // Unregisters so that a load finishing after the fragment stopped does not update it.
            loader.removeConsumer(consumer);
        }
    }

    /**
     * Kept in a field, so the loader's weak reference stays reachable as long as the fragment
     * does. A failed load leaves the fragment unchanged, and an empty list is ignored.
     */
    private RSSConsumer consumer = new RSSConsumer() {
        @Override
        public void onRSSFailure() {}

        @Override
        public void onRSSLoaded(List<RSSItem> items) {
            if (items.size() > 0) {
                setRSSItem(items.get(0));
            }
        }
    };

    /**
     * Stores the item, and fills the views at once only when the view exists; otherwise
     * onCreateView does it.
     */
    public void setRSSItem(RSSItem item) {

        this.item = item;

        if (getView() != null && item != null) {
            populate();
        }
    }

    public void setRSSLoader(RSSLoader loader) {
        this.loader = loader;
        // Registering here means the loader's first item is shown when its load completes.
        loader.addConsumer(consumer);
    }

    private void populate() {

        if (item != null) {

            titleView.setText(Html.fromHtml(item.title));

            // A new item always starts at its first slide.
            position = 0;

            loadCurrentSlide();

        } else {
            clearView();
        }
    }

    private void clearView() {

        titleView.setText("");

        progress.setVisibility(View.VISIBLE);

        numbersView.setText("");
        captionView.setText("");

        imageView.setImageDrawable(null);
    }


    /**
     * Downloads one image's bytes and content type off the main thread and shows them on
     * completion.
     */
    private class ImageLoader extends AsyncTask<String, Void, Boolean> {
        private byte[] data;
        private String mimeType;

        private String url;

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean ret;

            try {
                url = params[0];
                URL myFileUrl = new URL(url);

                URLConnection conn = myFileUrl.openConnection();

                // The content type is reused as the MIME type of the data URI.
                mimeType = conn.getContentType();

                InputStream in = conn.getInputStream();

                try {
                    // Read the bytes from the input stream and write them into the byte array output stream.
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream(16384);
                    byte[] b = new byte[8192];
                    int n;
                    while ((n = in.read(b, 0, b.length)) != -1) {
                        buffer.write(b, 0, n);
                    }

                    data = buffer.toByteArray();

                } finally {
                    in.close();
                }

                ret = true;

            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A cancelled task belongs to a slide the user already left, and a missing view means
            // the fragment's view is gone, so the result is dropped.
            if (getView() == null || this.isCancelled()) {
                return;
            }

            if (result && getView() != null) {

                // Each successful slide gets a new WebView that replaces the old one.
                createWebView();

                hasData = true;

                // we need a bitmap for sharing
                currentImage = BitmapFactory.decodeByteArray(data, 0, data.length);

                String image64 = Base64.encodeToString(data, Base64.DEFAULT);
                // Embedding the downloaded bytes lets the WebView show the same image that was
                // decoded for sharing, without a second request.
                String pageData = "<center><img src=\"data:" + mimeType + ";base64," + image64 + "\" /></center>";

                slide.loadDataWithBaseURL(null, pageData, "text/html", null, null);
            } else {
                // Download failed. Load the URL directly, in a new web view if none exists yet
                if (slide == null) {
                    createWebView();
                }
                slide.loadUrl(url);
            }
        }
    }

    /**
     * Updates the counter and caption for position, shows the progress bar, hides the current
     * WebView, and starts the download for that slide.
     */
    private void loadCurrentSlide() {

        // Position 0 of five URLs shows "1/5".
        String countText = (position + 1) + "/" + item.enclosureUrls.size();

        numbersView.setText(Html.fromHtml(countText), TextView.BufferType.SPANNABLE);
        // Relies on captions having an entry for each enclosure URL, which RSSLoader ensures by
        // appending both together.
        captionView.setText(Html.fromHtml(item.captions.get(position)));

        // cut the caption down to four lines
        if (captionView.getLineCount() > 4) {
            // Keeps the text up to the end of the fourth line, minus three characters, which the
            // appended ellipsis replaces.
            int endIndex = captionView.getLayout().getLineEnd(3) - 3;
            String text = captionView.getText().subSequence(0, endIndex) + "...";
            captionView.setText(text);
        }

        progress.setVisibility(View.VISIBLE);

        if (slide != null) {
            // Kept hidden until onPageFinished reveals the new image, so the previous slide is not
            // shown while it loads.
            slide.setVisibility(View.INVISIBLE);
        }

        if (imageLoader != null) {
            // Cancelling makes the old task's onPostExecute return early, so a slow earlier
            // download cannot replace the current slide.
            imageLoader.cancel(true);
        }

        imageLoader = (ImageLoader) new ImageLoader().execute(item.enclosureUrls.get(position));
    }


    private ImageLoader imageLoader;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the detector's verdict, which tells the view whether the touch was consumed.
        return swipeDetector.onTouchEvent(event);
    }

    /**
     * Replaces any WebView in the frame with a new one that is zoomable, transparent and set to
     * the computed initial scale.
     */
    private void createWebView() {

        if (slide != null) {
            frame.removeView(slide);
        }

        slide = new WebView(getActivity());
        slide.getSettings().setLoadWithOverviewMode(true);
        slide.setInitialScale(scale);
        slide.getSettings().setBuiltInZoomControls(true);
        slide.setBackgroundColor(Color.TRANSPARENT);

        slide.loadDataWithBaseURL(null, "", "text/html", null, null);

        slide.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Reveals the slide and hides the spinner only after a successful download and
                // while the fragment is visible.
                if (hasData && isVisible() && slide != null) {
                    slide.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.INVISIBLE);
                }
            }
        });

        frame.addView(slide, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Turns horizontal flings into prev and next clicks, reusing the buttons' bounds checks, ad
     * refresh and tracking.
     */
    class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            try {

                // A right-to-left fling (start x greater than end x) advances and a left-to-right
                // one goes back; vertical movement is not considered.
                if (e1.getX() - e2.getX() > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {

                    nextButton.performClick();
                    return false;

                } else if (e2.getX() - e1.getX() > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {

                    prevButton.performClick();
                    return false;
                }

            } catch (Exception e) {
            }

            // Returns false in every case, so onTouch never reports the touch as consumed.
            return false;
        }
    }

}

/*
 * Shows a web page in the popup over a dimmed backdrop, with a progress indicator until the page
 * finishes loading. getViewForPopup inflates the layout and wires the done button, dim view,
 * progress bar and web view; the base class calls it once. Callers open the popup through
 * showWithURL, which stores the context used for deep links, runs the base show sequence and loads
 * the URL after a delay. Deep links handled by the manager close the popup, and taps on the dim
 * area flash the done button instead of closing it.
 */
package com.alvovan.lib.views.popups;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovan.lib.R;
import com.alvovan.lib.managers.DeepLinksManager;
import com.alvovan.lib.utils.UiUtils;
import com.alvovan.lib.views.RoundedWebView;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class NewsPopup extends BasePopup {
	private RoundedWebView webView;
	private View newsProgressBar;
	private View view;
	private View doneButton;
	private View dimView;
	private Animation animation;
	// True while the done-button flash runs; the animation's end listener clears it, so taps
	// during a flash don't restart it.
	private boolean animationStarted = false;
	// Set by showWithURL and cast to FragmentActivity for deep links, so the caller must pass a
	// FragmentActivity.
	private Context context;
	
	public NewsPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View getViewForPopup() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		view =  inflater.inflate(R.layout.news_popup, null);
		setupDoneButton(view);
		setupDimView(view);
		setupProgressBar(view);
		setupWebView(view);

		return (view);
	}
	
	public void setHeading(String headingText){
	    // findViewById searches this container's children, so the heading is found only after
	    // prepare() or showWithURL has built the content.
	    TextView heading = (TextView) findViewById(R.id.newsTextView);
	    heading.setText(headingText);
	}

	public void hideHeader(){
	    ImageView header = (ImageView) findViewById(R.id.clouds);
	    TextView heading = (TextView) findViewById(R.id.newsTextView);
	    Button done = (Button) findViewById(R.id.doneButton);
	    heading.setVisibility(View.GONE);
	    header.setVisibility(View.GONE);
	    done.setVisibility(View.GONE);
	}
	
	@Override
	protected void willBeShown() {
		super.willBeShown();
		
		Animation fadein = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
		dimView.startAnimation(fadein);
	}
	
	@Override
	protected void willBeHidden() {
		super.willBeHidden();
		Animation fadeout = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
		dimView.startAnimation(fadeout);
	}
	
	@Override
	protected View viewToAnimate() {
		// Only the animated_part subtree slides in and out; willBeShown and willBeHidden fade the
		// dim view separately.
		return popupView.findViewById(R.id.animated_part);
	}
	
	private void setupProgressBar(View view) {
		newsProgressBar =  view.findViewById(R.id.webLoadProgressBar);
	}

	private void setupWebView(View view) {
		webView = (RoundedWebView) view.findViewById(R.id.news_web_view);
		webView.roundCornerFix = true;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setVisibility(View.INVISIBLE); // hide for now.
		RoundedWebView.WebClient client = webView.new WebClient() {
			
			@Override
			protected void pageFinished() {
				// The web view stays invisible until a page finishes, and the progress bar shows
				// in the meantime.
				webView.setVisibility(View.VISIBLE);
				newsProgressBar.setVisibility(View.GONE);
			}

			
			
			@Override
			protected boolean parseDeepLinks(String url) {
				boolean deepLinkHandled = DeepLinksManager.getInstance().handleLink((FragmentActivity)context, url);
				if (deepLinkHandled) {
					// A handled deep link closes the popup and reports true to the caller.
					hide();
					return true;
				} else {
					return false;
				}
			}
			
		};
		webView.setOnTouchListener(new OnTouchListener() {
		    // X of the last ACTION_DOWN; move, up and cancel events are shifted back to this X, so
		    // a press at x=120 dragged to x=180 arrives at x=120 and only vertical motion reaches
		    // the page. Returning false still lets the web view handle the adjusted event.
		    float m_downX = 0;
		    public boolean onTouch(View v, MotionEvent event) {
		        switch(event.getAction()) {
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_MOVE:
		            case MotionEvent.ACTION_CANCEL: {
		                event.setLocation(m_downX, event.getY()); break;
		            }
		            case MotionEvent.ACTION_DOWN: {
		                m_downX = event.getX(); break;
		            }
		        }
		        return false;
		    }
		});
		webView.setWebViewClient(client);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
 		   webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
 		}
		webView.requestLayout();
	}

	private void setupDoneButton(View view) {
		View button = view.findViewById(R.id.doneButton);
		UiUtils.makeButtonSelectable(button);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		this.doneButton = button;
	}
	
	private void setupDimView(View view) {
		
		dimView = view.findViewById(R.id.dim_view);
		dimView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					flickerDoneButton();
				}
				// Consumes every touch on the dim area so none reaches views behind it; only
				// ACTION_UP starts the flash.
				return true;
			}

			
		});
	}
	
	private void flickerDoneButton() {
		if (animationStarted == false) {
			animationStarted = true;
			if (animation == null) {
				// Loaded on the first flash and reused afterwards.
				animation = AnimationUtils.loadAnimation(getContext(), R.anim.news_done_fadeout);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						animationStarted = false;
					}
				});
			}
			doneButton.startAnimation(animation);
		}

	}

	@Override
	public void show() {
		// Plain show() is blocked; showWithURL calls super.show() directly to get past this
		// override.
		throw new NoSuchMethodError("Please use show with URL method");
	}
	
	
	public void showWithURL(final String url, Context context) {
		this.context = context;
		Log.d("NewsPopup", "showWithURL " + url);
		super.show();
		// The Handler binds to the calling thread's looper, so this must run on a thread that has
		// one. The 500 ms delay means loading starts after the slide-in has already begun.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				webView.loadUrl(url);
				
			}
		}, 500);

	}


}

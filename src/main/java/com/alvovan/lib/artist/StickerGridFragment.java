/*
 * Shows one sticker pack as a grid and turns a tapped sticker into a StickerImage handed to the
 * host activity. The pack must be supplied through setStickerPack before the view is created,
 * because onCreateView builds the header image and grid adapter from it at once. An ImageFetcher
 * with its own cache loads the full sticker sprites; the lifecycle methods resume, pause, flush
 * and close that cache, and the scroll listener pauses it during flings before Honeycomb.
 */
package com.alvovan.lib.artist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.alvovan.lib.R;
import com.alvovan.lib.adapters.StickerPackGridAdapter;
import com.alvovan.lib.artist.utils.ImageCache;
import com.alvovan.lib.artist.utils.ImageFetcher;
import com.alvovan.lib.managers.ImageManager;
import com.alvovan.lib.server.entities.Sticker;
import com.alvovan.lib.server.entities.StickerPack;
import com.alvovan.lib.utils.Utils;

public class StickerGridFragment extends StickerFragment implements AdapterView.OnItemClickListener{
	private GridView mStickersGridView;
	private ImageView mPackImageView;
	StickerPack mStickerPack;
	private StickerPackGridAdapter mPackGridAdapter;
    private ImageFetcher mImageFetcher;
    private static final String IMAGE_CACHE_DIR = "stickerThumbs";
    private int mImageThumbSize;
    private OnStickerAddedListener mOnStickerAddedListener;
    private ProgressDialog mProgress;


    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// Throws ClassCastException when the host activity does not implement
    	// OnStickerAddedListener.
    	mOnStickerAddedListener = (OnStickerAddedListener)activity;
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.sticker_pack_grid_fragment_layout, container, false);
		mStickersGridView= (GridView) mRootView.findViewById(R.id.stickerPackGridView);
		mStickersGridView.setOnItemClickListener(this);
		mPackImageView = (ImageView) mRootView.findViewById(R.id.stickerPackGridImageView);
		mPackImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		mProgressBarLayout= (LinearLayout) mRootView.findViewById(R.id.stickerPackProgressBar);
		
		// The order matters: setFragmentWidth needs the root view, and setContent needs the grid
		// and header views found above. The fetcher and dialog are created before any item click
		// can use them.
		setFragmentWidth();
		setContent();
		setImageFetcher();
		setProgressBar();
		
		
		return mRootView;
	}
	
	private void setProgressBar() {
		// This dialog is passed to ImageFetcher.loadImage on each sticker click; back cancels it,
		// but a touch outside does not.
		mProgress = new ProgressDialog(getActivity());
		mProgress.setCancelable(true);
		mProgress.setCanceledOnTouchOutside(false);
		
	}


	@Override
    public void onResume() {
        super.onResume();
        // Lets the fetcher run tasks again after onPause told them to exit, then redraws the grid
        // so its cells reload their thumbnails.
        mImageFetcher.setExitTasksEarly(false);
        mPackGridAdapter.notifyDataSetChanged();
        
    }
	@Override
	public void onPause() {
		super.onPause();
		// Clears any fling pause, tells pending tasks to exit and writes the cache out while the
		// fragment is paused.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        // A failure while closing the cache is reported to Crashlytics rather than thrown out of
        // onDestroy.
        try{
        	mImageFetcher.closeCache();
        }
        catch(Exception ex){
        	Crashlytics.logException(ex);
        }
    }
    
    private void setImageFetcher() {
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        // The fetcher starts at the thumbnail dimension, but onItemClick resets its size before
        // every sprite load.
        cacheParams.setMemCacheSizePercent(0.35f); 
        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);

        // The cache is registered through the activity's framework FragmentManager, not the
        // support one this fragment belongs to.
        mImageFetcher.addImageCache(getActivity().getFragmentManager(),cacheParams);
	}


	private void setContent() {
		// The header goes through ImageManager; this fragment's ImageFetcher is used only for
		// sprites in onItemClick.
		ImageManager.getInstance().loadImage(mStickerPack.getThumbnail(), mPackImageView);
		mPackGridAdapter = new StickerPackGridAdapter(getActivity(), R.layout.sticker_pack_grid_item_layout, mStickerPack.getStickerList());
		mStickersGridView.setAdapter(mPackGridAdapter);
		mPackGridAdapter.notifyDataSetChanged();
		mProgressBarLayout.setVisibility(View.GONE);
		setGridOnScroll();
	}
	
	
	private void setGridOnScroll() {
		mStickersGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
                
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // Before Honeycomb pause image loading on scroll to help with performance
                    if (!Utils.hasHoneycomb()) {
                        mImageFetcher.setPauseWork(true);
                    }
                } else {
                    // Any state other than a fling, idle or touch scrolling, lets paused work
                    // resume on every platform.
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only types 0, 1 and 3 create an image; any other type adds nothing.
		StickerImage stickerImage = null;
		Sticker sticker = mStickerPack.getStickerList().get(position);
		switch (sticker.getType()) {
		case 0:
			stickerImage = new StickerImage(getActivity(), 0);
			break;
		case 1:
			stickerImage = new StickerImage(getActivity(), 1);
			break;	
		case 3:
			stickerImage = new StickerImage(getActivity(), 3);
			break;
		default:
			return;
		}
		
		String imageSpriteUrl = sticker.getSprite();
		// Sets the size on the shared fetcher before each load, replacing the thumbnail size
		// chosen in setImageFetcher.
		mImageFetcher.setImageSize(2048,1536);
		mImageFetcher.loadImage(imageSpriteUrl, stickerImage, mProgress);		
		// The listener receives the StickerImage as soon as loadImage returns, and the fetcher
		// loads the sprite into that same view.
		mOnStickerAddedListener.onStickerImageAdded(stickerImage);
		
	}
	
	public void setStickerPack(StickerPack stickerPack){
		// Must be called before the view is created; StickerListFragment calls it right after
		// constructing the fragment.
		this.mStickerPack = stickerPack;
	}
	
}

/*
 * Lists the available sticker packs and opens a StickerGridFragment for the tapped one.
 * onCreateView starts a request through ContentManager. On success, the callback fills
 * mStickerPackArrayList and the list adapter. A null result, a server failure or a Volley error
 * instead hides the list and progress bar, shows a toast and notifies the optional
 * StickerLoaderListener. Item clicks index mStickerPackArrayList, so they depend on a successful
 * request.
 */
package com.alvovan.lib.artist;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alvovan.lib.R;
import com.alvovan.lib.activities.ArtistActivity;
import com.alvovan.lib.adapters.StickerPackListAdapter;
import com.alvovan.lib.listeners.StickerLoaderListener;
import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.server.entities.StickerPack;
import com.alvovan.lib.server.listeners.RequestListener;

import java.util.ArrayList;

public class StickerListFragment extends StickerFragment implements AdapterView.OnItemClickListener{
	private ListView mStickerPacksListView;
	private StickerPackListAdapter mStickerPackListAdapter;
	private static final String LOG_TAG = StickerListFragment.class.getSimpleName();
	private StickerLoaderListener mStickerLoaderListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.sticker_packs_fragment_layout, container, false);
		mStickerPacksListView= (ListView) mRootView.findViewById(R.id.stickerPackList);
		mStickerPacksListView.setOnItemClickListener(this);
		mProgressBarLayout= (LinearLayout) mRootView.findViewById(R.id.stickerPackProgressBar);
		
		setFragmentWidth();
		// The progress bar stays visible until one of the request callbacks hides it.
		loadStickerPacks();
		return mRootView;
	}
	
	private void loadStickerPacks() {
		ContentManager.getInstance().getStickerPackList(new RequestListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onRequestSucceed(Object object) {
				if(object!=null){
					// The result must be an ArrayList; the StickerPack element type is not checked
					// by this cast.
					mStickerPackArrayList = (ArrayList<StickerPack>) object;
					mStickerPackListAdapter = new StickerPackListAdapter(getActivity(),R.layout.sticker_pack_item_layout,	mStickerPackArrayList);
					mStickerPackListAdapter.notifyDataSetChanged();
					mStickerPacksListView.setAdapter(mStickerPackListAdapter);
					mStickerPacksListView.setVisibility(View.VISIBLE);
					mProgressBarLayout.setVisibility(View.GONE);
				}
				else{
					// A null result is handled like a server error, with the same outcome as
					// onRequestFailed.
					Log.e(LOG_TAG, getString(R.string.serverError) + " : "+"Object returns null");
					Toast.makeText(getActivity(), getString(R.string.serverError), Toast.LENGTH_LONG).show();
					mStickerPacksListView.setVisibility(View.GONE);
					mProgressBarLayout.setVisibility(View.GONE);
					if(mStickerLoaderListener!=null){
						mStickerLoaderListener.onLoadingError();
					}
				}
				
			}

			@Override
			public void onRequestFailed(String message) {
				Log.e(LOG_TAG, getString(R.string.serverError) + " : "+message);
				Toast.makeText(getActivity(), getString(R.string.serverError), Toast.LENGTH_LONG).show();
				mStickerPacksListView.setVisibility(View.GONE);
				mProgressBarLayout.setVisibility(View.GONE);
				if(mStickerLoaderListener!=null){
					mStickerLoaderListener.onLoadingError();
				}
				
			}

			@Override
			public void onRequestGetsVolleyError(VolleyError error) {
				Log.e(LOG_TAG, getString(R.string.connectionLayerError) + " : "+error.getMessage());
				// Transport failures log the connection-layer message but show the
				// connection-error toast.
				Toast.makeText(getActivity(), getString(R.string.connectionError), Toast.LENGTH_LONG).show();
				mStickerPacksListView.setVisibility(View.GONE);
				mProgressBarLayout.setVisibility(View.GONE);
				if(mStickerLoaderListener!=null){
					mStickerLoaderListener.onLoadingError();
				}
			}
			
		});
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		StickerGridFragment stickerGridFragment = new StickerGridFragment();
		// The pack is set before the grid fragment is shown, which its onCreateView requires; the
		// host activity must be an ArtistActivity.
		stickerGridFragment.setStickerPack(mStickerPackArrayList.get(position));
		((ArtistActivity)getActivity()).showStickerGridFragment(stickerGridFragment);
	
	}
	
	public void setStickerLoaderListener(StickerLoaderListener listener){
		// Optional: every error path checks for null, so without a listener errors only log and
		// toast.
		mStickerLoaderListener = listener;
	}
}

/*
 * Searches the server for images by a key, shows the returned URLs as thumbnails in a grid and,
 * once one is tapped, loads it in full on a background thread, saves it to a file and ends with
 * that file's URI as the result. The search field starts with the intent's key, and a search runs
 * at once on create; the button reruns it with whatever is typed. Search results and the tapped
 * position both index mImageUrls, the list behind the adapter, which is changed only in the Volley
 * response listener.
 */
package com.alvovan.lib.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alvovan.lib.R;
import com.alvovan.lib.artist.utils.ArtistUtils;
import com.alvovan.lib.common.Params;
import com.alvovan.lib.managers.ImageManager;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.server.common.RequestsQueueManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Searches the server's images by the ARTIST_SEARCH_KEY extra (or a key typed in) and returns the
 * image picked, saved to a file, as a String under the "data" extra.
 */
public class ImageFromWebActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private EditText mSearchField;
    /**
     * The adapter is built over this list, so clearing and refilling it in place, then calling
     * notifyDataSetChanged, is how new results reach the grid.
     */
    private final ArrayList<String> mImageUrls = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_from_web_layout);
        mSearchField = (EditText) findViewById(R.id.webSearchField);
        mSearchField.setText(getIntent().getStringExtra(Params.ARTIST_SEARCH_KEY));
        findViewById(R.id.webSearchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(mSearchField.getText().toString());
            }
        });
        // Resource 0 is never inflated because getView is overridden; each cell is a plain
        // ImageView.
        mAdapter = new ArrayAdapter<String>(this, 0, mImageUrls) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells come in as convertView; a new square ImageView,
                // image_thumbnail_size pixels per side, is made only when none is given.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    int size = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
                    imageView = new ImageView(getContext());
                    imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                }
                // This also runs for recycled cells, so each cell is pointed at the URL now at its
                // position.
                ImageManager.getInstance().loadImage(getItem(position), imageView);
                return imageView;
            }
        };
        GridView grid = (GridView) findViewById(R.id.webSearchGrid);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        // The first search runs right away with the extra's key; with no extra the field is empty
        // and the query goes out with an empty q.
        search(mSearchField.getText().toString());
    }

    private void search(String key) {
        // Uri.encode escapes the key, so "red car" is sent as "red%20car" and keeps the query
        // intact.
        String url = ConnectionManager.getServerUrl() + "/images/search?q=" + Uri.encode(key);
        RequestsQueueManager.getInstance().add(new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The "images" array holds the URL strings in display order.
                        JSONArray images = response.optJSONArray("images");
                        // Old results are dropped first, so a new search replaces the grid's
                        // contents instead of adding to them.
                        mImageUrls.clear();
                        for (int i = 0; i < images.length(); i++) {
                            mImageUrls.add(images.optString(i));
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request shows a toast and leaves the previous results in the
                        // grid.
                        showError();
                    }
                }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The URL is read on the main thread before the worker starts, so a later search that
        // clears the list cannot change which image is loaded.
        final String url = mImageUrls.get(position);
        // loadImageSync blocks until the bitmap is fetched, so loading and saving run off the main
        // thread and only the outcome is posted back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
                    file = ArtistUtils.saveBitmapToFile(ImageFromWebActivity.this, bitmap, ArtistUtils.SaveImageType.OTHER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The inner Runnable needs a final copy of the result to capture.
                final File savedFile = file;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (savedFile == null) {
                            showError();
                            return;
                        }
                        // The result is the saved file's file URI as a String under "data", not in
                        // the intent's data field.
                        setResult(RESULT_OK, new Intent().putExtra("data", Uri.fromFile(savedFile).toString()));
                        finish();
                    }
                });
            }
        }).start();
    }

    private void showError() {
        Toast.makeText(this, R.string.connectionError, Toast.LENGTH_LONG).show();
    }
}

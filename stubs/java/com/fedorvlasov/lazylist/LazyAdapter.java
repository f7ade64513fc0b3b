// Stand-in for the LazyList library's adapter, written for this project.
package com.fedorvlasov.lazylist;

import ait.com.suggest.GetSuggestApp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Icons load on a three-thread pool into a memory-only map that lasts as long as the adapter; the
 * LazyList ImageLoader also keeps a file cache and shows a placeholder image while loading, where
 * this one shows none.
 */
public class LazyAdapter extends BaseAdapter {
    private final Activity activity;
    private final String[] urls;
    private final String[] names;
    private String[] newFlags;
    private final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public LazyAdapter(Activity activity, String[] urls, String[] names, String[] newFlags) {
        this.activity = activity;
        this.urls = urls;
        this.names = names;
        this.newFlags = newFlags;
    }

    public void notifyView(String[] newFlags) {
        this.newFlags = newFlags;
        notifyDataSetChanged();
    }

    public int getCount() { return names.length; }

    public Object getItem(int position) { return names[position]; }

    public long getItemId(int position) { return position; }

    /** Cell: vertical LinearLayout with children 0 = ImageView (icon), 1 = TextView (name), 2 = TextView "NEW". */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are built in code rather than inflated from a layout, so any convertView is taken
        // to be a cell built here.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(activity);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.addView(new ImageView(activity), new LinearLayout.LayoutParams(96, 96));
            TextView name = new TextView(activity);
            name.setTextColor(Color.WHITE);
            name.setTextSize(14);
            cell.addView(name);
            TextView isNew = new TextView(activity);
            isNew.setText("NEW");
            isNew.setTextColor(Color.RED);
            isNew.setTextSize(12);
            cell.addView(isNew);
        }
        ((TextView) cell.getChildAt(1)).setText(names[position]);
        boolean isNew = newFlags != null && position < newFlags.length
                && GetSuggestApp.NEW.equals(newFlags[position]);
        cell.getChildAt(2).setVisibility(isNew ? View.VISIBLE : View.GONE);
        loadIcon(position < urls.length ? urls[position] : null, (ImageView) cell.getChildAt(0));
        return cell;
    }

    private void loadIcon(final String url, final ImageView view) {
        view.setTag(url);
        Bitmap cached = url == null ? null : cache.get(url);
        view.setImageBitmap(cached);
        if (url == null || cached != null) return;
        executor.execute(new Runnable() {
            public void run() {
                final Bitmap bmp = download(url);
                if (bmp == null) return;
                cache.put(url, bmp);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (url.equals(view.getTag())) view.setImageBitmap(bmp);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}

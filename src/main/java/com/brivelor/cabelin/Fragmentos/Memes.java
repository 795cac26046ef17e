/*
 * Shows an endless list of static sticker packs fetched from a web service ten at a time.
 * onCreateView builds the list, a banner ad and a scroll listener, then calls puxar for the first
 * page. Each later stop at the bottom of the list calls puxar again. puxar sends the request on an
 * OkHttp worker thread and posts parsing to the main thread through runOnUI, where each pack is
 * reshaped and appended to packs, the array the AdapterStickers instance reads. The fields
 * carregando and atual hold the in-flight flag and the next offset between these calls.
 */
package com.brivelor.cabelin.Fragmentos;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brivelor.cabelin.Adapter.AdapterStickers;
import com.brivelor.cabelin.R;
import com.brivelor.cabelin.Utils.Links;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Memes extends Fragment {


    /**
     * Bound to the main looper, so runnables posted here may touch views; static, so every
     * instance of this class shares it.
     */
    public static Handler UIHandler = new Handler(Looper.getMainLooper());
    RecyclerView recyclerView;
    private View view;

    RelativeLayout view_load;
    /**
     * Every pack loaded so far; the adapter holds this same array, so appending and notifying is
     * how rows are added.
     */
    JSONArray packs = new JSONArray();
    /**
     * Offset sent as the i parameter: 0 for the first page, then 10, 20 and so on after each
     * parsed response.
     */
    int atual = 0;
    /**
     * True while a request is in flight; puxar checks it so overlapping calls are dropped.
     */
    boolean carregando = false;
    AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is rebuilt when absent or while no page has parsed yet (atual still 0); after
        // that, the kept view with its rows is returned unchanged.
        if (view == null || atual == 0) {

            view = inflater.inflate(R.layout.activity_memes, container, false);

            recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdView = view.findViewById(R.id.madv);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // canScrollVertically(1) turns false at the bottom edge, so the next page is requested
            // only once the list has settled there.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (!recyclerView.canScrollVertically(1)){
                        // llegou ao final
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // chegou ao final mesmo
                            puxar();
                        }
                    }
                }
            });

            view_load = view.findViewById(R.id.loading);


            // The adapter is set before puxar, because the success path notifies it through
            // recyclerView.getAdapter().
            recyclerView.setAdapter(new AdapterStickers(packs));
            puxar();

        }
        return view;
    }

    void puxar(){
        // Allows one request at a time. A failed request, an HTTP error status or a successful
        // HTTP status clears it.
        if (!carregando) {
            // The overlay stays visible until a parse succeeds or a request fails.
            view_load.setVisibility(View.VISIBLE);
            carregando = true;
            OkHttpClient client = new OkHttpClient();
            // The query carries the current offset, the value of Links.packageapp and the device
            // language code.
            String url = "https://stickers.example/new_stickers/?app=chinelo&type=static&i="+atual+"&id="+Links.packageapp+"&l="+Locale.getDefault().getLanguage();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // Logs the full request URL at error level under the tag urlapp on every request.
            Log.e("urlapp", url);
            // Callbacks run on an OkHttp worker thread, so field and view changes below go through
            // runOnUI.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            // atual was not advanced, so clearing the flag lets the next stop at
                            // the bottom retry the same offset.
                            carregando = false;
                            view_load.setVisibility(View.GONE);
                        }
                    });

                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // The flag is cleared on the worker thread, before the body is read or
                        // parsed.
                        carregando = false;
                        try {
                            // Reading the body happens off the main thread; only the parsing is
                            // posted.
                            final String r = response.body().string();
                            runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONArray arrayItens = new JSONArray(r);
                                        // The offset advances once the text parses as an array,
                                        // even if it holds fewer than ten packs or a later entry
                                        // throws.
                                        atual = atual + 10;


                                        for (int i = 0; i < arrayItens.length(); i++){
                                            JSONObject item = arrayItens.getJSONObject(i);
                                            // Each pack gets tray image "tray.png", data version
                                            // "1", avoid_cache false, and its stickers list
                                            // rewritten, so ["x.webp"] becomes
                                            // [{"image_file":"x.webp"}].
                                            item.put("tray_image_file", "tray.png");
                                            JSONArray array_stickers = item.getJSONArray("stickers");
                                            JSONArray stickers = new JSONArray();

                                            for (int s = 0; s < array_stickers.length(); s++){
                                                JSONObject new_sticker = new JSONObject();
                                                new_sticker.put("image_file", array_stickers.getString(s));
                                                stickers.put(new_sticker);
                                            }
                                            item.put("image_data_version", "1");
                                            item.put("avoid_cache", false);
                                            item.put("stickers", stickers);
                                            // New packs go after those already loaded, so the list
                                            // grows page by page.
                                            packs.put(item);

                                        }

                                        recyclerView.getAdapter().notifyDataSetChanged();
                                        view_load.setVisibility(View.GONE);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // The flag is already clear, so this retry is sent at the
                                        // current offset; packs appended before the bad entry
                                        // remain.
                                        puxar();
                                    }
                                }
                            });
                        } catch (IOException e){
                            // A failure while reading the body retries on the main thread, where
                            // puxar changes the overlay.
                            runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    puxar();
                                }
                            });
                        }
                    } else {
                        // An HTTP error status is handled as a failed request.
                        response.close();
                        onFailure(call, null);
                    }


                }
            });
        }
    }
    /**
     * Posts the runnable to the main thread's queue; runnables run later, in posting order.
     */
    public static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

}

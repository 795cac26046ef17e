/*
 * Loads one list of utility entries from a web service and shows them in a RecyclerView backed by
 * the Utilidades adapter. onCreateView builds the view and calls load, which sends the request on
 * an OkHttp worker thread and posts parsing back to the main thread through runOnUI. Parsed
 * objects are appended to itens, the same array the adapter reads, and the adapter is then
 * notified.
 */
package com.brivelor.cabelin.Fragmentos;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivelor.cabelin.Adapter.Utilidades;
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

public class Criar extends Fragment {


    /**
     * Bound to the main looper so posted runnables may touch views; static, so shared by every
     * instance of this class.
     */
    public static Handler UIHandler = new Handler(Looper.getMainLooper());
    RecyclerView recyclerView;
    RelativeLayout view_load;

    private View view;


    /**
     * The adapter reads this same array; this class only appends to it, so a reload adds to
     * whatever is already here.
     */
    JSONArray itens = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built once per fragment instance; later calls return the same view, so load runs only on
        // the first creation, or again after a failed load dropped the view.
        if (view == null) {

            view = inflater.inflate(R.layout.activity_criar, container, false);
            recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(new Utilidades(itens));

            view_load = view.findViewById(R.id.loading);
            // The loading overlay is hidden here and nothing in this class shows it again.
            view_load.setVisibility(View.GONE);
            load();
        }
        return view;
    }
    void load(){
        OkHttpClient client = new OkHttpClient();
        // The query carries the device language code and the value of Links.packageapp; there is
        // no paging offset, so one request returns the whole list.
        String url = "https://stickers.example/new_stickers/utilidades/?l="+Locale.getDefault().getLanguage()+"&app="+Links.packageapp;
        Request request = new Request.Builder()
                .url(url)
                .build();

        // Callbacks arrive on an OkHttp worker thread, so the view field and the adapter are only
        // touched inside runOnUI runnables.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The view is dropped, so the screen shown again builds it and asks again.
                runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        view = null;
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {

                    try {
                        // The body is read on the worker thread; only parsing and the adapter
                        // update are posted.
                        final String r = response.body().string();
                        runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONArray arrayItens = new JSONArray(r);


                                    // Each element is kept exactly as the server sent it, with no
                                    // fields added or rewritten.
                                    for (int i = 0; i < arrayItens.length(); i++){
                                        JSONObject item = arrayItens.getJSONObject(i);
                                        itens.put(item);
                                    }

                                    // The adapter was set in onCreateView before load ran, so
                                    // getAdapter returns the Utilidades instance here.
                                    recyclerView.getAdapter().notifyDataSetChanged();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Malformed JSON sends the whole request again; objects
                                    // appended before the bad entry remain in itens.
                                    load();
                                }
                            }
                        });
                    }catch (IOException e){
                        // load touches no views, so calling it straight from the worker thread is
                        // enough for this retry.
                        load();
                    }
                } else {
                    // An HTTP error status is handled as a failed request.
                    response.close();
                    onFailure(call, null);
                }


            }
        });
    }
    /**
     * Queues the runnable on the main thread; runnables run later, in posting order.
     */
    public static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

}

/*
 * Shows a JSON array of objects in a RecyclerView, one row per element, using the platform's
 * two-line list item: the first line shows the element's "name" and the second its "publisher".
 * The row count and contents are read from the array on every call, so entries appended to the
 * same array appear once the adapter is notified.
 */
package com.brivelor.cabelin.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterStickers extends RecyclerView.Adapter<AdapterStickers.Linha> {

    // The very array that the Fragment appends to, so notifyDataSetChanged shows what was appended.
    JSONArray packs;

    public AdapterStickers(JSONArray packs) {
        this.packs = packs;
    }

    @Override
    public Linha onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Linha(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(Linha linha, int position) {
        JSONObject item = packs.optJSONObject(position);
        // optString returns an empty string for a missing key, so an element without "publisher"
        // gets an empty second line rather than an error.
        linha.nome.setText(item.optString("name"));
        linha.autor.setText(item.optString("publisher"));
    }

    @Override
    public int getItemCount() {
        return packs.length();
    }

    public static class Linha extends RecyclerView.ViewHolder {
        public TextView nome, autor;

        Linha(View view) {
            super(view);
            // text1 and text2 are the two TextViews inside simple_list_item_2, matching the layout
            // inflated in onCreateViewHolder.
            nome = view.findViewById(android.R.id.text1);
            autor = view.findViewById(android.R.id.text2);
        }
    }
}

package com.brivelor.cabelin.Adapter;

import org.json.JSONArray;

// The utilities show as the packs do: each row the item's "name" (they have no "publisher").
public class Utilidades extends AdapterStickers {

    public Utilidades(JSONArray itens) {
        super(itens);
    }
}

// Stand-in for Google Maps' MapStyleOptions: the style JSON read from a raw resource.
package com.google.android.gms.maps.model;

import android.content.Context;

import java.util.Scanner;

public class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (Scanner s = new Scanner(context.getResources().openRawResource(resourceId), "UTF-8")) {
            return new MapStyleOptions(s.useDelimiter("\\A").hasNext() ? s.next() : "");
        }
    }
}

/*
 * Holds one immutable list row: its shown text, an id, and a type that StationsAdapter uses as its
 * view type.
 */
package com.callafen.hetgetij.helpers;

public class ListItem {
    public static final int TYPE_STATION = 0;
    public static final int TYPE_AD = 1;

    public final String text;
    public final long id;
    public final int type;

    public ListItem(String text, long id, int type) {
        this.text = text;
        this.id = id;
        this.type = type;
    }
}

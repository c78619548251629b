/*
 * Plain holder pairing an integer identifier with a title.
 */
package com.redmadrobot.geometria.widget;

public class TinyAnnounceDescriptor {
    public int Id;
    public String Title;
}

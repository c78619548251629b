/*
 * An array of simple cells plus a separate total count.
 */
package com.redmadrobot.geometria.api.interfaces;

public interface IArrayObject {
    int getTotalCount();
    ISimpleCell[] getItems();
}

/*
 * Wrapper whose single member returns an array object of cells.
 */
package com.redmadrobot.geometria.api.interfaces;

public interface IDataObject {
    IArrayObject getData();
}

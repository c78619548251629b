/*
 * Contract with a single call that returns the Consult bean.
 */
package com.redmadrobot.geometria.api;

public interface ConsultOperations {

    public Consult consult();
}

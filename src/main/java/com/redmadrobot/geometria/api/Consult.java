/*
 * Plain bean with one integer allowed value, returned by ConsultOperations.consult.
 */
package com.redmadrobot.geometria.api;

public class Consult {
    private int allowed;

    public int getAllowed() {
        return allowed;
    }

    public void setAllowed(int allowed) {
        this.allowed = allowed;
    }
}

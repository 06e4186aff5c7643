/*
 * Stand-in for the OAID SDK's id supplier: the device's ids, each may be empty.
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();

    String getUDID();

    void shutDown();
}

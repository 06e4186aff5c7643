package com.bun.miitmdid.supplier.e.a;

/**
 * Stand-in for a type of the OAID SDK that {@link b} refers to; nothing in the app uses it.
 */
public class c {
}

/*
 * Stand-in for a type of the OAID SDK that b refers to; nothing in the app uses it.
 */
package com.bun.miitmdid.supplier.e.a;

public class c {
}

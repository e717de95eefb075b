/*
 * An empty class with no fields, methods or state.
 */
package com.solririx.msy.Aty.adjustPrice;

public class Activity {
}

/*
 * Receives countdown updates: the remaining seconds on each tick, then a call when time runs out.
 */
package com.solririx.msy.Tool;

public interface VerificationImpl {
    public void changeTime(int surPlusTime);
    public void changeEnd();
}

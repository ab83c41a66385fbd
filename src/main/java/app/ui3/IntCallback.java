/*
 * Single-method callback that receives one int.
 */
package app.ui3;

public interface IntCallback { void accept(int value); }

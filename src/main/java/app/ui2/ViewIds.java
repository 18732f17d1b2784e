/*
 * Holds appGridView1 as a compile-time int constant, read statically.
 */
package app.ui2;

abstract public class ViewIds {
    public static final int appGridView1 = 2131363080;
}

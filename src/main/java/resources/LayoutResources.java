/*
 * Holds one layout resource id as a compile-time int constant.
 */
package resources;

public abstract class LayoutResources {
  public static final int layoutResId = 2130968763;
}

/*
 * Holds one string resource id as a compile-time int constant.
 */
package resources;

public abstract class StringResources {
  public static final int stringResId = 2132082974;
}

/*
 * Attribute ids for RecyclerView styling; each array position is the TypedArray index of that
 * attribute's value.
 */
package androidx.recyclerview;

public final class R$styleable {
    public static final int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130903081, 2130903082, 2130903083, 2130903084, 2130903085, 2130903165, 2130903252, 2130903344, 2130903346};
}

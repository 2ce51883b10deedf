/*
 * Holds three int identifiers as compile-time constants, which are inlined wherever they are
 * referenced.
 */
package app.resources;

public final class ResourceIdsOne {
    public static final int resIdFirst = 0x7f08007a;
    public static final int resIdSecond = 0x7f0800c4;
    public static final int resIdThird = 0x7f0800ef;
}

/*
 * Groups fixed int constants: two gravity values, three state values and seven int arrays of
 * identifiers. The scalars inline at compile time. Each array is a single shared instance that
 * every caller reads.
 */
package app.resources;

public final class StyleableAttributes {

    /**
     * Values are distinct only within each group: start 0 and end 1, then off 0, on 1 and auto 2.
     */
    public static final int GRAVITY_END = 0x00000001;
    public static final int GRAVITY_START = 0x00000000;

    public static final int STATE_AUTO = 0x00000002;
    public static final int STATE_OFF = 0x00000000;
    public static final int STATE_ON = 0x00000001;

    public static final int[] styleableFlags = { 0x010101a5, 0x0101031f, 0x01010647, 0x7f030029, 0x7f0300b9 };

    public static final int[] styleableFrame = { 0x7f03009d, 0x7f03009e, 0x7f03009f, 0x7f0300a0, 0x7f0300a1, 0x7f0300a2, 0x7f0300a3 };

    public static final int[] styleableImage = { 0x01010003, 0x010100d1 };

    public static final int[] styleableRecycler = { 0x010101a5, 0x01010514 };

    public static final int[] styleableSwitch = { 0x01010003, 0x010100d0, 0x010100d1 };

    public static final int[] styleableTheme = { 0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513 };

    public static final int[] styleableToolbar = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f03009b, 0x7f0300a4, 0x7f0300a5, 0x7f0300a6, 0x7f030139 };

}

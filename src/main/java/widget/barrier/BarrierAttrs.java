/*
 * Holds attribute-id tables for obtainStyledAttributes and int positions into them.
 * BarrierWidget.init passes ATTRS and compares each TypedArray.getIndex result with
 * BARRIER_DIRECTION (6) and ALLOWS_GONE_WIDGETS (5) to choose what to read. VIEW_ATTRS,
 * CUSTOM_PAIR_ATTRS and ORIENTATION_ATTRS are further tables. Each ATTRS_n or VIEW_ATTRS_n
 * constant is a position whose value equals the number in its name. A position means something
 * only for the table it is named after, because the same id sits at different positions in
 * different tables.
 */
package widget.barrier;

/**
 * Every member is a static constant, read without an instance.
 */
public final class BarrierAttrs {
    /**
     * The ATTRS_n and VIEW_ATTRS_n constants are declared interleaved and out of order; each value
     * is just n, so ATTRS_26 and VIEW_ATTRS_26 are both 26 yet index different tables.
     */
    public final static int ATTRS_26 = 26;
    public final static int VIEW_ATTRS_20 = 20;
    public final static int VIEW_ATTRS_74 = 74;
    public final static int ATTRS_27 = 27;
    public final static int VIEW_ATTRS_21 = 21;
    public final static int VIEW_ATTRS_75 = 75;
    public final static int ATTRS_28 = 28;
    public final static int VIEW_ATTRS_22 = 22;
    public final static int VIEW_ATTRS_76 = 76;
    public final static int ATTRS_29 = 29;
    public final static int VIEW_ATTRS_23 = 23;
    public final static int VIEW_ATTRS_77 = 77;
    public final static int ATTRS_30 = 30;
    public final static int VIEW_ATTRS_24 = 24;
    public final static int VIEW_ATTRS_78 = 78;
    public final static int ATTRS_31 = 31;
    public final static int VIEW_ATTRS_25 = 25;
    /**
     * VIEW_ATTRS_79 is the last position of the 80-entry VIEW_ATTRS.
     */
    public final static int VIEW_ATTRS_79 = 79;
    public final static int ATTRS_32 = 32;
    public final static int VIEW_ATTRS_26 = 26;
    public final static int ATTRS_33 = 33;
    public final static int VIEW_ATTRS_27 = 27;
    public final static int ATTRS_34 = 34;
    public final static int VIEW_ATTRS_28 = 28;
    public final static int ATTRS_35 = 35;
    public final static int VIEW_ATTRS_29 = 29;
    public final static int ATTRS_36 = 36;
    public final static int VIEW_ATTRS_30 = 30;
    public final static int ATTRS_37 = 37;
    public final static int VIEW_ATTRS_33 = 33;
    public final static int ATTRS_38 = 38;
    public final static int VIEW_ATTRS_34 = 34;
    public final static int ATTRS_39 = 39;
    public final static int VIEW_ATTRS_35 = 35;
    public final static int ATTRS_40 = 40;
    public final static int VIEW_ATTRS_36 = 36;
    public final static int ATTRS_41 = 41;
    public final static int VIEW_ATTRS_37 = 37;
    public final static int ATTRS_42 = 42;
    public final static int VIEW_ATTRS_38 = 38;
    public final static int ATTRS_43 = 43;
    public final static int VIEW_ATTRS_39 = 39;
    public final static int ATTRS_44 = 44;
    public final static int VIEW_ATTRS_40 = 40;
    public final static int ATTRS_45 = 45;
    public final static int VIEW_ATTRS_41 = 41;
    public final static int ATTRS_46 = 46;
    public final static int VIEW_ATTRS_42 = 42;
    public final static int ATTRS_47 = 47;
    public final static int VIEW_ATTRS_43 = 43;
    public final static int ATTRS_48 = 48;
    public final static int VIEW_ATTRS_44 = 44;
    public final static int ATTRS_49 = 49;
    public final static int VIEW_ATTRS_45 = 45;
    public final static int ATTRS_50 = 50;
    public final static int VIEW_ATTRS_46 = 46;
    public final static int ATTRS_51 = 51;
    public final static int VIEW_ATTRS_47 = 47;
    /**
     * 60 ids at positions 0 to 59, in ascending order. getIndex returns positions in this table,
     * so inserting or removing an entry shifts every later id and leaves ALLOWS_GONE_WIDGETS,
     * BARRIER_DIRECTION and the ATTRS_n constants pointing at other attributes. Position 5 holds
     * 2130903104 and position 6 holds 2130903105, the two entries BarrierWidget.init acts on.
     */
    public final static int[] ATTRS = new int[]{16842948, 16843039, 16843040, 16843071, 16843072, 2130903104, 2130903105,
            2130903148, 2130903203, 2130903204, 2130903352, 2130903353, 2130903354, 2130903355, 2130903356, 2130903357,
            2130903358, 2130903359, 2130903360, 2130903361, 2130903362, 2130903363, 2130903364, 2130903365, 2130903366,
            2130903367, 2130903368, 2130903369, 2130903370, 2130903371, 2130903372, 2130903373, 2130903374,
            2130903375, 2130903376, 2130903377, 2130903378, 2130903379, 2130903380, 2130903381, 2130903382,
            2130903383, 2130903384, 2130903385, 2130903386, 2130903387, 2130903388, 2130903389, 2130903390,
            2130903391, 2130903392, 2130903394, 2130903395, 2130903396, 2130903397, 2130903398, 2130903399,
            2130903400, 2130903401, 2130903404};

    public final static int ATTRS_52 = 52;
    public final static int VIEW_ATTRS_48 = 48;
    public final static int ATTRS_0 = 0;
    public final static int ATTRS_53 = 53;
    public final static int VIEW_ATTRS_49 = 49;
    public final static int ATTRS_1 = 1;
    public final static int ATTRS_54 = 54;
    public final static int VIEW_ATTRS_50 = 50;
    public final static int ATTRS_2 = 2;
    public final static int ATTRS_55 = 55;
    public final static int VIEW_ATTRS_51 = 51;
    public final static int ATTRS_3 = 3;
    public final static int ATTRS_56 = 56;
    public final static int VIEW_ATTRS_52 = 52;
    public final static int ATTRS_4 = 4;
    public final static int ATTRS_57 = 57;
    public final static int VIEW_ATTRS_53 = 53;
    /**
     * Position 5 in ATTRS; BarrierWidget.init reads it with getBoolean, default true, and hands it
     * to the core helper's setAllowsGoneWidget.
     */
    public final static int ALLOWS_GONE_WIDGETS = 5;
    public final static int ATTRS_58 = 58;
    public final static int VIEW_ATTRS_54 = 54;
    /**
     * Position 6 in ATTRS; BarrierWidget.init reads it with getInt, default 0, and passes it to
     * setType, which maps START and END to LEFT or RIGHT by layout direction.
     */
    public final static int BARRIER_DIRECTION = 6;
    /**
     * ATTRS_59 is the last position of the 60-entry ATTRS.
     */
    public final static int ATTRS_59 = 59;
    public final static int VIEW_ATTRS_55 = 55;
    public final static int ATTRS_8 = 8;
    /**
     * A two-entry table whose ids appear in neither ATTRS nor VIEW_ATTRS, so its only positions
     * are 0 and 1.
     */
    public final static int[] CUSTOM_PAIR_ATTRS = new int[]{2130903205, 2130903254};
    public final static int VIEW_ATTRS_56 = 56;
    public final static int ATTRS_9 = 9;
    /**
     * 80 ids at positions 0 to 79, ascending. It shares ids with ATTRS at other positions:
     * 2130903104 is ATTRS[5] but VIEW_ATTRS[27], so reading a VIEW_ATTRS TypedArray at
     * ALLOWS_GONE_WIDGETS (5) would fetch 16842999 instead. Use only VIEW_ATTRS_n positions with
     * this table.
     */
    public final static int[] VIEW_ATTRS = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999,
            16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553,
            16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
            16843840, 2130903104, 2130903105, 2130903148, 2130903204, 2130903352, 2130903353, 2130903354,
            2130903355, 2130903356, 2130903357, 2130903358, 2130903359, 2130903360, 2130903361, 2130903362,
            2130903363, 2130903364, 2130903365, 2130903366, 2130903367, 2130903368, 2130903369, 2130903370,
            2130903371, 2130903372, 2130903373, 2130903374, 2130903375, 2130903376, 2130903377, 2130903378,
            2130903379, 2130903380, 2130903381, 2130903382, 2130903383, 2130903384, 2130903385, 2130903386,
            2130903387, 2130903388, 2130903389, 2130903390, 2130903391, 2130903392, 2130903394, 2130903395,
            2130903396, 2130903397, 2130903398, 2130903399, 2130903400, 2130903401};

    public final static int VIEW_ATTRS_57 = 57;
    public final static int ATTRS_10 = 10;
    /**
     * VIEW_ATTRS_0 through VIEW_ATTRS_8 are positions 0 to 8 of VIEW_ATTRS.
     */
    public final static int VIEW_ATTRS_0 = 0;
    public final static int VIEW_ATTRS_58 = 58;
    public final static int ATTRS_11 = 11;
    public final static int VIEW_ATTRS_1 = 1;
    public final static int VIEW_ATTRS_59 = 59;
    public final static int ATTRS_12 = 12;
    public final static int VIEW_ATTRS_2 = 2;
    public final static int VIEW_ATTRS_60 = 60;
    public final static int ATTRS_13 = 13;
    public final static int VIEW_ATTRS_3 = 3;
    public final static int VIEW_ATTRS_61 = 61;
    public final static int ATTRS_14 = 14;
    public final static int VIEW_ATTRS_4 = 4;
    public final static int VIEW_ATTRS_62 = 62;
    public final static int ATTRS_15 = 15;
    public final static int VIEW_ATTRS_5 = 5;
    public final static int VIEW_ATTRS_63 = 63;
    public final static int ATTRS_16 = 16;
    public final static int VIEW_ATTRS_6 = 6;
    public final static int VIEW_ATTRS_64 = 64;
    public final static int ATTRS_17 = 17;
    public final static int VIEW_ATTRS_7 = 7;
    public final static int VIEW_ATTRS_65 = 65;
    public final static int ATTRS_18 = 18;
    public final static int VIEW_ATTRS_8 = 8;
    public final static int VIEW_ATTRS_66 = 66;
    public final static int ATTRS_19 = 19;
    public final static int VIEW_ATTRS_13 = 13;
    public final static int VIEW_ATTRS_67 = 67;
    public final static int ATTRS_20 = 20;
    public final static int VIEW_ATTRS_14 = 14;
    public final static int VIEW_ATTRS_68 = 68;
    public final static int ATTRS_21 = 21;
    public final static int VIEW_ATTRS_15 = 15;
    public final static int VIEW_ATTRS_69 = 69;
    public final static int ATTRS_22 = 22;
    public final static int VIEW_ATTRS_16 = 16;
    public final static int VIEW_ATTRS_70 = 70;
    public final static int ATTRS_23 = 23;
    public final static int VIEW_ATTRS_17 = 17;
    public final static int VIEW_ATTRS_71 = 71;
    public final static int ATTRS_24 = 24;
    public final static int VIEW_ATTRS_18 = 18;
    public final static int VIEW_ATTRS_72 = 72;
    public final static int ATTRS_25 = 25;
    public final static int VIEW_ATTRS_19 = 19;
    public final static int VIEW_ATTRS_73 = 73;
    /**
     * One-entry table holding 16842948, the id also at position 0 of ATTRS and VIEW_ATTRS; a
     * TypedArray from it has only position 0.
     */
    public static final int[] ORIENTATION_ATTRS = new int[]{16842948};
}

/*
 * Defines fixed lists of integer attribute ids, plus named int positions that each pick one entry
 * of the list sharing their prefix. For example, LINEAR_LAYOUT_WEIGHT_SUM = 4 reads
 * LINEAR_LAYOUT_ATTRS[4], which holds 16843048. Nothing is computed at run time. Every value is a
 * literal, so correctness rests on each position agreeing with the order of its list. The position
 * constants are interleaved across groups rather than placed beside their lists, so read a group
 * by its prefix, not by neighbouring lines.
 */
package app.res;

/**
 * Attribute id lists for styled views, together with the positions of single attributes
 * within those lists.
 */
public final class ResourceIds {

    /**
     * Every position here is a compile-time constant, so the compiler copies its value into each
     * class that reads it. After changing one, recompile all users, or they keep the old index.
     * MODE_BAR_ATTR_2 selects 2130903112, the only id in MODE_BAR_ATTRS that BAR_ATTRS lacks.
     */
    public static final int MODE_BAR_ATTR_2 = 2;
    /**
     * COMPOUND_BUTTON_BUTTON, COMPOUND_BUTTON_ATTR_1 and COMPOUND_BUTTON_ATTR_2 together cover all
     * three slots of COMPOUND_BUTTON_ATTRS.
     */
    public static final int COMPOUND_BUTTON_BUTTON = 0;
    /**
     * POPUP_WINDOW_POPUP_ANIMATION_STYLE reads 16843465. With POPUP_WINDOW_ATTR_2 and the
     * POPUP_WINDOW_POPUP_BACKGROUND at the end of this block, it covers slots 0 to 2.
     */
    public static final int POPUP_WINDOW_POPUP_ANIMATION_STYLE = 1;
    /**
     * VIEW_BACKGROUND_BACKGROUND, VIEW_BACKGROUND_ATTR_1 and VIEW_BACKGROUND_ATTR_2 name all three
     * slots of VIEW_BACKGROUND_ATTRS.
     */
    public static final int VIEW_BACKGROUND_BACKGROUND = 0;
    public static final int MODE_BAR_ATTR_3 = 3;
    public static final int COMPOUND_BUTTON_ATTR_1 = 1;
    public static final int POPUP_WINDOW_ATTR_2 = 2;
    public static final int VIEW_BACKGROUND_ATTR_1 = 1;
    public static final int MODE_BAR_ATTR_4 = 4;
    public static final int COMPOUND_BUTTON_ATTR_2 = 2;
    public static final int VIEW_BACKGROUND_ATTR_2 = 2;
    /**
     * MODE_BAR_ATTR_5 is the last of six slots. Slot 1 has no name, and slot 0 is declared at the
     * end of the block.
     */
    public static final int MODE_BAR_ATTR_5 = 5;
    /**
     * PAIR_ATTRS and EXTRA_PAIR_ATTRS share no id, so the same index gives different ids.
     * PAIR_ATTR_1 reads 2130903184, while EXTRA_PAIR_ATTR_1 reads 2130903230.
     */
    public static final int EXTRA_PAIR_ATTR_0 = 0;
    /**
     * VIEW_STUB_ID reads 16842960. MENU_GROUP_ID reaches that same id at position 1 and
     * MENU_ITEM_ID at position 2, so a position is meaningful only for its own list.
     */
    public static final int VIEW_STUB_ID = 0;
    public static final int PAIR_ATTR_0 = 0;
    /**
     * The LINEAR_LAYOUT_ positions run 0 to 8, naming all nine slots. LINEAR_LAYOUT_GRAVITY's id
     * 16842927 is also TOOLBAR_ATTRS[0], named TOOLBAR_GRAVITY.
     */
    public static final int LINEAR_LAYOUT_GRAVITY = 0;
    public static final int EXTRA_PAIR_ATTR_1 = 1;
    public static final int VIEW_STUB_LAYOUT = 1;
    public static final int PAIR_ATTR_1 = 1;
    public static final int LINEAR_LAYOUT_ORIENTATION = 1;
    public static final int VIEW_STUB_INFLATED_ID = 2;
    public static final int LINEAR_LAYOUT_BASELINE_ALIGNED = 2;
    /**
     * LAYOUT_GROUP_LAYOUT reads 16842994, the same id as VIEW_STUB_ATTRS[1] (VIEW_STUB_LAYOUT).
     * Positions 0 to 6 cover the whole list.
     */
    public static final int LAYOUT_GROUP_LAYOUT = 0;
    public static final int LINEAR_LAYOUT_BASELINE_ALIGNED_CHILD_INDEX = 3;
    /**
     * SPINNER_POPUP_BACKGROUND = 1 reads 16843126. The same id sits at POPUP_WINDOW_ATTRS[0],
     * named POPUP_WINDOW_POPUP_BACKGROUND.
     */
    public static final int SPINNER_ENTRIES = 0;
    public static final int LAYOUT_GROUP_ATTR_1 = 1;
    public static final int LINEAR_LAYOUT_WEIGHT_SUM = 4;
    public static final int SPINNER_POPUP_BACKGROUND = 1;
    public static final int LAYOUT_GROUP_ATTR_2 = 2;
    public static final int LINEAR_LAYOUT_ATTR_5 = 5;
    public static final int SPINNER_PROMPT = 2;
    public static final int LAYOUT_GROUP_ATTR_3 = 3;
    public static final int LINEAR_LAYOUT_ATTR_6 = 6;
    public static final int SPINNER_DROP_DOWN_WIDTH = 3;
    public static final int LAYOUT_GROUP_ATTR_4 = 4;
    public static final int LINEAR_LAYOUT_ATTR_7 = 7;
    public static final int SPINNER_ATTR_4 = 4;
    public static final int LAYOUT_GROUP_ATTR_5 = 5;
    public static final int LINEAR_LAYOUT_ATTR_8 = 8;
    public static final int LAYOUT_GROUP_ATTR_6 = 6;
    /**
     * Only the two ends of the four-slot list have names. LINEAR_LAYOUT_PARAMS_LAYOUT_WEIGHT = 3
     * reads 16843137, and slots 1 and 2 are unnamed.
     */
    public static final int LINEAR_LAYOUT_PARAMS_LAYOUT_GRAVITY = 0;
    /**
     * The TEXT_APPEARANCE_ names cover slots 0, 3, 4 and 9 of ten. TEXT_APPEARANCE_ATTR_9 reads
     * 2130903306, which is also TEXT_VIEW_ATTRS[1].
     */
    public static final int TEXT_APPEARANCE_TEXT_SIZE = 0;
    /**
     * IMAGE_ATTR_1 reads 2130903272, the second of two slots. Slot 0 has no name.
     */
    public static final int IMAGE_ATTR_1 = 1;
    public static final int LINEAR_LAYOUT_PARAMS_LAYOUT_WEIGHT = 3;
    public static final int TEXT_APPEARANCE_TEXT_COLOR = 3;
    public static final int TEXT_APPEARANCE_TEXT_COLOR_HINT = 4;
    /**
     * SEEK_THUMB reads 16843074, the same id as SWITCH_ATTRS[2]. The SEEK_ names cover slots 0 to
     * 3.
     */
    public static final int SEEK_THUMB = 0;
    /**
     * The two LIST_POPUP_ offsets name both slots of LIST_POPUP_ATTRS.
     */
    public static final int LIST_POPUP_DROP_DOWN_HORIZONTAL_OFFSET = 0;
    public static final int TEXT_APPEARANCE_ATTR_9 = 9;
    public static final int SEEK_ATTR_1 = 1;
    public static final int LIST_POPUP_DROP_DOWN_VERTICAL_OFFSET = 1;
    public static final int SEEK_ATTR_2 = 2;
    /**
     * TOOLBAR_GRAVITY and TOOLBAR_ATTR_2 through TOOLBAR_ATTR_28 skip only slot 1. TOOLBAR_ATTR_28
     * is the last of 29 slots and reads 2130903334.
     */
    public static final int TOOLBAR_GRAVITY = 0;
    public static final int SEEK_ATTR_3 = 3;
    /**
     * The MENU_GROUP_ names run 0 to 5 and cover all six slots of MENU_GROUP_ATTRS.
     */
    public static final int MENU_GROUP_ENABLED = 0;
    public static final int TOOLBAR_ATTR_2 = 2;
    public static final int MENU_GROUP_ID = 1;
    public static final int TOOLBAR_ATTR_3 = 3;
    /**
     * TEXT_DRAWABLE_TEXT_APPEARANCE reads 16842804, the same id as TEXT_VIEW_ATTRS[0]. The seven
     * TEXT_DRAWABLE_ names cover slots 0 to 6.
     */
    public static final int TEXT_DRAWABLE_TEXT_APPEARANCE = 0;
    public static final int MENU_GROUP_VISIBLE = 2;
    public static final int TOOLBAR_ATTR_4 = 4;
    public static final int TEXT_DRAWABLE_DRAWABLE_TOP = 1;
    public static final int MENU_GROUP_MENU_CATEGORY = 3;
    public static final int TOOLBAR_ATTR_5 = 5;
    public static final int TEXT_DRAWABLE_DRAWABLE_BOTTOM = 2;
    public static final int MENU_GROUP_ORDER_IN_CATEGORY = 4;
    public static final int TOOLBAR_ATTR_6 = 6;
    public static final int TEXT_DRAWABLE_DRAWABLE_LEFT = 3;
    public static final int MENU_GROUP_CHECKABLE_BEHAVIOR = 5;
    public static final int TOOLBAR_ATTR_7 = 7;
    /**
     * The BAR_ names cover only 18 of 29 slots. Unnamed ones, such as slot 4 holding 2130903129,
     * still occupy places, and BAR_ATTR_28 reads the last id, 2130903335.
     */
    public static final int BAR_ATTR_0 = 0;
    public static final int TEXT_DRAWABLE_DRAWABLE_RIGHT = 4;
    public static final int TOOLBAR_ATTR_8 = 8;
    public static final int BAR_ATTR_1 = 1;
    public static final int TEXT_DRAWABLE_DRAWABLE_START = 5;
    /**
     * The MENU_ITEM_ names cover all seventeen slots. MENU_ITEM_ENABLED = 1 and MENU_GROUP_ENABLED
     * = 0 both reach 16842766, so positions cannot be swapped between the two groups.
     */
    public static final int MENU_ITEM_ICON = 0;
    public static final int TOOLBAR_ATTR_9 = 9;
    public static final int BAR_ATTR_2 = 2;
    public static final int TEXT_DRAWABLE_DRAWABLE_END = 6;
    public static final int MENU_ITEM_ENABLED = 1;
    public static final int TOOLBAR_ATTR_10 = 10;
    public static final int BAR_ATTR_3 = 3;
    public static final int MENU_ITEM_ID = 2;
    public static final int TOOLBAR_ATTR_11 = 11;
    public static final int BAR_ATTR_7 = 7;
    public static final int MENU_ITEM_CHECKED = 3;
    public static final int TOOLBAR_ATTR_12 = 12;
    public static final int BAR_ATTR_9 = 9;
    /**
     * THEME_ATTRS has 115 slots, and only 0, 1, 78 and 105 to 114 are named. THEME_ATTR_78 reads
     * 2130903231, and 105 to 114 are the consecutive ids 2130903344 to 2130903353 at the end.
     */
    public static final int THEME_WINDOW_IS_FLOATING = 0;
    public static final int MENU_ITEM_VISIBLE = 4;
    public static final int TOOLBAR_ATTR_13 = 13;
    public static final int BAR_ATTR_10 = 10;
    public static final int THEME_WINDOW_ANIMATION_STYLE = 1;
    public static final int MENU_ITEM_MENU_CATEGORY = 5;
    public static final int TOOLBAR_ATTR_14 = 14;
    public static final int BAR_ATTR_12 = 12;
    public static final int THEME_ATTR_78 = 78;
    public static final int MENU_ITEM_ORDER_IN_CATEGORY = 6;
    public static final int TOOLBAR_ATTR_15 = 15;
    public static final int BAR_ATTR_13 = 13;
    public static final int THEME_ATTR_105 = 105;
    public static final int MENU_ITEM_TITLE = 7;
    public static final int TOOLBAR_ATTR_16 = 16;
    public static final int BAR_ATTR_14 = 14;
    public static final int THEME_ATTR_106 = 106;
    public static final int MENU_ITEM_TITLE_CONDENSED = 8;
    public static final int TOOLBAR_ATTR_17 = 17;
    public static final int BAR_ATTR_15 = 15;
    public static final int THEME_ATTR_107 = 107;
    public static final int MENU_ITEM_ALPHABETIC_SHORTCUT = 9;
    public static final int TOOLBAR_ATTR_18 = 18;
    public static final int BAR_ATTR_17 = 17;
    public static final int THEME_ATTR_108 = 108;
    public static final int MENU_ITEM_NUMERIC_SHORTCUT = 10;
    public static final int TOOLBAR_ATTR_19 = 19;
    public static final int BAR_ATTR_20 = 20;
    public static final int THEME_ATTR_109 = 109;
    public static final int MENU_ITEM_CHECKABLE = 11;
    public static final int TOOLBAR_ATTR_20 = 20;
    public static final int BAR_ATTR_22 = 22;
    public static final int THEME_ATTR_110 = 110;
    public static final int MENU_ITEM_ON_CLICK = 12;
    public static final int TOOLBAR_ATTR_21 = 21;
    public static final int BAR_ATTR_25 = 25;
    public static final int THEME_ATTR_111 = 111;
    public static final int MENU_ITEM_ATTR_13 = 13;
    public static final int TOOLBAR_ATTR_22 = 22;
    public static final int BAR_ATTR_26 = 26;
    public static final int THEME_ATTR_112 = 112;
    public static final int MENU_ITEM_ATTR_14 = 14;
    public static final int TOOLBAR_ATTR_23 = 23;
    public static final int BAR_ATTR_27 = 27;
    public static final int THEME_ATTR_113 = 113;
    public static final int MENU_ITEM_ATTR_15 = 15;
    public static final int TOOLBAR_ATTR_24 = 24;
    public static final int BAR_ATTR_28 = 28;
    public static final int THEME_ATTR_114 = 114;
    public static final int MENU_ITEM_ATTR_16 = 16;
    public static final int TOOLBAR_ATTR_25 = 25;
    public static final int TOOLBAR_ATTR_26 = 26;
    /**
     * LAYOUT_PARAMS_ATTRS holds only 16842931, the same id as LINEAR_LAYOUT_PARAMS_ATTRS[0].
     */
    public static final int LAYOUT_PARAMS_LAYOUT_GRAVITY = 0;
    /**
     * SINGLE_ATTR_0 is the only valid index into the one-entry SINGLE_ATTRS.
     */
    public static final int SINGLE_ATTR_0 = 0;
    /**
     * MENU_VIEW_ names exist only for slots 1, 5, 7 and 8. MENU_VIEW_ITEM_BACKGROUND reads
     * 16843056.
     */
    public static final int MENU_VIEW_ITEM_TEXT_APPEARANCE = 1;
    public static final int TOOLBAR_ATTR_27 = 27;
    public static final int MENU_VIEW_ITEM_BACKGROUND = 5;
    public static final int TOOLBAR_ATTR_28 = 28;
    /**
     * ITEM_VIEW_MIN_WIDTH is the only valid index into the one-entry ITEM_VIEW_ATTRS.
     */
    public static final int ITEM_VIEW_MIN_WIDTH = 0;
    /**
     * COLOR_ITEM_COLOR, COLOR_ITEM_ALPHA and COLOR_ITEM_ATTR_2 name all three slots of
     * COLOR_ITEM_ATTRS.
     */
    public static final int COLOR_ITEM_COLOR = 0;
    public static final int MENU_VIEW_ATTR_7 = 7;
    public static final int COLOR_ITEM_ALPHA = 1;
    public static final int MENU_VIEW_ATTR_8 = 8;
    /**
     * VIEW_THEME_THEME and VIEW_THEME_ATTR_4 name the first and last of five slots. Slot 4 reads
     * 2130903317.
     */
    public static final int VIEW_THEME_THEME = 0;
    public static final int COLOR_ITEM_ATTR_2 = 2;
    public static final int VIEW_THEME_ATTR_4 = 4;
    public static final int MODE_BAR_ATTR_0 = 0;
    public static final int POPUP_WINDOW_POPUP_BACKGROUND = 0;

    /**
     * Ids are in ascending order. Inserting or removing one shifts every later BAR_ATTR_ constant.
     * Slots 3 to 8 hold the same run, 2130903128 to 2130903133, that TOOLBAR_ATTRS has at 5 to 10.
     */
    public static final int[] BAR_ATTRS = new int[] {
            2130903083,
            2130903084,
            2130903085,
            2130903128,
            2130903129,
            2130903130,
            2130903131,
            2130903132,
            2130903133,
            2130903140,
            2130903144,
            2130903145,
            2130903156,
            2130903173,
            2130903174,
            2130903178,
            2130903179,
            2130903180,
            2130903183,
            2130903189,
            2130903216,
            2130903225,
            2130903240,
            2130903244,
            2130903245,
            2130903281,
            2130903284,
            2130903325,
            2130903335
    };

    /**
     * Single entry, read through LAYOUT_PARAMS_LAYOUT_GRAVITY.
     */
    public static final int[] LAYOUT_PARAMS_ATTRS = new int[] {
            16842931
    };

    public static final int[] ITEM_VIEW_ATTRS = new int[] {
            16843071
    };

    /**
     * Zero length, so any index, even 0, throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] EMPTY_ATTRS = new int[] {};

    /**
     * Five of its six ids also appear in BAR_ATTRS, though at different positions.
     */
    public static final int[] MODE_BAR_ATTRS = new int[] {
            2130903083,
            2130903084,
            2130903112,
            2130903173,
            2130903284,
            2130903335
    };

    /**
     * Two ascending ids, both named through PAIR_ATTR_0 and PAIR_ATTR_1.
     */
    public static final int[] PAIR_ATTRS = new int[] {
            2130903159,
            2130903184
    };

    /**
     * Seven ascending ids, every slot named by a LAYOUT_GROUP_ position.
     */
    public static final int[] LAYOUT_GROUP_ATTRS = new int[] {
            16842994,
            2130903104,
            2130903207,
            2130903208,
            2130903222,
            2130903265,
            2130903266
    };

    public static final int[] IMAGE_ATTRS = new int[] {
            16843033,
            2130903272
    };

    /**
     * Four ids, all reachable by SEEK_ names.
     */
    public static final int[] SEEK_ATTRS = new int[] {
            16843074,
            2130903322,
            2130903323,
            2130903324
    };

    /**
     * The six entries after the first are ascending neighbours, so the DRAWABLE_ positions follow
     * their numeric order.
     */
    public static final int[] TEXT_DRAWABLE_ATTRS = new int[] {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
    };

    /**
     * No position constant exists for this list. Both its ids appear in other lists, at
     * TEXT_DRAWABLE_ATTRS[0] and TEXT_APPEARANCE_ATTRS[9].
     */
    public static final int[] TEXT_VIEW_ATTRS = new int[] {
            16842804,
            2130903306
    };

    /**
     * 115 ids in ascending order, with two small ids first. Adding an id before slot 114 moves
     * THEME_ATTR_114 off its entry.
     */
    public static final int[] THEME_ATTRS = new int[] {
            16842839,
            16842926,
            2130903040,
            2130903041,
            2130903042,
            2130903043,
            2130903044,
            2130903045,
            2130903046,
            2130903047,
            2130903048,
            2130903049,
            2130903050,
            2130903051,
            2130903052,
            2130903054,
            2130903055,
            2130903056,
            2130903057,
            2130903058,
            2130903059,
            2130903060,
            2130903061,
            2130903062,
            2130903063,
            2130903064,
            2130903065,
            2130903066,
            2130903067,
            2130903068,
            2130903069,
            2130903070,
            2130903073,
            2130903074,
            2130903075,
            2130903076,
            2130903077,
            2130903082,
            2130903095,
            2130903098,
            2130903099,
            2130903100,
            2130903101,
            2130903102,
            2130903105,
            2130903106,
            2130903109,
            2130903110,
            2130903118,
            2130903119,
            2130903120,
            2130903121,
            2130903122,
            2130903123,
            2130903124,
            2130903125,
            2130903126,
            2130903135,
            2130903142,
            2130903143,
            2130903146,
            2130903148,
            2130903151,
            2130903152,
            2130903153,
            2130903154,
            2130903155,
            2130903178,
            2130903182,
            2130903205,
            2130903206,
            2130903209,
            2130903210,
            2130903211,
            2130903212,
            2130903213,
            2130903214,
            2130903215,
            2130903231,
            2130903232,
            2130903233,
            2130903239,
            2130903241,
            2130903248,
            2130903249,
            2130903250,
            2130903251,
            2130903258,
            2130903259,
            2130903260,
            2130903261,
            2130903269,
            2130903270,
            2130903288,
            2130903307,
            2130903308,
            2130903309,
            2130903310,
            2130903311,
            2130903312,
            2130903313,
            2130903314,
            2130903316,
            2130903337,
            2130903338,
            2130903344,
            2130903345,
            2130903346,
            2130903347,
            2130903348,
            2130903349,
            2130903350,
            2130903351,
            2130903352,
            2130903353
    };

    public static final int[] SINGLE_ATTRS = new int[] {
            2130903078
    };

    /**
     * Three ascending ids matching COLOR_ITEM_ positions 0 to 2.
     */
    public static final int[] COLOR_ITEM_ATTRS = new int[] {
            16843173,
            16843551,
            2130903079
    };

    public static final int[] COMPOUND_BUTTON_ATTRS = new int[] {
            16843015,
            2130903107,
            2130903108
    };

    /**
     * Eight ascending ids, with no position constant in this class.
     */
    public static final int[] CUSTOM_ATTRS = new int[] {
            2130903080,
            2130903081,
            2130903088,
            2130903117,
            2130903149,
            2130903170,
            2130903268,
            2130903318
    };

    /**
     * Nine ascending ids. The five smaller ones come first, matching positions 0 to 4.
     */
    public static final int[] LINEAR_LAYOUT_ATTRS = new int[] {
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130903145,
            2130903147,
            2130903220,
            2130903263
    };

    /**
     * Four ids. Slot 0 repeats LAYOUT_PARAMS_ATTRS' only entry.
     */
    public static final int[] LINEAR_LAYOUT_PARAMS_ATTRS = new int[] {
            16842931,
            16842996,
            16842997,
            16843137
    };

    public static final int[] LIST_POPUP_ATTRS = new int[] {
            16843436,
            16843437
    };

    /**
     * Six ids, each present in MENU_ITEM_ATTRS at a higher position.
     */
    public static final int[] MENU_GROUP_ATTRS = new int[] {
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
    };

    /**
     * Seventeen ascending ids. Several are shared with MENU_GROUP_ATTRS, so the two lists must
     * stay separately ordered.
     */
    public static final int[] MENU_ITEM_ATTRS = new int[] {
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130903053,
            2130903071,
            2130903072,
            2130903262
    };

    /**
     * Slot 0, 16842926, is also THEME_ATTRS[1], named THEME_WINDOW_ANIMATION_STYLE.
     */
    public static final int[] MENU_VIEW_ATTRS = new int[] {
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130903242,
            2130903279
    };

    /**
     * Slot 0 shares its id with SPINNER_ATTRS[1].
     */
    public static final int[] POPUP_WINDOW_ATTRS = new int[] {
            16843126,
            16843465,
            2130903226
    };

    public static final int[] POPUP_STATE_ATTRS = new int[] {
            2130903274
    };

    /**
     * Two ids, neither shared with PAIR_ATTRS.
     */
    public static final int[] EXTRA_PAIR_ATTRS = new int[] {
            2130903227,
            2130903230
    };

    /**
     * Seventeen ascending ids with no position constant here. Slot 0, 16842970, is also
     * VIEW_THEME_ATTRS[1].
     */
    public static final int[] SEARCH_VIEW_ATTRS = new int[] {
            16842970,
            16843039,
            16843296,
            16843364,
            2130903111,
            2130903127,
            2130903141,
            2130903171,
            2130903181,
            2130903193,
            2130903246,
            2130903247,
            2130903256,
            2130903257,
            2130903280,
            2130903285,
            2130903343
    };

    /**
     * The last id, 2130903240, is also BAR_ATTRS[22] and TOOLBAR_ATTRS[16], reached by BAR_ATTR_22
     * and TOOLBAR_ATTR_16.
     */
    public static final int[] SPINNER_ATTRS = new int[] {
            16842930,
            16843126,
            16843131,
            16843362,
            2130903240
    };

    /**
     * Fourteen ascending ids with no position constant here.
     */
    public static final int[] SWITCH_ATTRS = new int[] {
            16843044,
            16843045,
            16843074,
            2130903264,
            2130903271,
            2130903286,
            2130903287,
            2130903289,
            2130903319,
            2130903320,
            2130903321,
            2130903339,
            2130903340,
            2130903341
    };

    /**
     * Ten ascending ids. Only slots 0, 3, 4 and 9 are named.
     */
    public static final int[] TEXT_APPEARANCE_ATTRS = new int[] {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16843105,
            16843106,
            16843107,
            16843108,
            2130903306
    };

    /**
     * 29 ascending ids, the same count as BAR_ATTRS, but with different members after slot 10.
     */
    public static final int[] TOOLBAR_ATTRS = new int[] {
            16842927,
            16843072,
            2130903103,
            2130903113,
            2130903114,
            2130903128,
            2130903129,
            2130903130,
            2130903131,
            2130903132,
            2130903133,
            2130903216,
            2130903217,
            2130903219,
            2130903223,
            2130903224,
            2130903240,
            2130903281,
            2130903282,
            2130903283,
            2130903325,
            2130903327,
            2130903328,
            2130903329,
            2130903330,
            2130903331,
            2130903332,
            2130903333,
            2130903334
    };

    /**
     * Five ascending ids. Only the first and last have names.
     */
    public static final int[] VIEW_THEME_ATTRS = new int[] {
            16842752,
            16842970,
            2130903228,
            2130903229,
            2130903317
    };

    /**
     * Three ids, all named by VIEW_BACKGROUND_ positions.
     */
    public static final int[] VIEW_BACKGROUND_ATTRS = new int[] {
            16842964,
            2130903086,
            2130903087
    };

    /**
     * Three ascending ids. The first two also sit in MENU_GROUP_ATTRS and LAYOUT_GROUP_ATTRS.
     */
    public static final int[] VIEW_STUB_ATTRS = new int[] {
            16842960,
            16842994,
            16842995
    };
}

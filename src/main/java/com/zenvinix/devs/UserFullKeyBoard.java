/*
 * Builds an on-screen keyboard view from the user_key_board layout. It has two panes, a
 * letters-and-digits pane and a symbols pane, and only one of them is shown at a time. Every key
 * is wired to the single onClick handler. That handler deals with control keys (case, pane switch,
 * clear, delete, previous, next) by view id. For any other key it looks the id up in keyValues and
 * commits that text through the InputConnection the host supplied. Case switching rewrites both
 * the letter labels and keyValues, so the two always change together. The hosting Context must
 * implement all four nested listener interfaces, and no key does anything until setInputConnection
 * has been given a non-null connection.
 */
package com.zenvinix.devs;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A LinearLayout that inflates its own key layout and acts as the click listener for every key, so
 * all key handling is in onClick.
 */
public class UserFullKeyBoard extends LinearLayout implements View.OnClickListener {

    /**
     * Keys of the first pane. They are looked up in initializeAllKeyboard, and none of them may be
     * used before init has run that method.
     */
    Button alphaCase1,delete1,prev1,next1,numeric0,numeric1,numeric2,numeric3,numeric4,numeric5,numeric6,numeric7,numeric8,numeric9,
            letterAKey,letterBKey,letterCKey,letterDKey,letterEKey,letterFKey,letterGKey,letterHKey,letterIKey,letterJKey,letterKKey,letterLKey,letterMKey,letterNKey,
            letterOKey,letterPKey,letterQKey,letterRKey,letterSKey,letterTKey,letterUKey,letterVKey,letterWKey,letterXKey,letterYKey,letterZKey,comma1,dot1,underscore1,
            attherate1,space1,symbols1,clear1;
    /**
     * mainLayout1 holds the letters pane and mainLayout2 the symbols pane, and the code keeps
     * exactly one of them VISIBLE. numericPhoneLayout and getNumericPinLayout are never assigned
     * here.
     */
    LinearLayout mainLayout1, mainLayout2,numericPhoneLayout,getNumericPinLayout;
    /**
     * Keys of the symbols pane, looked up in initializeSymbolKeyboard. numeric11 to numeric20 are
     * that pane's digit row and type 1 to 9 and then 0.
     */
    Button alphaLargeCase11,delete11,underScore11,dollar11,and11,dash11,colon11,semiColon11,openBracket11,closeBracket11,doubleCorse11,
            questionMark11,openCurleyBracket11,closeCurleyBracket11,openSquareBracket11,closeSquareBracket11,exclamationMark11,percentage11,
            power11,multiply11,division11,hash11,lessThan1,greaterThan1,equalTo1,comma11, dot11,tilda11,euro11,singleCorse11,clear11,space11,atTheRate11,numeric11,numeric12,numeric13,numeric14,numeric15,numeric16,numeric17,numeric18,numeric19,
            numeric20,plus11,alphaSmallCase11;
    /**
     * A label that the host sets through setCurrentFocusItem. onClick only reads it when previous
     * is pressed, where the value "authpassword" makes the keyboard return to the letters pane
     * first.
     */
    String currentFocusItem;
    /**
     * The target for all typed and deleted text. While it is null, onClick returns at once, so
     * every key, control keys included, is ignored.
     */
    InputConnection inputConnection;
    private static final String TAG = "UserFullKeyBoard";
    /**
     * Maps a key's view id to the exact text committed when that key is pressed. The case switch
     * clears and refills it, so lowercase and uppercase letters never share one map.
     */
    SparseArray<String> keyValues = new SparseArray<>();
    /**
     * The four host callbacks are taken from the Context in init by casting, so a Context that
     * lacks any one of these interfaces makes construction throw ClassCastException.
     */
    connectButtonClickListener connectListener;
    prevButtonClickListener prevListener;
    nextButtonClickListener nextListener;
    symbolsButtonClickListener symbolsListener;

    public UserFullKeyBoard(Context context) {
        this(context, null, 0);
    }

    public UserFullKeyBoard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here. The layout and the keys are built at once, so the view is ready
     * before the caller gets it back.
     */
    public UserFullKeyBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);

    }

    /**
     * The order matters. The keys must be found before focus links, labels and click listeners are
     * set on them, or those calls would hit null fields. keyValues is filled in lowercase to match
     * the "ABC" label, which names the case that the button switches to.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.user_key_board, this, true);
        mainLayout1 = findViewById(R.id.main_layout_1);
        mainLayout2=findViewById(R.id.main_layout_2);
        mainLayout1.setVisibility(View.VISIBLE);
        // The keyboard always starts on the letters pane, with the symbols pane removed from
        // layout.
        mainLayout2.setVisibility(View.GONE);

        initializeAllKeyboard();
        initializeSymbolKeyboard();
        setLeftRightUpDownFocuses();
        alphaCase1.setText("ABC");
        setClickListenersToAllKeyboard();
        setClickListenersToSymbolKeyboard();
        addSmallValueToSparseArray();
        // Each cast throws ClassCastException if the context does not implement that interface.
        // The listener fields are therefore never null after a successful construction, even
        // though onClick still checks them.
        symbolsListener = (symbolsButtonClickListener) context;
        nextListener = (nextButtonClickListener) context;
        prevListener = (prevButtonClickListener) context;
        connectListener = (connectButtonClickListener) context;

    }

    /**
     * Makes left and right D-pad focus wrap at the ends of each key row. The last key of a row
     * links right to the first key, and the first key links left to the last. For the row that
     * runs 1 to 0, for example, right from 0 goes to 1 and left from 1 goes to 0. The ids name
     * those row ends: 1/0, a/j, k/t, u/@, case/delete and previous/next on the letters pane.
     */
    private void setLeftRightUpDownFocuses() {
        numeric0.setNextFocusRightId(R.id.numeric_1);
        letterJKey.setNextFocusRightId(R.id.numeric_a);
        letterTKey.setNextFocusRightId(R.id.numeric_k);
        attherate1.setNextFocusRightId(R.id.numeric_u);
        delete1.setNextFocusRightId(R.id.numeric_change_case);
        next1.setNextFocusRightId(R.id.numeric_previous);

        numeric1.setNextFocusLeftId(R.id.numeric_0);
        letterAKey.setNextFocusLeftId(R.id.numeric_j);
        letterKKey.setNextFocusLeftId(R.id.numeric_t);
        letterUKey.setNextFocusLeftId(R.id.numeric_attherate);
        alphaCase1.setNextFocusLeftId(R.id.numeric_delete);
        prev1.setNextFocusLeftId(R.id.numeric_next);

        // The same wrapping on the symbols pane. Its rows end at 11/20, dash/question mark, open
        // curly bracket/hash, less-than/@ and uppercase/delete.
        numeric20.setNextFocusRightId(R.id.numeric_11);
        questionMark11.setNextFocusRightId(R.id.numeric_dash_1);
        hash11.setNextFocusRightId(R.id.numeric_open_curley_bracket_1);
        atTheRate11.setNextFocusRightId(R.id.numeric_less_than_1);
        delete11.setNextFocusRightId(R.id.numeric_large_case_1);

        numeric11.setNextFocusLeftId(R.id.numeric_20);
        dash11.setNextFocusLeftId(R.id.numeric_question_mark_1);
        openCurleyBracket11.setNextFocusLeftId(R.id.numeric_hash_1);
        lessThan1.setNextFocusLeftId(R.id.numeric_attherate_1);
        alphaLargeCase11.setNextFocusLeftId(R.id.numeric_delete_1);
    }

    /**
     * Finds every key of the letters pane by id. These fields are used without null checks later,
     * so each id must exist in user_key_board.
     */
    private void initializeAllKeyboard() {
        numeric1 = findViewById(R.id.numeric_1);
        numeric2 = findViewById(R.id.numeric_2);
        numeric3 = findViewById(R.id.numeric_3);
        numeric4 = findViewById(R.id.numeric_4);
        numeric5 = findViewById(R.id.numeric_5);
        numeric6 = findViewById(R.id.numeric_6);
        numeric7 = findViewById(R.id.numeric_7);
        numeric8 = findViewById(R.id.numeric_8);
        numeric9 = findViewById(R.id.numeric_9);
        numeric0 = findViewById(R.id.numeric_0);

        letterAKey = findViewById(R.id.numeric_a);
        letterBKey = findViewById(R.id.numeric_b);
        letterCKey = findViewById(R.id.numeric_c);
        letterDKey = findViewById(R.id.numeric_d);
        letterEKey = findViewById(R.id.numeric_e);
        letterFKey = findViewById(R.id.numeric_f);
        letterGKey = findViewById(R.id.numeric_g);
        letterHKey = findViewById(R.id.numeric_h);
        letterIKey = findViewById(R.id.numeric_i);
        letterJKey = findViewById(R.id.numeric_j);
        letterKKey = findViewById(R.id.numeric_k);
        letterLKey = findViewById(R.id.numeric_l);
        letterMKey = findViewById(R.id.numeric_m);
        letterNKey = findViewById(R.id.numeric_n);
        letterOKey = findViewById(R.id.numeric_o);
        letterPKey = findViewById(R.id.numeric_p);
        letterQKey = findViewById(R.id.numeric_q);
        letterRKey = findViewById(R.id.numeric_r);
        letterSKey = findViewById(R.id.numeric_s);
        letterTKey = findViewById(R.id.numeric_t);
        letterUKey = findViewById(R.id.numeric_u);
        letterVKey = findViewById(R.id.numeric_v);
        letterWKey = findViewById(R.id.numeric_w);
        letterXKey = findViewById(R.id.numeric_x);
        letterYKey = findViewById(R.id.numeric_y);
        letterZKey = findViewById(R.id.numeric_z);

        comma1 = findViewById(R.id.numeric_comma);
        dot1 = findViewById(R.id.numeric_dot);
        underscore1= findViewById(R.id.numeric_underscore);
        attherate1 = findViewById(R.id.numeric_attherate);
        alphaCase1 = findViewById(R.id.numeric_change_case);
        symbols1 = findViewById(R.id.numeric_symbols);
        space1 = findViewById(R.id.numeric_space);
        clear1 = findViewById(R.id.numeric_clear);
        delete1 = findViewById(R.id.numeric_delete);
        prev1 = findViewById(R.id.numeric_previous);
        next1 = findViewById(R.id.numeric_next);
    }

    /**
     * Finds every key of the symbols pane, which sits in the same inflated layout even while it is
     * hidden.
     */
    private void initializeSymbolKeyboard() {
        numeric11 = findViewById(R.id.numeric_11);
        numeric12 = findViewById(R.id.numeric_12);
        numeric13 = findViewById(R.id.numeric_13);
        numeric14 = findViewById(R.id.numeric_14);
        numeric15 = findViewById(R.id.numeric_15);
        numeric16 = findViewById(R.id.numeric_16);
        numeric17 = findViewById(R.id.numeric_17);
        numeric18 = findViewById(R.id.numeric_18);
        numeric19 = findViewById(R.id.numeric_19);
        numeric20 = findViewById(R.id.numeric_20);
        dash11 = findViewById(R.id.numeric_dash_1);
        plus11 = findViewById(R.id.numeric_plus_1);
        colon11 = findViewById(R.id.numeric_colon_1);
        semiColon11 = findViewById(R.id.numeric_semicolon_1);
        openBracket11 = findViewById(R.id.numeric_open_bracket_1);
        closeBracket11 = findViewById(R.id.numeric_close_bracket_1);
        dollar11 = findViewById(R.id.numeric_dollar_1);
        and11 = findViewById(R.id.numeric_and_1);
        doubleCorse11 = findViewById(R.id.numeric_double_corse_1);
        questionMark11 = findViewById(R.id.numeric_question_mark_1);
        openCurleyBracket11 = findViewById(R.id.numeric_open_curley_bracket_1);
        closeCurleyBracket11 = findViewById(R.id.numeric_close_curley_bracket_1);
        openSquareBracket11 = findViewById(R.id.numeric_open_square_bracket_1);
        closeSquareBracket11 = findViewById(R.id.numeric_close_square_bracket_1);
        exclamationMark11 = findViewById(R.id.numeric_exclamation_mark_1);
        percentage11 = findViewById(R.id.numeric_percentage_1);
        power11 = findViewById(R.id.numeric_power_of_1);
        multiply11 = findViewById(R.id.numeric_multiply_1);
        division11 = findViewById(R.id.numeric_division_1);
        hash11 = findViewById(R.id.numeric_hash_1);
        lessThan1 = findViewById(R.id.numeric_less_than_1);
        greaterThan1 = findViewById(R.id.numeric_greater_than_1);
        equalTo1 = findViewById(R.id.numeric_equal_to_1);
        euro11 = findViewById(R.id.numeric_euro_1);
        singleCorse11 = findViewById(R.id.numeric_single_corse_1);
        tilda11 = findViewById(R.id.numeric_tilda_1);
        comma11 = findViewById(R.id.numeric_comma_1);
        dot11 = findViewById(R.id.numeric_dot_1);
        underScore11 = findViewById(R.id.numeric_underscore_1);
        atTheRate11 = findViewById(R.id.numeric_attherate_1);
        alphaLargeCase11 = findViewById(R.id.numeric_large_case_1);
        alphaSmallCase11 = findViewById(R.id.numeric_small_case_1);
        space11 = findViewById(R.id.numeric_space_1);
        clear11 = findViewById(R.id.numeric_clear_1);
        delete11 = findViewById(R.id.numeric_delete_1);
    }

    /**
     * Registers this view as the click listener on every letters-pane key. A key left out here
     * would do nothing when pressed, even if it has an entry in keyValues.
     */
    private void setClickListenersToAllKeyboard() {
        numeric1.setOnClickListener(this);
        numeric2.setOnClickListener(this);
        numeric3.setOnClickListener(this);
        numeric4.setOnClickListener(this);
        numeric5.setOnClickListener(this);
        numeric6.setOnClickListener(this);
        numeric7.setOnClickListener(this);
        numeric8.setOnClickListener(this);
        numeric9.setOnClickListener(this);
        numeric0.setOnClickListener(this);
        letterAKey.setOnClickListener(this);
        letterBKey.setOnClickListener(this);
        letterCKey.setOnClickListener(this);
        letterDKey.setOnClickListener(this);
        letterEKey.setOnClickListener(this);
        letterFKey.setOnClickListener(this);
        letterGKey.setOnClickListener(this);
        letterHKey.setOnClickListener(this);
        letterIKey.setOnClickListener(this);
        letterJKey.setOnClickListener(this);
        letterKKey.setOnClickListener(this);
        letterLKey.setOnClickListener(this);
        letterMKey.setOnClickListener(this);
        letterNKey.setOnClickListener(this);
        letterOKey.setOnClickListener(this);
        letterPKey.setOnClickListener(this);
        letterQKey.setOnClickListener(this);
        letterRKey.setOnClickListener(this);
        letterSKey.setOnClickListener(this);
        letterTKey.setOnClickListener(this);
        letterUKey.setOnClickListener(this);
        letterVKey.setOnClickListener(this);
        letterWKey.setOnClickListener(this);
        letterXKey.setOnClickListener(this);
        letterYKey.setOnClickListener(this);
        letterZKey.setOnClickListener(this);
        comma1.setOnClickListener(this);
        dot1.setOnClickListener(this);
        underscore1.setOnClickListener(this);
        attherate1.setOnClickListener(this);
        alphaCase1.setOnClickListener(this);
        symbols1.setOnClickListener(this);
        space1.setOnClickListener(this);
        clear1.setOnClickListener(this);
        delete1.setOnClickListener(this);
        prev1.setOnClickListener(this);
        next1.setOnClickListener(this);
    }

    /**
     * The same registration for the symbols pane. Its three control keys (the two case keys and
     * the shared clear/delete logic) are routed by id in onClick.
     */
    private void setClickListenersToSymbolKeyboard() {
        numeric11.setOnClickListener(this);
        numeric12.setOnClickListener(this);
        numeric13.setOnClickListener(this);
        numeric14.setOnClickListener(this);
        numeric15.setOnClickListener(this);
        numeric16.setOnClickListener(this);
        numeric17.setOnClickListener(this);
        numeric18.setOnClickListener(this);
        numeric19.setOnClickListener(this);
        numeric20.setOnClickListener(this);
        dash11.setOnClickListener(this);
        plus11.setOnClickListener(this);
        colon11.setOnClickListener(this);
        semiColon11.setOnClickListener(this);
        openBracket11.setOnClickListener(this);
        closeBracket11.setOnClickListener(this);
        dollar11.setOnClickListener(this);
        and11.setOnClickListener(this);
        doubleCorse11.setOnClickListener(this);
        questionMark11.setOnClickListener(this);
        openCurleyBracket11.setOnClickListener(this);
        closeCurleyBracket11.setOnClickListener(this);
        openSquareBracket11.setOnClickListener(this);
        closeSquareBracket11.setOnClickListener(this);
        exclamationMark11.setOnClickListener(this);
        percentage11.setOnClickListener(this);
        power11.setOnClickListener(this);
        multiply11.setOnClickListener(this);
        division11.setOnClickListener(this);
        hash11.setOnClickListener(this);
        lessThan1.setOnClickListener(this);
        greaterThan1.setOnClickListener(this);
        equalTo1.setOnClickListener(this);
        euro11.setOnClickListener(this);
        singleCorse11.setOnClickListener(this);
        tilda11.setOnClickListener(this);
        comma11.setOnClickListener(this);
        dot11.setOnClickListener(this);
        underScore11.setOnClickListener(this);
        atTheRate11.setOnClickListener(this);
        alphaSmallCase11.setOnClickListener(this);
        alphaLargeCase11.setOnClickListener(this);
        space11.setOnClickListener(this);
        clear11.setOnClickListener(this);
        delete11.setOnClickListener(this);
    }

    /**
     * Rebuilds keyValues for lowercase letters. It clears the map first so no uppercase entry
     * survives, and then adds the symbols-pane entries again, because those are removed by the
     * clear as well. The case and symbols entries are never committed, since onClick handles those
     * ids before the lookup.
     */
    private void addSmallValueToSparseArray() {
        keyValues.clear();
        keyValues.put(R.id.numeric_1, "1");
        keyValues.put(R.id.numeric_2, "2");
        keyValues.put(R.id.numeric_3, "3");
        keyValues.put(R.id.numeric_4, "4");
        keyValues.put(R.id.numeric_5, "5");
        keyValues.put(R.id.numeric_6, "6");
        keyValues.put(R.id.numeric_7, "7");
        keyValues.put(R.id.numeric_8, "8");
        keyValues.put(R.id.numeric_9, "9");
        keyValues.put(R.id.numeric_0, "0");
        keyValues.put(R.id.numeric_a, "a");
        keyValues.put(R.id.numeric_b, "b");
        keyValues.put(R.id.numeric_c, "c");
        keyValues.put(R.id.numeric_d, "d");
        keyValues.put(R.id.numeric_e, "e");
        keyValues.put(R.id.numeric_f, "f");
        keyValues.put(R.id.numeric_g, "g");
        keyValues.put(R.id.numeric_h, "h");
        keyValues.put(R.id.numeric_i, "i");
        keyValues.put(R.id.numeric_j, "j");
        keyValues.put(R.id.numeric_k, "k");
        keyValues.put(R.id.numeric_l, "l");
        keyValues.put(R.id.numeric_m, "m");
        keyValues.put(R.id.numeric_n, "n");
        keyValues.put(R.id.numeric_o, "o");
        keyValues.put(R.id.numeric_p, "p");
        keyValues.put(R.id.numeric_q, "q");
        keyValues.put(R.id.numeric_r, "r");
        keyValues.put(R.id.numeric_s, "s");
        keyValues.put(R.id.numeric_t, "t");
        keyValues.put(R.id.numeric_u, "u");
        keyValues.put(R.id.numeric_v, "v");
        keyValues.put(R.id.numeric_w, "w");
        keyValues.put(R.id.numeric_x, "x");
        keyValues.put(R.id.numeric_y, "y");
        keyValues.put(R.id.numeric_z, "z");
        keyValues.put(R.id.numeric_comma, ",");
        keyValues.put(R.id.numeric_dot, ".");
        keyValues.put(R.id.numeric_underscore, "_");
        keyValues.put(R.id.numeric_attherate, "@");
        keyValues.put(R.id.numeric_change_case, "abc");
        keyValues.put(R.id.numeric_symbols, "+=?");
        keyValues.put(R.id.numeric_space, " ");
        keyValues.put(R.id.numeric_clear, "clear");
        keyValues.put(R.id.numeric_delete, "delete");
        addSymbolsKeyboardPlease();
    }

    /**
     * Uppercase twin of addSmallValueToSparseArray. Digits and punctuation are the same, and only
     * the 26 letter values differ, for example numeric_a gives "A" instead of "a".
     */
    private void addLargeValueToSparseArray() {
        keyValues.clear();
        keyValues.put(R.id.numeric_1, "1");
        keyValues.put(R.id.numeric_2, "2");
        keyValues.put(R.id.numeric_3, "3");
        keyValues.put(R.id.numeric_4, "4");
        keyValues.put(R.id.numeric_5, "5");
        keyValues.put(R.id.numeric_6, "6");
        keyValues.put(R.id.numeric_7, "7");
        keyValues.put(R.id.numeric_8, "8");
        keyValues.put(R.id.numeric_9, "9");
        keyValues.put(R.id.numeric_0, "0");
        keyValues.put(R.id.numeric_a, "A");
        keyValues.put(R.id.numeric_b, "B");
        keyValues.put(R.id.numeric_c, "C");
        keyValues.put(R.id.numeric_d, "D");
        keyValues.put(R.id.numeric_e, "E");
        keyValues.put(R.id.numeric_f, "F");
        keyValues.put(R.id.numeric_g, "G");
        keyValues.put(R.id.numeric_h, "H");
        keyValues.put(R.id.numeric_i, "I");
        keyValues.put(R.id.numeric_j, "J");
        keyValues.put(R.id.numeric_k, "K");
        keyValues.put(R.id.numeric_l, "L");
        keyValues.put(R.id.numeric_m, "M");
        keyValues.put(R.id.numeric_n, "N");
        keyValues.put(R.id.numeric_o, "O");
        keyValues.put(R.id.numeric_p, "P");
        keyValues.put(R.id.numeric_q, "Q");
        keyValues.put(R.id.numeric_r, "R");
        keyValues.put(R.id.numeric_s, "S");
        keyValues.put(R.id.numeric_t, "T");
        keyValues.put(R.id.numeric_u, "U");
        keyValues.put(R.id.numeric_v, "V");
        keyValues.put(R.id.numeric_w, "W");
        keyValues.put(R.id.numeric_x, "X");
        keyValues.put(R.id.numeric_y, "Y");
        keyValues.put(R.id.numeric_z, "Z");
        keyValues.put(R.id.numeric_comma, ",");
        keyValues.put(R.id.numeric_dot, ".");
        keyValues.put(R.id.numeric_underscore, "_");
        keyValues.put(R.id.numeric_attherate, "@");
        keyValues.put(R.id.numeric_change_case, "abc");
        keyValues.put(R.id.numeric_symbols, "+=?");
        keyValues.put(R.id.numeric_space, " ");
        keyValues.put(R.id.numeric_clear, "clear");
        keyValues.put(R.id.numeric_delete, "delete");
        keyValues.put(R.id.numeric_previous, "prev");
        keyValues.put(R.id.numeric_next, "next");
        addSymbolsKeyboardPlease();
    }

    /**
     * Adds the symbols-pane mappings. Both case builders call it after clearing the map, so these
     * entries exist in either case. The digit keys numeric11 to numeric20 map to "1" to "9" and
     * then "0".
     */
    private void addSymbolsKeyboardPlease() {
        keyValues.put(R.id.numeric_11, "1");
        keyValues.put(R.id.numeric_12, "2");
        keyValues.put(R.id.numeric_13, "3");
        keyValues.put(R.id.numeric_14, "4");
        keyValues.put(R.id.numeric_15, "5");
        keyValues.put(R.id.numeric_16, "6");
        keyValues.put(R.id.numeric_17, "7");
        keyValues.put(R.id.numeric_18, "8");
        keyValues.put(R.id.numeric_19, "9");
        keyValues.put(R.id.numeric_20, "0");
        keyValues.put(R.id.numeric_dash_1, "-");
        keyValues.put(R.id.numeric_plus_1, "+");
        keyValues.put(R.id.numeric_colon_1, ":");
        keyValues.put(R.id.numeric_semicolon_1, ";");
        keyValues.put(R.id.numeric_open_bracket_1, "(");
        keyValues.put(R.id.numeric_close_bracket_1, ")");
        keyValues.put(R.id.numeric_dollar_1, "$");
        keyValues.put(R.id.numeric_and_1, "&");
        // Backslash escape, so this key commits a single double-quote character.
        keyValues.put(R.id.numeric_double_corse_1, "\"");
        keyValues.put(R.id.numeric_question_mark_1, "?");
        keyValues.put(R.id.numeric_open_curley_bracket_1, "{");
        keyValues.put(R.id.numeric_close_curley_bracket_1, "}");
        keyValues.put(R.id.numeric_open_square_bracket_1, "[");
        keyValues.put(R.id.numeric_close_square_bracket_1, "]");
        keyValues.put(R.id.numeric_exclamation_mark_1, "!");
        keyValues.put(R.id.numeric_percentage_1, "%");
        keyValues.put(R.id.numeric_power_of_1, "^");
        keyValues.put(R.id.numeric_multiply_1, "*");
        keyValues.put(R.id.numeric_division_1, "/");
        keyValues.put(R.id.numeric_hash_1, "#");
        keyValues.put(R.id.numeric_less_than_1, "<");
        keyValues.put(R.id.numeric_greater_than_1, ">");
        keyValues.put(R.id.numeric_equal_to_1, "=");
        keyValues.put(R.id.numeric_euro_1, "€");
        keyValues.put(R.id.numeric_single_corse_1, "'");
        keyValues.put(R.id.numeric_tilda_1, "~");
        keyValues.put(R.id.numeric_comma_1, ",");
        keyValues.put(R.id.numeric_dot_1, ".");
        keyValues.put(R.id.numeric_underscore_1, "_");
        keyValues.put(R.id.numeric_attherate_1, "@");
        keyValues.put(R.id.numeric_large_case_1, "ABC");
        keyValues.put(R.id.numeric_small_case_1, "abc");
        keyValues.put(R.id.numeric_space_1, " ");
        keyValues.put(R.id.numeric_clear_1, "clear");
        keyValues.put(R.id.numeric_delete_1, "delete");
    }

    /**
     * Changes only the visible labels. The text that is actually typed comes from keyValues, so
     * this call must be paired with addLargeValueToSparseArray.
     */
    private void turnAllToLargeCase() {
        letterAKey.setText("A");
        letterBKey.setText("B");
        letterCKey.setText("C");
        letterDKey.setText("D");
        letterEKey.setText("E");
        letterFKey.setText("F");
        letterGKey.setText("G");
        letterHKey.setText("H");
        letterIKey.setText("I");
        letterJKey.setText("J");
        letterKKey.setText("K");
        letterLKey.setText("L");
        letterMKey.setText("M");
        letterNKey.setText("N");
        letterOKey.setText("O");
        letterPKey.setText("P");
        letterQKey.setText("Q");
        letterRKey.setText("R");
        letterSKey.setText("S");
        letterTKey.setText("T");
        letterUKey.setText("U");
        letterVKey.setText("V");
        letterWKey.setText("W");
        letterXKey.setText("X");
        letterYKey.setText("Y");
        letterZKey.setText("Z");
    }

    /**
     * Lowercase label counterpart. It is paired with addSmallValueToSparseArray, and onClick
     * relies on letterAKey reading exactly "a" to detect this state.
     */
    private void turnAllToSmallCase() {
        letterAKey.setText("a");
        letterBKey.setText("b");
        letterCKey.setText("c");
        letterDKey.setText("d");
        letterEKey.setText("e");
        letterFKey.setText("f");
        letterGKey.setText("g");
        letterHKey.setText("h");
        letterIKey.setText("i");
        letterJKey.setText("j");
        letterKKey.setText("k");
        letterLKey.setText("l");
        letterMKey.setText("m");
        letterNKey.setText("n");
        letterOKey.setText("o");
        letterPKey.setText("p");
        letterQKey.setText("q");
        letterRKey.setText("r");
        letterSKey.setText("s");
        letterTKey.setText("t");
        letterUKey.setText("u");
        letterVKey.setText("v");
        letterWKey.setText("w");
        letterXKey.setText("x");
        letterYKey.setText("y");
        letterZKey.setText("z");
    }

    @Override
    public void onClick(View v) {
        // With no connection, the whole click is dropped, including pane and case switches, so the
        // keyboard stays visually unchanged.
        if (inputConnection == null)
            return;

        // Branches are chosen by view id, and the first match wins. Only when no control id
        // matches does the final else treat the key as one that types text.
        if(v.getId()==R.id.numeric_done_1111){
            if(connectListener!=null) {
                connectListener.onAuthConnectButtonClick();
            }
        }else if(v.getId()==R.id.numeric_large_case_1){
            if(symbolsListener!=null){
                symbolsListener.onAuthSymbolsButtonClick(false);
            }
            turnAllToLargeCase();
            addLargeValueToSparseArray();
            mainLayout1.setVisibility(View.VISIBLE);
            mainLayout2.setVisibility(View.GONE);
            // alphaCase1 shows the case it switches to, so after moving to uppercase it reads
            // "abc".
            alphaCase1.setText("abc");
            alphaCase1.requestFocus();
            if(symbolsListener!=null){
                symbolsListener.onAuthSymbolsButtonClick(true);
            }
        }else if(v.getId()==R.id.numeric_small_case_1){
            if(symbolsListener!=null){
                symbolsListener.onAuthSymbolsButtonClick(false);
            }
            turnAllToSmallCase();
            // This rebuilds the lowercase map as well, so a symbols-pane lowercase press undoes an
            // earlier uppercase state.
            addSmallValueToSparseArray();
            mainLayout1.setVisibility(View.VISIBLE);
            mainLayout2.setVisibility(View.GONE);
            alphaCase1.setText("ABC");
            // Unlike the uppercase branch, focus lands on the symbols key rather than the case
            // key.
            symbols1.requestFocus();
            if(symbolsListener!=null){
                symbolsListener.onAuthSymbolsButtonClick(true);
            }
        }else if(v.getId()==R.id.numeric_change_case){
            // Toggles case by reading the current label of the A key. "a" means lowercase, so the
            // keyboard goes to uppercase. Any other text, such as "A", goes to lowercase. The
            // labels, the map and the case button text always change together.
            if(letterAKey!=null&&alphaCase1!=null) {
                if (letterAKey.getText().toString().equals("a")) {
                    turnAllToLargeCase();
                    addLargeValueToSparseArray();
                    alphaCase1.setText("abc");
                } else {
                    turnAllToSmallCase();
                    addSmallValueToSparseArray();
                    alphaCase1.setText("ABC");
                }
                alphaCase1.requestFocus();
            }
        }else if(v.getId()==R.id.numeric_symbols){
            if(symbolsListener!=null){
                symbolsListener.onAuthSymbolsButtonClick(false);
            }
            mainLayout1.setVisibility(View.GONE);
            mainLayout2.setVisibility(View.VISIBLE);
            alphaSmallCase11.requestFocus();
            if(symbolsListener!=null){
                symbolsListener.onAuthSymbolsButtonClick(true);
            }
        }else if(v.getId()==R.id.numeric_clear||v.getId()==R.id.numeric_clear_1){
            CharSequence selectedText = inputConnection.getExtractedText(new ExtractedTextRequest(),0).text;
            CharSequence before = inputConnection.getTextBeforeCursor(selectedText.length(), 0);
            CharSequence after = inputConnection.getTextAfterCursor(selectedText.length(), 0);
            // Delete all text around the cursor
            inputConnection.deleteSurroundingText(before.length(),after.length());

        } else if(v.getId()==R.id.numeric_delete||v.getId()==R.id.numeric_delete_1){

            CharSequence selectedText = inputConnection.getSelectedText(0);
            Log.d(TAG, "onClick: "+selectedText);
            if (TextUtils.isEmpty(selectedText)) {
                // no selection, so delete previous character
                inputConnection.deleteSurroundingText(1, 0);
                Log.d(TAG, "onClick: here if");
            } else {
                // delete the selection
                inputConnection.commitText("", 1);
                Log.d(TAG, "onClick: here else");
            }
        }else if(v.getId()==R.id.numeric_next){
            if(symbolsListener!=null){
                symbolsListener.onAuthSymbolsButtonClick(false);
            }
            if(next1.getText().toString().equalsIgnoreCase("next")){
                if(nextListener!=null) {
                    nextListener.onAuthNextButtonClick();
                }
            }else{
                if(connectListener!=null) {
                    connectListener.onAuthConnectButtonClick();
                }
            }
            if(symbolsListener!=null){
                symbolsListener.onAuthSymbolsButtonClick(true);
            }
        }else if(v.getId()==R.id.numeric_previous){
            if(symbolsListener!=null){
                symbolsListener.onAuthSymbolsButtonClick(false);
            }
            if(getCurrentFocusItem()!=null) {
                if (getCurrentFocusItem().equals("authpassword")) {
                    mainLayout1.setVisibility(View.VISIBLE);
                    mainLayout2.setVisibility(View.GONE);
                    letterAKey.requestFocus();
                }
            }
            if(prevListener!=null) {
                prevListener.onAuthPrevButtonClick();
            }
            if(symbolsListener!=null){
                symbolsListener.onAuthSymbolsButtonClick(true);
            }
        } else{
            // Any other key types its mapped text. The text comes from the current keyValues, so
            // letters follow whichever case was last built, not the button label.
            String value = keyValues.get(v.getId());
            inputConnection.commitText(value, 1);
        }
    } // end of onClick

    /**
     * Must be called with a live connection before any key has an effect. Passing null turns the
     * keyboard inert again.
     */
    public void setInputConnection(InputConnection ic) {
        inputConnection = ic;
    }

    /**
     * Only a true argument does anything. It forces the letters pane and puts focus on the A key,
     * while false leaves the current pane and focus as they are.
     */
    public void setPasswordFieldOrNot(boolean isPasswordField){
        if(isPasswordField){
            try{
                mainLayout1.setVisibility(View.VISIBLE);
                mainLayout2.setVisibility(View.GONE);
                letterAKey.requestFocus();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public String getCurrentFocusItem() {
        return currentFocusItem;
    }

    public void setCurrentFocusItem(String currentFocusItem) {
        this.currentFocusItem = currentFocusItem;
    }

    /**
     * Relabels the next key, which switches its click from the next callback to the connect
     * callback, because onClick decides by this text.
     */
    public void setNextToContinue(){
        try{
            next1.setText("Continue");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Restores the "Next" label, which equalsIgnoreCase matches, so the key calls the next
     * callback again.
     */
    public void setContinueToNext(){
        try{
            next1.setText("Next");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The host receives false just before a pane or focus change driven by this keyboard and true
     * right after it.
     */
    public interface symbolsButtonClickListener{
        void onAuthSymbolsButtonClick(boolean isSymbolsShown);
    }


    /**
     * Called when the next key is pressed while its label reads "next".
     */
    public interface nextButtonClickListener{
        void onAuthNextButtonClick();
    }

    /**
     * Called on every press of the previous key, after any pane reset.
     */
    public interface  prevButtonClickListener{
        void onAuthPrevButtonClick();
    }

    /**
     * Called by the done key, and by the next key once its label is no longer "next".
     */
    public interface connectButtonClickListener{
        void onAuthConnectButtonClick();
    }
}

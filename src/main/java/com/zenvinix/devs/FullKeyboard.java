/*
 * A custom on-screen keyboard view that types into whichever InputConnection it is given. It has
 * three panels: letters with digits (plus an optional row of email domain keys), symbols, and a
 * numeric pad that holds two alternative sub-layouts. Construction inflates a TV or phone layout
 * and looks up every key. It then wires focus wrap-around and click handling, and fills keyValues,
 * a map from view id to the text each key commits. Every key click lands in onClick, which either
 * performs a control action (clear, delete, case change, panel switch, next, previous, done) or
 * commits the mapped string. The host Context must implement all four nested listener interfaces,
 * and it drives which panel shows through currentFocusItem and the set...FieldOrNot methods.
 */
package com.zenvinix.devs;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The view is its own click listener for every key, so all key behaviour is decided by view id
 * inside onClick rather than by per-key listeners.
 */
public class FullKeyboard extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "FullKeyboard";
    /**
     * Maps each key's view id to the string onClick commits for it. The map is rebuilt wholesale
     * on every case change, which is why the symbol and numeric entries are re-added each time the
     * letters change case.
     */
    SparseArray<String> keyValues = new SparseArray<>();

    /**
     * Target text field. While it is null, onClick returns at once, so every key does nothing,
     * including done, next and previous.
     */
    InputConnection inputConnection;
    /**
     * These four are filled in init by casting the host Context, so they are all set together and
     * point at the same object.
     */
    symbolsButtonClickListener symbolsListener;
    nextButtonClickListener nextListener;
    prevButtonClickListener prevListener;
    connectButtonClickListener connectListener;

    Button letterKeyA, letterKeyB, letterKeyC, letterKeyD, letterKeyE, letterKeyF, letterKeyG, letterKeyH, letterKeyI, letterKeyJ, letterKeyK, letterKeyL, letterKeyM, letterKeyN, letterKeyO, letterKeyP, letterKeyQ, letterKeyR, letterKeyS, letterKeyT, letterKeyU, letterKeyV, letterKeyW, letterKeyX, letterKeyY, letterKeyZ;
    Button comma1,dot1,underscore1,attherate1, alphaCase1, symbols1, space1, clear1, delete1;
    Button numeric0, numeric1, numeric2, numeric3, numeric4, numeric5, numeric6, numeric7, numeric8, numeric9;
    Button gmailCom, yahooCom, hotmailCom;
    Button prev1, next1;
    /**
     * mainLayout1 holds letters and digits, mainLayout2 the symbols, and mainLayout3 the numeric
     * pad. emailLinearLayout is a row shown together with the letters panel, and
     * numericPhoneLayout and getNumericPinLayout are the two alternatives shown inside
     * mainLayout3.
     */
    LinearLayout mainLayout1, mainLayout2, mainLayout3, emailLinearLayout, numericPhoneLayout, getNumericPinLayout;
    String currentFocusItem; // holds values like NameIs, EmailIs, PhoneIs, PinIs
    /**
     * The second previous key and the done key; done is the only key that reaches connectListener.
     */
    Button prev1111, done1111;

    // for special/symbols keyboard
    Button numeric11, numeric12, numeric13, numeric14, numeric15, numeric16, numeric17, numeric18, numeric19, numeric20;
    Button dash11, plus11, colon11, semiColon11, openBracket11, closeBracket11, dollar11, and11, doubleCorse11, questionMark11, openCurleyBracket11, closeCurleyBracket11, openSquareBracket11, closeSquareBracket11, exclamationMark11, percentage11, power11, multiply11, division11, hash11, lessThan1, greaterThan1, equalTo1, euro11, singleCorse11, tilda11, comma11, dot11, underScore11, atTheRate11, alphaLargeCase11, alphaSmallCase11;
    Button space11, clear11, delete11, prev11, next11;

    // for numeric keyboard
    Button numeric111, numeric222, numeric333, numeric444, numeric555, numeric666, numeric777, numeric888, numeric999, numeric000;
    Button plus111, hash111;
    Button clear111, delete111, prev111, next111;



    public FullKeyboard(Context context) {
        this(context, null);
    }

    public FullKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors funnel here, so init runs once per instance whichever constructor the
     * framework or calling code uses.
     */
    public FullKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Order matters here. The layout must be inflated before any findViewById, and every key field
     * must be looked up before the focus and click wiring dereference it. keyValues is filled last
     * with lowercase values to match the lowercase letter labels shown at start.
     */
    private void init(Context context, AttributeSet attrs) {
        // Uses the system-wide display metrics rather than the view's own resources to get the
        // density handed to the TV check.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        boolean checkTv = HomeActivity.isItSmartTv(uiModeManager,dm.densityDpi);
        // When the TV check is true the TV layout is inflated, otherwise the standard one. Both
        // layouts must define every id looked up below, or findViewById returns null and the
        // listener wiring throws a NullPointerException.
        if(checkTv){
            LayoutInflater.from(context).inflate(R.layout.full_tv_key_board, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.full_key_board, this, true);
        }
        mainLayout1 = findViewById(R.id.main_layout_1);
        mainLayout2 = findViewById(R.id.main_layout_2);
        mainLayout3 = findViewById(R.id.main_layout_3);
        // The keyboard starts on the letters panel with the symbols panel, the numeric pad and the
        // email row all hidden.
        mainLayout1.setVisibility(VISIBLE);
        mainLayout2.setVisibility(GONE);
        mainLayout3.setVisibility(GONE);
        emailLinearLayout = findViewById(R.id.email_linearlayout);
        emailLinearLayout.setVisibility(GONE);
        numericPhoneLayout = findViewById(R.id.numeric_phone_layout);
        getNumericPinLayout = findViewById(R.id.numeric_pin_layout);

        initializeAllKeyboard();
        initializeSymbolKeyboard();
        initializeNumericKeyboard();
        setLeftRightUpDownFocuses();


        // The case key shows the case it will switch to, so it reads ABC while the letters are
        // lowercase.
        alphaCase1.setText("ABC");

        setClickListenersToAllKeyboard();
        setClickListenersToSymbolKeyboard();
        setClickListenerToNumericKeyboard();
        addSmallValueToSparseArray();

        // Each cast throws ClassCastException unless the Context passed to the constructor
        // implements that listener interface, so the host has to implement all four.
        symbolsListener = (symbolsButtonClickListener) context;
        nextListener = (nextButtonClickListener) context;
        prevListener = (prevButtonClickListener) context;
        connectListener = (connectButtonClickListener) context;



    }

    /**
     * Routes the numeric pad keys to onClick. Their committed strings come from
     * addNumericKeyboardPlease, which both case tables call.
     */
    private void setClickListenerToNumericKeyboard() {
        numeric111.setOnClickListener(this);
        numeric222.setOnClickListener(this);
        numeric333.setOnClickListener(this);
        numeric444.setOnClickListener(this);
        numeric555.setOnClickListener(this);
        numeric666.setOnClickListener(this);
        numeric777.setOnClickListener(this);
        numeric888.setOnClickListener(this);
        numeric999.setOnClickListener(this);
        numeric000.setOnClickListener(this);

        plus111.setOnClickListener(this);
        hash111.setOnClickListener(this);

        clear111.setOnClickListener(this);
        delete111.setOnClickListener(this);
        prev111.setOnClickListener(this);
        next111.setOnClickListener(this);

    }

    /**
     * Looks up the numeric pad keys. It must run before setLeftRightUpDownFocuses and
     * setClickListenerToNumericKeyboard, which dereference these fields.
     */
    private void initializeNumericKeyboard() {
        numeric111 = findViewById(R.id.numeric_111);
        numeric222 = findViewById(R.id.numeric_222);
        numeric333 = findViewById(R.id.numeric_333);
        numeric444 = findViewById(R.id.numeric_444);
        numeric555 = findViewById(R.id.numeric_555);
        numeric666 = findViewById(R.id.numeric_666);
        numeric777 = findViewById(R.id.numeric_777);
        numeric888 = findViewById(R.id.numeric_888);
        numeric999 = findViewById(R.id.numeric_999);
        numeric000 = findViewById(R.id.numeric_000);

        plus111 = findViewById(R.id.numeric_plus_111);
        hash111 = findViewById(R.id.numeric_hash_111);

        clear111 = findViewById(R.id.numeric_clear_111);
        delete111 = findViewById(R.id.numeric_delete_111);
        prev111 = findViewById(R.id.numeric_prev_111);
        next111 = findViewById(R.id.numeric_next_111);
    }

    /**
     * Makes left and right D-pad focus wrap within each row: a row's last key points right to its
     * first key, and its first key points left to its last. For example, pressing right on
     * numeric0 moves to numeric_1, and pressing left on numeric1 moves to numeric_0. This needs
     * all three initialize methods to have run.
     */
    private void setLeftRightUpDownFocuses() {

        //Left and right for 1st main layout that is SmallKeyboard
        numeric0.setNextFocusRightId(R.id.numeric_1);
        // In the letters panel the rows end at J, T, the at key, delete and next, and each of
        // these wraps to the first key of its row.
        letterKeyJ.setNextFocusRightId(R.id.numeric_a);
        letterKeyT.setNextFocusRightId(R.id.numeric_k);
        attherate1.setNextFocusRightId(R.id.numeric_u);
        delete1.setNextFocusRightId(R.id.numeric_change_case);
        next1.setNextFocusRightId(R.id.numeric_previous);

        numeric1.setNextFocusLeftId(R.id.numeric_0);
        letterKeyA.setNextFocusLeftId(R.id.numeric_j);
        letterKeyK.setNextFocusLeftId(R.id.numeric_t);
        letterKeyU.setNextFocusLeftId(R.id.numeric_attherate);
        alphaCase1.setNextFocusLeftId(R.id.numeric_delete);
        prev1.setNextFocusLeftId(R.id.numeric_next);

        // Left and Right for 2nd main layout that is for SymbolsAndNumericKeyArrays
        numeric20.setNextFocusRightId(R.id.numeric_11);
        // In the symbols panel the rows end at the question mark, hash, the at key, delete and
        // next, and each wraps back to its row's first key.
        questionMark11.setNextFocusRightId(R.id.numeric_dash_1);
        hash11.setNextFocusRightId(R.id.numeric_open_curley_bracket_1);
        atTheRate11.setNextFocusRightId(R.id.numeric_less_than_1);
        delete11.setNextFocusRightId(R.id.numeric_large_case_1);
        next11.setNextFocusRightId(R.id.numeric_previous_1);

        numeric11.setNextFocusLeftId(R.id.numeric_20);
        dash11.setNextFocusLeftId(R.id.numeric_question_mark_1);
        openCurleyBracket11.setNextFocusLeftId(R.id.numeric_hash_1);
        lessThan1.setNextFocusLeftId(R.id.numeric_attherate_1);
        alphaLargeCase11.setNextFocusLeftId(R.id.numeric_delete_1);
        prev11.setNextFocusLeftId(R.id.numeric_next_1);

        // Left and Right for 3rd Main layout of Numeric KeyArrays
        numeric333.setNextFocusRightId(R.id.numeric_111);
        // The numeric pad wraps the same way. For example, 3 goes right to 1 and 1 goes left to 3;
        // likewise 6 and 4, 9 and 7, hash and plus, clear and delete, next and previous.
        numeric666.setNextFocusRightId(R.id.numeric_444);
        numeric999.setNextFocusRightId(R.id.numeric_777);
        hash111.setNextFocusRightId(R.id.numeric_plus_111);
        clear111.setNextFocusRightId(R.id.numeric_delete_111);
        next111.setNextFocusRightId(R.id.numeric_prev_111);

        // The email domain row wraps between its outer keys, gmail and hotmail.
        gmailCom.setNextFocusLeftId(R.id.numeric_hotmail);
        hotmailCom.setNextFocusRightId(R.id.numeric_gmail);
        numeric111.setNextFocusLeftId(R.id.numeric_333);
        numeric444.setNextFocusLeftId(R.id.numeric_666);
        numeric777.setNextFocusLeftId(R.id.numeric_999);
        plus111.setNextFocusLeftId(R.id.numeric_hash_111);
        delete111.setNextFocusLeftId(R.id.numeric_clear_111);
        prev111.setNextFocusLeftId(R.id.numeric_next_111);

        // The previous and done pair wrap into each other in both directions.
        prev1111.setNextFocusLeftId(R.id.numeric_done_1111);
        done1111.setNextFocusRightId(R.id.numeric_prev_1111);
    }

    /**
     * Looks up the letters panel: the digits, letters, punctuation and control keys, the email
     * domain keys and the previous/done pair.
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

        letterKeyA = findViewById(R.id.numeric_a);
        letterKeyB = findViewById(R.id.numeric_b);
        letterKeyC = findViewById(R.id.numeric_c);
        letterKeyD = findViewById(R.id.numeric_d);
        letterKeyE = findViewById(R.id.numeric_e);
        letterKeyF = findViewById(R.id.numeric_f);
        letterKeyG = findViewById(R.id.numeric_g);
        letterKeyH = findViewById(R.id.numeric_h);
        letterKeyI = findViewById(R.id.numeric_i);
        letterKeyJ = findViewById(R.id.numeric_j);
        letterKeyK = findViewById(R.id.numeric_k);
        letterKeyL = findViewById(R.id.numeric_l);
        letterKeyM = findViewById(R.id.numeric_m);
        letterKeyN = findViewById(R.id.numeric_n);
        letterKeyO = findViewById(R.id.numeric_o);
        letterKeyP = findViewById(R.id.numeric_p);
        letterKeyQ = findViewById(R.id.numeric_q);
        letterKeyR = findViewById(R.id.numeric_r);
        letterKeyS = findViewById(R.id.numeric_s);
        letterKeyT = findViewById(R.id.numeric_t);
        letterKeyU = findViewById(R.id.numeric_u);
        letterKeyV = findViewById(R.id.numeric_v);
        letterKeyW = findViewById(R.id.numeric_w);
        letterKeyX = findViewById(R.id.numeric_x);
        letterKeyY = findViewById(R.id.numeric_y);
        letterKeyZ = findViewById(R.id.numeric_z);

        comma1 = findViewById(R.id.numeric_comma);
        dot1 = findViewById(R.id.numeric_dot);
        underscore1 = findViewById(R.id.numeric_underscore);
        attherate1 = findViewById(R.id.numeric_attherate);
        gmailCom = findViewById(R.id.numeric_gmail);
        yahooCom = findViewById(R.id.numeric_yahoo);
        hotmailCom = findViewById(R.id.numeric_hotmail);
        alphaCase1 = findViewById(R.id.numeric_change_case);
        symbols1 = findViewById(R.id.numeric_symbols);
        space1 = findViewById(R.id.numeric_space);
        clear1 = findViewById(R.id.numeric_clear);
        delete1 = findViewById(R.id.numeric_delete);
        prev1 = findViewById(R.id.numeric_previous);
        next1 = findViewById(R.id.numeric_next);

        prev1111 = findViewById(R.id.numeric_prev_1111);
        done1111 = findViewById(R.id.numeric_done_1111);

    }

    /**
     * Looks up the symbols panel. Its comma, dot, underscore and at keys have their own _1 ids,
     * separate from the letters panel's, so each gets its own map entry.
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
        prev11 = findViewById(R.id.numeric_previous_1);
        next11 = findViewById(R.id.numeric_next_1);
    }

    /**
     * Registers this view as the listener for every letters-panel key; a key not registered here
     * would never reach onClick.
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

        letterKeyA.setOnClickListener(this);
        letterKeyB.setOnClickListener(this);
        letterKeyC.setOnClickListener(this);
        letterKeyD.setOnClickListener(this);
        letterKeyE.setOnClickListener(this);
        letterKeyF.setOnClickListener(this);
        letterKeyG.setOnClickListener(this);
        letterKeyH.setOnClickListener(this);
        letterKeyI.setOnClickListener(this);
        letterKeyJ.setOnClickListener(this);
        letterKeyK.setOnClickListener(this);
        letterKeyL.setOnClickListener(this);
        letterKeyM.setOnClickListener(this);
        letterKeyN.setOnClickListener(this);
        letterKeyO.setOnClickListener(this);
        letterKeyP.setOnClickListener(this);
        letterKeyQ.setOnClickListener(this);
        letterKeyR.setOnClickListener(this);
        letterKeyS.setOnClickListener(this);
        letterKeyT.setOnClickListener(this);
        letterKeyU.setOnClickListener(this);
        letterKeyV.setOnClickListener(this);
        letterKeyW.setOnClickListener(this);
        letterKeyX.setOnClickListener(this);
        letterKeyY.setOnClickListener(this);
        letterKeyZ.setOnClickListener(this);

        comma1.setOnClickListener(this);
        dot1.setOnClickListener(this);
        underscore1.setOnClickListener(this);
        attherate1.setOnClickListener(this);
        alphaCase1.setOnClickListener(this);
        symbols1.setOnClickListener(this);
        space1.setOnClickListener(this);
        clear1.setOnClickListener(this);
        delete1.setOnClickListener(this);

        gmailCom.setOnClickListener(this);
        yahooCom.setOnClickListener(this);
        hotmailCom.setOnClickListener(this);

        prev1.setOnClickListener(this);
        next1.setOnClickListener(this);

        prev1111.setOnClickListener(this);
        done1111.setOnClickListener(this);
    }

    /**
     * Registers every symbols-panel key, including both case keys that lead back to the letters
     * panel.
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
        prev11.setOnClickListener(this);
        next11.setOnClickListener(this);
    }

    /**
     * Rebuilds keyValues for lowercase letters. It clears the map, adds the letters-panel entries,
     * then adds the symbol and numeric entries, which do not depend on case. Clearing first
     * ensures that no uppercase letter is left over after switching back.
     */
    private void addSmallValueToSparseArray(){

        keyValues.clear();

        keyValues.put(R.id.numeric_1,"1");
        keyValues.put(R.id.numeric_2,"2");
        keyValues.put(R.id.numeric_3,"3");
        keyValues.put(R.id.numeric_4,"4");
        keyValues.put(R.id.numeric_5,"5");
        keyValues.put(R.id.numeric_6,"6");
        keyValues.put(R.id.numeric_7,"7");
        keyValues.put(R.id.numeric_8,"8");
        keyValues.put(R.id.numeric_9,"9");
        keyValues.put(R.id.numeric_0,"0");

        keyValues.put(R.id.numeric_a,"a");
        keyValues.put(R.id.numeric_b,"b");
        keyValues.put(R.id.numeric_c,"c");
        keyValues.put(R.id.numeric_d,"d");
        keyValues.put(R.id.numeric_e,"e");
        keyValues.put(R.id.numeric_f,"f");
        keyValues.put(R.id.numeric_g,"g");
        keyValues.put(R.id.numeric_h,"h");
        keyValues.put(R.id.numeric_i,"i");
        keyValues.put(R.id.numeric_j,"j");

        keyValues.put(R.id.numeric_k,"k");
        keyValues.put(R.id.numeric_l,"l");
        keyValues.put(R.id.numeric_m,"m");
        keyValues.put(R.id.numeric_n,"n");
        keyValues.put(R.id.numeric_o,"o");
        keyValues.put(R.id.numeric_p,"p");
        keyValues.put(R.id.numeric_q,"q");
        keyValues.put(R.id.numeric_r,"r");
        keyValues.put(R.id.numeric_s,"s");
        keyValues.put(R.id.numeric_t,"t");

        keyValues.put(R.id.numeric_u,"u");
        keyValues.put(R.id.numeric_v,"v");
        keyValues.put(R.id.numeric_w,"w");
        keyValues.put(R.id.numeric_x,"x");
        keyValues.put(R.id.numeric_y,"y");
        keyValues.put(R.id.numeric_z,"z");

        keyValues.put(R.id.numeric_comma,",");
        keyValues.put(R.id.numeric_dot,".");
        keyValues.put(R.id.numeric_underscore,"_");
        keyValues.put(R.id.numeric_attherate,"@");

        // onClick matches the ids of control keys such as change case, symbols, clear and delete
        // in earlier branches, so only keys without a branch are looked up. Space is one such key
        // and commits a single blank.
        keyValues.put(R.id.numeric_change_case,"abc");
        keyValues.put(R.id.numeric_symbols,"+=?");
        keyValues.put(R.id.numeric_space," ");
        keyValues.put(R.id.numeric_clear,"clear");
        keyValues.put(R.id.numeric_delete,"delete");

        keyValues.put(R.id.numeric_previous, "prev");
        keyValues.put(R.id.numeric_next, "next");

        keyValues.put(R.id.numeric_gmail, "@gmail.com");
        keyValues.put(R.id.numeric_yahoo, "@yahoo.com");
        keyValues.put(R.id.numeric_hotmail, "@hotmail.com");

        keyValues.put(R.id.numeric_prev_1111, "prev");
        keyValues.put(R.id.numeric_done_1111, "done");

        addSymbolsKeyboardPlease();
        addNumericKeyboardPlease();
    }

    /**
     * Same shape as the lowercase table, but the letters map to capitals. Digits, punctuation and
     * the other panels map identically. It has no entries for the previous/done pair, whose ids
     * onClick handles in their own branches before any lookup.
     */
    private void addLargeValueToSparseArray() {
        keyValues.clear();

        keyValues.put(R.id.numeric_1,"1");
        keyValues.put(R.id.numeric_2,"2");
        keyValues.put(R.id.numeric_3,"3");
        keyValues.put(R.id.numeric_4,"4");
        keyValues.put(R.id.numeric_5,"5");
        keyValues.put(R.id.numeric_6,"6");
        keyValues.put(R.id.numeric_7,"7");
        keyValues.put(R.id.numeric_8,"8");
        keyValues.put(R.id.numeric_9,"9");
        keyValues.put(R.id.numeric_0,"0");

        keyValues.put(R.id.numeric_a,"A");
        keyValues.put(R.id.numeric_b,"B");
        keyValues.put(R.id.numeric_c,"C");
        keyValues.put(R.id.numeric_d,"D");
        keyValues.put(R.id.numeric_e,"E");
        keyValues.put(R.id.numeric_f,"F");
        keyValues.put(R.id.numeric_g,"G");
        keyValues.put(R.id.numeric_h,"H");
        keyValues.put(R.id.numeric_i,"I");
        keyValues.put(R.id.numeric_j,"J");

        keyValues.put(R.id.numeric_k,"K");
        keyValues.put(R.id.numeric_l,"L");
        keyValues.put(R.id.numeric_m,"M");
        keyValues.put(R.id.numeric_n,"N");
        keyValues.put(R.id.numeric_o,"O");
        keyValues.put(R.id.numeric_p,"P");
        keyValues.put(R.id.numeric_q,"Q");
        keyValues.put(R.id.numeric_r,"R");
        keyValues.put(R.id.numeric_s,"S");
        keyValues.put(R.id.numeric_t,"T");

        keyValues.put(R.id.numeric_u,"U");
        keyValues.put(R.id.numeric_v,"V");
        keyValues.put(R.id.numeric_w,"W");
        keyValues.put(R.id.numeric_x,"X");
        keyValues.put(R.id.numeric_y,"Y");
        keyValues.put(R.id.numeric_z,"Z");

        keyValues.put(R.id.numeric_comma,",");
        keyValues.put(R.id.numeric_dot,".");
        keyValues.put(R.id.numeric_underscore,"_");
        keyValues.put(R.id.numeric_attherate,"@");

        keyValues.put(R.id.numeric_change_case,"abc");
        keyValues.put(R.id.numeric_symbols,"+=?");
        keyValues.put(R.id.numeric_space," ");
        keyValues.put(R.id.numeric_clear,"clear");
        keyValues.put(R.id.numeric_delete,"delete");

        keyValues.put(R.id.numeric_previous, "prev");
        keyValues.put(R.id.numeric_next, "next");

        keyValues.put(R.id.numeric_gmail, "@gmail.com");
        keyValues.put(R.id.numeric_yahoo, "@yahoo.com");
        keyValues.put(R.id.numeric_hotmail, "@hotmail.com");

        addSymbolsKeyboardPlease();
        addNumericKeyboardPlease();
    }

    /**
     * Adds the symbols panel entries. It only puts entries and never clears the map, so both case
     * tables clear first and call it after their letter entries.
     */
    private void addSymbolsKeyboardPlease() {

        keyValues.put(R.id.numeric_11,"1");
        keyValues.put(R.id.numeric_12,"2");
        keyValues.put(R.id.numeric_13,"3");
        keyValues.put(R.id.numeric_14,"4");
        keyValues.put(R.id.numeric_15,"5");
        keyValues.put(R.id.numeric_16,"6");
        keyValues.put(R.id.numeric_17,"7");
        keyValues.put(R.id.numeric_18,"8");
        keyValues.put(R.id.numeric_19,"9");
        keyValues.put(R.id.numeric_20,"0");

        keyValues.put(R.id.numeric_dash_1,"-");
        keyValues.put(R.id.numeric_plus_1,"+");
        keyValues.put(R.id.numeric_colon_1,":");
        keyValues.put(R.id.numeric_semicolon_1,";");
        keyValues.put(R.id.numeric_open_bracket_1,"(");
        keyValues.put(R.id.numeric_close_bracket_1,")");
        keyValues.put(R.id.numeric_dollar_1,"$");
        keyValues.put(R.id.numeric_and_1,"&");
        // The escaped quote commits a single double-quote character.
        keyValues.put(R.id.numeric_double_corse_1,"\"");
        keyValues.put(R.id.numeric_question_mark_1,"?");

        keyValues.put(R.id.numeric_open_curley_bracket_1,"{");
        keyValues.put(R.id.numeric_close_curley_bracket_1,"}");
        keyValues.put(R.id.numeric_open_square_bracket_1,"[");
        keyValues.put(R.id.numeric_close_square_bracket_1,"]");
        keyValues.put(R.id.numeric_exclamation_mark_1,"!");
        keyValues.put(R.id.numeric_percentage_1,"%");
        keyValues.put(R.id.numeric_power_of_1,"^");
        keyValues.put(R.id.numeric_multiply_1,"*");
        keyValues.put(R.id.numeric_division_1,"/");
        keyValues.put(R.id.numeric_hash_1,"#");

        keyValues.put(R.id.numeric_less_than_1,"<");
        keyValues.put(R.id.numeric_greater_than_1,">");
        keyValues.put(R.id.numeric_equal_to_1,"=");
        keyValues.put(R.id.numeric_euro_1,"€");
        keyValues.put(R.id.numeric_single_corse_1,"'");
        keyValues.put(R.id.numeric_tilda_1,"~");
        keyValues.put(R.id.numeric_comma_1,",");
        keyValues.put(R.id.numeric_dot_1,".");
        keyValues.put(R.id.numeric_underscore_1,"_");
        keyValues.put(R.id.numeric_attherate_1,"@");

        // These two case keys are caught by their own branches in onClick, which switch back to
        // the letters panel in the matching case.
        keyValues.put(R.id.numeric_large_case_1,"ABC");
        keyValues.put(R.id.numeric_small_case_1,"abc");
        keyValues.put(R.id.numeric_space_1," ");
        keyValues.put(R.id.numeric_clear_1,"clear");
        keyValues.put(R.id.numeric_delete_1,"delete");

        keyValues.put(R.id.numeric_previous_1, "prev");
        keyValues.put(R.id.numeric_next_1, "next");
    }

    /**
     * Adds the numeric pad entries. Like the symbols table, it relies on the caller having cleared
     * the map.
     */
    private void addNumericKeyboardPlease() {

        keyValues.put(R.id.numeric_111,"1");
        keyValues.put(R.id.numeric_222,"2");
        keyValues.put(R.id.numeric_333,"3");
        keyValues.put(R.id.numeric_444,"4");
        keyValues.put(R.id.numeric_555,"5");
        keyValues.put(R.id.numeric_666,"6");
        keyValues.put(R.id.numeric_777,"7");
        keyValues.put(R.id.numeric_888,"8");
        keyValues.put(R.id.numeric_999,"9");
        keyValues.put(R.id.numeric_000,"0");

        keyValues.put(R.id.numeric_plus_111,"+");
        keyValues.put(R.id.numeric_hash_111,"#");

        keyValues.put(R.id.numeric_clear_111,"clear");
        keyValues.put(R.id.numeric_delete_111,"delete");

        keyValues.put(R.id.numeric_prev_111, "prev");
        keyValues.put(R.id.numeric_next_111, "next");
    }

    /**
     * Relabels only the letter keys; the committed text comes from keyValues. Callers therefore
     * pair this with addLargeValueToSparseArray so that what a key shows and what it types stay
     * the same.
     */
    private void turnAllToLargeCase() {

        letterKeyA.setText("A");
        letterKeyB.setText("B");
        letterKeyC.setText("C");
        letterKeyD.setText("D");
        letterKeyE.setText("E");
        letterKeyF.setText("F");
        letterKeyG.setText("G");
        letterKeyH.setText("H");
        letterKeyI.setText("I");
        letterKeyJ.setText("J");

        letterKeyK.setText("K");
        letterKeyL.setText("L");
        letterKeyM.setText("M");
        letterKeyN.setText("N");
        letterKeyO.setText("O");
        letterKeyP.setText("P");
        letterKeyQ.setText("Q");
        letterKeyR.setText("R");
        letterKeyS.setText("S");
        letterKeyT.setText("T");

        letterKeyU.setText("U");
        letterKeyV.setText("V");
        letterKeyW.setText("W");
        letterKeyX.setText("X");
        letterKeyY.setText("Y");
        letterKeyZ.setText("Z");
    }

    /**
     * Lowercase counterpart, always paired with addSmallValueToSparseArray. Its label on key A is
     * what the change-case branch reads to decide which way to toggle.
     */
    private void turnAllToSmallCase() {
        letterKeyA.setText("a");
        letterKeyB.setText("b");
        letterKeyC.setText("c");
        letterKeyD.setText("d");
        letterKeyE.setText("e");
        letterKeyF.setText("f");
        letterKeyG.setText("g");
        letterKeyH.setText("h");
        letterKeyI.setText("i");
        letterKeyJ.setText("j");

        letterKeyK.setText("k");
        letterKeyL.setText("l");
        letterKeyM.setText("m");
        letterKeyN.setText("n");
        letterKeyO.setText("o");
        letterKeyP.setText("p");
        letterKeyQ.setText("q");
        letterKeyR.setText("r");
        letterKeyS.setText("s");
        letterKeyT.setText("t");

        letterKeyU.setText("u");
        letterKeyV.setText("v");
        letterKeyW.setText("w");
        letterKeyX.setText("x");
        letterKeyY.setText("y");
        letterKeyZ.setText("z");
    }

    /**
     * Dispatches on view id. Each control key has its own branch, and every other key falls
     * through to a keyValues lookup whose string is committed. Branches that swap panels or move
     * between fields call symbolsListener with false first and true after the change, so the host
     * sees the start and end of each switch.
     */
    @Override
    public void onClick(View v) {

        // The InputConnection to communicate with the text field
        if (inputConnection == null) {
            return;
        }

        // Done hands control to the host through connectListener and commits no text.
        if (v.getId() == R.id.numeric_done_1111) {
            if(connectListener != null) {
                connectListener.onConnectButtonClick();
            }

        } else if(v.getId() == R.id.numeric_large_case_1) {
            // Returns from symbols to uppercase letters: it relabels the keys, rebuilds the map,
            // shows the letters panel and moves focus to the case key, which now reads abc.
            if(symbolsListener != null) {
                symbolsListener.onSymbolsButtonClick(false);
            }
            turnAllToLargeCase();
            addLargeValueToSparseArray();
            mainLayout1.setVisibility(VISIBLE);
            mainLayout2.setVisibility(GONE);
            alphaCase1.setText("abc");
            alphaCase1.requestFocus();
            if(symbolsListener != null) {
                symbolsListener.onSymbolsButtonClick(true);
            }
        } else if(v.getId() == R.id.numeric_small_case_1) {
            // Returns from symbols to lowercase letters; here focus goes to the symbols key rather
            // than the case key.
            if(symbolsListener != null) {
                symbolsListener.onSymbolsButtonClick(false);
            }
            turnAllToSmallCase();
            addSmallValueToSparseArray();
            mainLayout1.setVisibility(VISIBLE);
            mainLayout2.setVisibility(GONE);
            alphaCase1.setText("ABC");
            symbols1.requestFocus();
            if(symbolsListener != null) {
                symbolsListener.onSymbolsButtonClick(true);
            }
        } else if(v.getId() == R.id.numeric_change_case) {
            // The toggle is decided by key A's current label: if it reads a, everything switches
            // to uppercase, otherwise back to lowercase. From the start state key A shows a and
            // the case key shows ABC. One press makes key A show A, switches the map entries to
            // uppercase and sets the case key to abc.
            if(letterKeyA != null && alphaCase1 != null) {
                if(letterKeyA.getText().toString().equals("a")) {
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
        } else if(v.getId() == R.id.numeric_symbols) {
            if(symbolsListener != null) {
                symbolsListener.onSymbolsButtonClick(false);
            }
            // Swaps the letters panel for symbols and focuses the lowercase key there; mainLayout3
            // and the email row are left as they are.
            mainLayout1.setVisibility(GONE);
            mainLayout2.setVisibility(VISIBLE);
            alphaSmallCase11.requestFocus();
            if(symbolsListener != null) {
                symbolsListener.onSymbolsButtonClick(true);
            }
        } else if(v.getId() == R.id.numeric_clear || v.getId() == R.id.numeric_clear_1 || v.getId() == R.id.numeric_clear_111) {

            // Clear uses the full field text only for its length, then requests that many
            // characters on each side of the cursor so it gets everything on both sides. For text
            // abc|de of length 5, before is abc (3) and after is de (2), so
            // deleteSurroundingText(3, 2) empties the field.
            CharSequence allTheText = inputConnection.getExtractedText(new ExtractedTextRequest(), 0).text;

            CharSequence textBeforeCursor = inputConnection.getTextBeforeCursor(allTheText.length(), 0);
            CharSequence textAfterCursor = inputConnection.getTextAfterCursor(allTheText.length(), 0);

            inputConnection.deleteSurroundingText(textBeforeCursor.length(), textAfterCursor.length());

        } else if(v.getId() == R.id.numeric_delete || v.getId() == R.id.numeric_delete_1 || v.getId() == R.id.numeric_delete_111) {
            // Flag 0 asks for the selection as plain text; TextUtils.isEmpty treats both null and
            // an empty result as no selection.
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
        } else if(v.getId() == R.id.numeric_next || v.getId() == R.id.numeric_next_1 || v.getId() == R.id.numeric_next_111) {

            // Next changes no panel itself. Apart from the symbolsListener calls, it only notifies
            // nextListener and leaves the host to move to the next field.
            if(symbolsListener != null) {
                symbolsListener.onSymbolsButtonClick(false);
            }
            if(getCurrentFocusItem() != null){
                if(getCurrentFocusItem().equals("NameIs")) {

                } else if(getCurrentFocusItem().equals("EmailIs")) {

                } else if(getCurrentFocusItem().equals("PhoneIs")) {

                }
            }
            if(nextListener != null) {
                nextListener.onNextButtonClick();
            }
            if(symbolsListener != null) {
                symbolsListener.onSymbolsButtonClick(true);
            }
        } else if(v.getId() == R.id.numeric_previous || v.getId() == R.id.numeric_previous_1 || v.getId() == R.id.numeric_prev_111 || v.getId() == R.id.numeric_prev_1111) {

            // Previous covers all four previous keys, including the one beside done in the letters
            // layout.
            if(symbolsListener != null) {
                symbolsListener.onSymbolsButtonClick(false);
            }
            // Before notifying the host, this shows the panel chosen for the current field: from
            // EmailIs the letters panel without the email row, from PhoneIs the letters panel with
            // the email row, and from PinIs the numeric pad with its phone sub-layout. A null or
            // any other value leaves the panels unchanged.
            if(getCurrentFocusItem() != null){
                if(getCurrentFocusItem().equals("EmailIs")) {
                    mainLayout1.setVisibility(VISIBLE);
                    emailLinearLayout.setVisibility(GONE);
                    mainLayout2.setVisibility(GONE);
                    mainLayout3.setVisibility(GONE);
                    letterKeyA.requestFocus();
                } else if(getCurrentFocusItem().equals("PhoneIs")) {
                    mainLayout1.setVisibility(VISIBLE);
                    emailLinearLayout.setVisibility(VISIBLE);
                    mainLayout2.setVisibility(GONE);
                    mainLayout3.setVisibility(GONE);
                    letterKeyA.requestFocus();
                } else if(getCurrentFocusItem().equals("PinIs")) {
                    mainLayout1.setVisibility(GONE);
                    emailLinearLayout.setVisibility(GONE);
                    mainLayout2.setVisibility(GONE);
                    mainLayout3.setVisibility(VISIBLE);
                    numericPhoneLayout.setVisibility(VISIBLE);
                    getNumericPinLayout.setVisibility(GONE);
                    numeric111.requestFocus();
                }
            }

            // The host is notified only after the panel switch above, so any focus change it makes
            // happens with the new panel already showing.
            if(prevListener != null) {
                prevListener.onPrevButtonClick();
            }
            if(symbolsListener != null) {
                symbolsListener.onSymbolsButtonClick(true);
            }
        } else {
            // returns the values from sparse array
            String value = keyValues.get(v.getId());
            // commits text to the input connection
            inputConnection.commitText(value, 1);
        }
    }

    /**
     * Must be called with the target field's connection before any key has an effect; passing null
     * disables every key again.
     */
    public void setInputConnection(InputConnection ic) {
        inputConnection = ic;
    }


    /**
     * Read by the previous branch of onClick, which compares it with equals against EmailIs,
     * PhoneIs and PinIs to pick a panel.
     */
    public String getCurrentFocusItem() {
        return currentFocusItem;
    }

    /**
     * Set by the host when focus moves to a field. The value only takes effect on the next press
     * of a previous key.
     */
    public void setCurrentFocusItem(String currentFocusItem) {
        this.currentFocusItem = currentFocusItem;
    }


    // callback for the next button
    public interface nextButtonClickListener {
        /**
         * Called by any of the three next keys, between the false and true symbolsListener calls.
         */
        void onNextButtonClick();
    }

    // callback for the previous button
    public interface prevButtonClickListener {
        /**
         * Called by any previous key, after the panel switch chosen from currentFocusItem.
         */
        void onPrevButtonClick();
    }

    // callback fired before (false) and after (true) the keyboard layout changes
    public interface symbolsButtonClickListener{
        void onSymbolsButtonClick(boolean started);
    }

    // callback for the done button
    public interface connectButtonClickListener{
        /**
         * Only the done key triggers this callback, and it commits no text first.
         */
        void onConnectButtonClick();
    }

    /**
     * When choice is true, shows the letters panel with the email row and focuses key A. False
     * leaves the panels unchanged. Any exception raised while switching is printed and swallowed,
     * so the caller never sees it.
     */
    public void setEmailFieldOrNot(boolean choice) {
        if(choice) {
            try {
                mainLayout1.setVisibility(VISIBLE);
                emailLinearLayout.setVisibility(VISIBLE);
                mainLayout2.setVisibility(GONE);
                mainLayout3.setVisibility(GONE);
                letterKeyA.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When choice is true, shows the numeric pad with its phone sub-layout and focuses the 1 key.
     * False does nothing, and exceptions are printed and swallowed.
     */
    public void setPhoneFieldOrNot(boolean choice) {
        if(choice) {
            try {
                mainLayout1.setVisibility(GONE);
                emailLinearLayout.setVisibility(GONE);
                mainLayout2.setVisibility(GONE);
                mainLayout3.setVisibility(VISIBLE);
                numericPhoneLayout.setVisibility(VISIBLE);
                getNumericPinLayout.setVisibility(GONE);
                numeric111.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the same numeric pad, but with the PIN sub-layout in place of the phone one. Focus is
     * requested on numeric111 as in the phone case, and false does nothing.
     */
    public void setPinFieldOrNo(boolean choice) {
        if(choice) {
            try {
                mainLayout1.setVisibility(GONE);
                emailLinearLayout.setVisibility(GONE);
                mainLayout2.setVisibility(GONE);
                mainLayout3.setVisibility(VISIBLE);
                numericPhoneLayout.setVisibility(GONE);
                getNumericPinLayout.setVisibility(VISIBLE);
                numeric111.requestFocus();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}

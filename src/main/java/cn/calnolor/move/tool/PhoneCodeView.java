/*
 * A custom RelativeLayout for entering a four-character code. One EditText captures typing, four
 * TextViews show one character each, and four marker views show progress through their selected
 * state. Each text change runs onTextChanged, then dealCodes, showCode and setColor, and then
 * callBack, rebuilding everything from the whole current text. When a listener is set, it gets the
 * full text after every change, so the caller decides when the code is complete.
 */
package cn.calnolor.move.tool;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calnolor.move.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneCodeView extends RelativeLayout {
    private InputMethodManager imm;
    private TextView tv_code1,tv_code2,tv_code3,tv_code4;
    /**
     * This field is public so callers can reach the input field directly, for example to read or
     * clear it.
     */
    public EditText et_code;
    private View v1,v2,v3,v4;
    /**
     * Holds one-character strings rebuilt from inputCodes on every change; it always mirrors the
     * current text.
     */
    private List<String> codes = new ArrayList<>();
    private List<TextView>mTextViews=new ArrayList<>();
    private String inputCodes = "";
    private List<View> mViews = new ArrayList<>();
    private Context context;
    private OnInputListener onInputListener;

    public PhoneCodeView(Context context) {
        super(context);
        this.context = context;
        loadView();
    }

    public PhoneCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadView();
    }

    private void loadView() {
        imm= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflating with this as the root attaches the layout's children directly into this view.
        View root = LayoutInflater.from(context).inflate(R.layout.code_view_phone,this);
        initView(root);
        initEvent();
    }

    public void setOnInputListener(OnInputListener listener) {
        this.onInputListener = listener;
    }
    private void callBack() {
        if(this.onInputListener == null){
            return;
        }
        if(this.codes.size()>=0){
            this.onInputListener.onInput(inputCodes);
        }
    }
    public interface OnInputListener{
        public void onInput(String code);
    }

    private void initView(View root) {
        this.tv_code1 = (TextView) root.findViewById(R.id.tv_code1);
        this.tv_code2 = (TextView) root.findViewById(R.id.tv_code2);
        this.tv_code3 = (TextView) root.findViewById(R.id.tv_code3);
        this.tv_code4 = (TextView) root.findViewById(R.id.tv_code4);
        // The order of the adds fixes slot positions, so index 0 is the leftmost character box.
        this.mTextViews.add(this.tv_code1);
        this.mTextViews.add(this.tv_code2);
        this.mTextViews.add(this.tv_code3);
        this.mTextViews.add(this.tv_code4);
        this.et_code = (EditText) root.findViewById(R.id.et_txt_code);
        this.v1 = root.findViewById(R.id.v_1);
        this.v2 = root.findViewById(R.id.v_2);
        this.v3 = root.findViewById(R.id.v_3);
        this.v4 = root.findViewById(R.id.v_4);
        // Marker order matches the text boxes, so index i belongs to the same slot in both lists.
        this.mViews.add(this.v1);
        this.mViews.add(this.v2);
        this.mViews.add(this.v3);
        this.mViews.add(this.v4);
    }
    private void  initEvent(){
        this.et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole text is taken instead of the changed range, so deletes and pastes are
                // handled the same way as typing.
                inputCodes = String.valueOf(s);
                dealCodes();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void dealCodes(){
        this.codes.clear();
        // Splits the text into single characters; for example "12" becomes ["1", "2"].
        for(int i=0;i<inputCodes.length();i++){
            this.codes.add(i,inputCodes.substring(i,i+1));
        }
        showCode();
    }
    private void showCode(){
        // Only four boxes exist, so with five characters typed the first four are shown and the
        // fifth is not.
        for(int i=0; i<mTextViews.size(); i++){
            if(i<this.codes.size()){
                mTextViews.get(i).setText(codes.get(i));
            }else{
                mTextViews.get(i).setText("");
            }
        }
        setColor();
        callBack();
    }
    private void setColor(){
        for(int i=0; i<mViews.size(); i++){
            // The <= comparison selects every filled slot and also the next one; with 2
            // characters, markers 1 to 3 are selected and marker 4 is not.
            if(i<=this.codes.size()){
                mViews.get(i).setSelected(true);
            }else{
                mViews.get(i).setSelected(false);
            }
        }
        // The first marker stays selected even when the text is empty.
        mViews.get(0).setSelected(true);
    }
    /**
     * Focuses the hidden input and asks the activity's window to keep the soft keyboard visible;
     * call this once the activity is available.
     */
    public void showSoftInputFromWindow(Activity activity){
        if(et_code == null){
            return;
        }
        this.et_code.setFocusable(true);
        this.et_code.setFocusableInTouchMode(true);
        this.et_code.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}

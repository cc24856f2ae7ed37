/*
 * Builds a form row that inflates the item_input layout into itself and then exposes a name label,
 * an editable value field and an optional action button through plain setters. Both constructors
 * inflate first and then call initView, which caches the label and the field. Every method except
 * showButton depends on those cached views. The button is fetched and made visible only when
 * showButton is called.
 */
package com.nd.android.u.weibo.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.oap.sass.R;

public class Item_Input extends LinearLayout {
    private Button btFunction;
    private EditText etValue;
    private TextView tvName;

    public Item_Input(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_input, this);
        initView(context);
    }

    /**
     * This constructor inflates item_input as well, so initView finds tvName and etValue when
     * the widget is declared in an XML layout.
     */
    public Item_Input(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_input, this);
        initView(context);
    }

    /**
     * Must run after inflation, because findViewById only searches the views already added to this
     * layout.
     */
    protected void initView(Context context) {
        this.tvName = ((TextView) findViewById(R.id.tvName));
        this.etValue = ((EditText) findViewById(R.id.etValue));
    }

    public void setText(int resid) {
        this.tvName.setText(resid);
    }

    public void setText(String text) {
        this.tvName.setText(text);
    }

    /**
     * A resource id of 0 is never a valid resource, so passing 0 leaves any existing hint in
     * place.
     */
    public void setHint(int resid) {
        if (resid != 0) {
            this.etValue.setHint(resid);
        }

    }

    public void setValue(String str) {
        this.etValue.setText(str);
    }

    public void hideName() {
        // GONE, not INVISIBLE, so the name takes no space in the row.
        this.tvName.setVisibility(View.GONE);
    }

    public void diableEditText() {
        this.etValue.setEnabled(false);
    }

    /**
     * Child 0 is the first view added by inflating item_input, so ParentBackground styles that
     * view rather than this LinearLayout itself.
     */
    public void setBackgrounds(int ParentBackground, int EtBackground) {
        getChildAt(0).setBackgroundResource(ParentBackground);
        setEtBackground(EtBackground);
    }

    public void setEtBackground(int res) {
        this.etValue.setBackgroundResource(res);
    }

    /**
     * btFunction is looked up only here, so it stays null until the button is first shown.
     */
    public Button showButton(int textId, View.OnClickListener l) {
        this.btFunction = ((Button) findViewById(R.id.btFunction));
        this.btFunction.setText(textId);
        this.btFunction.setVisibility(View.VISIBLE);
        this.btFunction.setOnClickListener(l);
        return this.btFunction;
    }

    public void setInputType(int inputType) {
        this.etValue.setInputType(inputType);
    }

    /**
     * Combining the text class with the password variation makes the field mask the characters as
     * they are typed.
     */
    public void setPasswordType()
    {
    	this.etValue.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    }
    /**
     * Returns the field's current text, which is an empty string when nothing has been typed.
     */
    public String getValue() {
        return this.etValue.getText().toString();
    }
}

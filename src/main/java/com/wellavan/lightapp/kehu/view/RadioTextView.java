/*
 * A labelled single-choice field. setSelectItem turns the entries that Utils.splitStr takes from a
 * '#' separated string into RadioButtons, with thin separators between them. The group's listener
 * copies the checked button's text into value, which getValue returns. A value passed to setValue
 * shows as checked only if it is set before setSelectItem builds the buttons.
 */
package com.wellavan.lightapp.kehu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class RadioTextView extends CMCustomView {

    private TextView textView;

    private RadioGroup radioGroup;

    /**
     * The choice is kept as button text, not as a view id; it is empty until setValue or a check.
     */
    private String value = "";
    private boolean isEdit = true;
    
    public RadioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cm_layout_custview_radiobuttonview, this);
        radioGroup = (RadioGroup) this.findViewById(R.id.custview_id_radionview_radiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // -1 arrives when the group has no checked button, as after clearCheck; value then
                // keeps the last chosen text.
                if (checkedId != -1) {
                    RadioButton rb = (RadioButton) group.findViewById(checkedId);
                    value = rb.getText().toString();
                }
            }
        });
        textView = (TextView) this.findViewById(R.id.custview_id_radionview_label);
    }

    private Context mContext;

    public void setValue(String text) {
        // Only stores the text and checks no button, so it changes the display only if called
        // before setSelectItem.
        value = text;
    }

    public String getValue() {
        return value;
    }

    public void setLabel(String label) {
        textView.setText(label);
    }

    public String getLabel() {
        return textView.getText().toString();
    }
    
    public void setEdit(boolean isedit){
        isEdit=isedit;
        // the group also holds the separator lines, so not every child is a RadioButton
        for (int i = 0; i < radioGroup.getChildCount(); i++) {  
            // Disabling every child, separators included, blocks changing the choice while value
            // is kept.
            radioGroup.getChildAt(i).setEnabled(isedit);
        }
        if(isedit==false){
            textView.setTextColor(Color.rgb(0, 0, 0));
        }
    }
    
    public boolean getEdit(){
        return isEdit;
    }

    public void setViewIgnore(boolean viewignore){
        if(viewignore){
            this.setVisibility(View.GONE);
        }else{
            this.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Adds to whatever the group already holds, so a second call appends another set of buttons.
     * With n entries the group gains 2n-1 children; for example, three entries give three buttons
     * and two separators.
     */
    public void setSelectItem(String items) {
        ArrayList<String> splits = new ArrayList<String>();
        Utils.splitStr(items, '#', splits);
        for (int i = 0; i < splits.size(); i++) {
            RadioButton radiobutton = new RadioButton(mContext);
            radiobutton.setText(splits.get(i));
            radiobutton.setTextColor(Color.rgb(0x77, 0x77, 0x77));
            radiobutton.setPadding(Utils.getRealPixel(25), Utils.getRealPixel(16), 0, Utils
                    .getRealPixel(16));
            radiobutton.setButtonDrawable(R.drawable.cm_custview_radiobutton_selector);
            radioGroup.addView(radiobutton);
            // The match ignores case; checking the button inside the group also runs the listener
            // above, so value takes that button's exact text.
            if (splits.get(i).equalsIgnoreCase(this.value)) {
                radiobutton.setChecked(true);
            }
            if (i != splits.size() - 1) {
                View view = new View(mContext);
                LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                view.setLayoutParams(lay);
                view.setBackgroundColor(Color.rgb(0xe8, 0xe8, 0xe8));
                radioGroup.addView(view);
            }
        }
    }
    @Override
    public void setMustinput(String values) {
        super.setMustinput(values);
        if("1".equals(values)){
            textView.setTextColor(Color.rgb(0xf6, 0x81, 0x21));
        }
    }

}

/*
 * A labelled single-line text input whose value is the EditText's text, with every change run
 * through CMUtil.filterText so that the field keeps only filtered text. Length capping, edit mode
 * and the required-field label tint are applied through setters after construction.
 */
package com.wellavan.lightapp.kehu.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.Utils;
import com.wellavan.lightapp.kehu.util.CMUtil;

public class SingleTextView extends CMCustomView{
    private EditText edittextView;
    private TextView textView;
    private boolean isEdit=true;
    
    public SingleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cm_layout_custview_singletextview, this);
        edittextView=(EditText)this.findViewById(R.id.custview_id_singletv_inputtext);
        edittextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs after each change, whether typed or from setText, so values passed to
                // setValue are filtered too.
                String str = edittextView.getText().toString();
                String filterStr = CMUtil.filterText(str.toString());
                // Replacing the text calls this watcher again, and the nested call stops only when
                // filterText returns its input unchanged, so filterText must give the same result
                // when it is applied twice.
                if (!str.equals(filterStr)) {
                    edittextView.setText(filterStr);
                    // The caret moves to the end of the filtered text, even when the edit was made
                    // in the middle.
                    edittextView.setSelection(filterStr.length());
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        textView=(TextView)this.findViewById(R.id.custview_id_singletv_label);
    }
    public void setValue(String text){
        edittextView.setText(text);
    }
    public String getValue(){
        return edittextView.getText().toString();
    }
    public void setLabel(String label){
        textView.setText(label);
    }
    public String getLabel(){
        return textView.getText().toString();
    }
    
    public void setMaxlen(String len){
        // A positive length replaces every filter on the field through setFilters; zero or less,
        // such as "0", keeps the current ones.
        int maxlen=Utils.parseToInt(len,0);
        if(maxlen>0){
            edittextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxlen) });
        }
    }
    
    public void setEdit(boolean isedit){
        isEdit=isedit;
        edittextView.setEnabled(isedit);
        edittextView.setFocusable(isedit);
        // Read-only mode removes the hint and allows wrapping; enabling again restores only
        // single-line mode.
        if(isedit==false){
            edittextView.setHint(null);
            edittextView.setSingleLine(false);
            textView.setTextColor(Color.rgb(0, 0, 0));
        }else{//恢复状态
            edittextView.setSingleLine(true);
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
    @Override
    public void setMustinput(String values) {
        super.setMustinput(values);
        // Only the exact string "1" changes the label colour; other values leave it as it is.
        if("1".equals(values)){
            textView.setTextColor(Color.rgb(0xf6, 0x81, 0x21));
        }
    }

}

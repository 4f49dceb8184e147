/*
 * A labelled picker field. Tapping the value text, or tapping the right icon while it shows the
 * select image, starts OfflineCmSelectActivity for a result. The stored value (setValue/getValue)
 * and the shown text (setDisplayValue/getDisplayValue) are kept apart, and neither setter updates
 * the other. setDisplayValue also sets isDelete and the icon, which turns the icon into a clear
 * button once text is shown.
 */
package com.wellavan.lightapp.kehu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.wellavan.lightapp.kehu.OfflineCmSelectActivity;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMFilterItem;

import java.util.ArrayList;

public class SupercmpickerView extends CMCustomView{
    private ImageView imgView;
    private TextView textView;
    private TextView valuetextView;
    private String[] types;
    private String mValue="";
    /**
     * Loaded once per construction from OfflineDataManager; types keeps each item's name in the
     * same order.
     */
    private ArrayList<CMFilterItem> filteritems;
    /**
     * True while real display text is shown; it makes the icon clear the field instead of opening
     * the picker.
     */
    private boolean isDelete=false;
    private boolean isEdit=true;
    private Context mContext;
    public SupercmpickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cm_layout_custview_supercmpickerview, this);
        filteritems=OfflineDataManager.getInstance(context).queryCustomerTypeNotall();
        types=new String[filteritems.size()];
        for(int i=0;i<filteritems.size();i++){
            types[i]=filteritems.get(i).name;
        }
        valuetextView=(TextView)this.findViewById(R.id.custview_id_supercmpicker_inputtext);
        valuetextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectSuperCustomer();
            }
            
        });
        imgView=(ImageView)this.findViewById(R.id.custview_id_supercmpicker_img);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The clear branch resets both the stored value and the shown text, which puts the
                // hint and the select icon back.
                if(!isDelete){
                    selectSuperCustomer();
                }else{
                    setValue("");
                    setDisplayValue("");
                }
            }
            
        });
        textView=(TextView)this.findViewById(R.id.custview_id_supercmpicker_label);
    }

    public void setValue(String value){
        mValue=value;
    }
    public String getValue(){
        return mValue;
    }
    
    public void setDisplayValue(String values){
        // Null and empty both show the hint string in a lighter grey instead of an empty field.
        if(values!=null&&values.length()>0){
            isDelete=true;
            imgView.setImageResource(R.drawable.cm_customview_right_delete);
            valuetextView.setText(values);
            valuetextView.setTextColor(Color.rgb(0x77, 0x77, 0x77));
        }else{
            isDelete=false;
            imgView.setImageResource(R.drawable.cm_customview_right_select);
            valuetextView.setText(mContext.getString(R.string.cm_str_hint_customselectvalue));
            valuetextView.setTextColor(Color.rgb(0xbb, 0xbb, 0xbb));
        }
    }
    
    public String getDisplayValue(){
        String value=valuetextView.getText().toString();
        // Maps the hint back to "", so an unset field reads as empty; a real value equal to the
        // hint text also reads as empty.
        if(mContext.getString(R.string.cm_str_hint_customselectvalue).equals(value)){
            value="";
        }
        return value;
    }
    
    public void setLabel(String label){
        textView.setText(label);
    }
    public String getLabel(){
        return textView.getText().toString();
    }
    
    public void setEdit(boolean isedit){
        isEdit=isedit;
        valuetextView.setEnabled(isedit);
        valuetextView.setFocusable(isedit);
        // Read-only mode blanks a displayed hint and hides the icon, so neither select nor clear
        // can be tapped; enabling again shows the icon but does not put the hint back.
        if(isedit==false){
            String value=valuetextView.getText().toString();
            if(mContext.getString(R.string.cm_str_hint_customselectvalue).equals(value)){
                valuetextView.setText(null);
            }
            imgView.setVisibility(View.GONE);
            textView.setTextColor(Color.rgb(0, 0, 0));
        }else{
            imgView.setVisibility(View.VISIBLE);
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
    
    private void selectSuperCustomer(){
        // Starting an activity for a result needs an Activity, so with any other Context a tap
        // does nothing.
        if(mContext instanceof Activity){
            // The same string is set as this view's tag and sent as the "code" extra, and the
            // result reaches the Activity's onActivityResult under
            // CM_REQUEST_CUSTOMVIEW_SUPERCMPICKER.
            String code="SupercmpickerView"+getCode();
            this.setTag(code);
            Intent intent = new Intent(mContext,OfflineCmSelectActivity.class);
            intent.putExtra("jsonStr", "{}");
            intent.putExtra("code", code);
            ((Activity)mContext).startActivityForResult(intent,CMConfig.CM_REQUEST_CUSTOMVIEW_SUPERCMPICKER);
        }
    }
    
    @Override
    public void setMustinput(String values) {
        super.setMustinput(values);
        // Only the exact string "1" recolours the label; anything else leaves it unchanged.
        if("1".equals(values)){
            textView.setTextColor(Color.rgb(0xf6, 0x81, 0x21));
        }
    }
    
}

/*
 * Builds a search form whose spinner lists either the strings passed in the "texts" extra (when
 * "type" is "splitApp") or the doc_searce_texts resource array. OnOK reads the two text fields and
 * the selected spinner position, then opens document_searchresult with them plus the caller's
 * type, ftype and id extras passed on unchanged.
 */
package com.td.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class document_search extends BaseActivity{

	private Spinner spinner;
	private LinearLayout docTypeDesLinearlayout;
	private LinearLayout choiceDocTypeLl;
	private String[] texts; 
	private ArrayAdapter<String> adapter;
	private String type;
	private String ftype;
	private String run_id;
	private String run_name;
	private EditText run_id_text;
	private EditText run_name_text;
	
	private String id;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_search);
		Intent intent =getIntent();
		// These extras are only passed on to the results screen in OnOK; "texts" is used only for
		// the splitApp spinner.
		type = intent.getStringExtra("type");
		ftype = intent.getStringExtra("ftype");
		id = intent.getStringExtra("id");  
		texts = intent.getStringArrayExtra("texts");  
		
		
		docTypeDesLinearlayout = (LinearLayout)findViewById(R.id.examplell1);
		choiceDocTypeLl = (LinearLayout)findViewById(R.id.linearLayout1);
		
		
		run_id_text = (EditText)findViewById(R.id.editName);
		run_name_text = (EditText)findViewById(R.id.EditText01);
		
		spinner = (Spinner)findViewById(R.id.spinner1);
		
		
		// Only an exact "splitApp" uses the caller's texts; any other value, or no type at all,
		// uses the resource array.
		if("splitApp".equals(type)){
			adapter = new ArrayAdapter<String>(this,R.layout.spinnerstyle,getType(texts));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			
		}else{
			String[] docTexts = getResources().getStringArray(R.array.doc_searce_texts);
			adapter = new ArrayAdapter<String>(this,R.layout.spinnerstyle,getType(docTexts));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		}
		
		
		
	}
	
	public void OnOK(View v){
		Intent itent = new Intent(this, document_searchresult.class);
		run_id=run_id_text.getText().toString();
		run_name=run_name_text.getText().toString();
		// The position is zero-based, so the first item gives doc_type 1. If the spinner has no
		// items, the position is AdapterView.INVALID_POSITION (-1), giving 0.
		int docType = spinner.getSelectedItemPosition()+1;
		System.out.println("选择的类型编号为：：：：：：：：：：："+docType);
		itent.putExtra("doc_type", docType);
		itent.putExtra("run_id", run_id);
		itent.putExtra("run_name", run_name);
		itent.putExtra("type", type);
		itent.putExtra("ftype", ftype);
		itent.putExtra("id", id);
		startActivity(itent);
	}
	/**
	 * Copies the array into a list for the adapter, keeping its order. A null or empty array gives
	 * an empty list, which leaves the spinner with no items.
	 */
	private List<String> getType(String[] texts){
		List<String> type = new ArrayList<String>();
		if(null!=texts&&texts.length>0){

			for(int i=0;i<texts.length;i++){
				type.add(texts[i]);
			}
		}
		return type;
	}

	
	
	public void OnBackToList(View v){
		finish();
	}
}

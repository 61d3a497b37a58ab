/*
 * Search form for workflow runs. It collects a run id and run name, maps the spinner choice to a
 * list type, and starts work_flow_searchresult with these as extras. When started with type
 * splitApp, the type selector and its description are hidden, and OnOK instead forwards the type,
 * id and ftype it was started with.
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

public class work_flow_search extends BaseActivity {

	private ArrayAdapter<String> adapter;
	private EditText run_id_text,run_name_text;
	private LinearLayout searchTypeDesLl,choiceTypeLl;
	private Spinner spinner;
	/**
	 * Values from the starting intent; id and myFtype are only sent on when type is splitApp.
	 */
	private String type,myFtype,id;
	private String run_id,run_name;
	
   @Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.work_flow_search);
	run_id_text = (EditText) findViewById(R.id.editName);
	run_name_text = (EditText) findViewById(R.id.EditText01);
	searchTypeDesLl = (LinearLayout) findViewById(R.id.examplell1);
	choiceTypeLl = (LinearLayout) findViewById(R.id.linearLayout1);
	
	spinner = (Spinner)findViewById(R.id.spinner1);
	// The adapter order fixes what each position means to OnOK: position 0 is to-do work and
	// position 1 is handled work.
	adapter = new ArrayAdapter<String>(this,R.layout.spinnerstyle,getType());
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
	spinner.setAdapter(adapter);
	
	Intent intent = getIntent();
	type = intent.getStringExtra("type");
	myFtype = intent.getStringExtra("ftype");
	id = intent.getStringExtra("id");
	
	if("splitApp".equals(type)){
		searchTypeDesLl.setVisibility(View.GONE);
		choiceTypeLl.setVisibility(View.GONE);
	}
}
   /**
    * 点击提交按钮搜索
    * @param v
    */
   public void OnOK(View v)
	{
	   Intent intent = new Intent(this,work_flow_searchresult.class);
	   String ftype = "";
	   // Position 0, the to-do entry, maps to index. Any other position, here only the handled
	   // entry, maps to over.
	   if(spinner.getSelectedItemPosition()==0){
		   ftype = "index";
	   }else{
		   ftype = "over";
	   }
	   run_id = run_id_text.getText().toString();
	   run_name = run_name_text.getText().toString();
	   intent.putExtra("run_id", run_id);
	   intent.putExtra("run_name", run_name);
	   // In splitApp mode the spinner is hidden, so the spinner's ftype is ignored and the
	   // intent's ftype is sent instead. Both branches use the key FTYPE.
	   if("splitApp".equals(type)){
		   intent.putExtra("type", type);
		   intent.putExtra("id", id);
		   intent.putExtra("FTYPE", myFtype);
	   }else{
		   intent.putExtra("FTYPE", ftype);
	   }
   	   startActivity(intent);
   	  
	}
   
   /**
    * Returns the two spinner labels in the fixed order that OnOK's position check depends on.
    */
   private List<String> getType(){
		String workflow_todo = getString(R.string.workflow_todo);  //待办工作
		String workflow_already_handle = getString(R.string.workflow_already_handle);//已办工作
		List<String> sList = new ArrayList<String>();
		sList.add(workflow_todo);
		sList.add(workflow_already_handle);
		return sList;
	}
   
   public void OnBackToList(View v)
   {
	  finish();
   }
}

/*
 * Screen for editing server addresses and VPN settings stored in the "login" SharedPreferences.
 * onCreate loads the server choice, three name/address pairs and the VPN fields into the views.
 * The VPN switch saves its state at once and logs out of the Sangfor VPN when turned off. The Save
 * button commits the server fields first, then validates the VPN fields only when VPN is on, and
 * either keeps the screen open with the VPN panel shown or saves the VPN settings and finishes
 * with result code 1. The back button and the Back key also finish with result code 1.
 */
package com.android.TongDagov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.sangfor.ssl.SangforAuth;
import com.td.lib.BaseActivity;

//服务器地址设置
public class addressedit extends BaseActivity {
	
	
	private SharedPreferences Shared;
	private RadioGroup imserverconfig;
	private RadioButton radio0;
	private RadioButton radio1;
	private EditText p_name1;
	private EditText p_address1;
	private EditText p_name2;
	private EditText p_address2;
	private EditText p_name3;
	private EditText p_address3;
	
	private LinearLayout vpn_toggle_ll;
	private ImageView vpn_toggle_pic_iv;
	private TextView vpn_toggle_textview;
	private LinearLayout vpn_setting_hide_or_show_ll;
	
	private SwitchButton switch_button;
	
	private EditText vpn_ip_adress_et;
    private EditText vpn_username_et;
    private EditText vpn_password_et;
    private EditText vpn_port_et;
    
    /**
     * Mirrors the switch. It is loaded from is_open_vpn, updated by the switch listener, and read
     * by the Save click to decide whether to validate.
     */
    private boolean isOpenVpnServer=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressedit);
		
		//服务器配置选择
		imserverconfig=(RadioGroup)this.findViewById(R.id.radioGroup1);
		radio0=(RadioButton)this.findViewById(R.id.radio0);
		radio1=(RadioButton)this.findViewById(R.id.radio1);
		//地址编辑
		p_name1=(EditText)this.findViewById(R.id.p_name1);
		p_address1=(EditText)this.findViewById(R.id.p_address1);
		p_name2=(EditText)this.findViewById(R.id.p_name2);
		p_address2=(EditText)this.findViewById(R.id.p_address2);
		p_name3=(EditText)this.findViewById(R.id.p_name3);
		p_address3=(EditText)this.findViewById(R.id.p_address3);
		// Must be set before initVpnView below, which reads from Shared.
		Shared = getSharedPreferences("login",Context.MODE_PRIVATE);//活动的私有数据
		//服务器配置选择
		if(Shared.getInt("imserverconfig", 1)==1)
		{
			radio0.setChecked(true);
			radio1.setChecked(false);
		}
		else
		{
			radio0.setChecked(false);
			radio1.setChecked(true);
		}
		//地址信息显示
		p_name1.setText(Shared.getString("p_name1",null));
		p_address1.setText(Shared.getString("p_address1",null));	
		p_name2.setText(Shared.getString("p_name2",null));
		p_address2.setText(Shared.getString("p_address2",null));
		p_name3.setText(Shared.getString("p_name3",null));
		p_address3.setText(Shared.getString("p_address3",null));
		
		initVpnView();
		
        
		Button submbutton = (Button)this.findViewById(R.id.button1);
		submbutton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{	
	    		// A default name is filled in only when the address has text and the name is
	    		// empty. When both are empty, the pair stays empty.
	    		if(p_name1.getText().toString().length()==0&&p_address1.getText().toString().length()>0)
	    		{
	    			p_name1.setText(R.string.network11);
	    		}
	    		if(p_name2.getText().toString().length()==0&&p_address2.getText().toString().length()>0)
	    		{
	    			p_name2.setText(R.string.network22);
	    		}
	    		if(p_name3.getText().toString().length()==0&&p_address3.getText().toString().length()>0)
	    		{
	    			p_name3.setText(R.string.network33);
	    		}
	    		int  imserverconfig_value;//服务器配置选择
	    		// Example: radio0 checked gives 1. radio1 checked, or nothing checked (id -1),
	    		// gives 0.
	    		if(imserverconfig.getCheckedRadioButtonId() == R.id.radio0)
	    		{
	    			imserverconfig_value=1;
	    		}
	    		else
	    		{
	    			imserverconfig_value=0;
	    		}
	    		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);//活动的私有数据
	    		// Each put uses its own editor and synchronous commit. These server fields are
	    		// therefore already saved even if the VPN check below keeps the screen open.
	    		Shared.edit().putInt("imserverconfig",imserverconfig_value).commit();// 服务器配置选择
	    		Shared.edit().putString("p_name1",p_name1.getText().toString()).commit();			
	    		Shared.edit().putString("p_address1",p_address1.getText().toString()).commit();	
	    		Shared.edit().putString("p_name2",p_name2.getText().toString()).commit();
	    		Shared.edit().putString("p_address2",p_address2.getText().toString()).commit();
	    		Shared.edit().putString("p_name3",p_name3.getText().toString()).commit();
	    		Shared.edit().putString("p_address3",p_address3.getText().toString()).commit();
	    		
	    		String vpn_ip = vpn_ip_adress_et.getText().toString().trim();
				String vpn_username = vpn_username_et.getText().toString().trim();
				String vpn_password = vpn_password_et.getText().toString().trim();
				String vpn_port = vpn_port_et.getText().toString().trim();
				
				// Port is never checked. On failure the VPN panel is made visible so the field
				// error can be seen, and the screen stays open.
				if (isOpenVpnServer&&!verifyInput(vpn_ip, vpn_username, vpn_password)) {
					vpn_setting_hide_or_show_ll.setVisibility(View.VISIBLE);
					return;
				}
				
				saveVpnSetting(vpn_ip, vpn_username, vpn_password, vpn_port,isOpenVpnServer);
			}
		});
	}
	
	
	/**
	 * Writes all VPN values through one editor with a single commit, then finishes with result
	 * code 1 and an empty Intent.
	 */
	private void saveVpnSetting(String ip,String userName,String password,String port,boolean isOpenVpn){
		
    	SharedPreferences.Editor etr = Shared.edit();
    	
    	
    	etr.putString("vpn_ip", ip);	
		etr.putString("vpn_username", userName);	
		etr.putString("vpn_password", password);
		etr.putString("vpn_port", port);
		
		// The switch listener may already have committed this value. Writing it again here keeps
		// it matching the flag Save validated against.
		etr.putBoolean("is_open_vpn",isOpenVpn);
		
    	etr.commit();
        
        setResult(1,new Intent());
		finish();
	}
	
	
	private void initVpnView(){
		vpn_toggle_ll = (LinearLayout)this.findViewById(R.id.vpn_toggle_ll);
		vpn_setting_hide_or_show_ll = (LinearLayout)this.findViewById(R.id.vpn_setting_hide_or_show_ll);
		vpn_toggle_textview = (TextView)this.findViewById(R.id.vpn_toggle_textview);
		vpn_toggle_pic_iv = (ImageView)this.findViewById(R.id.vpn_toggle_pic_iv);
		switch_button = (SwitchButton)this.findViewById(R.id.switch_button);
		
		vpn_ip_adress_et =(EditText)this.findViewById(R.id.vpn_ip_adress_et);
	    vpn_username_et = (EditText)this.findViewById(R.id.vpn_username_et);
	    vpn_password_et = (EditText)this.findViewById(R.id.vpn_password_et);
		vpn_port_et = (EditText)this.findViewById(R.id.vpn_port_et);
		
		Shared.getString("vpn_name", "");
		String vpn_ip = Shared.getString("vpn_ip","");
		String vpn_username = Shared.getString("vpn_username", "");
		String vpn_password = Shared.getString("vpn_password", "");
		String vpn_port = Shared.getString("vpn_port","");
		// Defaults to false when VPN has never been configured.
		boolean isOpenVpn = Shared.getBoolean("is_open_vpn",false);
		
		isOpenVpnServer = isOpenVpn;
		
		// Set before the listener is attached at 647, so loading the saved state does not trigger
		// a commit or vpnLogout.
		switch_button.setChecked(isOpenVpn);
		vpn_ip_adress_et.setText(vpn_ip);
		vpn_username_et.setText(vpn_username);
		vpn_password_et.setText(vpn_password);
		vpn_port_et.setText(vpn_port);
		
		switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				isOpenVpnServer = checked;
				// Takes effect at once, without pressing Save. Turning the switch off logs out of
				// the VPN before the new state is stored.
				if (checked) {
					Shared.edit().putBoolean("is_open_vpn",true).commit();
					
				} else {
					SangforAuth.getInstance().vpnLogout();
					Shared.edit().putBoolean("is_open_vpn",false).commit();
				}
			}
		});
		
		vpn_toggle_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// isShown is true only when the panel and all its ancestors are visible. Each tap
				// flips the panel and swaps the label and arrow icon to match.
				boolean isShown = vpn_setting_hide_or_show_ll.isShown();
			
				if (isShown) {
					vpn_setting_hide_or_show_ll.setVisibility(View.GONE);
					vpn_toggle_textview.setText(getString(R.string.open_vpn_setting));
					vpn_toggle_pic_iv.setBackgroundResource(R.mipmap.btn_next02);
				} else {
					vpn_setting_hide_or_show_ll.setVisibility(View.VISIBLE);
					vpn_toggle_textview.setText(getString(R.string.hide_vpn_setting));
					vpn_toggle_pic_iv.setBackgroundResource(R.mipmap.btn_last02);
				}
			}
		});
	}

    /**
     * Hides the soft keyboard using the window token of p_name1.
     */
    public void OnBackClick(View v)
 {
    	EditText nameEdit=(EditText)findViewById(R.id.p_name1);
    	 InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.hideSoftInputFromWindow(nameEdit.getWindowToken(),0);
 }
    public void OnBack(View v)
    {
		setResult(1,new Intent());
		finish();
	}
    
    
    /**
     * Checks the IP, then the user name, then the password. It stops at the first empty one and
     * puts the error on that field. The caller trims its inputs, so spaces alone count as empty.
     */
    private boolean verifyInput(String ip,String userName,String password){
    	if (TextUtils.isEmpty(ip)) {
			vpn_ip_adress_et.setError("请输入IP地址！");
			return false;
		}else if (TextUtils.isEmpty(userName)) {
			vpn_username_et.setError("请输入用户名！");
			return false;
		}else if (TextUtils.isEmpty(password)) {
			vpn_password_et.setError("请输入密码！");
			return false;
		}
		return true;
    }
    
    /**
     * Back key: sets result code 1 and finishes, then passes the event on to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
          if (keyCode == KeyEvent.KEYCODE_BACK) {
        		setResult(1,new Intent());
        		finish();
          }
        return super.onKeyDown(keyCode, event);
    }
    
}

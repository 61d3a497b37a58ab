/*
 * Shows one calendar entry read-only, using data that arrives entirely as string extras on the
 * launching Intent, and can pass that entry on to the newcalendar editing screen. onCreate reads
 * the server version from the "login" preferences, binds the views, copies every extra into a
 * field and fills the views from those fields. OnEdit later reuses the same fields to build the
 * editor's Intent, and changeToList turns the comma-separated owner and participant id and name
 * strings into people lists. OnBack simply closes the screen.
 */
package com.td.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.newcalendar;
import com.td.lib.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class calendarview extends BaseActivity {

    // UI references
    private TextView typeText; //新建-日程-查看时间某种类型
    private TextView level_descText;//新建-日程-查看时间优先级

    private TextView cal_timeText;//新建-日程-查看时间开始日期
    private TextView end_timeText;//新建-日程-查看时间结束日期

    private TextView dateText;//新建-日程-查看时间年月日

    private TextView warn_time_tv;//提醒时间
    private TextView contentText;//新建-日程-查看时间日程内容


    private TextView owner_content_tv;//日程管理者
    private TextView joiner_content_tv;//日程参加者

    private Button editBtn;//新建-日程-查看时间编辑
    private LinearLayout remind_time_ll;

    private String q_id;
    private String cal_time;//开始时间
    private String end_time;//结束时间
    private String remind_time;//提醒时间
    private String content;//日程内容
    private String level_desc;//优先级
    private String type;//日程类型
    /**
     * Arrives as a "#RRGGBB" string; onCreate overwrites it with the six hex digits after the '#',
     * and OnEdit does not forward it.
     */
    private String color;//优先级颜色
    private String cal_date;//日期

    private String owner_name;//管理者
    private String tasker_name;//参加者

    /**
     * Comma-separated ids, matched by position with the comma-separated names in owner_name when
     * changeToList builds the people list.
     */
    private String owner_id;//管理者Id
    private String tasker_id;//参加者Id

    /**
     * Only the exact string "1" makes the edit button visible; null or any other value hides it.
     */
    private String is_create; //可编辑权限
    private SharedPreferences Shared;
    /**
     * Server version string from the "login" preferences, compared as plain text against fixed
     * thresholds to decide how much of the reminder UI appears.
     */
    private String Web_version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendarview);
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        // An empty default compares lower than both thresholds below, so no reminder text is set
        // and the reminder row stays hidden.
        Web_version = Shared.getString("Web_version", "");

        Intent calendarIntent = getIntent();

        typeText = (TextView) findViewById(R.id.typeText);
        level_descText = (TextView) findViewById(R.id.level_descText);

        cal_timeText = (TextView) findViewById(R.id.cal_timeText);
        end_timeText = (TextView) findViewById(R.id.end_timeText);

        contentText = (TextView) findViewById(R.id.contentText);
        dateText = (TextView) findViewById(R.id.dateText);

        owner_content_tv = (TextView) findViewById(R.id.owner_content_tv);
        joiner_content_tv = (TextView) findViewById(R.id.joiner_content_tv);

        editBtn = (Button) findViewById(R.id.imageButton1);
        warn_time_tv = (TextView) findViewById(R.id.warn_time_tv);

        q_id = calendarIntent.getStringExtra("q_id");
        cal_time = calendarIntent.getStringExtra("cal_time");
        end_time = calendarIntent.getStringExtra("end_time");
        content = calendarIntent.getStringExtra("content");
        level_desc = calendarIntent.getStringExtra("level_desc");
        type = calendarIntent.getStringExtra("type");
        color = calendarIntent.getStringExtra("color");
        cal_date = calendarIntent.getStringExtra("cal_date");

        owner_name = calendarIntent.getStringExtra("owner_name");
        tasker_name = calendarIntent.getStringExtra("tasker_name");

        owner_id = calendarIntent.getStringExtra("owner_id");
        tasker_id = calendarIntent.getStringExtra("tasker_id");

        is_create = calendarIntent.getStringExtra("is_create");

        remind_time_ll = (LinearLayout) findViewById(R.id.remind_time_ll);
        remind_time = calendarIntent.getStringExtra("remind_time");

        // Example: "#FF8000" gives the token "FF8000", whose pairs "FF", "80" and "00" parse in
        // base 16 to rgb(255, 128, 0) for the priority text.
        if (color.length() > 0) {
            // 颜色格式为 #RRGGBB
            StringTokenizer tokenizer = new StringTokenizer(color, "#");
            // StringTokenizer skips delimiters, so the first token is the text after '#'; a value
            // without '#' is used whole.
            color = tokenizer.nextToken();
            level_descText.setTextColor(Color.rgb(Integer.valueOf(color.substring(0, 2), 16), Integer.valueOf(color.substring(2, 4), 16), Integer.valueOf(color.substring(4, 6), 16)));
            // The type is shown only inside this branch, so an empty color string also leaves
            // typeText blank.
            typeText.setText(type);
        }

        if ("1".equals(is_create)) {
            editBtn.setVisibility(View.VISIBLE);
        } else {
            editBtn.setVisibility(View.GONE);
        }

        level_descText.setText(level_desc);
        cal_timeText.setText(cal_time);
        end_timeText.setText(end_time);
        contentText.setText(content);
        dateText.setText(cal_date);
        owner_content_tv.setText(owner_name);
        joiner_content_tv.setText(tasker_name);
        // String.compareTo compares character by character, which orders these versions correctly
        // only while they share the "2.0." prefix and a fixed-width digit suffix.
        if (Web_version.compareTo("2.0.20181226") >= 0) {
            // The reminder may arrive as the literal text "null"; that and an empty value leave
            // the field unchanged, otherwise the number is shown as minutes.
            if (!TextUtils.isEmpty(remind_time) && !"null".equals(remind_time)) {
                warn_time_tv.setText(remind_time + "分钟");
            }
        }
        // This threshold is later than the one above, so for versions between the two the reminder
        // text is filled in but its row stays hidden.
        if (Web_version.compareTo("2.0.20190430") >= 0) {
            remind_time_ll.setVisibility(View.VISIBLE);
        } else {
            remind_time_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards the entry's fields under the same extra names, except color, the raw owner and
     * tasker strings and is_create, which are replaced by the owners and joiners lists. finish()
     * removes this screen, so backing out of the editor does not return here.
     */
    public void OnEdit(View v) {
        Intent newIntent = new Intent(this, newcalendar.class);
        newIntent.putExtra("q_id", q_id);
        newIntent.putExtra("cal_time", cal_time);
        newIntent.putExtra("end_time", end_time);
        newIntent.putExtra("remind_time", remind_time);
        newIntent.putExtra("content", content);
        newIntent.putExtra("level_desc", level_desc);
        newIntent.putExtra("type", type);
        newIntent.putExtra("cal_date", cal_date);

        List<Map<String, Object>> owners = changeToList(owner_id, owner_name);
        List<Map<String, Object>> joiners = changeToList(tasker_id, tasker_name);

        // The cast selects the Serializable overload of putExtra; the lists hold only HashMaps of
        // Strings.
        newIntent.putExtra("owners", (Serializable) owners);
        newIntent.putExtra("joiners", (Serializable) joiners);

        startActivity(newIntent);
        finish();
    }

    // 将逗号分隔的 id 和姓名转换为人员列表
    private List<Map<String, Object>> changeToList(String ids, String names) {
        // Example: ids "3,,7" with names "A,,C" yields two entries, {user_uid 3, user_name A} and
        // {user_uid 7, user_name C}; a null or empty ids string yields an empty list.
        List<Map<String, Object>> peoples = new ArrayList<Map<String, Object>>();

        if (!TextUtils.isEmpty(ids)) {
            String[] ids_array = ids.split(",");
            String[] nams_array = names.split(",");
            // Names are read by the same index as ids, so both strings must list people in the
            // same order.
            for (int i = 0; i < ids_array.length; i++) {
                String id = ids_array[i];
                // An empty id from a doubled comma is skipped together with the name at that
                // position.
                if (!TextUtils.isEmpty(id)) {
                    Map<String, Object> joins = new HashMap<String, Object>();
                    joins.put("user_uid", id);
                    joins.put("user_name", nams_array[i]);
                    peoples.add(joins);
                }
            }
        }
        return peoples;
    }

    public void OnBack(View v) {
        finish();
    }
}

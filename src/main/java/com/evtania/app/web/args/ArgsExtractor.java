package com.evtania.app.web.args;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数解析
 */
public interface ArgsExtractor extends Parcelable {

   /**
    * 参数解析
    *
    * @param bodyObject 请求数据
    * @throws JSONException 异常
    */
   void extract(JSONObject bodyObject) throws JSONException;
}

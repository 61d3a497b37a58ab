/*
 * Keeps an ordered list of key/value custom fields and turns it into an ampersand-joined string, a
 * map, a Parcel or a Data stream. getFieldsList hands out the same public list, so add, merge,
 * fromQueryParams and outside callers all change one shared collection. add and fromQueryParams
 * allow duplicate keys; merge is the only path that replaces entries by key.
 */
package com.evtania.app.support;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 自定义参数
 */
public class CustomFields implements  Parcelable, Serializable {

    public List<CustomFieldKeyPair> fieldsList = new ArrayList<>();

    public CustomFields() {
    }

    /**
     * Fills the list already created by the field initializer, reading entries with
     * CustomFieldKeyPair.CREATOR in the order writeTypedList wrote them.
     */
    private CustomFields(Parcel in) {
        in.readTypedList(fieldsList, CustomFieldKeyPair.CREATOR);
    }

    /**
     * 创建只含默认 type 字段的 CustomFields
     */
    public static CustomFields empty(){
        CustomFields customFields = new CustomFields();
        customFields.add(new CustomFieldKeyPair("type", "office-sdk"));
        return customFields;
    }

    /**
     * Reads a count, then three UTF strings per entry; a zero or negative count gives an empty
     * instance. Descriptions come back as the empty string rather than null, because write stores
     * them through safeGetKeyDescription.
     */
    public static CustomFields read(DataInputStream in) throws IOException {
        CustomFields customFields = new CustomFields();
        int count = in.readInt();
        if(count > 0){
            for (int i = 0; i < count; i++) {
                CustomFieldKeyPair pair = new CustomFieldKeyPair(in.readUTF(), in.readUTF(), in.readUTF());
                customFields.add(pair);
            }
        }
        return customFields;
    }

    /**
     * Builds a new list of per-pair copies, so later changes to either list do not reach the
     * other; descriptions are not carried over.
     */
    protected CustomFields cloneProperties() {
        CustomFields customFields = new CustomFields();
        for(CustomFieldKeyPair inner : fieldsList){
            customFields.add(inner.cloneProperties());
        }
        return customFields;
    }

    public List<CustomFieldKeyPair> getFieldsList() {
        return fieldsList;
    }

    public int size(){
        return fieldsList.size();
    }

    @Override
    public String toString() {
        return "CustomFields{ " + fieldsList + " }";
    }

    /**
     * key1=value1&key2=value2
     */
    public String toDataString(){
        // Only values are URL-encoded and keys go in as they are, so pairs a='x y' and b='1' give
        // 'a=x+y&b=1'. An empty list yields an empty string.
        StringBuilder sb = new StringBuilder();
        if (size() > 0){
            Iterator<CustomFieldKeyPair> iterator = fieldsList.iterator();
            CustomFieldKeyPair pair;
            while (iterator.hasNext()){
                pair = iterator.next();
                sb.append(pair.getKey());
                sb.append("=");
                sb.append(encode(pair.getValue()));
                if(iterator.hasNext()){
                    sb.append("&");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Same layout as toDataString but writes each key's description, with a missing one written as
     * an empty value, e.g. 'a='.
     */
    public String toDataInfo(){
        StringBuilder sb = new StringBuilder();
        if (size() > 0){
            Iterator<CustomFieldKeyPair> iterator = fieldsList.iterator();
            CustomFieldKeyPair pair;
            while (iterator.hasNext()){
                pair = iterator.next();
                sb.append(pair.getKey());
                sb.append("=");
                sb.append(encode(pair.safeGetKeyDescription()));
                if(iterator.hasNext()){
                    sb.append("&");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Java requires every platform to support UTF-8, so the fallback that returns the raw text
     * does not run in practice.
     */
    private String encode(String original){
        try {
            return URLEncoder.encode(original, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return original;
        }
    }

    /**
     * When keys repeat, the later pair wins because HashMap.put overwrites the earlier entry.
     */
    public Map<String, String> toQueryParams(){
        Map<String, String> params = new HashMap<>();
        if (size() > 0){
            for (CustomFieldKeyPair pair : fieldsList){
                params.put(pair.getKey(), pair.getValue());
            }
        }
        return params;
    }

    /**
     * Appends one pair per params entry in the map's iteration order and keeps the existing pairs.
     * A key absent from keyDescriptionDataSet gets a null description. Nothing is added when
     * either map is null.
     */
    public void fromQueryParams(Map<String, String> params, Map<String, String> keyDescriptionDataSet){
        if (params == null || keyDescriptionDataSet == null){
            return;
        }
        Set<String> keys = params.keySet();
        for (String key : keys){
            String value = params.get(key);
            String keyDescription = keyDescriptionDataSet.get(key);
            CustomFieldKeyPair pair = new CustomFieldKeyPair(key, value, keyDescription);
            fieldsList.add(pair);
        }
    }

    /**
     * For each incoming pair, drops the first existing pair with the same key and appends the
     * incoming one at the end: merging [b=5] into [a=1, b=2, c=3] yields [a=1, c=3, b=5].
     */
    public void merge(CustomFields customFields) {
        if (customFields == null || customFields.size() <= 0){
            return ;
        }
        for (CustomFieldKeyPair p : customFields.getFieldsList()){
            boolean contains = false;
            CustomFieldKeyPair replaced = null;
            for(CustomFieldKeyPair px: fieldsList){
                if(p.getKey().equals(px.getKey())){
                    contains = true;
                    replaced = px;
                    break;
                }
            }
            if (contains){
                getFieldsList().remove(replaced);
            }
            getFieldsList().add(p);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(fieldsList);
    }

    public static final Creator<CustomFields> CREATOR = new Creator<CustomFields>() {
        @Override
        public CustomFields createFromParcel(Parcel in) {
            return new CustomFields(in);
        }

        @Override
        public CustomFields[] newArray(int size) {
            return new CustomFields[size];
        }
    };

    /**
     * Appends the given pairs in argument order without checking keys.
     */
    public void add(CustomFieldKeyPair... fields){
        Collections.addAll(fieldsList, fields);
    }

    /**
     * Writes the entry count first so read knows how many triples follow.
     */
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(size());
        for(CustomFieldKeyPair pair: fieldsList){
            out.writeUTF(pair.getKey());
            out.writeUTF(pair.getValue());
            out.writeUTF(pair.safeGetKeyDescription());
        }
    }
}

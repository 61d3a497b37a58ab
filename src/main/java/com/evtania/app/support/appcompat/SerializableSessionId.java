/*
 * Contract for Parcelable session ids, which SessionImpl and RuntimeSessionId implement. In
 * SessionImpl, equals also accepts a RuntimeSessionId while strictEquals does not.
 */
package com.evtania.app.support.appcompat;

import android.os.Parcelable;

/**
 * 用于标记SDK会话的SessionID。
 *
 * tag：该字段由Job创建者根据实际需求来决定。
 */
public interface SerializableSessionId extends Parcelable {

    /**
     * Sessionid标识。一般有唯一性。
     *
     * @return session唯一标识。
     */
    String getId();

    /**
     * @return 创建该session的对象的类。
     */
    Class getCaller();

    Object getTag();

    void setTag(Object tag);

    boolean equals(SerializableSessionId id);

    boolean strictEquals(SerializableSessionId id);

    void destroy();
}

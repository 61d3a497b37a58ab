/*
 * A session id tied to the class of the object that created it. The constructor draws a random
 * numeric id and records a start time; destroy clears the id and records an end time. Two sessions
 * match when both their id strings and their caller classes match.
 */
package com.evtania.app.support.appcompat;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * 用于标记SDK会话的SessionID。
 *
 * tag：该字段由Job创建者根据实际需求来决定。
 */
public class SessionImpl implements SerializableSessionId {

  /**
   * Restores only the id and the caller: the tag restarts at -1 and both times stay 0, because
   * writeToParcel sends nothing else.
   */
  protected SessionImpl(Parcel in) {
    mId = in.readString();
    //noinspection unchecked
    mCaller = (Class) in.readSerializable();
    mTag = -1;
  }

  public SessionImpl(Object caller) {
    this.mCaller = caller.getClass();
    // Fifteen random decimal digits; comparisons pair the id with the caller class, so two
    // sessions match only if both are equal.
    this.mId = RandomStringUtils.randomNumeric(15);
    this.bTime = System.nanoTime();
    this.mTag = -1;
  }

  @Override
  public String getId() {
    return mId;
  }

  @Override
  public Class getCaller() {
    return mCaller;
  }

  @Override
  public Object getTag() {
    return mTag;
  }

  @Override
  public void setTag(Object tag) {
    this.mTag = tag;
  }

  @Override
  public boolean equals(SerializableSessionId that) {
    return compareInternal(that, false);
  }

  @Override
  public boolean strictEquals(SerializableSessionId other) {
    return compareInternal(other, true);
  }

  /**
   * Trace: null gives false, and a RuntimeSessionId gives true unless strict. Any other
   * non-SessionImpl gives false. A SessionImpl matches only when its id and caller equal this
   * one's, so a destroyed peer, whose id is null, never matches.
   */
  private boolean compareInternal(SerializableSessionId that, boolean strict) {
    if (that != null) {
      if (strict || !(that instanceof RuntimeSessionId)) {
        if (!(that instanceof SessionImpl)) {
          return false;
        }
        SessionImpl sessionId = (SessionImpl) that;
        String otherId = sessionId.mId;
        Class<?> otherCaller = sessionId.mCaller;

        if (otherId == null || otherCaller == null) {
          return false;
        } else {
          return otherId.equals(this.mId) && otherCaller.equals(this.mCaller);
        }
      } else {
        return true;
      }
    } else {
      return false;
    }
  }

  @Override
  public void destroy() {
    // Once the id is null, comparisons with any SessionImpl return false and toString switches to
    // the destroyed form; dTime records the moment.
    this.mId = null;
    this.mTag = -1;
    this.dTime = System.nanoTime();
  }

  @Override
  public int hashCode() {
    int result = this.mId.hashCode();
    result = result * 31 + this.mCaller.hashCode();
    // Folds each 64-bit time into 32 bits by xoring its two halves, as Long.hashCode does.
    result = result * 31 + (int) (bTime ^ (bTime >>> 32));
    result = result * 31 + (int) (dTime ^ (dTime >>> 32));
    result = result * 31 + this.mTag.hashCode();
    return result;
  }

  @Override
  public String toString() {
    if (this.mId != null) {
      return "session=" + mId + ", time=" + bTime + ", caller=" + mCaller.getCanonicalName();
    } else {
      return "[session destroyed, time=" + dTime + "]";
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mId);
    dest.writeSerializable(mCaller);
  }

  public static final Creator<SessionImpl> CREATOR = new Creator<SessionImpl>() {
    @Override
    public SessionImpl createFromParcel(Parcel in) {
      return new SessionImpl(in);
    }

    @Override
    public SessionImpl[] newArray(int size) {
      return new SessionImpl[size];
    }
  };

  private String mId;
  private Class mCaller;
  private Object mTag;

  private long bTime;

  private long dTime;
}

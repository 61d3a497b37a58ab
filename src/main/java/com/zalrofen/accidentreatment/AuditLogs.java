/*
 * One audit entry of a case, holding its id, status, suggestion, auditor and time as strings, and
 * parcelable so it can travel inside AccidentInfo's audit list.
 */
package com.zalrofen.accidentreatment;

import android.os.Parcel;
import android.os.Parcelable;

/**                                                          
* 描述:审核记录数据                                                     
*/
public class AuditLogs implements Parcelable{


	private String id;
	/**审核状态   - audit_status */
	private String audit_status;
	/**审核意见 - audit_suggestion */
	private String audit_suggestion;
	/**审核人 - audit_user */
	private String audit_user;
	/**审核时间 - audit_time */
	private String audit_time;
	
	/**
	 * Empty constructor for building an entry field by field with the setters.
	 */
	public AuditLogs() {
	}
	
	
	/**
	 * Reads the five strings in the exact order writeToParcel writes them: id, status, suggestion,
	 * user, time.
	 */
	public AuditLogs(Parcel in) {
		id=in.readString();
		audit_status=in.readString();
		audit_suggestion=in.readString();
		audit_user=in.readString();
		audit_time=in.readString();
	}
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAudit_status() {
		return audit_status;
	}

	public void setAudit_status(String audit_status) {
		this.audit_status = audit_status;
	}

	public String getAudit_suggestion() {
		return audit_suggestion;
	}

	public void setAudit_suggestion(String audit_suggestion) {
		this.audit_suggestion = audit_suggestion;
	}

	public String getAudit_user() {
		return audit_user;
	}

	public void setAudit_user(String audit_user) {
		this.audit_user = audit_user;
	}

	public String getAudit_time() {
		return audit_time;
	}

	public void setAudit_time(String audit_time) {
		this.audit_time = audit_time;
	}
	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any change to this order needs the same change in the Parcel constructor.
		dest.writeString(id);
		dest.writeString(audit_status);
		dest.writeString(audit_suggestion);
		dest.writeString(audit_user);
		dest.writeString(audit_time);
	}
	
	/**
	 * Lets Parcel.readList in AccidentInfo recreate entries through the Parcel constructor.
	 */
	public static final Parcelable.Creator<AuditLogs> CREATOR = new Creator<AuditLogs>() {

		@Override
		public AuditLogs[] newArray(int size) {
			return new AuditLogs[size];
		}
		
		@Override
		public AuditLogs createFromParcel(Parcel source) {
			return new AuditLogs(source);
		}
	};

	public static Parcelable.Creator<AuditLogs> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		// Zero, because none of the fields is a file descriptor.
		return 0;
	}
}

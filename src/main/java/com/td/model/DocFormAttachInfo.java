/*
 * Holds one attachment of a document form: edit permission, extension, name, type, file URL and
 * upload URL. Every field is a string with a setter only.
 */
package com.td.model;

/**
 * 公文表单附件model
 */
public class DocFormAttachInfo {

	/**
	 * Stored as text, with no check on its value.
	 */
	private String edit_priv;
	private String file_ext;
	private String file_name;
	private String file_type;
	private String file_url;
	private String upload_url;

	public void setEdit_priv(String edit_priv) {
		this.edit_priv = edit_priv;
	}
	public void setFile_ext(String file_ext) {
		this.file_ext = file_ext;
	}
	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}
	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}
	public void setUpload_url(String upload_url) {
		this.upload_url = upload_url;
	}
}

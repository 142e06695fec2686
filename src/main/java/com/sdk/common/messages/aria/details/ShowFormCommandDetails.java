/*
 * Carries a show-form command: IGNORE_ERROR, FORM_ID and DK as final strings, plus an OPTIONS list
 * of Option and the MELODY and REFRESH strings. There are getters but no setters, so values arrive
 * by copying another instance, which copy() does through the copy constructor.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.entities.Option;

import java.util.ArrayList;
import java.util.List;

public class ShowFormCommandDetails extends BaseCommandDetails {
	@Expose
	@SerializedName("IGNORE_ERROR")
	private final String ignoreError;
	@Expose
	@SerializedName("FORM_ID")
	private final String formId;
	@Expose
	@SerializedName("OPTIONS")
	private List<Option> options;
	@Expose
	@SerializedName("DK")
	private final String dk;
	@Expose
	@SerializedName("MELODY")
	private String melody;
	@Expose
	@SerializedName("REFRESH")
	private String refresh;

	public ShowFormCommandDetails(ShowFormCommandDetails commandDetails) {
		super(commandDetails);
		this.formId = commandDetails.formId;
		this.ignoreError = commandDetails.ignoreError;
		this.dk = commandDetails.dk;
		this.melody = commandDetails.melody;
		this.refresh = commandDetails.refresh;
		// A null options list stays null. Otherwise each Option is rebuilt through its own copy
		// constructor into a new ArrayList, so adding to or removing from the copy's list leaves
		// the source's list untouched.
		if (commandDetails.options != null) {
			options = new ArrayList<>();
			for (Option option : commandDetails.options) {
				options.add(new Option(option));
			}
		}
	}

	public String getIgnoreError() {
		return ignoreError;
	}

	public String getFormId() { return formId; }
	public String getRefresh() { return refresh; }
	public String getDk() { return dk; }
	public List<Option> getOptions() { return options; }

	@Override
	public BaseCommandDetails copy() {
		return new ShowFormCommandDetails(this);
	}

	public String getMelody() {
		return melody;
	}
}

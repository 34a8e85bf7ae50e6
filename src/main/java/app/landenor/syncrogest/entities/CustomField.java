/*
 * Holds a custom field's id, label, value and type. A CustomField can be filled by Gson through
 * the SerializedName keys or by the JSONUtil constructor, and is written back with toJSONObject.
 */
package app.landenor.syncrogest.entities;

import app.landenor.syncrogest.entities.enums.CustomFieldType;
import app.landenor.syncrogest.utils.common.JSONUtil;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>CustomField</code> is the entity used to represent custom field object.
 */

public class CustomField {
	@SerializedName("custom_field_id")
	String custom_field_id;
	@SerializedName("label")
	String label;
	@SerializedName("value")
	String value;
	@SerializedName("value_type")
	CustomFieldType value_type;
	/**
	 * Neither constructor sets this, so it stays false until setNew is called.
	 */
	boolean isNew;

	public CustomField() {}

	/**
	 * Reads prefixed keys such as custom_field_label, unlike the unprefixed names Gson uses; the
	 * type string goes through CustomFieldType.findCustomFieldType.
	 */
	public CustomField(JSONUtil mJSONUtil) {
		this.custom_field_id = mJSONUtil.optString("custom_field_id", null);
		this.label = mJSONUtil.optString("custom_field_label", null);
		this.value = mJSONUtil.optString("custom_field_value", null);
		this.value_type = CustomFieldType.findCustomFieldType(mJSONUtil.optString("custom_field_type", null));
	}

	/**
	 * When set, custom_field_id must be a decimal integer, because it is written as an int;
	 * Integer.parseInt throws NumberFormatException otherwise, which the JSONException catch does
	 * not stop. A null id is left out, and org.json drops any key put with a null value, so a null
	 * label, value or type is omitted too.
	 */
	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			if (custom_field_id != null) {
				jsonObject.put("custom_field_id", Integer.parseInt(custom_field_id));
			}
			jsonObject.put("label", label);
			jsonObject.put("value", value);
			jsonObject.put("value_type", value_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public String getCustom_field_id() {
		return custom_field_id;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public CustomFieldType getValue_type() {
		return value_type;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setCustom_field_id(String custom_field_id) {
		this.custom_field_id = custom_field_id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValue_type(CustomFieldType value_type) {
		this.value_type = value_type;
	}
}

/*
 * Models one checklist question decoded from JSON. Its type comes from a fixed set of names, and
 * its allowed answers are gathered from an array of objects. Integer flags in the JSON become
 * booleans, and the constructor sets each field through its setter.
 */
package app.landenor.syncrogest.entities;

import app.landenor.syncrogest.utils.common.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Question
{
	long id;
	long checklist_id;
	long azienda_id;
	String question;
	int question_rank;
	boolean mandatory;
	boolean text_field;
	QuestionType type;
	boolean disabled;
	String question_uid;
	String created_at;
	ArrayList<String> values;
	
	/**
	 * Each constant's value equals its name. fromString matches it exactly and case-sensitively
	 * and returns null for null or unknown input, so type can end up null.
	 */
	public enum QuestionType
	{
		TEXT("TEXT")
		,DROPDOWN("DROPDOWN")
		,RADIO("RADIO")
		,MULTI("MULTI")
		,RATING("RATING")
		,DATE("DATE")
		,CHECK("CHECK")
		,CONDITIONAL("CONDITIONAL");

		private final String value;

		QuestionType(final String newValue)
		{
			value = newValue;
		}

		public static QuestionType fromString(String value)
		{
			for (QuestionType op : QuestionType.values())
			{
				if (op.value.equals(value))
					return op;
			}

			return null;
		}
	}
	
	public Question()
	{

	}
	
	/**
	 * The ids and the rank use org.json optLong and optInt on the raw object, which return 0 when
	 * the key is missing.
	 */
	public Question(JSONUtil json)
	{
		setId(json.getJSONObject().optLong("question_id"));
		setChecklist_id(json.getJSONObject().optLong("question_checklist_id"));
		setAzienda_id(json.getJSONObject().optLong("question_azienda_id"));
		setQuestion(json.optString("question", null));
		setQuestion_rank(json.getJSONObject().optInt("question_rank"));
		// A flag is true only for exactly 1; any other number, or a missing key, gives false.
		setMandatory(json.optInt("question_mandatory", 0) == 1);
		setText_field(json.optInt("question_text_field", 0) == 1);
		setType(QuestionType.fromString(json.optString("question_type", null)));
		setDisabled(json.optInt("question_disabled", 0) == 1);
		setQuestion_uid(json.optString("question_uid", null));
		setCreated_at(json.optString("question_created_at", null));
		
		this.values = new ArrayList<String>();
        try
		{
			// Each element must be an object with a value key. If the array is missing, or at the
			// first element that fails, the exception is printed and values keeps whatever was
			// added so far, possibly nothing.
			JSONArray array = json.getJSONObject().getJSONArray("question_values");
			for(int i = 0; i < array.length(); i++)
			{
				this.values.add(array.getJSONObject(i).getString("value"));
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public long getAzienda_id()
	{
		return azienda_id;
	}
	public long getChecklist_id()
	{
		return checklist_id;
	}
	public String getCreated_at()
	{
		return created_at;
	}
	public long getId()
	{
		return id;
	}
	public String getQuestion()
	{
		return question;
	}
	public int getQuestion_rank()
	{
		return question_rank;
	}
	public String getQuestion_uid()
	{
		return question_uid;
	}
	public QuestionType getType()
	{
		return type;
	}
	public ArrayList<String> getValues()
	{
		return values;
	}
	public boolean isDisabled()
	{
		return disabled;
	}
	public boolean isMandatory()
	{
		return mandatory;
	}
	public boolean isText_field()
	{
		return text_field;
	}
	public void setAzienda_id(long azienda_id)
	{
		this.azienda_id = azienda_id;
	}
	public void setChecklist_id(long checklist_id)
	{
		this.checklist_id = checklist_id;
	}
	public void setCreated_at(String created_at)
	{
		this.created_at = created_at;
	}
	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}
	public void setId(long id)
	{
		this.id = id;
	}
	public void setMandatory(boolean mandatory)
	{
		this.mandatory = mandatory;
	}
	public void setQuestion(String question)
	{
		this.question = question;
	}
	public void setQuestion_rank(int question_rank)
	{
		this.question_rank = question_rank;
	}
	public void setQuestion_uid(String question_uid)
	{
		this.question_uid = question_uid;
	}
	public void setText_field(boolean text_field)
	{
		this.text_field = text_field;
	}
	public void setType(QuestionType type)
	{
		this.type = type;
	}
	/**
	 * Stores the given list reference itself, not a copy.
	 */
	public void setValues(ArrayList<String> values)
	{
		this.values = values;
	}
	

}

package valdalia.datafetch;

/**
 * A named request value (post parameter, header or both) with the type that decides how it is
 * written into a request body.
 */
public class IDParam {

	public enum IDParamType {
		BOOL, DOUBLE, FLOAT, INT, JSON, STRING
	}

	/**
	 * POST and BOTH params are written into the body; GET and HEADER ones are left out of it.
	 * Nothing adds params to the query, so a GET value must already be in the URL. Every entry of
	 * a header list is sent as a header whatever its type; HEADER marks such entries.
	 */
	public enum IDParamRequestType {
		GET, POST, BOTH, HEADER
	}

	private String name;
	private Object value;
	private IDParamType idParamType;
	private IDParamRequestType idParamRequestType;

	public IDParam(String name, Object value, IDParamType type, IDParamRequestType requestType) {
		this.name = name;
		this.value = value;
		this.idParamType = type;
		this.idParamRequestType = requestType;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * The value as text, or null when no value is set.
	 */
	public String getStringValue() {
		return value == null ? null : String.valueOf(value);
	}

	public IDParamType getIdParamType() {
		return idParamType;
	}

	public IDParamRequestType getIdParamRequestType() {
		return idParamRequestType;
	}
}

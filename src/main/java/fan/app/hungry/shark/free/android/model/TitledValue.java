package fan.app.hungry.shark.free.android.model;

public final class TitledValue {
	/**
	 * The parameter names are shifted: _key goes into value and _value into label.
	 */
	public TitledValue(int _key, String _value, String _title) {
		value = _key;
		label = _value;
		title = _title;
	}
	public int value;
	public String label;
	public String title;
}

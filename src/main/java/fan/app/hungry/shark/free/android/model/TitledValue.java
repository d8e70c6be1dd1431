package fan.app.hungry.shark.free.android.model;

public final class TitledValue {
	/**
	 * One entry of a large site: its tab type, its value (the "hardCodedData" of the tab) and
	 * its label.
	 */
	public TitledValue(int _type, String _value, String _label) {
		type = _type;
		value = _value;
		label = _label;
	}
	public int type;
	public String value;
	public String label;
}

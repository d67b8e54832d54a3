/*
 * Holds one country's dialling code and name, as CountryListFragment hands it to the host
 * activity.
 */
package in.bets.smartplug.countrylist;

public class Country {
	private String code;
	private String name;

	public Country(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return '[' + this.name + " " + this.code + ']';
	}
}

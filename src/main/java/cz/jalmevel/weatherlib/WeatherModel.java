/*
 * One forecast entry, filled only through the constructor; the no-argument form leaves the numbers
 * at zero and the strings null.
 */
package cz.jalmevel.weatherlib;

public class WeatherModel {

	private String	city;
	private String	day;
	private String	date;
	private long	timeStamp;
	private float	dayTemperature;
	private int		weatherCode;

	public WeatherModel() {
	}

	public WeatherModel(String city, String day, String date, long timeStamp, float dayTemperature, int weatherCode) {
		this.city = city;
		this.day = day;
		this.date = date;
		this.timeStamp = timeStamp;
		this.dayTemperature = dayTemperature;
		this.weatherCode = weatherCode;
	}

	public String getDate() {
		return date;
	}

	public float getDayTemperaturer() {
		return dayTemperature;
	}

	public int getWeatherCode() {
		return weatherCode;
	}

}

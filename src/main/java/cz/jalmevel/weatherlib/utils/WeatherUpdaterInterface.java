/*
 * Callback WeatherUpdater hands each downloader to refresh views when done.
 */
package cz.jalmevel.weatherlib.utils;

public interface WeatherUpdaterInterface {
		void weatherUpdateDone();
}

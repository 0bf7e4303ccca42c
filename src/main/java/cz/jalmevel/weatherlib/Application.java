/*
 * On process start, constructs App, whose constructor resets both DataStorage holders to an empty
 * current model and an empty forecast list.
 */
package cz.jalmevel.weatherlib;

public class Application extends android.app.Application{

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (this) {
			new App();
		}
	}
	
	public static class App {
		
		public App() {
			DataStorage.initCurrentWeather();
			DataStorage.initWeatherData();
		}
		
	}

}

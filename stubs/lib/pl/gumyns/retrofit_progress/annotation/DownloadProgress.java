// Stand-in for retrofit_progress (pl.gumyns), which the Maven registry does not serve: marks the header that carries a ProgressListener.
package pl.gumyns.retrofit_progress.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface DownloadProgress {

	String HEADER = "X-DProgress";
}

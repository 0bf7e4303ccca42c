// Stand-in for firebase-jobdispatcher's JobParameters, which the Maven registry does not serve.
package com.firebase.jobdispatcher;

public interface JobParameters {
}

// Stand-in for the phone's delivery of a ResultReceiver's result (android.os.ResultReceiver), a Robolectric shadow the
// start driver uses: as on a phone, send() posts the result to the receiver's Handler when it was made with one (so it
// arrives on that Handler's thread), else calls onReceiveResult at once. Robolectric's own shadow always calls it at once
// on the sending thread (an IntentService's thread), where the receiver's view changes fail.
package stubdevices;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(ResultReceiver.class)
public class ResultReceiverStandIn {
	@RealObject private ResultReceiver receiver;

	@Implementation
	protected void send(int resultCode, Bundle resultData) {
		Handler handler = ReflectionHelpers.getField(receiver, "mHandler");
		Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(receiver, "onReceiveResult",
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
		if (handler != null) handler.post(deliver);
		else deliver.run();
	}
}

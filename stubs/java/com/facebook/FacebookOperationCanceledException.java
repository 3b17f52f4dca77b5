// Stand-in for the Facebook SDK's FacebookOperationCanceledException: what a stand-in WebDialog
// reports when its cancel button is pressed.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException() {
		super("Operation canceled");
	}
}

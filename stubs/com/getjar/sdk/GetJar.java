// Stand-in for GetJar's purchase service, which no registry serves and which is not rebuilt here.
// It answers unpaid: the receiver gets a CloseResponse. Only a test's own call to setPaidForTests
// makes it answer paid (a PurchaseSucceededResponse, then a CloseResponse).
package com.getjar.sdk;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.getjar.sdk.response.CloseResponse;
import com.getjar.sdk.response.PurchaseSucceededResponse;

import java.io.Serializable;

public class GetJar {
	private static boolean sPaid = false;

	public static void setPaidForTests(boolean paid) {
		sPaid = paid;
	}

	public static void purchase(ResultReceiver receiver, int price) {
		if (sPaid) {
			send(receiver, new PurchaseSucceededResponse());
		}
		send(receiver, new CloseResponse());
	}

	private static void send(ResultReceiver receiver, Serializable response) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("response", response);
		receiver.send(0, bundle);
	}
}

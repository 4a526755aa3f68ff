// Stand-in for the QQ SDK's callback interface (IUiListener): hears the outcome of QQ sign-in and of
// the user-info call.
package com.tencent.tauth;

public interface IUiListener {

	/** response is an org.json.JSONObject. */
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}

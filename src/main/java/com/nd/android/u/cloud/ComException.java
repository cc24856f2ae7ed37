/*
 * Checked exception that carries an integer error code together with a message; by default the
 * code is 500 and the message is the localized unknown-error string.
 */
package com.nd.android.u.cloud;

import com.nd.android.u.oap.sass.R;

/**
 * 带错误码和错误信息的业务异常类
 */
public class ComException extends Exception {

    private static final long serialVersionUID = -6420605310824534225L;
    /**
     * 错误码
     */
    private int mCode = 500;

    /**
     * 错误信息描述信息
     */
    private String mErrorMsg = OapApplication.getContext().getResources().getString(R.string.unknow_error);

	public ComException() {

	}

	public ComException(int code, String errorMsg) {
		this.mCode = code;
		this.mErrorMsg = errorMsg;
	}

	public int getCode() {
		return mCode;
	}

	public void setCode(int mCode) {
		this.mCode = mCode;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}

	public void setErrorMsg(String mErrorMsg) {
		this.mErrorMsg = mErrorMsg;
	}
}

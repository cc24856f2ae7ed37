/*
 * Declares no members of its own, so it relies entirely on what ImsCommandInterface provides.
 */
package com.nd.android.u.chat.impl;

import com.nd.android.u.chat.data.proxy.inter.ImsCommandInterface;

public class ImsCommandImpl  implements ImsCommandInterface {

}

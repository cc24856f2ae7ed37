/*
 * Declares no methods, so implementing it adds no members or behavior.
 */
package com.nd.android.u.chat.data.proxy.inter;

public interface ImsCommandInterface {
}

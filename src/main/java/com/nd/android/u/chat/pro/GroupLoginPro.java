/*
 * An empty class with no fields or methods.
 */
package com.nd.android.u.chat.pro;

public class GroupLoginPro {

}

/*
 * An ArrayList of User objects that also implements BaseType.
 */
package com.nd.weibo.buss.type;

import java.util.ArrayList;

public class UserList extends ArrayList<User> implements BaseType {

    private static final long serialVersionUID = 1L;

}

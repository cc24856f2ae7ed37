/*
 * A plain ArrayList of At elements with no added behaviour.
 */
package com.nd.weibo.buss.type;

import java.util.ArrayList;

public class AtList extends ArrayList<At> {

	private static final long serialVersionUID = 1L;

	public AtList() {
		super();
	}

}

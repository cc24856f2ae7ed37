/*
 * Value key over uid and classid with matching equals and hashCode.
 */
package com.nd.android.u.cloud.cache;

/**
 * 课程缓存的键：用户id加班级id
 */
public class Node {
	private long uid;
	private int classid;

	public Node(long uid, int classid) {
		this.uid = uid;
		this.classid = classid;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Node)) {
			return false;
		}
		Node n = (Node) o;
		return uid == n.uid && classid == n.classid;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit uid into an int by XOR-ing its halves. For example, uid 5 and classid 3
		// give 5 * 31 + 3 = 158.
		return (int) (uid ^ (uid >>> 32)) * 31 + classid;
	}
}

/*
 * Event aimed at receivers whose tag matches the target tag given at construction.
 */
package com.renbenix.Camera360Lib.eventbus;

public class BaseTargetEvent extends BaseEvent {
	private String mTargetTag;

	public BaseTargetEvent(String tag) {
		this.mTargetTag = tag;
	}

	/**
	 * 由于解耦时接收者的数量未知为了避免外部代码中出现不明确的条件判断此接口convention为空字符串对应值对所有接收者有效
	 */
	public boolean isTarget(String targetTag) {
		// A null or empty target matches every receiver. Otherwise the match is exact and
		// case-sensitive, and a null argument never matches.
		return mTargetTag == null || mTargetTag.isEmpty() || mTargetTag.equals(targetTag);
	}

	public String getTargetTag() {
		return mTargetTag;
	}
}

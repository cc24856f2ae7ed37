/*
 * Plain holder for one feedback question: its number, its text, its submit time in milliseconds
 * and its answer, filled row by row by SuggestPro.query.
 */
package com.nd.rj.common.suggest.entity;

/**
 * 一条意见反馈及其回复
 */
public class SuggestInfo
{
	private String questNo;
	private String quest;
	private long questTime;
	private String answer;

	public String getQuestNo()
	{
		return questNo;
	}

	public void setQuestNo(String questNo)
	{
		this.questNo = questNo;
	}

	public String getQuest()
	{
		return quest;
	}

	public void setQuest(String quest)
	{
		this.quest = quest;
	}

	public long getQuestTime()
	{
		return questTime;
	}

	public void setQuestTime(long questTime)
	{
		this.questTime = questTime;
	}

	/** 还没有回复时为空串 */
	public String getAnswer()
	{
		return answer;
	}

	public void setAnswer(String answer)
	{
		this.answer = answer;
	}
}

/*
 * Holds a topic poll: the question, voting flags, total count and the list of choices built from a
 * JSON response. Unlike the other parsers nearby, its JSON constructor rethrows JSONException, so
 * a caller gets either a fully parsed poll or an exception, not a partial object.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.DCBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题投票
* @ClassName: VoteBean
*/
public class VoteBean{
	private String id;
	private String questionId;
	private String question;
	private int totalVotes;//总投票数
	private boolean singleChoice;	//是否单选
	
	public boolean isHasVoted() {
		return hasVoted;
	}

	public void setHasVoted(boolean hasVoted) {
		this.hasVoted = hasVoted;
	}

	private boolean hasVoted;		//是否已经投票
	
	/**
	 * Created with the instance, so the JSON constructor appends to it and the no-argument
	 * constructor leaves an empty list rather than null.
	 */
	private List<VoteItem> voteItems = new ArrayList<VoteItem>();
	
	public boolean isSingleChoice() {
		return singleChoice;
	}

	public void setSingleChoice(boolean singleChoice) {
		this.singleChoice = singleChoice;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<VoteItem> getVoteItems() {
		return voteItems;
	}

	public void setVoteItems(List<VoteItem> voteItems) {
		this.voteItems = voteItems;
	}

	
	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public int getTotalVotes() {
		return totalVotes;
	}

	
	@Override
	public String toString() {
		// singleChoice and totalVotes are left out of this text.
		return "id:"+id+",questionId:"+questionId+",question:"+question
				+",hasVoted:"+hasVoted
				+",voteItems:"+voteItems;
	}

	public VoteBean(JSONObject object) throws JSONException{
		if (object != null) {
			// All poll fields live under a nested data object; org.json's getJSONObject throws if
			// that key is missing or not an object.
			JSONObject jso=object.getJSONObject("data");
			questionId=DCBase.getString("questionId", jso);
			question=DCBase.getString("question", jso);
			hasVoted=DCBase.getBoolean("hasVoted", jso);
			id=DCBase.getString("topicId", jso);
			singleChoice=DCBase.getBoolean("singleChoice", jso);
			totalVotes=DCBase.getInt("totalVotes", jso);
			JSONArray arr=DCBase.getJSONArray("choiceItems", jso);
			// Each choice object becomes a VoteItem with name, content and vote count, appended in
			// array order.
			for(int i=0;i<arr.length();i++){
				VoteItem voteItem=new VoteItem();
				JSONObject jsotem=arr.getJSONObject(i);
				voteItem.setName(DCBase.getString("name", jsotem));
				voteItem.setContent(DCBase.getString("content", jsotem));
				voteItem.setVoteNum(DCBase.getInt("voteNum", jsotem));
				
				voteItems.add(voteItem);
			}
			
		}
		
	}

	public VoteBean(){
		
	}
}

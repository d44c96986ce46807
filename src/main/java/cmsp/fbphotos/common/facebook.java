/*
 * Wraps the logged-in user's info and answers identity questions about it against fixed id lists.
 * isTestId checks membership in testIds, isCmsId matches two specific ids, and
 * isExculdeRecommendId checks any given id against exculdeIds.
 */
package cmsp.fbphotos.common;

import cmsp.fbphotos.common.fb.model.FqlMeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class facebook {
	public static final String nickId = "100000000000002";
	public static final String cmsId = "100000000000001";
	protected static final String alwarysId = "100000000000003";
	protected static final String DoraChungId = "100000000000004";
	protected static final String cezId = "100000000000005";
	protected static final String RuChiId = "100000000000006";
	protected static final String JacekId = "100000000000007";
	protected static final String RitaSommerId = "100000000000008";
	protected static final String TherezinhaJardimId = "100000000000009";
	
	protected static final String tgnId = "100000000000010";
	protected static final String lcwId = "100000000000011";
	
	
	/**
	 * nickId is not in this list, so isTestId is false for it even though isCmsId is true.
	 */
	private static final List<String> testIds = new ArrayList<String>(
			Arrays.asList(cmsId,alwarysId,DoraChungId,cezId,RuChiId,JacekId,RitaSommerId,TherezinhaJardimId));

	private static final List<String> exculdeIds = new ArrayList<String>(
			Arrays.asList(lcwId,tgnId));
	
	private FqlMeInfo me = null;
	
	public facebook(FqlMeInfo user){
		me = user;
	}
	
	public FqlMeInfo getLoginUser(){
		return this.me;
	}
	
	/**
	 * A null id returns false instead of being looked up; me itself must be non-null.
	 */
	public boolean isTestId(){
		if(me.getId()!= null)
			return testIds.contains(me.getId());
		else
			return false;
	}

	public boolean isExculdeRecommendId(String id){
		return exculdeIds.contains(id);
	}
	
	/**
	 * Compares via me.getId().equals, so the id must be non-null here, unlike in isTestId.
	 */
	public boolean isCmsId(){
		return me.getId().equals(cmsId) || me.getId().equals(nickId);
	}
	
}
